/*
 * Connects the generic calendar sync to the app session. Events come from CentralStation.session,
 * errors go to logcat and Crashlytics, and the calendar's owner is the session's user mail.
 */
package de.ralbeza.network;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.ralbeza.CentralStation;
import de.ralbeza.providers.BaseCalendarSyncAdapter;

import java.util.List;

import model.CalendarEvent;

/**
 * Synchronizes the local calendar with the server.
 */
public class CalendarSyncAdapter extends BaseCalendarSyncAdapter {

    public CalendarSyncAdapter(Context context) {
        super(context);
    }

    @Override
    protected void handleError(Exception exception) {
        Log.e(getLogTag(), "Error while sync", exception);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @Override
    protected List<CalendarEvent> fetchEvents(Account account) {
        // The lastSync time is written before the fetch, so it is stored even if the fetch throws.
        FirebaseCrashlytics.getInstance().log("Syncing calendar for account " + account.name);
        CentralStation.session.prefs.edit().putLong("lastSync", System.currentTimeMillis()).apply();
        return CentralStation.session.fetchCalendarEvents(account.name);
    }

    @Override
    protected String getLogTag() {
        return "CALENDAR";
    }

    @Override
    protected String getDisplayName(Account account) {
        return account.name;
    }

    /**
     * Ignores the account and returns the session's mail for every account.
     */
    @Override
    protected String getOwnerAccount(Account account) {
        return CentralStation.session.getUserMail();
    }
}
