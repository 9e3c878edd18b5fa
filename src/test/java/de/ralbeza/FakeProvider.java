/*
 * Backs content URIs with an in-memory SQLite database for tests. install registers an instance
 * under an authority, and tests read results back with column. Every provider call resolves its
 * table and row filter through table and where, so the same URI shapes work for query, update and
 * delete.
 */
package de.ralbeza;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The calendar and contacts providers of a device, as far as the app uses them: one SQLite table
 * per path (calendars, events, raw_contacts, data), an id path segment selects a row, and an
 * insert under an account's URI records that account.
 */
public class FakeProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * A separate instance is created for each authority, so each authority gets its own empty
     * database.
     */
    static FakeProvider install(String authority) {
        return Robolectric.setupContentProvider(FakeProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every provider instance starts empty.
        db = SQLiteDatabase.create(null);
        // Only the keys are typed, so SQLite keeps whatever the app writes. The columns are named
        // like the contract constants the app uses.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name, calendar_displayName,"
                + " calendar_color, calendar_access_level, ownerAccount, calendar_timezone, sync_events)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, account_name, account_type, calendar_id INTEGER, dtstart, dtend,"
                + " eventTimezone, eventEndTimezone, eventLocation, title, sync_data1, sync_data2, lastSynced, description,"
                + " accessLevel, allDay, organizer, guestsCanInviteOthers, guestsCanModify, availability, selfAttendeeStatus)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name, account_type, sourceid, sync1, sync2,"
                + " raw_contact_is_read_only, aggregation_mode)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1, data2, data3, data4, data5,"
                + " data6, data7, data8, data9, data10)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        // An id segment replaces the caller's selection, so calendars/5 becomes _id=5. A segment
        // that is not a number makes parseLong throw.
        return uri.getPathSegments().size() > 1 ? "_id=" + Long.parseLong(uri.getLastPathSegment()) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so that adding the account columns below leaves the caller's values untouched.
        ContentValues row = new ContentValues(values);
        // Data rows have no account columns, so they are skipped here; putting account values into
        // them would make the insert fail.
        if (uri.getQueryParameter("account_name") != null && !table(uri).equals("data")) {
            row.put("account_name", uri.getQueryParameter("account_name"));
            row.put("account_type", uri.getQueryParameter("account_type"));
        }
        // Returns the new row's URI without the query: an insert into events?account_name=x that
        // creates row 3 gives events/3. insertOrThrow makes a failed insert throw instead of
        // returning -1.
        return Uri.withAppendedPath(uri.buildUpon().clearQuery().build(), Long.toString(db.insertOrThrow(table(uri), null, row)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The values of one column of a table's rows, in row order. */
    java.util.List<String> column(String table, String column, String selection, String... args) {
        java.util.List<String> values = new java.util.ArrayList<>();
        // Sorted by _id, so the values come out in insertion order.
        try (Cursor cursor = db.query(table, new String[]{column}, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
