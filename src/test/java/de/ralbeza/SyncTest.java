/*
 * Runs the calendar and contact sync services the way the system does. Setup logs Anna in, selects
 * the "acme" account, grants the calendar and contact permissions, and makes ActivityManager
 * report the current process as "de.ralbeza:sync" before calling the app's onCreate again. Each
 * test installs a FakeProvider for one authority and then calls sync(), which binds a service,
 * calls startSync on its binder as the system uid, and waits for onFinished. The tests then read
 * the rows the sync wrote. A second run checks that only the row marked as changed is written
 * again, and the last test checks that a denied write permission leaves the provider empty.
 */
package de.ralbeza;

import static de.ralbeza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import de.ralbeza.providers.CalendarSyncService;
import de.ralbeza.providers.ContactSyncService;

/** The sync services as Android runs them: in the app's :sync process, bound, startSync on the binder. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The cast requires the Robolectric application to be a CentralStation, so that onCreate and
     * the session can be reached.
     */
    private final CentralStation app = (CentralStation) RuntimeEnvironment.getApplication();
    /**
     * Built anew in setup for each test; its name matches the selected account stored in the
     * prefs.
     */
    private Account acme;

    @Before
    public void syncProcess() {
        // Logging in comes first, because the prefs edits that follow go through
        // CentralStation.session.
        TestSupport.loginAsAnna(app);
        // The overview stores the account it shows.
        CentralStation.session.prefs.edit().putString("selectedAccount", "acme").apply();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // A single process entry with this test's own pid, so any lookup of the current process
        // name through ActivityManager finds the :sync name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "de.ralbeza:sync";
        process.pid = Process.myPid();
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // The :sync process starts the app anew.
        app.onCreate();
        // The account type is read from the app's resources, so it is the same value the app
        // itself uses.
        acme = new Account("acme", app.getString(R.string.cscp_account_type));
    }

    /**
     * Goes the same way as the system: create the service, bind it with the SyncAdapter action,
     * call startSync through the ISyncAdapter interface, and block until the adapter calls
     * onFinished. Failing to finish within waitFor's 10 s fails the test.
     */
    static void sync(Class<? extends android.app.Service> service, String authority, Account account) throws Exception {
        IBinder binder = Robolectric.buildService(service, new Intent("android.content.SyncAdapter")).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        // One count, which is released by onFinished; sendHeartbeat is ignored.
        CountDownLatch finished = new CountDownLatch(1);
        // The system's sync manager is the caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // startSync runs while the calling uid is set to the system uid, so any check of
        // Binder.getCallingUid inside the adapter sees the sync manager as the caller.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, authority, account, new Bundle());
        // The calling uid is reset as soon as startSync returns, so the later asserts and sync
        // calls do not keep the system uid.
        ShadowBinder.reset();
        // waitFor idles the main looper between checks, so work that the sync posts back to the
        // main thread can also complete.
        waitFor(() -> finished.getCount() == 0);
    }

    @Test
    public void calendarSyncCreatesTheCalendarAndInsertsThenUpdatesOnlyChangedEvents() throws Exception {
        // A new, empty calendar provider for each test, so every row asserted below comes from
        // this sync.
        FakeProvider calendar = FakeProvider.install(CalendarContract.AUTHORITY);
        sync(CalendarSyncService.class, CalendarContract.AUTHORITY, acme);

        assertEquals(Arrays.asList("acme"), calendar.column("calendars", "calendar_displayName", null));
        assertEquals(Arrays.asList("anna@example.org"), calendar.column("calendars", "ownerAccount", null));
        assertEquals(Arrays.asList("1"), calendar.column("calendars", "sync_events", null));
        // In the window from a week ago to six months ahead: the meeting in two days and the fair.
        assertEquals(Arrays.asList("501", "502"), calendar.column("events", "sync_data1", null));
        assertEquals(Arrays.asList("Kundentermin Acme", "Messe"), calendar.column("events", "title", null));
        assertEquals(Arrays.asList("0", "1"), calendar.column("events", "allDay", null));
        assertEquals(Arrays.asList("UTC", "UTC"), calendar.column("events", "eventTimezone", null));
        // An all-day event runs from midnight UTC.
        long start = Long.parseLong(calendar.column("events", "dtstart", "sync_data1='502'").get(0));
        // A day has 24*60*60*1000 = 86,400,000 ms, and only a start at midnight UTC leaves no
        // remainder; for example, 2 days gives 172,800,000 % 86,400,000 = 0.
        assertEquals(0, start % (24 * 60 * 60 * 1000L));
        // A successful sync stores a lastSync time in the prefs; the default of 0 would fail this
        // check.
        assertTrue(CentralStation.session.prefs.getLong("lastSync", 0) > 0);

        // This is 501's lastSynced value from the first run, kept for comparison after the second
        // run.
        String synced = calendar.column("events", "lastSynced", "sync_data1='501'").get(0);
        ContentValues stale = new ContentValues();
        stale.put("sync_data2", 1L);
        stale.put("title", "alt");
        // Event 502 gets a different sync_data2 and a wrong title, which makes it differ from the
        // server data, while 501 stays as the first sync left it.
        calendar.update(CalendarContract.Events.CONTENT_URI, stale, "sync_data1='502'", null);
        Thread.sleep(5);
        // A second sync with the same account on the same provider, which now holds the rows from
        // the first run.
        sync(CalendarSyncService.class, CalendarContract.AUTHORITY, acme);
        // Still only two events, so the second run updates the existing rows and inserts no new
        // ones.
        assertEquals(Arrays.asList("501", "502"), calendar.column("events", "sync_data1", null));
        assertEquals(Arrays.asList("Kundentermin Acme", "Messe"), calendar.column("events", "title", null));
        // 501 keeps the same lastSynced value and 502 has its title back. Together these show that
        // only the changed event was written again.
        assertEquals(synced, calendar.column("events", "lastSynced", "sync_data1='501'").get(0));
    }

    @Test
    public void contactSyncInsertsReadOnlyPeopleThenRewritesOnlyChangedOnes() throws Exception {
        FakeProvider contacts = FakeProvider.install(ContactsContract.AUTHORITY);
        // With userId removed, the sync has to restore it; afterwards getUserId returns 17, Anna's
        // id from the login.
        CentralStation.session.prefs.edit().remove("userId").apply();
        sync(ContactSyncService.class, ContactsContract.AUTHORITY, acme);

        assertEquals(17, CentralStation.session.getUserId());
        // Newest first, as the server orders them.
        assertEquals(Arrays.asList("102", "101", "103"), contacts.column("raw_contacts", "sourceid", null));
        // raw_contact_is_read_only is 1 on all three rows, so users cannot edit these contacts on
        // the device.
        assertEquals(Arrays.asList("1", "1", "1"), contacts.column("raw_contacts", "raw_contact_is_read_only", null));
        // The raw contact's row id is used to select Eva's data rows in the queries that follow.
        String eva = contacts.column("raw_contacts", "_id", "sourceid='101'").get(0);
        assertEquals(Arrays.asList("Dr. Eva Schulz"), contacts.column("data", "data1",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("+49 30 1234567", "+49 170 7654321"), contacts.column("data", "data1",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
        // Office and mobile numbers, a work address for "work_hq".
        assertEquals(Arrays.asList("3", "2"), contacts.column("data", "data2",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
        // In ContactsContract, the Phone types 3 and 2 asserted above are TYPE_WORK and
        // TYPE_MOBILE. For StructuredPostal, 2 is TYPE_WORK.
        assertEquals(Arrays.asList("2", "2"), contacts.column("data", "data2",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE));
        // Each address is one data1 string, with its lines separated by a newline.
        assertEquals(Arrays.asList("Hauptstr. 1\n10115 Berlin", "Am Markt 5\nPotsdam"), contacts.column("data", "data1",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("https://acme.example"), contacts.column("data", "data1",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE));
        // Mia is the contact with sourceid 103; her email rows are checked next.
        String mia = contacts.column("raw_contacts", "_id", "sourceid='103'").get(0);
        // The email without a type drops only itself.
        assertEquals(Arrays.asList("mia@fischer.example"), contacts.column("data", "data1",
                "raw_contact_id=" + mia + " AND mimetype=?", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE));

        // The number of data rows after the first run, used to check the second run.
        int rows = contacts.column("data", "_id", null).size();
        ContentValues stale = new ContentValues();
        stale.put("sync1", 1L);
        // A different sync1 value marks only contact 101 as changed.
        contacts.update(ContactsContract.RawContacts.CONTENT_URI, stale, "sourceid='101'", null);
        sync(ContactSyncService.class, ContactsContract.AUTHORITY, acme);
        // Still three raw contacts: the changed contact is not added a second time.
        assertEquals(3, contacts.column("raw_contacts", "_id", null).size());
        // The data row count is the same as before, so rewriting 101 leaves no extra or duplicate
        // data rows.
        assertEquals(rows, contacts.column("data", "_id", null).size());
        assertEquals(Arrays.asList("Dr. Eva Schulz"), contacts.column("data", "data1",
                "raw_contact_id=" + eva + " AND mimetype=?", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
    }

    @Test
    public void syncWithoutPermissionsWritesNothing() throws Exception {
        // WRITE_CALENDAR is taken back after setup granted it; read permission stays granted.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        FakeProvider calendar = FakeProvider.install(CalendarContract.AUTHORITY);
        sync(CalendarSyncService.class, CalendarContract.AUTHORITY, acme);
        // Not even the calendar row is created when write permission is missing.
        assertTrue(calendar.column("calendars", "_id", null).isEmpty());
    }
}
