/*
 * Tests the overview screen's WebView handling on a logged-in session. Setup builds
 * OverviewActivity, idles the main looper, and takes the WebView together with the WebViewClient
 * the activity set on it. The tests then call the client and the chrome client directly, the way
 * WebView would. Downloads started through handleUrl are written into a MediaProvider registered
 * under the MediaStore authority and followed through their notifications. Other tests check error
 * and offline handling, the SSL cancel, the file picker result, the analytics JavaScript bridge,
 * and the developer dialog.
 */
package de.ralbeza;

import static de.ralbeza.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.List;

import de.ralbeza.activities.OverviewActivity;
import de.ralbeza.network.WebAnalyticsBridge;

@RunWith(RobolectricTestRunner.class)
public class WebAndDownloadTest {
    /**
     * The cast requires the test application to be a CentralStation, which TestSupport.loginAsAnna
     * takes.
     */
    private final CentralStation app = (CentralStation) RuntimeEnvironment.getApplication();
    private OverviewActivity overview;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void overview() {
        TestSupport.loginAsAnna(app);
        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // work it posted to the main looper.
        overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = overview.findViewById(R.id.webView);
        // This is the client the activity installed, so calling its methods runs the activity's
        // own page handling.
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Returns the first posted notification whose EXTRA_TEXT equals the given text, or null if
     * there is none. A notification without text is compared as the string "null".
     */
    private Notification downloadNotification(String text) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    /** The device's media provider, as far as downloads go: entries backed by files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps each inserted entry's URI to the temp file that backs it; the LinkedHashMap keeps
         * insertion order.
         */
        final Map<Uri, File> files = new LinkedHashMap<>();
        /**
         * The values of every insert, in call order; deleting an entry does not remove them.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Ids count the inserts: the first entry gets id 1 and the second gets id 2, even if
            // an earlier entry was deleted.
            Uri entry = ContentUris.withAppendedId(uri, inserted.size());
            try {
                files.put(entry, File.createTempFile("download", null));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return entry;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the entry's temp file in the requested mode; a URI that is not in the map
            // passes a null file to ParcelFileDescriptor.open.
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 only if the entry was still present, so deleting the same entry twice
            // gives 1 and then 0.
            return files.remove(uri) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // query, update and getType are not needed for downloads here; they return null or 0.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void downloadWritesTheFileIntoDownloadsWithProgressThenOpensIt() throws IOException {
        // Registers the provider under MediaStore.AUTHORITY, so the app's writes into Downloads
        // reach this instance.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // handleUrl returns true when the activity takes the URL itself, here by starting a
        // download.
        assertTrue(overview.handleUrl(Uri.parse("https://external.service.example/files/angebot.pdf")));
        waitFor(() -> downloadNotification(app.getString(R.string.notification_download_finished)) != null);

        Notification done = downloadNotification(app.getString(R.string.notification_download_finished));
        assertEquals("downloads", done.getChannelId());
        // The expected title is not the URL's last segment "angebot.pdf".
        assertEquals("Angebot 2027.pdf", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("application/pdf", media.inserted.get(0).getAsString(MediaStore.DownloadColumns.MIME_TYPE));
        // The key of the first and only entry; the LinkedHashMap returns it first.
        Uri entry = media.files.keySet().iterator().next();
        assertEquals("%PDF-1.4 Angebot fuer Acme GmbH", new String(Files.readAllBytes(media.files.get(entry).toPath()), StandardCharsets.UTF_8));
        // The finished download opens its media entry with ACTION_VIEW.
        Intent open = shadowOf(overview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(entry, open.getData());

        // An empty file is finished and opened as well.
        overview.handleUrl(Uri.parse("https://external.service.example/files/leer.txt"));
        // peek rather than get, because the first started activity was already taken at the
        // earlier check.
        waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null);
        assertEquals("leer.txt", media.inserted.get(1).getAsString(MediaStore.DownloadColumns.TITLE));
    }

    @Test
    public void downloadWithoutFileNameMakesNoEntryAndABrokenOneIsDeleted() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // This URL gives no file name, so nothing is inserted for it.
        overview.handleUrl(Uri.parse("https://external.service.example/files/ohne-name.txt"));
        // This download fails partway through, after its entry has been inserted.
        overview.handleUrl(Uri.parse("https://files.s3.eu-central-1.amazonaws.com/files/abgebrochen.zip"));
        waitFor(() -> downloadNotification(app.getString(R.string.notification_download_failed)) != null);
        // Only the broken download reached the provider.
        assertEquals(1, media.inserted.size());
        assertEquals("abgebrochen.zip", media.inserted.get(0).getAsString(MediaStore.DownloadColumns.TITLE));
        // The broken download's entry was deleted, so no file is left.
        assertTrue(media.files.isEmpty());

        // A transfer that ends early without a reset is deleted too.
        overview.handleUrl(Uri.parse("https://external.service.example/files/gekuerzt.csv"));
        // The third download makes the second insert, and it is deleted again like the broken one.
        waitFor(() -> media.inserted.size() == 2 && media.files.isEmpty());
    }

    @Test
    public void pageLoadsGoToTheHandlerAndAreTracedWhenFinished() {
        ShadowLog.clear();
        // A page start under /deals checks the deals item in the navigation drawer.
        client.onPageStarted(webView, "https://acme.service.example/deals/12", null);
        assertEquals(R.id.navigation_deals, ((com.google.android.material.navigation.NavigationView) overview.findViewById(R.id.nav_view))
                .getCheckedItem().getItemId());
        // Nothing is traced while the page is still loading.
        assertTrue(ShadowLog.getLogsForTag("FirebasePerf").isEmpty());
        client.onPageFinished(webView, "https://acme.service.example/deals/12");
        // The trace line starts with the method, host and path, and the status 200.
        assertTrue(ShadowLog.getLogsForTag("FirebasePerf").get(0).msg.startsWith("GET acme.service.example/deals/12 -> 200"));
    }

    @Test
    public void offlinePagesComeFromTheCacheOnceThenTheOfflinePage() {
        // The first offline error switches to cache-only loading and reloads once.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", "https://acme.service.example/deals");
        assertEquals(WebSettings.LOAD_CACHE_ONLY, webView.getSettings().getCacheMode());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_CACHE_MISS", "https://acme.service.example/deals");
        // A cache miss while in cache-only mode loads the offline HTML through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Offline</h1>"));
        // The default cache mode comes back, so the next load goes to the network again.
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
    }

    @Test
    public void loadErrorsAreReportedAndRetriedFromTheCacheOncePerPage() {
        // Records made before this test are skipped below through this list's size.
        List<Throwable> before = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        client.onReceivedError(webView, WebViewClient.ERROR_AUTHENTICATION, "auth", "https://acme.service.example/a");
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", "https://acme.service.example/a");
        client.onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", "about:blank");
        client.onReceivedError(webView, -99, "odd", "https://acme.service.example/a");
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();
        // Only the exceptions recorded by this test's four error calls remain.
        recorded = recorded.subList(before.size(), recorded.size());
        assertEquals("Unexpected error: authentication", recorded.get(0).getMessage());
        // A timeout is recorded only with a text stored for it.
        assertTrue(recorded.get(1) instanceof FileNotFoundException);
        assertEquals("Unexpected error: server response -99", recorded.get(2).getMessage());
        // Four errors result in three records.
        assertEquals(3, recorded.size());
        // One cache-only reload for the page, none for the others.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        client.onPageStarted(webView, "https://acme.service.example/b", null);
        client.onReceivedError(webView, WebViewClient.ERROR_UNKNOWN, "unknown", "https://acme.service.example/b");
        // ERROR_UNKNOWN on a new page does not reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "connect", "https://acme.service.example/b");
        // ERROR_CONNECT on page b reloads once from the cache. This is the second reload overall,
        // because the one for page a was counted before.
        assertEquals(2, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void certificateErrorsCancelTheLoad() {
        // The one-element array lets the anonymous handler set a flag the test reads afterwards.
        boolean[] cancelled = new boolean[1];
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://acme.service.example/"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void fileInputOpensThePickerAndGetsTheChosenFileOrNone() {
        Uri[][] chosen = new Uri[2][];
        ValueCallback<Uri[]> first = value -> chosen[0] = value;
        // Returning true means the page's file callback will be answered later, through the
        // activity result.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, first, null));
        Intent picker = shadowOf(overview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(overview).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/brief.pdf")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/brief.pdf")}, chosen[0]);

        // Set to an empty array first, so the null checked below shows the callback ran and passed
        // null on cancel.
        chosen[1] = new Uri[0];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[1] = value, null);
        shadowOf(overview).receiveResult(shadowOf(overview).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[1]);
    }

    @Test
    public void pageScriptsLogAnalyticsThroughTheBridge() {
        // The bridge is registered under the name that page scripts call.
        WebAnalyticsBridge bridge = (WebAnalyticsBridge) shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface");
        bridge.logEvent("deal_won", "{\"value\": 1200, \"currency\": \"EUR\"}");
        bridge.setUserProperty("plan", "SmallOffice");
        // This is the last event logged to FirebaseAnalytics, the one from deal_won above.
        String event = FirebaseAnalytics.getInstance(app).getLoggedEvents().get(FirebaseAnalytics.getInstance(app).getLoggedEvents().size() - 1);
        assertTrue(event.startsWith("deal_won "));
        assertTrue(event.contains("value=1200") && event.contains("currency=EUR"));
        assertEquals("SmallOffice", FirebaseAnalytics.getInstance(app).getUserProperties().get("plan"));
    }

    @Test
    public void developerDialogOnTheFourthLogoClickOnlyWithDeveloperSettings() {
        // Without developer settings, the logo gets no click handler at all.
        assertFalse(overview.findViewById(R.id.logo).hasOnClickListeners());

        // The app reads the setting through Settings.Secure, which forwards it to Settings.Global on a device.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        OverviewActivity developer = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears dialogs from earlier activities, so getLatestDialog only sees what the clicks
        // open.
        ShadowDialog.reset();
        for (int click = 1; click <= 3; click++) {
            developer.findViewById(R.id.logo).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // The fourth click opens the dialog; three clicks were not enough.
        developer.findViewById(R.id.logo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
