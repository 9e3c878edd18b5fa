package model;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Arrays;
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
        List<String> args = new ArrayList<>(Arrays.asList(account.name, account.type));
        StringBuilder selection = new StringBuilder(CalendarContract.Events.ACCOUNT_NAME + "=? AND "
                + CalendarContract.Events.ACCOUNT_TYPE + "=? AND " + CalendarContract.Events.SYNC_DATA1 + " IN (");
        for (String id : syncIds.substring(1, syncIds.length() - 1).split("', '")) {
            selection.append(args.size() > 2 ? ",?" : "?");
            args.add(id.replace("''", "'"));
        }
        selection.append(")");

        Map<String, LocalEvent> events = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.SYNC_DATA1, CalendarContract.Events.SYNC_DATA2},
                selection.toString(), args.toArray(new String[0]), null)) {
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
