/*
 * One phone number entry of a Person, held in public fields.
 */
package model;

public class Phone {
    public String id;
    public int type;
    public long updatedAt;
    public String number;
}
