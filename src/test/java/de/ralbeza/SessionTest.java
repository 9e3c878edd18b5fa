/*
 * Robolectric tests cover the app's session plumbing: push-triggered syncs, the account
 * authenticator, logout clean-up, the shared OkHttp client with its API key, cache and cookie
 * handling. Every test starts from TestSupport.loginAsAnna. Requests go through the application's
 * own HTTP client, and content providers are replaced by FakeProvider where rows are inspected.
 * Sync requests are counted through ShadowContentResolver's per-account, per-authority status.
 */
package de.ralbeza;

import static de.ralbeza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import de.ralbeza.activities.LoginActivity;
import de.ralbeza.activities.OverviewActivity;
import de.ralbeza.network.PushService;
import de.ralbeza.network.WebViewCookieJar;
import de.ralbeza.providers.AuthenticatorService;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final CentralStation app = (CentralStation) RuntimeEnvironment.getApplication();
    /**
     * The app's account type; accounts and synced rows under this type belong to the app.
     */
    private final String type = RuntimeEnvironment.getApplication().getString(R.string.cscp_account_type);

    @Before
    public void loggedIn() {
        TestSupport.loginAsAnna(app);
    }

    private static int syncRequests(String account, String authority) {
        // Passing true for create makes the status exist even when no sync was ever requested, so
        // the count is 0 rather than a null status.
        return ShadowContentResolver.getStatus(new Account(account, RuntimeEnvironment.getApplication().getString(R.string.cscp_account_type)),
                authority, true).syncRequests;
    }

    private void push(String from) {
        // Delivers a messaging event to PushService as if it came from the topic given in from,
        // with a changed reason.
        Robolectric.buildService(PushService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", from).putExtra("reason", "changed")).create().startCommand(0, 1);
    }

    private Response get(String url) throws IOException {
        // Uses the application's shared client and runs the call synchronously. Callers must close
        // the response.
        return app.getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void pushFromTheSyncTopicRequestsTheSyncsOtherMessagesAreOnlyLogged() {
        push("/topics/sync_all");
        // Without the calendar and contacts permissions a sync push requests nothing, and the -1
        // default shows no token refresh was scheduled.
        assertEquals(0, syncRequests("acme", "com.android.calendar"));
        assertEquals(-1, CentralStation.session.prefs.getLong("nextTokenRefresh", -1));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Messages from other topics request no sync, even with the permissions granted.
        push("/topics/news");
        assertEquals(0, syncRequests("acme", "com.android.calendar"));

        push("/topics/sync_all");
        // One calendar and one contacts sync is requested per stored account.
        for (String account : new String[]{"acme", "beta"}) {
            assertEquals(1, syncRequests(account, "com.android.calendar"));
            assertEquals(1, syncRequests(account, "com.android.contacts"));
        }
        assertTrue(CentralStation.session.prefs.getLong("nextTokenRefresh", -1) > System.currentTimeMillis());
    }

    @Test
    public void authenticatorAddsAccountsThroughTheLoginScreenAndRefusesTheRest() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent("android.accounts.AccountAuthenticator")));
        // One-element arrays serve as holders that the anonymous response can write to, since it
        // can only capture effectively final locals.
        Bundle[] result = new Bundle[1];
        int[] error = new int[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                error[0] = errorCode;
            }
        };
        authenticator.addAccount(response, type, null, null, new Bundle());
        // addAccount creates no account itself. It returns the intent for the login screen under
        // KEY_INTENT.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        authenticator.confirmCredentials(response, new Account("anna@example.org", type), new Bundle());
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, error[0]);
    }

    @Test
    public void logoutFromTheMenuRemovesAccountsCookiesCacheLoginDataAndSyncedData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        FakeProvider calendar = FakeProvider.install(CalendarContract.AUTHORITY);
        FakeProvider contacts = FakeProvider.install(ContactsContract.AUTHORITY);
        // Each provider gets one row of the app's account type and one of another type, so the
        // check below can tell that only the app's rows are removed.
        for (String accountType : new String[]{type, "com.example.other"}) {
            ContentValues values = new ContentValues();
            values.put("account_type", accountType);
            calendar.insert(CalendarContract.Calendars.CONTENT_URI, values);
            contacts.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        }
        // A WebView cookie and a cached API response give logout something to clear.
        CookieManager.getInstance().setCookie("https://acme.service.example", "session=abc");
        get("https://acme.ralbeza.net/api/user.json").close();
        // The old client is kept so the test can check later that logout swapped it out.
        okhttp3.OkHttpClient before = app.getHttpClient();

        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        shadowOf(overview).clickMenuItem(R.id.navigation_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        // The synced contacts go last before the shortcuts, so all other logout steps are done then.
        waitFor(() -> contacts.column("raw_contacts", "account_type", null).size() == 1
                && app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());

        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
        assertNull(CookieManager.getInstance().getCookie("https://acme.service.example"));
        assertTrue(CentralStation.session.isLoginRequired());
        assertFalse(CentralStation.session.isSessionExpired());
        assertTrue(CentralStation.session.getAccounts().isEmpty());
        assertEquals(0, CentralStation.session.getUserId());
        // Rows of other account types survive in both providers.
        assertEquals(Collections.singletonList("com.example.other"), calendar.column("calendars", "account_type", null));
        assertEquals(Collections.singletonList("com.example.other"), contacts.column("raw_contacts", "account_type", null));
        // Identity comparison: logout built a new client instead of keeping the old one.
        assertTrue(before != app.getHttpClient());
        // The replacement client must still work after the cache was cleared.
        assertEquals(200, get("https://acme.service.example/api/check_connection.json").code());
    }

    @Test
    public void httpClientAddsTheKeyOnlyForCrmApiHostsAndCachesFourteenDays() throws Exception {
        try (Response api = get("https://acme.ralbeza.net/api/user.json")) {
            // The API key is appended as a query parameter only for the CRM API host.
            assertEquals("key-anna-7f3a", api.request().url().queryParameter("apikey"));
            assertTrue(api.request().header("User-Agent").startsWith("CentralStationApp/1.4.6 (Linux; U; Android "));
            // 14 days × 86,400 s = 1,209,600 s is the cache lifetime written into the response.
            assertEquals("max-age=1209600", api.header("Cache-Control"));
            assertTrue(api.body().string().contains("\"id\":17"));
        }
        try (Response external = get("https://external.ralbeza.net/files/angebot.pdf")) {
            assertNull(external.request().url().queryParameter("apikey"));
        }
        try (Response web = get("https://acme.service.example/api/check_connection.json")) {
            assertNull(web.request().url().queryParameter("apikey"));
        }
    }

    @Test
    public void closedCacheFailsTheCallAndAnApi4xxLogsOut() throws Exception {
        // An invalid key makes the API answer with a 4xx.
        CentralStation.session.prefs.edit().putString("key", "not-a-key").apply();
        // The failed fetch yields an empty list instead of throwing, and the logout it triggers
        // removes the key in the background.
        assertTrue(CentralStation.session.fetchCalendarEvents("acme").isEmpty());
        waitFor(() -> CentralStation.session.prefs.getString("key", null) == null);
        assertTrue(CentralStation.session.isLoginRequired());

        // httpCache is private to AppSession, so reflection is used to close the cache under the
        // shared client.
        Field cache = CentralStation.AppSession.class.getDeclaredField("httpCache");
        cache.setAccessible(true);
        ((okhttp3.Cache) cache.get(CentralStation.session)).close();
        // With the cache closed, the next call fails with an IOException before any response is
        // returned.
        IOException failure = assertThrows(IOException.class, () -> get("https://acme.service.example/api/check_connection.json"));
        assertEquals("Cache is closed, but should not", failure.getMessage());
    }

    @Test
    public void cookieJarSharesTheWebViewsCookiesAndFallsBackToPersistedOnes() {
        HttpUrl acme = HttpUrl.get("https://acme.service.example/deals");
        HttpUrl beta = HttpUrl.get("https://beta.service.example/deals");
        // A cookie persisted for the second host before the jar exists. Its one-hour Max-Age keeps
        // it from expiring during the test.
        new SharedPrefsCookiePersistor(app).saveAll(Collections.singletonList(
                Cookie.parse(beta, "remember=1; Max-Age=3600")));
        WebViewCookieJar jar = new WebViewCookieJar(app);

        jar.saveFromResponse(acme, Arrays.asList(Cookie.parse(acme, "session=abc"), Cookie.parse(acme, "lang=de")));
        // Cookies from responses are written into the WebView's CookieManager in the order
        // received.
        assertEquals("session=abc; lang=de", CookieManager.getInstance().getCookie(acme.toString()));
        assertEquals(Arrays.asList("session", "lang"), jar.loadForRequest(acme).stream().map(Cookie::name).collect(Collectors.toList()));
        // CookieManager has nothing for this host, so the jar falls back to the persisted cookie.
        assertEquals("remember", jar.loadForRequest(beta).get(0).name());
        assertNotNull(jar.loadForRequest(beta).get(0).value());
    }
}
