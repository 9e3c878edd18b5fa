/*
 * Copies a server's event list into a read-only local calendar owned by a sync account.
 * onPerformSync checks the calendar permissions, asks the subclass for events, and finds the
 * account's calendar or recreates it. It then builds one insert or update per new or changed event
 * and applies them all in a single batch. Changes are found by comparing each event's lastModified
 * with the stored local copy, which is located through its server id. Subclasses supply the
 * events, the calendar's display and owner names, the log tag and the error handling.
 */
package de.ralbeza.providers;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.annotation.RequiresPermission;

import de.ralbeza.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import model.CalendarEvent;
import model.LocalEvent;

public abstract class BaseCalendarSyncAdapter extends SyncAdapterBase {
    public BaseCalendarSyncAdapter(Context context) {
        super(context);
    }

    /**
     * Deletes every calendar with this account type and name, then inserts a fresh one. It returns
     * the new row id, parsed from the last segment of the result URI, or -3 when the insert yields
     * no URI. The query parameters mark the call as coming from a sync adapter, which the calendar
     * provider requires before it will create calendars.
     */
    @RequiresPermission(allOf = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR"})
    private long createCalendar(Account account) {
        //remove any old calendar of this account to prevent duplicates
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.delete(CalendarContract.Calendars.CONTENT_URI, "account_type=? AND account_name=?", new String[]{account.type, account.name});


        ContentValues values = new ContentValues();
        values.put("account_name", account.name);
        values.put("account_type", account.type);
        values.put("name", getContext().getString(R.string.calendar_name));
        values.put("calendar_displayName", getDisplayName(account));
        values.put("calendar_color", Color.RED);
        // A read-only access level matches the one-way copy from the server.
        values.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put("ownerAccount", getOwnerAccount(account));
        values.put("calendar_timezone", TimeZone.getTimeZone("GMT").getID());
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        Uri result = getContext().getContentResolver().insert(builder.build(), values);
        return result != null ? Long.parseLong(result.getLastPathSegment()) : -3L;
    }

    /**
     * Finds the calendar that matches the account name, type and display name and returns its _ID.
     * It returns -1 when no row matches, or -2 after reporting an error when any of the three
     * values is null. The cursor is closed in the finally block even when the method returns from
     * inside the try.
     */
    @RequiresPermission(allOf = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR"})
    private long queryCalendarId(Account account) {
        final String[] PROJECTION = new String[]{
                CalendarContract.Calendars._ID,
        };

        String[] selectionArgs = new String[]{account.name, account.type, getDisplayName(account)};
        if(selectionArgs[0] == null || selectionArgs[1] == null || selectionArgs[2] == null) {
            handleError(new IllegalArgumentException("At least one argument was null: " + Arrays.toString(selectionArgs)));
            return -2;
        }

        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI,
                    PROJECTION,
                    CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? AND " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?",
                    selectionArgs,
                    null
            );

            // Return the local calendar ID iff the query returned it
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1L;
    }

    @Override
    public void onPerformSync(Account account, Bundle syncExtras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Without both calendar permissions, the sync is marked as a database error and nothing is
        // fetched.
        if (!hasPermissions()) {
            syncResult.databaseError = true;
            return;
        }
        // One timestamp serves the whole run and is written as LAST_SYNCED on every event touched.
        long updateTimestamp = System.currentTimeMillis();

        // Build batch operation list for Calendar provider
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        List<CalendarEvent> events = fetchEvents(account);


        //in case the calendar was deleted, it needs to be re-created
        long calId = queryCalendarId(account);
        // Any negative code (-1 for missing, -2 for null arguments) leads to a recreate attempt.
        // Only a second negative result, such as -3 from a failed insert, aborts the sync.
        if (calId < 0) {
            Log.i(getLogTag(), "Calendar was not yet created. Creating now...");
            calId = createCalendar(account);
        }

        if (calId < 0) {
            handleError(new IllegalStateException("Cannot find local calendar to sync, Error " + calId));
            syncResult.databaseError = true;
            return;
        } else {
            Log.d(getLogTag(), "Syncing account \"" + account.name + "\" with syncId " + calId + ", got " + events.size() + " events from server");
        }

        // Builds a quoted, comma-separated list of server ids for findBySyncIds, doubling any
        // single quote inside an id. Ids 7 and 9 give '7', '9'; an empty event list gives a single
        // empty literal ''.
        StringBuilder eventIds = new StringBuilder("'");
        for(CalendarEvent event : events) {
            if( eventIds.length() > 1) {
                eventIds.append("', '");
            }
            eventIds.append(String.valueOf(event.id).replace("'", "''"));
        }
        eventIds.append("'");

        Uri eventsUri = CalendarContract.Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Events.ACCOUNT_TYPE, account.type)
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .build();

        Map<String, LocalEvent> localEvents = LocalEvent.findBySyncIds(getContext(), account, eventIds.toString());

        for(CalendarEvent event : events) {
            // The lookup is by server id, so a missing entry means the event is new. An event
            // whose stored copy has the same lastModified gets no operation at all.
            LocalEvent localEvent = localEvents.get(event.id);
            if(localEvent != null && event.lastModified == localEvent.lastModified) {
                Log.v(getLogTag(), "Skipping event "+event.title+": no changes.");
                continue;
            }
            ContentProviderOperation.Builder builder;

            // Known events are updated by their local _ID. New events are inserted with the self
            // attendee status accepted.
            if(localEvent != null) {
                builder = ContentProviderOperation.newUpdate(eventsUri)
                        .withSelection(CalendarContract.Events._ID + "=?", new String[]{localEvent.id});
                Log.v(getLogTag(), "Updating event "+event.title+"...");
            } else {
                builder = ContentProviderOperation.newInsert(eventsUri)
                        .withValue(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
                Log.v(getLogTag(), "Inserting event "+event.title+"...");
            }

            //now set all details
            builder.withValue(CalendarContract.Events.DTSTART, event.startTime);
            builder.withValue(CalendarContract.Events.DTEND, event.endTime);
            // Updates set the same columns as inserts, so every server field, including the
            // current calendar id, overwrites the local value.
            builder.withValue(CalendarContract.Events.CALENDAR_ID, calId);
            builder.withValue(CalendarContract.Events.EVENT_TIMEZONE, event.timezone);
            builder.withValue(CalendarContract.Events.EVENT_END_TIMEZONE, event.endTimezone);
            builder.withValue(CalendarContract.Events.EVENT_LOCATION, event.location);
            builder.withValue(CalendarContract.Events.TITLE, event.title);
            // SYNC_DATA1 and SYNC_DATA2 keep the server id and its lastModified on the local row.
            builder.withValue(CalendarContract.Events.SYNC_DATA1, event.id);
            builder.withValue(CalendarContract.Events.SYNC_DATA2, event.lastModified);
            builder.withValue(CalendarContract.Events.LAST_SYNCED, updateTimestamp);
            builder.withValue(CalendarContract.Events.DESCRIPTION, event.description);
            builder.withValue(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PUBLIC);
            builder.withValue(CalendarContract.Events.ALL_DAY, event.allDay ? 1 : 0);
            builder.withValue(CalendarContract.Events.ORGANIZER, "read@only.test");
            builder.withValue(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, 0);
            builder.withValue(CalendarContract.Events.GUESTS_CAN_MODIFY, 0);
            builder.withValue(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);

            operationList.add(builder.build());
        }

        try {
            // All operations go into one batch, which is empty when nothing changed. A failure is
            // passed to handleError and not rethrown. No delete operations are built here, so
            // local events that are missing from the server list stay in place.
            applyBatch(CalendarContract.AUTHORITY, operationList);
        } catch (Exception e) {
            handleError(e);
        }

    }

    /**
     * fetchEvents is called before the calendar lookup. getDisplayName must return the same value
     * for an account on every run, because queryCalendarId matches on the stored display name.
     */
    abstract protected List<CalendarEvent> fetchEvents(Account account);
    abstract protected String getDisplayName(Account account);
    abstract protected String getOwnerAccount(Account account);

    @Override
    String[] getPermissions() {
        return new String[]{
                "android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR"
        };
    }
}
