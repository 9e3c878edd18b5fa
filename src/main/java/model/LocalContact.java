package model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local raw contact of a synced person: its row id and the server's lastModified stored as
 * SYNC1.
 */
public class LocalContact {
    public String rawContactId;
    public long lastModified;

    /**
     * Reads the account's raw contacts whose SOURCE_ID is one of the comma separated server ids,
     * keyed by that id.
     */
    public static Map<String, LocalContact> findBySourceIds(Context context, String accountName, String sourceIds) {
        String[] ids = sourceIds.split(",");
        List<String> args = new ArrayList<>(Collections.singletonList(accountName));
        args.addAll(Arrays.asList(ids));
        String selection = ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
                + ContactsContract.RawContacts.SOURCE_ID + " IN (" + String.join(",", Collections.nCopies(ids.length, "?")) + ")";

        Map<String, LocalContact> contacts = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SOURCE_ID, ContactsContract.RawContacts.SYNC1},
                selection, args.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                LocalContact contact = new LocalContact();
                contact.rawContactId = cursor.getString(0);
                contact.lastModified = cursor.getLong(2);
                contacts.put(cursor.getString(1), contact);
            }
        }
        return contacts;
    }
}
