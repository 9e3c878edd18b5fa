/*
 * Deletes or rewrites the calendar and contact rows of the app's account type, always writing
 * through sync adapter URIs. clean drops every calendar and raw contact of that type.
 * syncCalendars walks that type's calendars and, row by row, either renames and re-owns a calendar
 * or deletes it, depending on whether its account name is in the given list.
 */
package de.ralbeza.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.List;

import de.ralbeza.R;

/**
 * Removes or renames what the sync adapters wrote into the calendar and contacts providers.
 */
public class AccountDataCleaner {

    /**
     * Removes the calendars and raw contacts of the app's account type (after a logout).
     */
    public static void clean(Context context) {
        // Both deletes use this one selection argument. As a sync adapter the providers remove the
        // rows outright instead of only marking them deleted for a later sync.
        String[] type = {context.getString(R.string.cscp_account_type)};
        context.getContentResolver().delete(SyncAdapterBase.asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, true),
                CalendarContract.Calendars.ACCOUNT_TYPE + "=?", type);
        context.getContentResolver().delete(SyncAdapterBase.asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, true),
                ContactsContract.RawContacts.ACCOUNT_TYPE + "=?", type);
    }

    /**
     * Keeps the calendars of the given accounts, named calendarName and owned by userMail, and
     * removes the app's other calendars (after a login).
     */
    public static void syncCalendars(Context context, String userMail, String calendarName, String[] accounts) {
        String type = context.getString(R.string.cscp_account_type);
        // A list, so that contains() can test each row's account name; duplicate names in accounts
        // change nothing.
        List<String> kept = Arrays.asList(accounts);
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME},
                CalendarContract.Calendars.ACCOUNT_TYPE + "=?", new String[]{type}, null)) {
            // A null cursor skips the loop, so nothing is changed.
            while (cursor != null && cursor.moveToNext()) {
                String accountName = cursor.getString(1);
                // The per-row URI is the calendar id as a path segment plus the account name and
                // type as query parameters, which the calendar provider requires for sync adapter
                // writes.
                Uri calendar = SyncAdapterBase.asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, true).buildUpon()
                        .appendPath(cursor.getString(0))
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type)
                        .build();
                // For example, with accounts {"a"} and calendars of a and b, a's calendar gets the
                // new name and owner and b's calendar is deleted.
                if (kept.contains(accountName)) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Calendars.NAME, calendarName);
                    values.put(CalendarContract.Calendars.OWNER_ACCOUNT, userMail);
                    context.getContentResolver().update(calendar, values, null, null);
                } else {
                    context.getContentResolver().delete(calendar, null, null);
                }
            }
        }
    }
}
