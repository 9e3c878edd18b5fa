/*
 * Runs as the Android application object and builds the app-wide state: Firebase setup, one lazily
 * built OkHttp client, and a single static AppSession holding the API key, login flag, selected
 * account, HTTP cache and preferences. A login arrives through onAccountLogin, which stores the
 * key and account list and registers platform accounts with periodic contact and calendar sync.
 * The sync code then calls AppSession to page calendar events and people from per-account JSON
 * endpoints and map them onto model objects and ContactsContract type codes. Every request passes
 * interceptors that append the key for the service's subdomains, set the User-Agent and stamp a
 * cache lifetime. A 4xx reply during a fetch triggers logout, which clears accounts, cookies,
 * cache, client and stored credentials.
 */
package de.ralbeza;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.devlog.LogBuilder;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import de.ralbeza.analytics.Logger;
import de.ralbeza.network.CalendarSyncAdapter;
import de.ralbeza.network.ContactSyncAdapter;
import de.ralbeza.network.DownloadManager;
import de.ralbeza.network.UserInfo;
import de.ralbeza.network.WebViewCookieJar;
import de.ralbeza.providers.AccountDataCleaner;
import de.ralbeza.providers.CalendarSyncService;
import de.ralbeza.providers.ContactSyncService;

import model.Address;
import model.CalendarEvent;
import model.Email;
import model.Homepage;
import model.Person;
import model.Phone;

import java.io.File;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The process entry point, created once per process by the platform. It receives login results as
 * the SmartlockLogin listener and holds the shared HTTP client that AppSession rebuilds after
 * logout.
 */
public class CentralStation extends Application implements SmartlockLogin.AccountLoginListener {
    /**
     * Assigned in onCreate and read directly by the static helpers, the listener and both
     * interceptors. Any of them used before onCreate runs would see null.
     */
    public static AppSession session;
    /**
     * Built on first use by getHttpClient. AppSession.logout sets it back to null so the next call
     * builds a client around the new cache.
     */
    private OkHttpClient httpClient;

    /**
     * Matches this process's pid against the running-process list. Returns null when there is no
     * context or manager, when no entry matches, or when the lookup throws.
     */
    private String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        try {
            int pid = Process.myPid();
            if (context != null) {
                ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                if (manager != null) {
                    for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                        if (info.pid==pid) {
                            currentProcessName = info.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            Log.e("TAG", "Cannot retrieve current process name");
        }
        return currentProcessName;
    }

    /**
     * Builds the client once under the application's lock, so concurrent first calls share one
     * instance. configureHttpClient and onHttpClientCreated are overridable hooks around the
     * build, and both run before the instance is returned.
     */
    public final synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The builder reads session.httpCache, so session must already exist when the first
            // client is built.
            configureHttpClient(builder);
            onHttpClientCreated(httpClient = builder.build());
        }
        return httpClient;
    }

    /**
     * Order sets interceptor order: the key and User-Agent are applied to the request first, then
     * the response header is rewritten. Cookies are shared with WebView through the cookie jar.
     */
    protected void configureHttpClient(OkHttpClient.Builder builder) {
        builder.cookieJar(new WebViewCookieJar(this));
        builder.addInterceptor(new ApiKeyInterceptor());
        builder.cache(session.httpCache);
        builder.addInterceptor(new CacheHeaderInterceptor());
    }

    protected void onHttpClientCreated(OkHttpClient client) {
    }

    /**
     * Called after a successful login. It fills the in-memory session first, then persists the
     * same data, then registers sync accounts.
     */
    @Override
    public void onAccountLogin(@NonNull UserInfo userInfo, @NonNull SmartlockLogin.LoginMode loginMode) {
        // Copies the accounts into a sorted, de-duplicated set, which is the form stored under
        // "accounts".
        Set<String> accounts = new TreeSet<>(userInfo.activeAccounts);
        session.storeApiKey(userInfo.apiKey);
        if (!accounts.isEmpty()) {
            // Takes the first entry of the server's list, not the first of the sorted set. For a
            // list ["b", "a"], the selected account is "b" while the stored set is {a, b}.
            session.selectedAccount = userInfo.activeAccounts.get(0);
            FirebaseCrashlytics.getInstance().setUserId(session.selectedAccount);
        }

        // apply() updates the in-memory preferences at once, so setupAccounts below already reads
        // the new key and account set. The registered PreferenceListener also sees a changed "key"
        // and copies it into the session.
        session.prefs.edit().putStringSet("accounts", accounts).putString("key", userInfo.apiKey)
                .putInt("userId", userInfo.userId)
                .putBoolean("requireLogin", false)
                .apply();

        Log.d("Login", "Success! Got " + userInfo.activeAccounts.size() + " accounts.");
        setupAccounts();
    }

