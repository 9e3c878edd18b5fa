/*
 * Supplies contacts to the generic contact sync from CentralStation.session and reports errors to
 * logcat and Crashlytics. Before fetching, it records the sync time and stores the account name as
 * the selected account when none is saved. It also makes sure a user id is available.
 */
package de.ralbeza.network;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.ralbeza.CentralStation;
import de.ralbeza.providers.BaseContactSyncAdapter;

import java.util.List;

import model.Person;

/**
 * Synchronizes local contacts with the server.
 */
public class ContactSyncAdapter extends BaseContactSyncAdapter {

    public ContactSyncAdapter(Context context) {
        super(context);
    }

    @Override
    protected void handleError(Exception exception) {
        Log.e(getLogTag(), "Error while sync", exception);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @Override
    protected List<Person> fetchContacts(Account account) {
        FirebaseCrashlytics.getInstance().log("Syncing contacts for account " + account.name);
        CentralStation.session.prefs.edit().putLong("lastSync", System.currentTimeMillis()).apply();

        // A missing selected account is filled in with the name of the account being synced.
        if (CentralStation.session.getSelectedAccount() == null) {
            FirebaseCrashlytics.getInstance().log("For some reason no account was saved taking this from sync.");
            CentralStation.session.prefs.edit().putString("selectedAccount", account.name).apply();
        }

        int userId = CentralStation.session.getUserId();

        // Zero means no cached id, so the id is fetched once more. If that also returns zero, the
        // session is logged out and the error is recorded, after which fetchPeople still runs with
        // userId 0.
        if(userId == 0) {
            FirebaseCrashlytics.getInstance().log("Found UserID 0, maybe not cached yet; fetching it now.");
            userId = CentralStation.session.fetchUserId();
            if(userId == 0) {
                CentralStation.session.logout();
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("UserId is 0, user logged out."));
            }
        }

        return CentralStation.session.fetchPeople(account.name, userId);
    }

    @Override
    protected String getLogTag() {
        return "CONTACTS";
    }
}
