/*
 * Holds shared int constants and int arrays as static fields, with no methods, so any behavior
 * comes from the code that reads them. The INDEX_ fields are small non-negative ints from 0 to 64.
 * That matches the range of positions in the arrays here, whose lengths run from 0 to 127. The
 * STYLEABLE_ arrays hold values in two bands: one from 16842752 to about 16844359, and one from
 * 2130968576 to 2130969685. In the arrays that mix both bands, the lower band comes first. There
 * is no shared mutable state beyond the array elements, and no call order is needed.
 */
package app.resources;

/**
 * Marked final, so it can't be subclassed; with no constructor declared, Java supplies a public
 * no-argument one, but an instance carries nothing because every field is static. The arrays are
 * built when the class is initialized, which happens on first active use such as reading a
 * STYLEABLE_ field.
 */
public final class StyleableIds {
   /**
    * Each INDEX_ field is a static final int with a literal initializer, so it is a compile-time
    * constant that Java copies into every class that reads it. Reading one does not initialize
    * this class, and changing a value here has no effect on other classes until they are
    * recompiled.
    */
   public static final int INDEX_A0 = 10;
   public static final int INDEX_A2 = 2;
   /**
    * Values are not unique across names: INDEX_A3, INDEX_E, INDEX_E3, INDEX_H3, INDEX_K3, INDEX_O3
    * and several more are all 0. Code must not tell constants apart by value, for example as
    * switch labels together in one switch, because duplicate case labels fail to compile.
    */
   public static final int INDEX_A3 = 0;
   public static final int INDEX_A4 = 17;
   public static final int INDEX_A5 = 7;
   /**
    * The names ending in 6 form a run rising by one from INDEX_A6 = 25 through INDEX_Z6 = 50. The
    * run continues into lowercase names ending in 7: INDEX_a7 = 51, b7 = 52, c7 = 53, d7 = 54,
    * then jumps to e7 = 57 and climbs to INDEX_l7 = 64.
    */
   public static final int INDEX_A6 = 25;
   /**
    * The names ending in 0 rise by one from INDEX_A0 = 10 to INDEX_Z0 = 35 and continue as
    * INDEX_a1 = 36 and b1 = 37. The run then skips 38 at INDEX_c1 = 39, so gaps can't be read as
    * missing names.
    */
   public static final int INDEX_B0 = 11;
   public static final int INDEX_B2 = 3;
   public static final int INDEX_B3 = 1;
   public static final int INDEX_B4 = 18;
   public static final int INDEX_B6 = 26;
   public static final int INDEX_C0 = 12;
   /**
    * The names ending in 2 rise from INDEX_A2 = 2 by one per letter up to INDEX_O2 = 16. They then
    * jump to INDEX_P2 = 19 and Q2 = 20, skipping 17 and 18.
    */
   public static final int INDEX_C2 = 4;
   /**
    * The names ending in 4 rise from INDEX_A4 = 17 through INDEX_J4 = 26, then jump to INDEX_K4 =
    * 29 and go on to INDEX_O4 = 33, skipping 27 and 28.
    */
   public static final int INDEX_C4 = 19;
   public static final int INDEX_C6 = 27;
   public static final int INDEX_D0 = 13;
   public static final int INDEX_D2 = 5;
   public static final int INDEX_D4 = 20;
   public static final int INDEX_D6 = 28;
   /**
    * The single uppercase names form a zero-based run: INDEX_E = 0, F = 1, G = 2 and so on up to
    * INDEX_P = 11. A second such run starts again at INDEX_U = 0 and ends at INDEX_Z = 5.
    */
   public static final int INDEX_E = 0;
   public static final int INDEX_E0 = 14;
   public static final int INDEX_E2 = 6;
   public static final int INDEX_E3 = 0;
   public static final int INDEX_E4 = 21;
   public static final int INDEX_E6 = 29;
   public static final int INDEX_F = 1;
   public static final int INDEX_F0 = 15;
   public static final int INDEX_F2 = 7;
   public static final int INDEX_F3 = 1;
   public static final int INDEX_F4 = 22;
   public static final int INDEX_F6 = 30;
   public static final int INDEX_G = 2;
   public static final int INDEX_G0 = 16;
   public static final int INDEX_G2 = 8;
   public static final int INDEX_G4 = 23;
   public static final int INDEX_G6 = 31;
   public static final int INDEX_H = 3;
   public static final int INDEX_H0 = 17;
   public static final int INDEX_H2 = 9;
   public static final int INDEX_H3 = 0;
   public static final int INDEX_H4 = 24;
   public static final int INDEX_H6 = 32;
   public static final int INDEX_I = 4;
   public static final int INDEX_I0 = 18;
   public static final int INDEX_I2 = 10;
   public static final int INDEX_I3 = 1;
   public static final int INDEX_I4 = 25;
   public static final int INDEX_I6 = 33;
   public static final int INDEX_J = 5;
   public static final int INDEX_J0 = 19;
   public static final int INDEX_J2 = 11;
   public static final int INDEX_J4 = 26;
   public static final int INDEX_J6 = 34;
   public static final int INDEX_K = 6;
   public static final int INDEX_K0 = 20;
   /**
    * Some names ending in 1 take only 0 or 1, as INDEX_K1 = 0 and L1 = 1 here and INDEX_O1 = 0, Q1
    * = 0 and R1 = 1 below. A value this small is within range of every array here except the empty
    * STYLEABLE_d and, for 1, the single-entry arrays.
    */
   public static final int INDEX_K1 = 0;
   public static final int INDEX_K2 = 12;
   public static final int INDEX_K3 = 0;
   public static final int INDEX_K4 = 29;
   public static final int INDEX_K6 = 35;
   public static final int INDEX_L = 7;
   public static final int INDEX_L0 = 21;
   public static final int INDEX_L1 = 1;
   public static final int INDEX_L2 = 13;
   public static final int INDEX_L3 = 1;
   public static final int INDEX_L4 = 30;
   /**
    * The names ending in 5 start a run at INDEX_L5 = 0 and rise by one to INDEX_V5 = 10. The run
    * then steps to INDEX_W5 = 12 and INDEX_X5 = 14, skipping 11 and 13.
    */
   public static final int INDEX_L5 = 0;
   public static final int INDEX_L6 = 36;
   public static final int INDEX_M = 8;
   public static final int INDEX_M0 = 22;
   public static final int INDEX_M2 = 14;
   public static final int INDEX_M3 = 2;
   public static final int INDEX_M4 = 31;
   public static final int INDEX_M5 = 1;
   public static final int INDEX_M6 = 37;
   public static final int INDEX_N = 9;
   public static final int INDEX_N0 = 23;
   public static final int INDEX_N2 = 15;
   public static final int INDEX_N4 = 32;
   public static final int INDEX_N5 = 2;
   public static final int INDEX_N6 = 38;
   public static final int INDEX_O = 10;
   public static final int INDEX_O0 = 24;
   public static final int INDEX_O1 = 0;
   public static final int INDEX_O2 = 16;
   public static final int INDEX_O3 = 0;
   public static final int INDEX_O4 = 33;
   public static final int INDEX_O5 = 3;
   public static final int INDEX_O6 = 39;
   public static final int INDEX_P = 11;
   public static final int INDEX_P0 = 25;
   public static final int INDEX_P2 = 19;
   public static final int INDEX_P3 = 1;
   public static final int INDEX_P5 = 4;
   public static final int INDEX_P6 = 40;
   public static final int INDEX_Q0 = 26;
   public static final int INDEX_Q1 = 0;
   public static final int INDEX_Q2 = 20;
   public static final int INDEX_Q3 = 2;
   public static final int INDEX_Q5 = 5;
   public static final int INDEX_Q6 = 41;
   public static final int INDEX_R0 = 27;
   public static final int INDEX_R1 = 1;
   public static final int INDEX_R5 = 6;
   public static final int INDEX_R6 = 42;
   public static final int INDEX_S0 = 28;
   public static final int INDEX_S2 = 0;
   public static final int INDEX_S5 = 7;
   public static final int INDEX_S6 = 43;
   public static final int INDEX_T0 = 29;
   public static final int INDEX_T2 = 1;
   public static final int INDEX_T3 = 0;
   public static final int INDEX_T5 = 8;
   public static final int INDEX_T6 = 44;
   /**
    * This value restarts a zero-based run: U = 0, V = 1, W = 2, X = 3, Y = 4, Z = 5. It repeats
    * positions already used by INDEX_E through INDEX_Z, so the same number can stand for several
    * names.
    */
   public static final int INDEX_U = 0;
   public static final int INDEX_U0 = 30;
   public static final int INDEX_U2 = 2;
   public static final int INDEX_U3 = 1;
   public static final int INDEX_U5 = 9;
   public static final int INDEX_U6 = 45;
   public static final int INDEX_V = 1;
   public static final int INDEX_V0 = 31;
   public static final int INDEX_V1 = 0;
   public static final int INDEX_V3 = 2;
   public static final int INDEX_V4 = 0;
   public static final int INDEX_V5 = 10;
   public static final int INDEX_V6 = 46;
   public static final int INDEX_W = 2;
   public static final int INDEX_W0 = 32;
   public static final int INDEX_W1 = 1;
   public static final int INDEX_W2 = 1;
   public static final int INDEX_W5 = 12;
   public static final int INDEX_W6 = 47;
   public static final int INDEX_X = 3;
   public static final int INDEX_X0 = 33;
   public static final int INDEX_X1 = 2;
   public static final int INDEX_X2 = 2;
   public static final int INDEX_X5 = 14;
   public static final int INDEX_X6 = 48;
   public static final int INDEX_Y = 4;
   public static final int INDEX_Y0 = 34;
   public static final int INDEX_Y2 = 3;
   public static final int INDEX_Y6 = 49;
   public static final int INDEX_Z = 5;
   public static final int INDEX_Z0 = 35;
   public static final int INDEX_Z2 = 4;
   /**
    * INDEX_Z5 = 0 begins another short zero-based sequence in the middle of the listing. This
    * shows the fields are sorted by name, not by value.
    */
   public static final int INDEX_Z5 = 0;
   public static final int INDEX_Z6 = 50;
   /**
    * The lowercase names ending in 0 run from INDEX_a0 = 6 to INDEX_l0 = 17, one per letter. The
    * same field list also has INDEX_q0 = 0 through INDEX_z0 = 9, so lowercase 0-suffixed names
    * don't share one run.
    */
   public static final int INDEX_a0 = 6;
   public static final int INDEX_a1 = 36;
   public static final int INDEX_a3 = 6;
   public static final int INDEX_a5 = 0;
   public static final int INDEX_a7 = 51;
   public static final int INDEX_b0 = 7;
   public static final int INDEX_b1 = 37;
   public static final int INDEX_b3 = 7;
   public static final int INDEX_b6 = 0;
   public static final int INDEX_b7 = 52;
   public static final int INDEX_c0 = 8;
   /**
    * This value is 39 while INDEX_b1 just above is 37, so 38 has no name in this run.
    */
   public static final int INDEX_c1 = 39;
   public static final int INDEX_c2 = 0;
   public static final int INDEX_c3 = 8;
   public static final int INDEX_c5 = 0;
   public static final int INDEX_c6 = 1;
   public static final int INDEX_c7 = 53;
   public static final int INDEX_d0 = 9;
   public static final int INDEX_d1 = 40;
   public static final int INDEX_d2 = 1;
   public static final int INDEX_d3 = 9;
   public static final int INDEX_d6 = 2;
   public static final int INDEX_d7 = 54;
   public static final int INDEX_e0 = 10;
   public static final int INDEX_e1 = 41;
   public static final int INDEX_e2 = 2;
   public static final int INDEX_e6 = 3;
   /**
    * This value is 57 while INDEX_d7 is 54, so 55 and 56 are skipped. Every later name ending in 7
    * in this run is three higher than it would be without the gap.
    */
   public static final int INDEX_e7 = 57;
   public static final int INDEX_f0 = 11;
   public static final int INDEX_f3 = 0;
   public static final int INDEX_f5 = 0;
   public static final int INDEX_f6 = 4;
   public static final int INDEX_f7 = 58;
   public static final int INDEX_g0 = 12;
   public static final int INDEX_g1 = 0;
   public static final int INDEX_g3 = 1;
   public static final int INDEX_g5 = 1;
   public static final int INDEX_g6 = 5;
   public static final int INDEX_g7 = 59;
   public static final int INDEX_h0 = 13;
   public static final int INDEX_h1 = 1;
   public static final int INDEX_h3 = 2;
   public static final int INDEX_h5 = 2;
   public static final int INDEX_h6 = 6;
   public static final int INDEX_h7 = 60;
   public static final int INDEX_i0 = 14;
   public static final int INDEX_i1 = 2;
   public static final int INDEX_i3 = 3;
   public static final int INDEX_i5 = 3;
   public static final int INDEX_i6 = 7;
   public static final int INDEX_i7 = 61;
   public static final int INDEX_j0 = 15;
   public static final int INDEX_j1 = 3;
   public static final int INDEX_j3 = 4;
   public static final int INDEX_j4 = 0;
   public static final int INDEX_j5 = 4;
   public static final int INDEX_j6 = 8;
   public static final int INDEX_j7 = 62;
   public static final int INDEX_k0 = 16;
   public static final int INDEX_k1 = 4;
   public static final int INDEX_k3 = 5;
   public static final int INDEX_k4 = 1;
   public static final int INDEX_k5 = 5;
   public static final int INDEX_k6 = 9;
   public static final int INDEX_k7 = 63;
   /**
    * The single lowercase names restart at INDEX_l = 0 and rise by one: m = 1, n = 2, o = 3, p =
    * 4, q = 5, r = 6, s = 7. A further run is INDEX_v = 0, w = 1, x = 2.
    */
   public static final int INDEX_l = 0;
   public static final int INDEX_l0 = 17;
   public static final int INDEX_l1 = 5;
   public static final int INDEX_l3 = 6;
   public static final int INDEX_l4 = 2;
   public static final int INDEX_l5 = 6;
   public static final int INDEX_l6 = 10;
   /**
    * INDEX_l7 = 64 is the largest INDEX_ value in the class. Only arrays with at least 65 entries
    * can be read at this position: STYLEABLE_C, z1, A1, C1, k2 and a6.
    */
   public static final int INDEX_l7 = 64;
   public static final int INDEX_m = 1;
   public static final int INDEX_m1 = 6;
   public static final int INDEX_m3 = 7;
   public static final int INDEX_m4 = 3;
   public static final int INDEX_m5 = 7;
   public static final int INDEX_m6 = 11;
   public static final int INDEX_n = 2;
   public static final int INDEX_n3 = 8;
   public static final int INDEX_n4 = 4;
   public static final int INDEX_n5 = 8;
   public static final int INDEX_n6 = 12;
   public static final int INDEX_n7 = 0;
   public static final int INDEX_o = 3;
   public static final int INDEX_o0 = 3;
   public static final int INDEX_o3 = 9;
   public static final int INDEX_o4 = 5;
   public static final int INDEX_o5 = 9;
   public static final int INDEX_o6 = 13;
   public static final int INDEX_o7 = 1;
   public static final int INDEX_p = 4;
   public static final int INDEX_p1 = 0;
   public static final int INDEX_p4 = 6;
   public static final int INDEX_p6 = 14;
   public static final int INDEX_p7 = 2;
   public static final int INDEX_q = 5;
   /**
    * The lowercase names ending in 0 from q onward start over at INDEX_q0 = 0 and reach INDEX_z0 =
    * 9. Meanwhile INDEX_o0 = 3 sits apart from both lowercase 0 runs.
    */
   public static final int INDEX_q0 = 0;
   public static final int INDEX_q1 = 1;
   public static final int INDEX_q2 = 0;
   public static final int INDEX_q3 = 0;
   public static final int INDEX_q4 = 7;
   public static final int INDEX_q6 = 15;
   public static final int INDEX_r = 6;
   public static final int INDEX_r0 = 1;
   public static final int INDEX_r2 = 1;
   public static final int INDEX_r3 = 1;
   public static final int INDEX_r4 = 8;
   public static final int INDEX_r6 = 16;
   public static final int INDEX_s = 7;
   public static final int INDEX_s0 = 2;
   public static final int INDEX_s1 = 0;
   public static final int INDEX_s2 = 2;
   public static final int INDEX_s3 = 2;
   public static final int INDEX_s4 = 9;
   public static final int INDEX_s6 = 17;
   public static final int INDEX_s7 = 0;
   public static final int INDEX_t0 = 3;
   public static final int INDEX_t1 = 1;
   public static final int INDEX_t2 = 3;
   public static final int INDEX_t3 = 3;
   public static final int INDEX_t4 = 10;
   public static final int INDEX_t5 = 0;
   public static final int INDEX_t6 = 18;
   public static final int INDEX_t7 = 1;
   public static final int INDEX_u0 = 4;
   public static final int INDEX_u1 = 2;
   public static final int INDEX_u3 = 4;
   public static final int INDEX_u4 = 11;
   public static final int INDEX_u5 = 1;
   public static final int INDEX_u6 = 19;
   public static final int INDEX_u7 = 2;
   public static final int INDEX_v = 0;
   public static final int INDEX_v0 = 5;
   public static final int INDEX_v3 = 5;
   public static final int INDEX_v4 = 12;
   public static final int INDEX_v5 = 2;
   public static final int INDEX_v6 = 20;
   public static final int INDEX_v7 = 3;
   public static final int INDEX_w = 1;
   public static final int INDEX_w0 = 6;
   public static final int INDEX_w2 = 0;
   public static final int INDEX_w3 = 6;
   public static final int INDEX_w4 = 13;
   public static final int INDEX_w5 = 3;
   public static final int INDEX_w6 = 21;
   public static final int INDEX_w7 = 4;
   public static final int INDEX_x = 2;
   public static final int INDEX_x0 = 7;
   public static final int INDEX_x3 = 10;
   public static final int INDEX_x4 = 14;
   public static final int INDEX_x5 = 4;
   public static final int INDEX_x6 = 22;
   public static final int INDEX_x7 = 5;
   public static final int INDEX_y0 = 8;
   public static final int INDEX_y2 = 0;
   public static final int INDEX_y3 = 11;
   public static final int INDEX_y4 = 15;
   public static final int INDEX_y5 = 5;
   public static final int INDEX_y6 = 23;
   public static final int INDEX_y7 = 6;
   public static final int INDEX_z0 = 9;
   public static final int INDEX_z2 = 1;
   public static final int INDEX_z4 = 16;
   public static final int INDEX_z5 = 6;
   public static final int INDEX_z6 = 24;
   public static final int INDEX_z7 = 7;
   /**
    * Each STYLEABLE_ field is final, which fixes only the array reference. Any code can still
    * assign elements, and a write is seen by every reader of the shared array. This array has 29
    * entries at positions 0 to 28, in ascending order. Its value 2130968933 also appears in
    * STYLEABLE_k, R, H1, I1, M1, x2, g4, i4 and s5.
    */
   public static final int[] STYLEABLE_a = new int[]{2130968644, 2130968651, 2130968652, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968873, 2130968897, 2130968898, 2130968933, 2130969044, 2130969051, 2130969057, 2130969058, 2130969062, 2130969076, 2130969104, 2130969220, 2130969309, 2130969362, 2130969381, 2130969382, 2130969486, 2130969490, 2130969610, 2130969623};
   /**
    * A single-entry array: position 0 is the only valid one, and any INDEX_ value of 1 or more
    * read against it throws ArrayIndexOutOfBoundsException.
    */
   public static final int[] STYLEABLE_b = new int[]{16842931};
   public static final int[] STYLEABLE_c = new int[]{16843071};
   /**
    * The empty array has length 0. A for-each loop over it runs zero times, and any indexed read,
    * even at 0, throws ArrayIndexOutOfBoundsException.
    */
   public static final int[] STYLEABLE_d = new int[]{};
   /**
    * Six ascending entries. The first two, 2130968644 and 2130968651, are the same first two
    * values as in STYLEABLE_a, so the two arrays agree at positions 0 and 1 but diverge from
    * position 2.
    */
   public static final int[] STYLEABLE_e = new int[]{2130968644, 2130968651, 2130968768, 2130969044, 2130969490, 2130969623};
   public static final int[] STYLEABLE_f = new int[]{2130968959, 2130969082};
   /**
    * A mixed array: position 0 holds the lower-band value 16842994, and positions 1 to 7 hold
    * upper-band values. Inserting a new lower-band value would go before 2130968702 to keep
    * ascending order, and would shift all seven later positions.
    */
   public static final int[] STYLEABLE_g = new int[]{16842994, 2130968702, 2130968703, 2130969209, 2130969210, 2130969305, 2130969439, 2130969441};
   public static final int[] STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] STYLEABLE_i = new int[]{16842960, 16843161};
   public static final int[] STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
   /**
    * Eight entries: three lower-band values at positions 0 to 2, then five upper-band ones. With
    * this split, any INDEX_ value of 0, 1 or 2 read here yields a lower-band value, and 3 to 7 an
    * upper-band one.
    */
   public static final int[] STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130968933, 2130968960, 2130969199, 2130969200, 2130969476};
   public static final int[] STYLEABLE_t = new int[]{2130969470, 2130969471, 2130969473, 2130969474};
   public static final int[] STYLEABLE_u = new int[]{2130969196, 2130969197, 2130969198};
   public static final int[] STYLEABLE_y = new int[]{16843033, 2130969461, 2130969608, 2130969609};
   public static final int[] STYLEABLE_z = new int[]{16843074, 2130969604, 2130969605, 2130969606};
   public static final int[] STYLEABLE_A = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
   /**
    * Twenty-two entries, one per line, at positions 0 to 21. Only position 0 holds a lower-band
    * value (16842804). The last two, 2130969539 and 2130969588, also end STYLEABLE_K5, which has
    * the same two values at its positions 14 and 15.
    */
   public static final int[] STYLEABLE_B = new int[]{
      16842804,
      2130968638,
      2130968639,
      2130968640,
      2130968641,
      2130968642,
      2130968912,
      2130968913,
      2130968914,
      2130968915,
      2130968917,
      2130968918,
      2130968919,
      2130968920,
      2130968937,
      2130968991,
      2130969022,
      2130969031,
      2130969131,
      2130969202,
      2130969539,
      2130969588
   };
   /**
    * The longest array here, with 127 entries at positions 0 to 126. It contains 2130968576, the
    * smallest upper-band value in the class. The upper-band part is mostly consecutive runs, for
    * example 2130968576 to 2130968588, then 2130968590 after a skipped 2130968589.
    */
   public static final int[] STYLEABLE_C = new int[]{
      16842839,
      16842926,
      2130968576,
      2130968577,
      2130968578,
      2130968579,
      2130968580,
      2130968581,
      2130968582,
      2130968583,
      2130968584,
      2130968585,
      2130968586,
      2130968587,
      2130968588,
      2130968590,
      2130968591,
      2130968592,
      2130968593,
      2130968594,
      2130968595,
      2130968596,
      2130968597,
      2130968598,
      2130968599,
      2130968600,
      2130968601,
      2130968602,
      2130968603,
      2130968604,
      2130968605,
      2130968606,
      2130968607,
      2130968608,
      2130968613,
      2130968616,
      2130968617,
      2130968618,
      2130968619,
      2130968637,
      2130968677,
      2130968695,
      2130968696,
      2130968697,
      2130968698,
      2130968699,
      2130968705,
      2130968706,
      2130968722,
      2130968731,
      2130968781,
      2130968782,
      2130968783,
      2130968785,
      2130968786,
      2130968787,
      2130968788,
      2130968805,
      2130968807,
      2130968818,
      2130968844,
      2130968888,
      2130968893,
      2130968894,
      2130968900,
      2130968905,
      2130968924,
      2130968925,
      2130968929,
      2130968930,
      2130968932,
      2130969057,
      2130969074,
      2130969205,
      2130969206,
      2130969207,
      2130969208,
      2130969211,
      2130969212,
      2130969213,
      2130969214,
      2130969215,
      2130969216,
      2130969217,
      2130969218,
      2130969219,
      2130969338,
      2130969339,
      2130969340,
      2130969361,
      2130969363,
      2130969386,
      2130969388,
      2130969389,
      2130969390,
      2130969407,
      2130969412,
      2130969414,
      2130969415,
      2130969454,
      2130969455,
      2130969503,
      2130969562,
      2130969564,
      2130969565,
      2130969566,
      2130969568,
      2130969569,
      2130969570,
      2130969571,
      2130969577,
      2130969578,
      2130969625,
      2130969626,
      2130969628,
      2130969629,
      2130969662,
      2130969673,
      2130969674,
      2130969675,
      2130969676,
      2130969677,
      2130969678,
      2130969679,
      2130969680,
      2130969681,
      2130969682
   };
   /**
    * Twelve ascending upper-band values at positions 0 to 11. Any INDEX_ value of 12 or more is
    * out of range for it.
    */
   public static final int[] STYLEABLE_D = new int[]{
      2130968645, 2130968655, 2130968656, 2130968658, 2130968659, 2130968660, 2130969059, 2130969060, 2130969263, 2130969316, 2130969660, 2130969661
   };
   /**
    * Nine entries starting with the lower-band 16843065. The final three, 2130969637, 2130969640
    * and 2130969642, are not consecutive, so entries can't be derived from a start value and a
    * count.
    */
   public static final int[] STYLEABLE_Q = new int[]{16843065, 2130969049, 2130969077, 2130969274, 2130969431, 2130969433, 2130969637, 2130969640, 2130969642};
   public static final int[] STYLEABLE_R = new int[]{2130968653, 2130968933, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130969052, 2130969308, 2130969330, 2130969332, 2130969333};
   public static final int[] STYLEABLE_S = new int[]{16843072, 2130969098};
   /**
    * Nineteen entries at positions 0 to 18, three lower-band first. Positions 13 to 16 hold
    * 2130969330, 2130969332, 2130969333 and 2130969336, the same four values, in the same order,
    * as STYLEABLE_b2 at positions 0 to 3.
    */
   public static final int[] STYLEABLE_T = new int[]{
      16843039,
      16843040,
      16843840,
      2130968653,
      2130968667,
      2130968668,
      2130968669,
      2130968670,
      2130968671,
      2130968673,
      2130968674,
      2130968675,
      2130969039,
      2130969330,
      2130969332,
      2130969333,
      2130969336,
      2130969424,
      2130969427
   };
   public static final int[] STYLEABLE_m0 = new int[]{2130968623};
   public static final int[] STYLEABLE_n0 = new int[]{16843071, 16843072, 2130968709, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715, 2130968835, 2130968836, 2130968838, 2130968839, 2130968841};
   /**
    * Forty-two entries at positions 0 to 41. The first seven are lower-band, so the upper band
    * starts at position 7 with 2130968725.
    */
   public static final int[] STYLEABLE_p0 = new int[]{
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968725,
      2130968726,
      2130968729,
      2130968730,
      2130968732,
      2130968733,
      2130968734,
      2130968736,
      2130968737,
      2130968738,
      2130968739,
      2130968740,
      2130968741,
      2130968742,
      2130968747,
      2130968748,
      2130968749,
      2130968751,
      2130968761,
      2130968762,
      2130968763,
      2130968764,
      2130968765,
      2130968766,
      2130968767,
      2130968949,
      2130969050,
      2130969063,
      2130969068,
      2130969397,
      2130969424,
      2130969427,
      2130969435,
      2130969579,
      2130969589
   };
   public static final int[] STYLEABLE_f1 = new int[]{2130968724, 2130968743, 2130968744, 2130968745, 2130969422, 2130969442, 2130969444};
   public static final int[] STYLEABLE_n1 = new int[]{2130969078, 2130969080, 2130969081};
   public static final int[] STYLEABLE_o1 = new int[]{2130968757, 2130968760};
   public static final int[] STYLEABLE_r1 = new int[]{2130968758, 2130969251, 2130969423};
   /**
    * Twenty-three upper-band values in ascending order, at positions 0 to 22. Positions 4 to 11
    * are the consecutive values 2130968962 through 2130968969.
    */
   public static final int[] STYLEABLE_v1 = new int[]{
      2130968772, 2130968773, 2130968774, 2130968842, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968976, 2130969033, 2130969266, 2130969402, 2130969404, 2130969477, 2130969610, 2130969612, 2130969613, 2130969620, 2130969624
   };
   public static final int[] STYLEABLE_w1 = new int[]{2130969139, 2130969140};
   public static final int[] STYLEABLE_x1 = new int[]{16843173, 16843551, 16844359, 2130968624, 2130969127};
   public static final int[] STYLEABLE_y1 = new int[]{16843015, 2130968700, 2130968707, 2130968708};
   /**
    * 109 entries at positions 0 to 108, with 27 lower-band values first. The long upper-band run
    * 2130969141 to 2130969191 skips 2130969183, so from that point every position is one less than
    * counting up from 2130969141 would suggest.
    */
   public static final int[] STYLEABLE_z1 = new int[]{
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130968628,
      2130968662,
      2130968663,
      2130968664,
      2130968717,
      2130968825,
      2130968911,
      2130969002,
      2130969003,
      2130969004,
      2130969005,
      2130969006,
      2130969007,
      2130969008,
      2130969009,
      2130969010,
      2130969011,
      2130969012,
      2130969013,
      2130969014,
      2130969016,
      2130969017,
      2130969018,
      2130969019,
      2130969020,
      2130969141,
      2130969142,
      2130969143,
      2130969144,
      2130969145,
      2130969146,
      2130969147,
      2130969148,
      2130969149,
      2130969150,
      2130969151,
      2130969152,
      2130969153,
      2130969154,
      2130969155,
      2130969156,
      2130969157,
      2130969158,
      2130969159,
      2130969160,
      2130969161,
      2130969162,
      2130969163,
      2130969164,
      2130969165,
      2130969166,
      2130969167,
      2130969168,
      2130969169,
      2130969170,
      2130969171,
      2130969172,
      2130969173,
      2130969174,
      2130969175,
      2130969176,
      2130969177,
      2130969178,
      2130969179,
      2130969180,
      2130969181,
      2130969182,
      2130969184,
      2130969185,
      2130969186,
      2130969187,
      2130969188,
      2130969189,
      2130969190,
      2130969191,
      2130969299,
      2130969300,
      2130969346,
      2130969354,
      2130969646,
      2130969648,
      2130969664
   };
   /**
    * Ninety entries at positions 0 to 89. It shares the 2130969141 to 2130969191 run with
    * STYLEABLE_z1, including the same skip of 2130969183, and ends at 2130969194, a value z1
    * lacks.
    */
   public static final int[] STYLEABLE_A1 = new int[]{
      16842948,
      16842965,
      16842966,
      16842967,
      16842968,
      16842969,
      16842972,
      16843039,
      16843040,
      16843071,
      16843072,
      16843699,
      16843700,
      16843840,
      2130968662,
      2130968663,
      2130968664,
      2130968717,
      2130968822,
      2130968825,
      2130969002,
      2130969003,
      2130969004,
      2130969005,
      2130969006,
      2130969007,
      2130969008,
      2130969009,
      2130969010,
      2130969011,
      2130969012,
      2130969013,
      2130969014,
      2130969016,
      2130969017,
      2130969018,
      2130969019,
      2130969020,
      2130969133,
      2130969141,
      2130969142,
      2130969143,
      2130969144,
      2130969145,
      2130969146,
      2130969147,
      2130969148,
      2130969149,
      2130969150,
      2130969151,
      2130969152,
      2130969153,
      2130969154,
      2130969155,
      2130969156,
      2130969157,
      2130969158,
      2130969159,
      2130969160,
      2130969161,
      2130969162,
      2130969163,
      2130969164,
      2130969165,
      2130969166,
      2130969167,
      2130969168,
      2130969169,
      2130969170,
      2130969171,
      2130969172,
      2130969173,
      2130969174,
      2130969175,
      2130969176,
      2130969177,
      2130969178,
      2130969179,
      2130969180,
      2130969181,
      2130969182,
      2130969184,
      2130969185,
      2130969186,
      2130969187,
      2130969188,
      2130969189,
      2130969190,
      2130969191,
      2130969194
   };
   public static final int[] STYLEABLE_B1 = new int[]{2130968827, 2130969359};
   /**
    * 111 entries. Compared with STYLEABLE_z1 (109), it adds 16843189, 16843190 and 2130968887 and
    * lacks z1's last value 2130969664: 109 + 3 − 1 = 111. Because two extra values fall early, the
    * shared values sit two or three positions later here than in z1.
    */
   public static final int[] STYLEABLE_C1 = new int[]{
      16842948,
      16842960,
      16842972,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843039,
      16843040,
      16843071,
      16843072,
      16843189,
      16843190,
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843701,
      16843702,
      16843770,
      16843840,
      2130968628,
      2130968662,
      2130968663,
      2130968664,
      2130968717,
      2130968825,
      2130968887,
      2130968911,
      2130969002,
      2130969003,
      2130969004,
      2130969005,
      2130969006,
      2130969007,
      2130969008,
      2130969009,
      2130969010,
      2130969011,
      2130969012,
      2130969013,
      2130969014,
      2130969016,
      2130969017,
      2130969018,
      2130969019,
      2130969020,
      2130969141,
      2130969142,
      2130969143,
      2130969144,
      2130969145,
      2130969146,
      2130969147,
      2130969148,
      2130969149,
      2130969150,
      2130969151,
      2130969152,
      2130969153,
      2130969154,
      2130969155,
      2130969156,
      2130969157,
      2130969158,
      2130969159,
      2130969160,
      2130969161,
      2130969162,
      2130969163,
      2130969164,
      2130969165,
      2130969166,
      2130969167,
      2130969168,
      2130969169,
      2130969170,
      2130969171,
      2130969172,
      2130969173,
      2130969174,
      2130969175,
      2130969176,
      2130969177,
      2130969178,
      2130969179,
      2130969180,
      2130969181,
      2130969182,
      2130969184,
      2130969185,
      2130969186,
      2130969187,
      2130969188,
      2130969189,
      2130969190,
      2130969191,
      2130969299,
      2130969300,
      2130969346,
      2130969354,
      2130969646,
      2130969648
   };
   public static final int[] STYLEABLE_D1 = new int[]{2130969126, 2130969475};
   /**
    * Seven entries, and it includes 2130969183, the value skipped in the long runs of
    * STYLEABLE_z1, A1 and C1.
    */
   public static final int[] STYLEABLE_E1 = new int[]{16842931, 2130969136, 2130969137, 2130969138, 2130969183, 2130969192, 2130969193};
   public static final int[] STYLEABLE_F1 = new int[]{
      2130968636, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968874, 2130968875
   };
   public static final int[] STYLEABLE_G1 = new int[]{2130968634, 2130968635, 2130968661, 2130968780, 2130968916, 2130969038, 2130969453, 2130969592};
   public static final int[] STYLEABLE_H1 = new int[]{2130968933};
   public static final int[] STYLEABLE_I1 = new int[]{2130968771, 2130968933, 2130968970, 2130969050, 2130969435, 2130969440};
   public static final int[] STYLEABLE_J1 = new int[]{2130968665, 2130968666};
   /**
    * Seventeen entries at positions 0 to 16. Position 0 is the lower-band 16842766 and the
    * remaining sixteen are upper-band, ending with 2130969655.
    */
   public static final int[] STYLEABLE_M1 = new int[]{
      16842766,
      2130968653,
      2130968654,
      2130968676,
      2130968933,
      2130968949,
      2130968982,
      2130968983,
      2130969050,
      2130969061,
      2130969265,
      2130969379,
      2130969397,
      2130969424,
      2130969427,
      2130969435,
      2130969655
   };
   public static final int[] STYLEABLE_N1 = new int[]{2130968665};
   public static final int[] STYLEABLE_P1 = new int[]{2130969115, 2130969203};
   public static final int[] STYLEABLE_S1 = new int[]{2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029};
   public static final int[] STYLEABLE_T1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969021, 2130969030, 2130969031, 2130969032, 2130969653};
   public static final int[] STYLEABLE_U1 = new int[]{16843017, 16843264, 2130969034};
   public static final int[] STYLEABLE_Y1 = new int[]{
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
   };
   public static final int[] STYLEABLE_Z1 = new int[]{16843173, 16844052};
   public static final int[] STYLEABLE_a2 = new int[]{2130968626, 2130968694, 2130968843, 2130968863, 2130969328, 2130969398, 2130969399, 2130969400, 2130969666};
   public static final int[] STYLEABLE_b2 = new int[]{2130969330, 2130969332, 2130969333, 2130969336};
   /**
    * Eighteen entries: twelve lower-band values, then six upper-band ones from 2130968866 to
    * 2130969648. STYLEABLE_g2 and i2 drop 16843552 and 16843553 from the same lower-band start, so
    * equal values sit at different positions there.
    */
   public static final int[] STYLEABLE_f2 = new int[]{
      16843551,
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130968866,
      2130969037,
      2130969299,
      2130969301,
      2130969646,
      2130969648
   };
   /**
    * Twenty entries. Its first sixteen match STYLEABLE_i2 position for position, but its last four
    * are 2130969668 to 2130969671 while i2's are 2130969667 to 2130969670. So position 16 reads
    * 2130969668 here and 2130969667 there.
    */
   public static final int[] STYLEABLE_g2 = new int[]{
      16843551,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130968866,
      2130969037,
      2130969299,
      2130969301,
      2130969646,
      2130969648,
      2130969668,
      2130969669,
      2130969670,
      2130969671
   };
   /**
    * Twelve upper-band values only, so no lower-band value can be read from it at any position.
    */
   public static final int[] STYLEABLE_h2 = new int[]{
      2130968866, 2130968911, 2130969037, 2130969124, 2130969301, 2130969346, 2130969348, 2130969349, 2130969350, 2130969351, 2130969445, 2130969646
   };
   public static final int[] STYLEABLE_i2 = new int[]{
      16843551,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840,
      2130968866,
      2130969037,
      2130969299,
      2130969301,
      2130969646,
      2130969648,
      2130969667,
      2130969668,
      2130969669,
      2130969670
   };
   public static final int[] STYLEABLE_j2 = new int[]{2130969037, 2130969301, 2130969302, 2130969303, 2130969319, 2130969321, 2130969322, 2130969650, 2130969651, 2130969652};
   /**
    * Sixty-seven entries at positions 0 to 66. Its run from 2130969141 skips both 2130969172 and
    * 2130969183, where STYLEABLE_z1 and A1 skip only 2130969183. Equal values therefore sit one
    * position earlier here after the first skip.
    */
   public static final int[] STYLEABLE_k2 = new int[]{
      16842948,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843701,
      16843702,
      2130968662,
      2130968663,
      2130968664,
      2130968717,
      2130968825,
      2130969141,
      2130969142,
      2130969143,
      2130969144,
      2130969145,
      2130969146,
      2130969147,
      2130969148,
      2130969149,
      2130969150,
      2130969151,
      2130969152,
      2130969153,
      2130969154,
      2130969155,
      2130969156,
      2130969157,
      2130969158,
      2130969159,
      2130969160,
      2130969161,
      2130969162,
      2130969163,
      2130969164,
      2130969165,
      2130969166,
      2130969167,
      2130969168,
      2130969169,
      2130969170,
      2130969171,
      2130969173,
      2130969174,
      2130969175,
      2130969176,
      2130969177,
      2130969178,
      2130969179,
      2130969180,
      2130969181,
      2130969182,
      2130969184,
      2130969185,
      2130969186,
      2130969187,
      2130969188,
      2130969189,
      2130969190,
      2130969191,
      2130969264,
      2130969268,
      2130969273,
      2130969277
   };
   /**
    * Nine entries, five lower-band first, so the upper band begins at position 5 with 2130968898.
    */
   public static final int[] STYLEABLE_l2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968898, 2130968903, 2130969269, 2130969434};
   public static final int[] STYLEABLE_m2 = new int[]{16842931, 16842996, 16842997, 16843137};
   public static final int[] STYLEABLE_n2 = new int[]{2130969075, 2130969079};
   public static final int[] STYLEABLE_o2 = new int[]{16843436, 16843437};
   public static final int[] STYLEABLE_p2 = new int[]{2130968646, 2130968647, 2130968648, 2130968649};
   public static final int[] STYLEABLE_u2 = new int[]{
      2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228
   };
   public static final int[] STYLEABLE_v2 = new int[]{16843296};
   public static final int[] STYLEABLE_x2 = new int[]{
      16842964,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968653,
      2130968654,
      2130968851,
      2130968933,
      2130969062,
      2130969064,
      2130969065,
      2130969066,
      2130969069,
      2130969070,
      2130969397,
      2130969424,
      2130969427,
      2130969478,
      2130969479
   };
   public static final int[] STYLEABLE_R2 = new int[]{2130968723, 2130969422, 2130969444};
   /**
    * Ten entries, ending with 2130969685, the highest value in the class. That is still 16513962
    * below Integer.MAX_VALUE (2147483647), so every value here is a positive int.
    */
   public static final int[] STYLEABLE_V2 = new int[]{
      16843277, 2130968876, 2130968877, 2130968878, 2130968879, 2130969315, 2130969387, 2130969683, 2130969684, 2130969685
   };
   public static final int[] STYLEABLE_e3 = new int[]{
      16843191, 16843192, 16843193, 16843194, 2130969096, 2130969108, 2130969109, 2130969116, 2130969117, 2130969121
   };
   public static final int[] STYLEABLE_p3 = new int[]{
      16843237, 2130968712, 2130968725, 2130968727, 2130968728, 2130968729, 2130969397, 2130969424, 2130969427, 2130969472, 2130969478, 2130969479
   };
   /**
    * Holds the same two values, in the same order, as STYLEABLE_D3 below. They are separate array
    * objects, so == between them is false while Arrays.equals is true, and a write to one does not
    * change the other.
    */
   public static final int[] STYLEABLE_z3 = new int[]{2130968707, 2130969656};
   public static final int[] STYLEABLE_C3 = new int[]{2130968899, 2130968901, 2130968902, 2130968904};
   public static final int[] STYLEABLE_D3 = new int[]{2130968707, 2130969656};
   public static final int[] STYLEABLE_G3 = new int[]{2130969424, 2130969427};
   public static final int[] STYLEABLE_J3 = new int[]{16843958, 16844159, 2130969202};
   public static final int[] STYLEABLE_N3 = new int[]{16842804, 16844159, 2130969202};
   public static final int[] STYLEABLE_R3 = new int[]{2130968759, 2130969125};
   public static final int[] STYLEABLE_S3 = new int[]{2130969308, 2130969487, 2130969611};
   public static final int[] STYLEABLE_W3 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
   /**
    * Twenty-three entries, thirteen lower-band first, starting at 16842754. The upper band begins
    * at position 13 with 2130968589, the value skipped inside STYLEABLE_C's first run.
    */
   public static final int[] STYLEABLE_X3 = new int[]{
      16842754,
      16842766,
      16842960,
      16843014,
      16843156,
      16843230,
      16843231,
      16843233,
      16843234,
      16843235,
      16843236,
      16843237,
      16843375,
      2130968589,
      2130968609,
      2130968611,
      2130968625,
      2130968828,
      2130969069,
      2130969070,
      2130969318,
      2130969432,
      2130969631
   };
   /**
    * Nine entries: 16842926 and the consecutive values 16843052 to 16843057 at positions 0 to 6,
    * then two upper-band values at positions 7 and 8.
    */
   public static final int[] STYLEABLE_Y3 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969378, 2130969480};
   public static final int[] STYLEABLE_Z3 = new int[]{2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283};
   public static final int[] STYLEABLE_a4 = new int[]{2130968628, 2130968911, 2130969298, 2130969300, 2130969346, 2130969646};
   public static final int[] STYLEABLE_b4 = new int[]{2130969320, 2130969323};
   public static final int[] STYLEABLE_c4 = new int[]{2130968632, 2130968865, 2130969133, 2130969284, 2130969299, 2130969436};
   public static final int[] STYLEABLE_d4 = new int[]{2130968880, 2130969134};
   public static final int[] STYLEABLE_e4 = new int[]{2130969536, 2130969537, 2130969538};
   public static final int[] STYLEABLE_f4 = new int[]{16843093, 16843097, 16843173, 2130969222, 2130969424};
   /**
    * Fourteen upper-band values at positions 0 to 13, not all consecutive. For example, 2130969107
    * is followed by 2130969119.
    */
   public static final int[] STYLEABLE_g4 = new int[]{
      2130968653,
      2130968933,
      2130969094,
      2130969095,
      2130969100,
      2130969101,
      2130969105,
      2130969106,
      2130969107,
      2130969119,
      2130969120,
      2130969121,
      2130969130,
      2130969270
   };
   public static final int[] STYLEABLE_h4 = new int[]{2130969043, 2130969103, 2130969271};
   /**
    * Thirty-four entries at positions 0 to 33, four lower-band first. Any INDEX_ value up to 33
    * fits, and INDEX_Z0 = 35 or anything higher does not.
    */
   public static final int[] STYLEABLE_i4 = new int[]{
      16842931,
      16842964,
      16842973,
      16843039,
      2130968679,
      2130968901,
      2130968902,
      2130968922,
      2130968933,
      2130969043,
      2130969095,
      2130969097,
      2130969099,
      2130969100,
      2130969101,
      2130969102,
      2130969108,
      2130969109,
      2130969110,
      2130969111,
      2130969112,
      2130969113,
      2130969114,
      2130969118,
      2130969121,
      2130969122,
      2130969270,
      2130969424,
      2130969427,
      2130969481,
      2130969482,
      2130969483,
      2130969484,
      2130969632
   };
   public static final int[] STYLEABLE_P4 = new int[]{2130968756, 2130969535};
   /**
    * Twelve upper-band values at positions 0 to 11. The last three, 2130969633 to 2130969635, are
    * consecutive.
    */
   public static final int[] STYLEABLE_Q4 = new int[]{
      2130968908,
      2130968909,
      2130968910,
      2130969201,
      2130969260,
      2130969267,
      2130969304,
      2130969313,
      2130969324,
      2130969633,
      2130969634,
      2130969635
   };
   public static final int[] STYLEABLE_R4 = new int[]{16843126, 16843465, 2130969327};
   public static final int[] STYLEABLE_S4 = new int[]{2130969469};
   public static final int[] STYLEABLE_T4 = new int[]{16842972, 16843551, 2130969172, 2130969299, 2130969664};
   public static final int[] STYLEABLE_U4 = new int[]{2130969251};
   public static final int[] STYLEABLE_W4 = new int[]{2130969275, 2130969659};
   public static final int[] STYLEABLE_X4 = new int[]{2130969329, 2130969335};
   public static final int[] STYLEABLE_Y4 = new int[]{
      16842948, 16842987, 16842993, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130969135, 2130969396, 2130969452, 2130969462
   };
   public static final int[] STYLEABLE_Z4 = new int[]{2130969084};
   public static final int[] STYLEABLE_b5 = new int[]{2130968672};
   /**
    * Seventeen entries: four lower-band values, then thirteen upper-band ones up to 2130969665.
    */
   public static final int[] STYLEABLE_d5 = new int[]{
      16842970, 16843039, 16843296, 16843364, 2130968761, 2130968821, 2130968881, 2130969040, 2130969071, 2130969132, 2130969383, 2130969384, 2130969405, 2130969406, 2130969485, 2130969494, 2130969665
   };
   public static final int[] STYLEABLE_e5 = new int[]{
      2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856
   };
   public static final int[] STYLEABLE_p5 = new int[]{
      2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130969424, 2130969427, 2130969478, 2130969479
   };
   /**
    * Twenty-two entries, five lower-band first, so position 5 holds the first upper-band value,
    * 2130969041.
    */
   public static final int[] STYLEABLE_q5 = new int[]{
      16842766,
      16842788,
      16843078,
      16843486,
      16843487,
      2130969041,
      2130969042,
      2130969128,
      2130969129,
      2130969593,
      2130969594,
      2130969595,
      2130969596,
      2130969597,
      2130969601,
      2130969602,
      2130969603,
      2130969607,
      2130969637,
      2130969638,
      2130969639,
      2130969641
   };
   public static final int[] STYLEABLE_r5 = new int[]{2130969447, 2130969448, 2130969449};
   public static final int[] STYLEABLE_s5 = new int[]{
      16843039, 2130968610, 2130968630, 2130968650, 2130968653, 2130968654, 2130968933, 2130969261
   };
   public static final int[] STYLEABLE_B5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969362};
   public static final int[] STYLEABLE_C5 = new int[]{16842960, 2130968826};
   /**
    * Holds the same six values as STYLEABLE_h, but as a separate array. Changing an element in one
    * leaves the other unchanged.
    */
   public static final int[] STYLEABLE_D5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] STYLEABLE_E5 = new int[]{16843161};
   public static final int[] STYLEABLE_F5 = new int[]{2130968882};
   /**
    * Fourteen entries: three lower-band values, then eleven upper-band ones. The list is wrapped
    * over two source lines, which changes nothing about positions.
    */
   public static final int[] STYLEABLE_G5 = new int[]{
      16843044, 16843045, 16843074, 2130969438, 2130969460, 2130969499, 2130969500, 2130969504, 2130969598, 2130969599, 2130969600, 2130969636, 2130969643,
         2130969644
   };
   public static final int[] STYLEABLE_H5 = new int[]{2130969656};
   public static final int[] STYLEABLE_I5 = new int[]{16842754, 16842994, 16843087};
   /**
    * Twenty-six upper-band values spanning 2130969507 to 2130969534. That range holds 28 numbers,
    * and 2130969529 and 2130969531 are absent. From position 22 (2130969530), each position is one
    * or two less than its offset from 2130969507.
    */
   public static final int[] STYLEABLE_J5 = new int[]{
      2130969507,
      2130969508,
      2130969509,
      2130969510,
      2130969511,
      2130969512,
      2130969513,
      2130969514,
      2130969515,
      2130969516,
      2130969517,
      2130969518,
      2130969519,
      2130969520,
      2130969521,
      2130969522,
      2130969523,
      2130969524,
      2130969525,
      2130969526,
      2130969527,
      2130969528,
      2130969530,
      2130969532,
      2130969533,
      2130969534
   };
   /**
    * Sixteen entries: twelve lower-band values at positions 0 to 11, then four upper-band ones at
    * 12 to 15.
    */
   public static final int[] STYLEABLE_K5 = new int[]{
      16842901,
      16842902,
      16842903,
      16842904,
      16842906,
      16842907,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      16844165,
      2130969022,
      2130969031,
      2130969539,
      2130969588
   };
   public static final int[] STYLEABLE_Y5 = new int[]{2130969583};
   /**
    * Sixty-five entries at positions 0 to 64, five lower-band first. Its last position, 64, equals
    * INDEX_l7, the largest INDEX_ value, so that value is just in range here and one past the end
    * of any shorter array.
    */
   public static final int[] STYLEABLE_a6 = new int[]{
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      2130968683,
      2130968684,
      2130968685,
      2130968686,
      2130968687,
      2130968688,
      2130968689,
      2130968690,
      2130968691,
      2130968692,
      2130968693,
      2130968857,
      2130968858,
      2130968859,
      2130968860,
      2130968861,
      2130968862,
      2130968941,
      2130968942,
      2130968943,
      2130968944,
      2130968945,
      2130968946,
      2130968952,
      2130968953,
      2130968954,
      2130968955,
      2130968956,
      2130968957,
      2130968958,
      2130968961,
      2130969045,
      2130969046,
      2130969047,
      2130969048,
      2130969053,
      2130969054,
      2130969055,
      2130969056,
      2130969341,
      2130969342,
      2130969343,
      2130969344,
      2130969345,
      2130969356,
      2130969357,
      2130969358,
      2130969375,
      2130969376,
      2130969377,
      2130969424,
      2130969427,
      2130969464,
      2130969465,
      2130969466,
      2130969467,
      2130969468,
      2130969491,
      2130969492,
      2130969493
   };
   public static final int[] STYLEABLE_m7 = new int[]{16842804, 2130968947, 2130968948};
   /**
    * Thirty entries at positions 0 to 29, two lower-band first. Positions 5 to 10 are the
    * consecutive values 2130968829 to 2130968834, which also appear in STYLEABLE_a.
    */
   public static final int[] STYLEABLE_q7 = new int[]{
      16842927,
      16843072,
      2130968701,
      2130968769,
      2130968770,
      2130968829,
      2130968830,
      2130968831,
      2130968832,
      2130968833,
      2130968834,
      2130969220,
      2130969221,
      2130969262,
      2130969270,
      2130969306,
      2130969307,
      2130969362,
      2130969486,
      2130969488,
      2130969489,
      2130969610,
      2130969614,
      2130969615,
      2130969616,
      2130969617,
      2130969618,
      2130969619,
      2130969621,
      2130969622
   };
   public static final int[] STYLEABLE_r7 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968653};
   /**
    * Eleven entries, all in the lower band, from 16843552 to 16843840. No position in it yields an
    * upper-band value.
    */
   public static final int[] STYLEABLE_A7 = new int[]{
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840
   };
   public static final int[] STYLEABLE_B7 = new int[]{
      16842960, 2130968643, 2130968823, 2130968824, 2130968927, 2130969134, 2130969296, 2130969346, 2130969463, 2130969645, 2130969647
   };
   public static final int[] STYLEABLE_C7 = new int[]{2130968826, 2130969392, 2130969393, 2130969394, 2130969395};
   /**
    * Five entries starting with 16842752, the smallest lower-band value in the class.
    */
   public static final int[] STYLEABLE_D7 = new int[]{16842752, 16842970, 2130969331, 2130969334, 2130969590};
   public static final int[] STYLEABLE_E7 = new int[]{16842964, 2130968653, 2130968654};
   public static final int[] STYLEABLE_F7 = new int[]{16842948};
   /**
    * Three lower-band values only, at positions 0 to 2. Any INDEX_ value of 3 or more is out of
    * range for it.
    */
   public static final int[] STYLEABLE_G7 = new int[]{16842960, 16842994, 16842995};
}
