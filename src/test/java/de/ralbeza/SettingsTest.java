/*
 * Robolectric tests for the sync settings screen, opened each time through the intent the
 * overview's settings menu item starts. They check the summaries, how the frequency sets periodic
 * syncs, the stored fetch limits, the analytics switch, Sync now under each permission state, the
 * last-sync time and the licences entry. Preferences are reached through the SettingsFragment
 * placed in R.id.root, and sync requests are counted per account and authority through
 * ShadowContentResolver.
 */
package de.ralbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;

import java.text.DateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import de.ralbeza.activities.OverviewActivity;
import de.ralbeza.activities.SettingsActivity;
import de.ralbeza.activities.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final CentralStation app = (CentralStation) RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private SettingsFragment fragment;
    private Account acme;

    @Before
    public void openFromTheOverview() {
        TestSupport.loginAsAnna(app);
        // The account whose periodic and manual syncs the tests check.
        acme = new Account("acme", app.getString(R.string.cscp_account_type));
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        // The settings screen is started from the overview's menu so it gets the same intent the
        // app sends.
        shadowOf(overview).clickMenuItem(R.id.action_sync_settings);
        Intent intent = shadowOf(overview).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment is added in a posted transaction, so the looper must run before
        // findFragmentById can find it.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    private <T extends Preference> T pref(String key) {
        // The return type is inferred at the call site, so callers can assign to the concrete
        // preference class without a cast.
        return fragment.findPreference(key);
    }

    private static int syncRequests(Account account, String authority) {
        return ShadowContentResolver.getStatus(account, authority, true).syncRequests;
    }

    @Test
    public void opensOnAFirstStartWithTheChosenEntriesAsSummaries() {
        // On a first start the summaries show the default entries as their displayed texts.
        assertEquals("6 Stunden", pref("sync_frequency").getSummary().toString());
        assertEquals("500", pref("sync_contact_count").getSummary().toString());
    }

    @Test
    public void syncFrequencySetsThePeriodicSyncsOrSwitchesThemOff() {
        ListPreference frequency = pref("sync_frequency");
        // The value is in minutes: 15 × 60 = 900 s for the periodic sync below.
        assertTrue(frequency.callChangeListener("15"));
        assertEquals("15 Minuten", frequency.getSummary().toString());
        for (String authority : new String[]{"com.android.contacts", "com.android.calendar"}) {
            assertEquals(1, ContentResolver.getPeriodicSyncs(acme, authority).size());
            assertEquals(900L, ContentResolver.getPeriodicSyncs(acme, authority).get(0).period);
            assertTrue(ContentResolver.getSyncAutomatically(acme, authority));
        }

        // 0 removes the periodic syncs of both authorities and turns automatic sync off.
        frequency.callChangeListener("0");
        for (String authority : new String[]{"com.android.contacts", "com.android.calendar"}) {
            assertTrue(ContentResolver.getPeriodicSyncs(acme, authority).isEmpty());
            assertFalse(ContentResolver.getSyncAutomatically(acme, authority));
        }
    }

    @Test
    public void countsAreStoredAsStringsAndCapTheirOwnFetch() {
        EditTextPreference appointments = pref("sync_appointment_count");
        EditTextPreference contacts = pref("sync_contact_count");
        // callChangeListener only runs the validation. setText stores the value, and only when it
        // was accepted, as the preference itself does.
        if (appointments.callChangeListener("1")) {
            appointments.setText("1");
        }
        if (contacts.callChangeListener("2")) {
            contacts.setText("2");
        }
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("sync_appointment_count", null));
        // The stored counts cap the fetches: one appointment and two people, even if the server
        // returns more.
        assertEquals(1, CentralStation.session.fetchCalendarEvents("acme").size());
        assertEquals(2, CentralStation.session.fetchPeople("acme", 17).size());
    }

    @Test
    public void analyticsOptInStoresTheFlagAndSwitchesCollection() {
        // Opening the screen keeps the stored choice (off).
        assertFalse(app.getSharedPreferences("de.ralbeza", Context.MODE_PRIVATE).getBoolean("analytics_opt_in", true));
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());

        SwitchPreference optIn = pref("analytics_opt_in");
        // performClick flips the switch and runs its change handling.
        optIn.performClick();
        assertTrue(optIn.isChecked());
        assertTrue(app.getSharedPreferences("de.ralbeza", Context.MODE_PRIVATE).getBoolean("analytics_opt_in", false));
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());

        // Switching off stores false and turns Crashlytics collection off again.
        optIn.performClick();
        assertFalse(app.getSharedPreferences("de.ralbeza", Context.MODE_PRIVATE).getBoolean("analytics_opt_in", true));
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }

    @Test
    public void syncNowWithPermissionsRequestsTheSyncsElseAsksOrOpensTheAppDetails() {
        // With none of the permissions granted, the summary reports that they are missing.
        assertEquals("Benötigte Berechtigungen fehlen", pref("sync_now").getSummary().toString());
        // Without a rationale to show, the click opens the app's system details page so the user
        // can grant the permissions there.
        pref("sync_now").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:de.ralbeza", details.getData().toString());

        // Once a rationale is due, the click requests the permissions instead. Index 1 of the
        // requested array is write-calendar.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, true);
        pref("sync_now").performClick();
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // With all four permissions, the click requests a sync for both authorities and the
        // summary shows the time as now.
        pref("sync_now").performClick();
        assertTrue(syncRequests(acme, "com.android.calendar") > 0);
        assertTrue(syncRequests(acme, "com.android.contacts") > 0);
        assertEquals(app.getString(R.string.pref_summary_sync_now, app.getString(R.string.now)), pref("sync_now").getSummary().toString());

        // A logout leaves no accounts; Sync now then has nothing to request.
        CentralStation.session.prefs.edit().remove("accounts").apply();
        // The test passes as long as this click with an empty account set throws nothing.
        pref("sync_now").performClick();
    }

    @Test
    public void lastSyncTimeOrUnknownWhenPermitted() {
        // Only the write permissions are granted. They are enough for the summary to show a sync
        // time instead of the missing-permission text.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.WRITE_CONTACTS);
        reopen();
        // With no stored last sync, the time part reads unknown.
        assertEquals(app.getString(R.string.pref_summary_sync_now, app.getString(R.string.unknown)), pref("sync_now").getSummary().toString());

        long lastSync = 1_765_000_000_000L;
        CentralStation.session.prefs.edit().putLong("lastSync", lastSync).apply();
        reopen();
        // The expected text uses the same medium date and short time format as the screen.
        String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(lastSync));
        assertEquals(app.getString(R.string.pref_summary_sync_now, time), pref("sync_now").getSummary().toString());
    }

    private void reopen() {
        // Opened without the overview's intent. The looper is idled so the fragment exists before
        // pref is used.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    @Test
    public void licencesOpenTheLicencesScreen() {
        pref("licenses").performClick();
        // The licences entry starts the open-source licences menu activity.
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
