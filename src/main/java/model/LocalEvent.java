package model;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local copy of a synced event: its row id and the server's lastModified stored as SYNC_DATA2.
 */
public class LocalEvent {
    public String id;
    public long lastModified;

    /**
     * Reads the account's events whose SYNC_DATA1 is one of the server ids, keyed by that id.
     * syncIds is the list that the sync adapter builds: quoted, comma separated, quotes doubled.
     */
    public static Map<String, LocalEvent> findBySyncIds(Context context, Account account, String syncIds) {
        String[] ids = syncIds.substring(1, syncIds.length() - 1).split("', '");
        List<String> args = new ArrayList<>(Arrays.asList(account.name, account.type));
        for (String id : ids) {
            args.add(id.replace("''", "'"));
        }
        String selection = CalendarContract.Events.ACCOUNT_NAME + "=? AND " + CalendarContract.Events.ACCOUNT_TYPE + "=? AND "
                + CalendarContract.Events.SYNC_DATA1 + " IN (" + String.join(",", Collections.nCopies(ids.length, "?")) + ")";

        Map<String, LocalEvent> events = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.SYNC_DATA1, CalendarContract.Events.SYNC_DATA2},
                selection, args.toArray(new String[0]), null)) {
            while (cursor != null && cursor.moveToNext()) {
                LocalEvent event = new LocalEvent();
                event.id = cursor.getString(0);
                event.lastModified = cursor.getLong(2);
                events.put(cursor.getString(1), event);
            }
        }
        return events;
    }
}