    /**
     * Setup order matters: the analytics opt-in is read before Firebase starts, FirebaseApp is
     * initialized before any Crashlytics call, and session is created before anything that uses
     * prefs or the HTTP client.
     */
    @Override
    public void onCreate() {
        if (ActivityManager.isUserAMonkey()) {
            // Delay startup when run by the monkey test tool.
            SystemClock.sleep(5000);
        }
        // Crash reporting stays off unless the user opted in; a missing flag counts as false.
        boolean optIn = getSharedPreferences("de.ralbeza", Context.MODE_PRIVATE).getBoolean("analytics_opt_in", false);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(optIn);
        super.onCreate();
        session = new AppSession(this, new PreferenceListener());

        // Tags crash reports with the process, since the same onCreate runs in every process of
        // the app.
        String processName = getCurrentProcessName(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCustomKey("process",processName);
        FirebaseCrashlytics.getInstance().setUserId(session.selectedAccount);
        Log.d("TAG","PROCESS: "+processName);
        // Only the process named with the ":sync" suffix installs the calendar and contact adapter
        // factories. Every other process, including the main one, subscribes to the shared
        // "sync_all" push topic instead.
        if ("de.ralbeza:sync".equals(processName)) {
            FirebaseApp.initializeApp(getApplicationContext());
            CalendarSyncService.setCalendarAdapterFactory(CalendarSyncAdapter::new);
            ContactSyncService.setContactAdapterFactory(ContactSyncAdapter::new);
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("sync_all");
        }
        // Turns on the device-wide auto-sync switch on every start, so the per-account sync
        // settings made elsewhere can take effect.
        ContentResolver.setMasterSyncAutomatically(true);

        // Determine first installation time.
        if (session.prefs.getLong("firstStart", -1) == -1) {
            // On the first run with no stored value, the earliest modification time among the
            // preference files stands in for the install time, capped at the current time. With no
            // prefs directory, the current time is stored.
            File shprefsdir = new File(getCacheDir().getParent(), "shared_prefs");
            long startTime = System.currentTimeMillis();
            if (shprefsdir.exists()) {
                for(File file : shprefsdir.listFiles()) {
                    if (startTime > file.lastModified()) {
                        startTime = file.lastModified();
                    }
                }
            }
            // Written only once, because the -1 check above skips this block on every later start.
            session.prefs.edit().putLong("firstStart", startTime).apply();
        }

        // Setup download manager
        DownloadManager.setup(this);
    }

    /**
     * Does nothing until an API key is stored. For each stored account it adds a platform account
     * of the app's type and enables contact and calendar sync, with periodic syncs every 21600
     * seconds, which is 6 hours.
     */
    private void setupAccounts() {
        try {
            if (session.prefs.getString("key", null) != null) {
                AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
                if (manager == null) {
                    throw new NullPointerException("AccountManager must not be null");
                }

                for (String account : session.getAccounts()) {
                    Account newAccount = new Account(account, getString(R.string.cscp_account_type));
                    // Password and extras are null. The call returns false rather than failing
                    // when the account already exists, so repeated logins are harmless.
                    manager.addAccountExplicitly(newAccount, null, null);
                    ContentResolver.addPeriodicSync(newAccount, ContactsContract.AUTHORITY, Bundle.EMPTY, 21600L);
                    ContentResolver.setSyncAutomatically(newAccount, getString(R.string.cscp_contact_authority), true);
                    ContentResolver.addPeriodicSync(newAccount, getString(R.string.cscp_calendar_authority), Bundle.EMPTY, 21600L);
                    ContentResolver.setSyncAutomatically(newAccount, getString(R.string.cscp_calendar_authority), true);
                }
            }
        } catch (Throwable e) {
            // The failure is recorded and then rethrown, so the caller still sees it.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        }
    }

    /**
     * Requests an immediate one-shot sync of the given authority for every stored account. type is
     * used only in the log line.
     */
    private static void requestSync(@StringRes int id, Context context, String type) {
        for(String account : session.getAccounts()) {
            Log.d("SYNC", "Trigger " + type + " sync for account " + account);
            ContentResolver.requestSync(new Account(account, context.getString(R.string.cscp_account_type)), context.getString(id), new Bundle());
        }
    }

    /**
     * A sync kind is requested only when both its read and write permission are granted. With
     * calendar permissions alone, only calendar sync is requested.
     */
    public static void triggerPermittedSyncs(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            requestSync(R.string.cscp_calendar_authority, context, "calendar");
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            requestSync(R.string.cscp_contact_authority, context, "contact");
        }
    }

    /**
     * Keeps the in-memory session in step with the preferences when "key" or "selectedAccount"
     * changes. Other keys are ignored.
     */
    private static class PreferenceListener implements  SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("key".equals(key)) {
                // A removed key is read back as null, so hasApiKey turns false after the key is
                // deleted.
                session.apiKey = sharedPreferences.getString(key, null);
            } else if ("selectedAccount".equals(key)) {
                session.selectedAccount = sharedPreferences.getString(key, null);
                FirebaseCrashlytics.getInstance().setUserId(session.selectedAccount);
            }
        }
    }

    /**
     * An application interceptor that adds the API key as a query parameter for the service's
     * subdomains and sets a User-Agent on every request.
     */
    private static class ApiKeyInterceptor implements Interceptor {

        @NonNull
        @Override
        public Response intercept(@Nullable Chain chain) throws IOException {
            Request r = chain.request();

            // Hostnames from OkHttp's HttpUrl are already lower-case, so endsWith matches
            // regardless of how the URL was typed.
            String host = r.url().host();
            // Only subdomains of ralbeza.net get the key. The bare domain fails the
            // endsWith check, and "external" is excluded on purpose.
            boolean isCRMHost = host.endsWith(".ralbeza.net") && !host.equalsIgnoreCase("external.ralbeza.net");

            HttpUrl url = r.url();
            if (isCRMHost && session.hasApiKey()) {
                // The key is added, not replaced, so a URL that already carries apikey would send
                // it twice.
                url = r.url().newBuilder().addQueryParameter("apikey", session.apiKey).build();
            }

            // header() replaces any User-Agent set by the caller. The string combines the app
            // name, the OS release and the default locale.
            Request.Builder request = r.newBuilder()
                    .url(url)
                    .header("User-Agent", "CentralStationApp/1.4.6 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault() + ")");

            return chain.proceed(request.build());
        }
    }

    /**
     * Stamps every response handed back to the caller with a 14-day max-age, which is 1209600
     * seconds.
     */
    private static class CacheHeaderInterceptor implements Interceptor {

        @NonNull
        @Override
        public Response intercept(@Nullable Chain chain) throws IOException {
            // Cache.delete() in logout closes the old cache. A client built before logout that is
            // still in use fails here with an IOException.
            if (session.httpCache.isClosed()) {
                throw new IOException("Cache is closed, but should not");
            }
            if (chain == null) {
                throw new NullPointerException("Chain cannot be null, but was. Funny isn't it?");
            }
            return chain.proceed(chain.request()).newBuilder()
                    .header("Cache-Control", String.format(Locale.US, "max-age=%d", TimeUnit.DAYS.toSeconds(14)))
                    .build();
        }
    }

    /**
     * Non-static, so it can reach the application's context, string resources and httpClient. Its
     * private constructor is called only from onCreate.
     */
    public class AppSession {
        /**
         * A null key means no login. It is set on login or by PreferenceListener, and cleared by
         * logout.
         */
        private String apiKey;
        /**
         * Persisted as "requireLogin", which defaults to true, so a fresh install starts as
         * requiring login.
         */
        private boolean loginRequired;
        /**
         * A 15 MiB response cache under cacheDir/HttpCache. logout replaces it.
         */
        private Cache httpCache;
        /**
         * Used for the user-info URL, the fallback account removal in logout, and the Crashlytics
         * user id.
         */
        private String selectedAccount;
        private final CookieManager cookieManager;
        public final SharedPreferences prefs;
        public final SharedPreferences defaultPrefs;
        public final Logger logger;

        private AppSession(CentralStation c, PreferenceListener listener) {
            if (ActivityManager.isUserAMonkey()) {
                FirebaseAnalytics.getInstance(c).setAnalyticsCollectionEnabled(true);
            }
            // prefs is the app's private store for credentials and account data. defaultPrefs
            // holds the settings screen values read by getIntPreference.
            prefs = CentralStation.this.getSharedPreferences("de.ralbeza", Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(listener);
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
            apiKey = prefs.getString("key", null);
            loginRequired = prefs.getBoolean("requireLogin", true);
            selectedAccount = prefs.getString("selectedAccount", null);
            FirebaseCrashlytics.getInstance().setUserId(selectedAccount);

            File cacheDir = new File(c.getCacheDir().getAbsolutePath(), "HttpCache");
            // 1024*1024*15 = 15728640 bytes.
            this.httpCache = new Cache(cacheDir, 1024*1024*15);
            // Before Lollipop, CookieSyncManager has to exist before CookieManager is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(c);
            }
            this.cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            this.logger = new Logger(c);
        }

        /**
         * Keeps the API key, so the session afterwards reports isSessionExpired rather than a full
         * logout.
         */
        public void markLoginRequired() {
            loginRequired = true;
            prefs.edit().putBoolean("requireLogin", true).apply();
        }

        public void setSelectedAccount(String account) {
            selectedAccount = account;
        }

        /**
         * Changes memory only; onAccountLogin persists the key and the login flag itself.
         */
        public void storeApiKey(String apiKey) {
            this.apiKey = apiKey;
            loginRequired = false;
        }

        /**
         * Runs a blocking GET for the selected account's user record, stores its "id" and returns
         * it. On a network, JSON or null-body failure it records the exception and returns 0
         * without touching prefs.
         */
        public int fetchUserId() {
            // The apikey parameter is not added here; ApiKeyInterceptor adds it because the host
            // is a subdomain.
            String URL = String.format("https://%s.ralbeza.net", getSelectedAccount()) + "/api/user.json";
            Request request = new Request.Builder()
                    .url(URL)
                    .build();

            try {
                Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));
                // Strips the key before logging the final URL, since the interceptor put it into
                // the query.
                FirebaseCrashlytics.getInstance().log("Query url: "  + withoutApiKey(response.request().url()));
                String body = response.body().string();
                FirebaseCrashlytics.getInstance().log("User.json response " + body);
                int userId = new JSONObject(body).getInt("id");
                prefs.edit().putInt("userId", userId).apply();
                return userId;
            } catch (JSONException | IOException | NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return 0;
        }

        // Keeps the API key out of the crash logs.
        private HttpUrl withoutApiKey(HttpUrl url) {
            // Builds a new URL, so the request that was sent is not changed.
            return url.newBuilder().removeAllQueryParameters("apikey").build();
        }

        public String getSelectedAccount() {
            return selectedAccount;
        }

        /**
         * The returned set comes straight from SharedPreferences and must not be modified.
         */
        public Set<String> getAccounts() {
            // Empty when no accounts have been stored yet, or after a logout.
            return prefs.getStringSet("accounts", Collections.emptySet());
        }

        /**
         * Fetches events from 7 days ago up to 6 months ahead, capped by the
         * "sync_appointment_count" setting, which defaults to 500.
         */
        public List<CalendarEvent> fetchCalendarEvents(String accountIdentifier) {
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR, -7);

            Calendar sixMonths = Calendar.getInstance();
            sixMonths.add(Calendar.MONTH, 6);

            // The setting is stored as text; a value that is not a number falls back to 500.
            int maxEventCount = this.getIntPreference(defaultPrefs, "sync_appointment_count", 500);

            List<CalendarEvent> events = new ArrayList<>();

            // Above 250, pages of 250 are fetched until a page comes back short or the total
            // reaches the limit. With a limit of 300, two full pages give 500 and the loop stops
            // there.
            if (maxEventCount > 250) {
                // Fetch in multiple pages until enough events are loaded
                int currentPage = 1;
                int maxPerPageCount = 250;
                while (true) {
                    // A failed page comes back empty, which is shorter than 250 and ends the loop.
                    // A page that logs the user out also ends it.
                    List<CalendarEvent> page = fetchCalendarEventPage(currentPage++, maxPerPageCount, accountIdentifier, today, sixMonths);
                    events.addAll(page);
                    // With the default limit of 500, two full pages of 250 reach 500 and stop. If
                    // the second page holds only 100 events, the loop stops at 350.
                    if (page.size() < maxPerPageCount || events.size() >= maxEventCount) {
                        break;
                    }
                }
            } else {
                // Limits are lower than page size, use a single fetch
                events = fetchCalendarEventPage(1, maxEventCount, accountIdentifier, today, sixMonths);
            }
            return events;
        }

        /**
         * Fetches one page and returns whatever events could be parsed. Errors never throw; they
         * produce a shorter or empty list.
         */
        private List<CalendarEvent> fetchCalendarEventPage(int pageIndex, int resultsPerPage, String accountIdentifier,
                                                           Calendar today, Calendar sixMonths) {
            // %tF formats each Calendar as yyyy-MM-dd. Locale.US keeps the digits ASCII in every
            // locale.
            final String URL = String.format(Locale.US, "https://%s.ralbeza.net/api/cal_events.json?page=%d&perpage=%d&after=%tF&before=%tF", accountIdentifier, pageIndex, resultsPerPage, today, sixMonths);
            Request r = new Request.Builder()
                    .url(URL)
                    .build();
            List<CalendarEvent> events = new ArrayList<>();
            JSONArray data = null;
            try {
                Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(r));

                // networkResponse is null when the answer came wholly from the cache. The status
                // checks are then skipped and the cached body is parsed.
                Response networkResponse = response.networkResponse();
                if (networkResponse != null) {
                    int responseCode = networkResponse.code();
                    // Any 4xx code, not only 401, logs the whole session out, including removing
                    // the accounts. This blocks, so the fetch must run on a worker thread.
                    if (responseCode >= 400 && responseCode < 500) {
                        logout();
                        Log.d("CALENDAR", "Unauthorized logging out.");
                        FirebaseCrashlytics.getInstance().log("User unauthorized server returned " +  response.body().string() + ". Logging out.");
                        return events;
                    }
                    // Reached only when the server answered a conditional request with 304. The
                    // page is treated as empty.
                    if (responseCode == 304) {
                        // No updated content
                        response.close();
                        return events;
                    }
                    // Other 3xx and 5xx codes are only logged; the body is still parsed, and a
                    // non-array body lands in the JSONException handler below.
                    if (responseCode >= 300) {
                        FirebaseCrashlytics.getInstance().log("The server returned error code " + responseCode + " for the url " + withoutApiKey(response.request().url()));
                    }
                }
                data = new JSONArray(response.body().string());
                for (int i = 0; i < data.length(); i++) {
                    try {
                        CalendarEvent event = new CalendarEvent();
                        // Each array element wraps its fields in a "cal_event" object. A missing
                        // required field drops only that event and is reported with its index.
                        JSONObject obj = data.getJSONObject(i).getJSONObject("cal_event");
                        event.id = obj.getString("id");
                        event.location = obj.getString("location");
                        event.allDay = obj.getBoolean("all_day");

                        if (event.allDay) {
                            // All day events keep their wall-clock time, read as UTC
                            event.startTime = parseUtcDateTime(obj.getString("starts_at"));
                            event.endTime = parseUtcDateTime(obj.getString("ends_at"));
                        } else {
                            event.startTime = parseOffsetDateTime(obj.getString("starts_at"));
                            event.endTime = parseOffsetDateTime(obj.getString("ends_at"));
                        }

                        event.status = obj.getString("status");
                        event.description = obj.optString("description", "");
                        // updated_at is always read with its offset, even for all-day events.
                        event.lastModified = parseOffsetDateTime(obj.getString("updated_at"));
                        event.title = obj.getString("name");
                        events.add(event);

                        // Each parsed event subscribes to its own push topic, named after the
                        // event id.
                        FirebaseMessaging.getInstance().subscribeToTopic("sync_calendar_" + event.id);
                    } catch (JSONException e) {
                        LogBuilder.create("CALENDAR", "Something went wrong while parsing event of JSON %s", e)
                                .withArray(data)
                                .withIndex(i)
                                .withField("cal_event")
                                .submit();
                    }
                }
            } catch (JSONException e) {
                // Thrown when the body as a whole is not a JSON array; no events from this page
                // are returned.
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (IOException e) {
                reportError("Something went wrong while loading the calendar.", e);
            }
            return events;
        }

        /**
         * Uses the same paging rules as fetchCalendarEvents, with the "sync_contact_count"
         * setting, which defaults to 500. userId is passed on to every page.
         */
        public List<Person> fetchPeople(String accountIdentifier, int userId) {
            int maxContactCount = this.getIntPreference(defaultPrefs, "sync_contact_count", 500);
            List<Person> contacts = new ArrayList<>();

            if (maxContactCount > 250) {
                // Fetch in multiple pages until enough contacts are loaded
                int currentPage = 1;
                int maxPerPageCount = 250;
                while (true) {
                    List<Person> page = fetchPersonPage(currentPage++, maxPerPageCount, accountIdentifier, userId);
                    contacts.addAll(page);
                    if (page.size() < maxPerPageCount || contacts.size() >= maxContactCount) {
                        break;
                    }
                }
            } else {
                // Limits are lower than page size, use a single fetch
                contacts = fetchPersonPage(1, maxContactCount, accountIdentifier, userId);
            }

            return contacts;
        }

        /**
         * Fetches one page of people, newest updates first, with their companies, phones, emails,
         * homepages, own addresses and company addresses embedded.
         */
        private List<Person> fetchPersonPage(int currentPage, int pageSize, String accountIdentifier, int userId) {
            final String URL = String.format(Locale.US, "https://%s.ralbeza.net/api/people.json?page=%d&perpage=%d" +
                    "&includes=positions companies tels emails homepages addrs addrs_from_company" +
                    "&observer_user_id=%d" +
                    "&order=updated_at-desc", accountIdentifier, currentPage, pageSize, userId);
            Request request = new Request.Builder()
                    .url(URL)
                    .build();


            List<Person> contacts = new ArrayList<>();
            JSONArray data = null;
            try {
                Response response = FirebasePerfOkHttpClient.execute(getHttpClient().newCall(request));
                // Status handling matches fetchCalendarEventPage: 4xx logs out, 304 yields an
                // empty page, and other codes of 300 or more are only logged.
                Response networkResponse = response.networkResponse();
                if (networkResponse != null) {
                    int responseCode = networkResponse.code();
                    if (responseCode >= 400 && responseCode < 500) {
                        logout();
                        Log.d("CONTACTS", "Unauthorized logging out.");
                        FirebaseCrashlytics.getInstance().log("User unauthorized server returned " +  response.body().string() + ". Logging out.");
                        return contacts;
                    }
                    if (responseCode == 304) {
                        // No updated content
                        response.close();
                        return contacts;
                    }
                    if (responseCode >= 300) {
                        FirebaseCrashlytics.getInstance().log("The server returned error code " + responseCode + " for the url " + withoutApiKey(response.request().url()));
                    }
                }
                //noinspection ConstantConditions
                data = new JSONArray(response.body().string());
                for (int i = 0; i < data.length(); i++) {
                    try {
                        Person contact = new Person();
                        // Each element wraps the person in a "person" object. A missing companies,
                        // tels, emails, homepages, addrs or addrs_from_company array drops the
                        // whole person.
                        JSONObject obj = data.getJSONObject(i).getJSONObject("person");
                        // Numeric ids are turned into strings for the model. The title maps to
                        // prefix and "name" to the last name.
                        contact.id = Integer.toString(obj.getInt("id"));
                        contact.prefix = obj.getString("title");
                        contact.firstName = obj.getString("first_name");
                        contact.lastName = obj.getString("name");
                        contact.lastModified = parseOffsetDateTime(obj.getString("updated_at"));
                        JSONArray companies = obj.getJSONArray("companies");
                        if (companies.length() > 0) {
                            // Only the first company is used
                            contact.company = companies.getJSONObject(0).getString("name");
                        }
                        JSONArray tels = obj.getJSONArray("tels");
                        for (int t = 0; t < tels.length(); t++) {
                            // A bad entry is logged and skipped; the other numbers of the same
                            // person are kept. The email, homepage and address loops below work
                            // the same way.
                            try {
                                JSONObject tel = tels.getJSONObject(t);
                                Phone p = new Phone();

                                p.id = Integer.toString(tel.getInt("id"));
                                p.type = parsePhoneType(tel.getString("atype"));
                                p.updatedAt = parseOffsetDateTime(tel.getString("updated_at"));
                                p.number = tel.getString("name");

                                contact.phones.add(p);
                            } catch (JSONException e) {
                                LogBuilder.create("CONTACTS", "Error while parsing number from JSON %s", e)
                                        .withArray(tels)
                                        .withIndex(t)
                                        .submit();
                            }
                        }
                        JSONArray emails = obj.getJSONArray("emails");
                        for (int t = 0; t < emails.length(); t++) {
                            try {
                                JSONObject email = emails.getJSONObject(t);
                                Email e = new Email();

                                e.id = Integer.toString(email.getInt("id"));
                                e.type = parseEmailType(email.getString("atype"));
                                e.updatedAt = parseOffsetDateTime(email.getString("updated_at"));
                                e.address = email.getString("name");

                                contact.emails.add(e);
                            } catch (JSONException e) {
                                LogBuilder.create("CONTACTS", "Error while parsing email from JSON %s", e)
                                        .withArray(emails)
                                        .withIndex(t)
                                        .submit();
                            }
                        }
                        JSONArray homepages = obj.getJSONArray("homepages");
                        for (int homepageIndex = 0; homepageIndex < homepages.length(); homepageIndex++) {
                            try {
                                JSONObject homepage = homepages.getJSONObject(homepageIndex);
                                Homepage hp = new Homepage();

                                hp.id = Integer.toString(homepage.getInt("id"));
                                hp.type = parseHomepageType(homepage.getString("atype"));
                                hp.updatedAt = parseOffsetDateTime(homepage.getString("updated_at"));
                                // Homepage parsing also catches IllegalArgumentException, so an
                                // invalid homepage entry drops only that homepage.
                                hp.uri = Uri.parse(homepage.getString("name"));

                                contact.homepages.add(hp);
                            } catch (JSONException | IllegalArgumentException e) {
                                LogBuilder.create("CONTACTS", "Error while parsing homepage from JSON %s", e)
                                        .withArray(homepages)
                                        .withIndex(homepageIndex)
                                        .submit();
                            }
                        }
                        JSONArray addresses = obj.getJSONArray("addrs");
                        for (int addrIdx = 0; addrIdx < addresses.length(); addrIdx++) {
                            try {
                                JSONObject address = addresses.getJSONObject(addrIdx);
                                Address addr = new Address();

                                addr.id = Integer.toString(address.getInt("id"));
                                addr.type = parseAddressType(address.getString("atype"));
                                addr.updatedAt = parseOffsetDateTime(address.getString("updated_at"));
                                // optString with a fallback still yields text for a JSON null, so
                                // nullToEmpty is applied as well.
                                addr.street = nullToEmpty(address.optString("street", ""));
                                addr.zip = nullToEmpty(address.optString("zip", ""));
                                addr.city = nullToEmpty(address.optString("city", ""));
                                addr.country = nullToEmpty(address.optString("country", ""));
                                // Street on the first line, then zip and city. For street S, zip Z
                                // and city C the result is "S\nZ C". With only city C it trims
                                // down to "C".
                                addr.formattedAddress = (addr.street + "\n" + (addr.zip + " " + addr.city).trim()).trim();

                                Log.d("SYNC", "Adding contact address " + addr);
                                contact.addresses.add(addr);
                            } catch (JSONException e) {
                                LogBuilder.create("CONTACTS", "Error while parsing address from JSON %s", e)
                                        .withArray(addresses)
                                        .withIndex(addrIdx)
                                        .submit();
                            }
                        }
                        // Company addresses go into the same addresses list as the person's own,
                        // with the same field mapping.
                        JSONArray companyAddresses = obj.getJSONArray("addrs_from_company");
                        for (int cAddrIdx = 0; cAddrIdx < companyAddresses.length(); cAddrIdx++) {
                            try {
                                JSONObject address = companyAddresses.getJSONObject(cAddrIdx);
                                Address addr = new Address();

                                addr.id = Integer.toString(address.getInt("id"));
                                addr.type = parseAddressType(address.getString("atype"));
                                addr.updatedAt = parseOffsetDateTime(address.getString("updated_at"));
                                addr.street = nullToEmpty(address.optString("street", ""));
                                addr.zip = nullToEmpty(address.optString("zip", ""));
                                addr.city = nullToEmpty(address.optString("city", ""));
                                addr.country = nullToEmpty(address.optString("country", ""));
                                addr.formattedAddress = (addr.street + "\n" + (addr.zip + " " + addr.city).trim()).trim();

                                Log.d("SYNC", "Adding company address " + addr);
                                contact.addresses.add(addr);
                            } catch (JSONException e) {
                                LogBuilder.create("CONTACTS", "Error while parsing company address from JSON %s", e)
                                        .withArray(companyAddresses)
                                        .withIndex(cAddrIdx)
                                        .submit();
                            }
                        }
                        // Each person is added and then subscribed to a push topic named after the
                        // person's id.
                        contacts.add(contact);
                        FirebaseMessaging.getInstance().subscribeToTopic("sync_people_" + contact.id);
                    } catch (JSONException e) {
                        // Any per-person parse failure drops only that person; the rest of the
                        // page continues.
                        LogBuilder.create("CONTACTS", "Something went wrong while parsing event", e)
                                .report();
                    }
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (IOException e) {
                reportError("Something went wrong while loading the contacts.", e);
            }
            return contacts;
        }

        /**
         * Returns empty for null and for the literal text "null". org.json's optString yields that
         * text when the field holds a JSON null.
         */
        @NotNull
        private String nullToEmpty(@Nullable String input) {
            if (input == null || input.equals("null")) {
                return "";
            } else {
                return input;
            }
        }

        /**
         * "private" maps to home, "work" and "work_hq" to work, and any other value, including an
         * empty one, to other.
         */
        private int parseAddressType(String atype) {
            switch (atype) {
                case "private":
                    return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
                case "work":
                case "work_hq":
                    return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
                default:
                    return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
            }
        }

        /**
         * Example: a start of 00:00 at offset +02:00 keeps 00:00 but as UTC, instead of becoming
         * 22:00 UTC the day before.
         */
        private long parseUtcDateTime(@NonNull String str) {
            // Keeps the local date and time of the string and reads it as UTC
            return OffsetDateTime.parse(str).atZoneSimilarLocal(ZoneId.of("UTC")).toEpochSecond()*1000;
        }

        /**
         * Converts to the absolute instant in epoch milliseconds. Fractions of a second are
         * dropped, since only whole seconds are multiplied by 1000.
         */
        private long parseOffsetDateTime(@NonNull String str) {
            return OffsetDateTime.parse(str).toEpochSecond()*1000;
        }

        /**
         * "office" and "office_hq" map to work and "home" to home. The default label shares the
         * "other" branch, so any unknown value maps to other.
         */
        private int parseEmailType(String atype) {
            switch (atype) {
                case "office":
                case "office_hq":
                    return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                case "home":
                    return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                default:
                case "other":
                    return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
            }
        }

        /**
         * "private" maps to home and "office" to work; anything else maps to other.
         */
        private int parseHomepageType(String atype) {
            switch (atype) {
                case "private":
                    return ContactsContract.CommonDataKinds.Website.TYPE_HOME;
                case "office":
                    return ContactsContract.CommonDataKinds.Website.TYPE_WORK;
                default:
                    return ContactsContract.CommonDataKinds.Website.TYPE_OTHER;
            }
        }

        /**
         * "office_hq" maps to company main and "fax" to work fax. skype, voip, other and unknown
         * values all become TYPE_OTHER.
         */
        private int parsePhoneType(String atype) {
            switch (atype) {
                case "office":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                case "office_hq":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN;
                case "fax":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                case "private":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                case "mobile":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                case "skype":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                case "voip":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                default:
                case "other":
                    return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
            }
        }

        /**
         * The settings are stored as strings, so they are parsed here. For "abc" the default comes
         * back; for "300", 300.
         */
        private int getIntPreference(SharedPreferences preferences, String key, int defaultValue) {
            try {
                return Integer.parseInt(preferences.getString(key, Integer.toString(defaultValue)));
            } catch(NumberFormatException e) {
                // Prevent app from crashing on wrong input
                return defaultValue;
            }
        }

        /**
         * Wraps the cause in a SessionException so Crashlytics records the message together with
         * the original exception. Always returns null.
         */
        public String reportError(String message, Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new SessionException(message, e));
            return null;
        }

        private class SessionException extends IOException {
            private SessionException(String msg, Exception e) {
                // Uses msg when present, otherwise the cause's toString(), otherwise a null
                // message.
                super(msg == null ? e == null ? null : e.toString() : msg, e);
            }
        }

        /**
         * Returns null when no mail is stored; logout removes this value.
         */
        public String getUserMail() {
            return prefs.getString("userMail", null);
        }

        public int getUserId() {
            return prefs.getInt("userId", 0);
        }

        /**
         * Reads only the in-memory key, which PreferenceListener keeps in step with prefs.
         */
        public boolean hasApiKey() {
            return apiKey != null;
        }

        /**
         * Together with hasApiKey this gives three states: key and no login required means logged
         * in, key and login required means expired, and no key with login required means logged
         * out or never logged in.
         */
        public boolean isLoginRequired() {
            return loginRequired;
        }

        /**
         * Login is required while a key is still stored: the session was invalidated, not logged
         * out.
         */
        public boolean isSessionExpired() {
            return loginRequired && hasApiKey();
        }

        /**
         * Both conditions are needed, so an expired session is not treated as logged in.
         */
        public boolean isLoggedIn() {
            return hasApiKey() && !loginRequired;
        }

        /**
         * Reads from the app's private prefs, not from resources.
         */
        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        // Declaring getString here hides the application's own, which the session also reads.
        public String getString(@StringRes int id) {
            // Forwards to the application's resource lookup; SyncController relies on this
            // overload.
            return CentralStation.this.getString(id);
        }

        /**
         * Created with each AppSession, so it always works on that session's stored accounts.
         */
        public final SyncController syncController = new SyncController();

        /**
         * Switches automatic sync of the session's accounts on or off.
         */
        public class SyncController {
            /**
             * Changes only the automatic-sync flag for both authorities of every stored account.
             * The periodic syncs added in setupAccounts stay registered.
             */
            public void setPermitted(boolean permitted) {
                for (String account : getAccounts()) {
                    Account syncAccount = new Account(account, getString(R.string.cscp_account_type));
                    ContentResolver.setSyncAutomatically(syncAccount, getString(R.string.cscp_contact_authority), permitted);
                    ContentResolver.setSyncAutomatically(syncAccount, getString(R.string.cscp_calendar_authority), permitted);
                }
            }
        }


        /**
         * Resets the session to the logged-out state: accounts, cookies, HTTP cache, client and
         * stored credentials are cleared, then app data and shortcuts are cleaned.
         */
        @WorkerThread
        public void logout() {
            // The key is cleared before any network or account work, so from here on
            // ApiKeyInterceptor no longer appends it to requests. Login is required from now on,
            // as the prefs written below say.
            apiKey = null;
            loginRequired = true;
            AccountManager mgr = AccountManager.get(CentralStation.this);
            // The four-argument removeAccount exists only from Lollipop MR1 on. In that branch
            // every account of the app's type is removed and each removal is awaited.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.GET_ACCOUNTS)
                            == PackageManager.PERMISSION_GRANTED) {
                try {
                    // A cancelled, failed or rejected removal stops the loop; the remaining
                    // accounts stay and the exception is recorded.
                    for (android.accounts.Account account : mgr.getAccountsByType(getString(R.string.cscp_account_type))) {
                        AccountManagerFuture<Bundle> future = mgr.removeAccount(account, null, null, null);
                        // getResult() blocks, so this must run on a worker thread.
                        Bundle result = future.getResult();
                        Log.d("LOGOUT", result.toString());
                    }
                } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                // Older systems or a missing permission remove only the selected account, and the
                // result is not awaited.
                mgr.removeAccount(new android.accounts.Account(selectedAccount, getString(R.string.cscp_account_type)), null, null);
            }
            cookieManager.removeAllCookie();
            try {
                // delete() closes the old cache and removes its files. A new Cache is then built
                // on the same directory, and httpClient is cleared so getHttpClient rebuilds with
                // it.
                httpCache.delete();
                File cacheDir = new File(getApplicationContext().getCacheDir().getAbsolutePath(), "HttpCache");
                httpCache = new Cache(cacheDir, 1024*1024*15);
                httpClient = null;
            } catch (IOException e) {
                reportError("Something went wrong while flushing the cache.", e);
            }
            // requireLogin is written after the in-memory flag, so the next start also begins
            // logged out. "selectedAccount" is left in place.
            prefs.edit()
                    .remove("accounts")
                    .remove("key")
                    .remove("userMail")
                    .remove("userId")
                    .putBoolean("requireLogin", true)
                    .apply();

            // Clean our additional data.
            AccountDataCleaner.clean(CentralStation.this.getApplicationContext());
            // Clean the shortcuts
            ShortcutHelper.removeShortcuts(CentralStation.this.getApplicationContext());
        }
    }
}
