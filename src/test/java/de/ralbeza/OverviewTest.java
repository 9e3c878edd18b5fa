/*
 * Robolectric tests drive OverviewActivity, the screen that shows the CRM web pages in a WebView,
 * through its drawer, account spinner, search, link handling, intents, back key, refresh, review
 * prompt, menu and window insets. Each test runs after a login set up by TestSupport.loginAsAnna
 * and opens the activity through open, which keeps the controller, the activity and its WebView in
 * fields. The helpers then read the last URL the WebView loaded and the activities it started.
 * Calling open again replaces all three fields, so later checks look only at the newest activity.
 */
package de.ralbeza;

import static de.ralbeza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import de.ralbeza.activities.LoginActivity;
import de.ralbeza.activities.OnboardingActivity;
import de.ralbeza.activities.OverviewActivity;
import de.ralbeza.activities.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    /**
     * The running Robolectric application, cast to CentralStation so the tests can reach its
     * session and HTTP client.
     */
    private final CentralStation app = (CentralStation) RuntimeEnvironment.getApplication();
    private ActivityController<OverviewActivity> controller;
    private OverviewActivity overview;
    private WebView webView;

    @Before
    public void loggedIn() {
        TestSupport.loginAsAnna(app);
    }

    /**
     * setup() runs the create, start and resume steps. Idling the main looper then runs the tasks
     * they posted, so the first page load has already happened when this returns.
     */
    private OverviewActivity open(Intent intent) {
        controller = Robolectric.buildActivity(OverviewActivity.class, intent).setup();
        overview = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = overview.findViewById(R.id.webView);
        return overview;
    }

    private String loaded() {
        // Reads the URL last passed to the WebView from its shadow; it is null when nothing was
        // loaded.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private MenuItem drawerItem(int id) {
        return ((NavigationView) overview.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private boolean menu(int id) {
        // Goes through the activity's options-item handling and returns that handler's result.
        return shadowOf(overview).clickMenuItem(id);
    }

    private boolean select(int id) {
        // Calls the drawer listener directly with the real menu item, without opening the drawer.
        return overview.onNavigationItemSelected(drawerItem(id));
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next
        // started activity, or null once none is left.
        return shadowOf(overview).getNextStartedActivity();
    }

    @Test
    public void firstStartAfterLoginShowsTheFirstAccountsStatusPage() {
        // A null intent is the plain start from the launcher. The start page is the status page of
        // the account selected first, and no other activity is opened.
        open(null);
        assertEquals("https://acme.service.example/status", loaded());
        assertNull(nextStarted());
    }

    @Test
    public void loginResultKeepsAndNamesTheCalendarsOfTheAccounts() {
        // Both calendars carry the app's account type, but only one account name belongs to the
        // logged-in session; the other one is gone.
        FakeProvider calendars = FakeProvider.install(CalendarContract.AUTHORITY);
        for (String account : Arrays.asList("acme", "gone")) {
            ContentValues values = new ContentValues();
            values.put("account_name", account);
            values.put("account_type", app.getString(R.string.cscp_account_type));
            calendars.insert(CalendarContract.Calendars.CONTENT_URI, values);
        }
        open(null);
        menu(R.id.action_force_login);
        Intent login = nextStarted();
        // Hands a successful result for the login intent back to the activity, which triggers the
        // calendar clean-up checked below.
        shadowOf(overview).receiveResult(login, Activity.RESULT_OK, null);

        // The calendar of the vanished account is deleted. The remaining one gets the user's login
        // as owner and the app's calendar name.
        assertEquals(Arrays.asList("acme"), calendars.column("calendars", "account_name", null));
        assertEquals(Arrays.asList("anna@example.org"), calendars.column("calendars", "ownerAccount", null));
        assertEquals(Arrays.asList(app.getString(R.string.calendar_name)), calendars.column("calendars", "name", null));
    }

    @Test
    public void drawerSectionsLoadUnderTheSelectedAccountAndPagesCheckTheirItem() {
        open(null);
        int[] items = {R.id.navigation_companies, R.id.navigation_persons, R.id.navigation_deals, R.id.navigation_projects,
                R.id.navigation_tasks, R.id.navigation_status, R.id.navigation_calendar, R.id.navigation_attachments};
        String[] paths = {"/companies", "/people", "/deals", "/projects", "/upcoming", "/status", "/group_calendars", "/attachments"};
        // items and paths are parallel arrays. Entry i of items must load paths[i] under the
        // selected account's host.
        for (int i = 0; i < items.length; i++) {
            assertTrue(select(items[i]));
            assertEquals("https://acme.service.example" + paths[i], loaded());
        }
        NavigationView navigation = overview.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            // handleUrl returns false for pages on the account's own host, so the WebView keeps
            // them. As a side effect it checks the drawer item whose section prefix matches the
            // path.
            assertFalse(overview.handleUrl(Uri.parse("https://acme.service.example" + paths[i] + "/42")));
            assertEquals(items[i], navigation.getCheckedItem().getItemId());
        }
    }

    @Test
    public void accountSpinnerListsStoredAccountsAndSwitchesTheSection() {
        open(null);
        Spinner spinner = overview.findViewById(R.id.accounts);
        // The adapter must list the stored account set in the same order as the set's own
        // iteration.
        String[] stored = CentralStation.session.prefs.getStringSet("accounts", null).toArray(new String[0]);
        assertEquals(stored.length, spinner.getAdapter().getCount());
        for (int i = 0; i < stored.length; i++) {
            assertEquals(stored[i], spinner.getAdapter().getItem(i));
        }
        select(R.id.navigation_deals);
        int beta = Arrays.asList(stored).indexOf("beta");
        spinner.setSelection(beta);
        // The spinner's selection callback is posted, so the looper must run before the stored
        // selection and the reloaded section can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beta", CentralStation.session.prefs.getString("selectedAccount", null));
        assertEquals("https://beta.service.example/deals", loaded());

        // A link into another account's subdomain selects that account.
        overview.handleUrl(Uri.parse("https://acme.service.example/projects"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("acme", CentralStation.session.getSelectedAccount());
    }

    @Test
    public void searchFromThreeCharactersAndClosingReturnsToTheStartPage() {
        open(null);
        // Two characters are below the minimum, so the status page stays loaded.
        overview.onQueryTextChange("ab");
        assertEquals("https://acme.service.example/status", loaded());
        overview.onQueryTextChange("Müller & Co");
        // Form encoding turns ü into its UTF-8 bytes %C3%BC, spaces into + and & into %26.
        assertEquals("https://acme.service.example/search/appsearch?searchtext=M%C3%BCller+%26+Co", loaded());
        overview.handleUrl(Uri.parse(loaded()));
        // Closing the search view loads the bare account host, without a path.
        overview.onClose();
        assertEquals("https://acme.service.example", loaded());

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Acme");
        // A system search intent arriving at the running activity loads the search results
        // directly.
        controller.newIntent(search);
        assertEquals("https://acme.service.example/search/appsearch?searchtext=Acme", loaded());
    }

    @Test
    public void linksDownloadLeaveOrOpenOutsideAndTheLoginPageChecksTheConnection() {
        open(null);
        // Mail links are passed on as ACTION_VIEW. The intent carries the app's referrer and a
        // from extra with its user agent name.
        assertTrue(overview.handleUrl(Uri.parse("mailto:eva.schulz@acme.example")));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("android-app:de.ralbeza", mail.getStringExtra(Intent.EXTRA_REFERRER));
        assertEquals("CentralStationApp/1.4.6", mail.getStringExtra("from"));

        assertTrue(overview.handleUrl(Uri.parse("https://www.example.org/info")));
        assertEquals(Uri.parse("https://www.example.org/info"), nextStarted().getData());
        // A host that only ends in the same letters is outside too.
        assertTrue(overview.handleUrl(Uri.parse("https://evilservice.example/info")));
        assertEquals(Uri.parse("https://evilservice.example/info"), nextStarted().getData());

        // The own CRM host stays in the WebView, so no activity is started.
        assertFalse(overview.handleUrl(Uri.parse("https://acme.service.example/deals")));
        assertNull(nextStarted());

        // The login page is handled outside the WebView. LoginActivity starts only after a
        // connection check in the background, so the test waits for it, and the session is then
        // marked expired.
        assertTrue(overview.handleUrl(Uri.parse("https://acme.service.example/login")));
        waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(CentralStation.session.isSessionExpired());
    }

    @Test
    public void intentsLoadCrmLinksAndShortcutsOpenTheirSection() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.service.example/deals/7")));
        assertEquals("https://acme.service.example/deals/7", loaded());

        // Only https links are loaded; the first account selection then loads nothing either.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://acme.service.example/deals/7")));
        assertNull(loaded());

        // The show extra names a section, as in launcher shortcuts: tasks maps to the upcoming
        // page.
        open(new Intent(Intent.ACTION_VIEW).putExtra("show", "tasks"));
        assertEquals("https://acme.service.example/upcoming", loaded());
        // A shortcut that reaches an already open activity switches its section as well.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("show", "projects"));
        assertEquals("https://acme.service.example/projects", loaded());
    }

    @Test
    public void backGoesBackInThePageThenTwiceToLeaveAndPullRefreshes() {
        open(null);
        shadowOf(webView).setCanGoBack(true);
        // With page history, back goes back in the WebView and leaves the activity running.
        overview.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // Without history, the first press only shows a toast, and the second press finishes the
        // activity.
        overview.onBackPressed();
        assertEquals(overview.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(overview.isFinishing());
        overview.onBackPressed();
        assertTrue(overview.isFinishing());

        open(null);
        overview.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void rateTheAppShowsAfterTwoWeeksAndHidesWhenTheRequestFails() {
        open(null);
        // Right after login the first start is too recent, so the review entry stays hidden.
        assertFalse(drawerItem(R.id.rate_the_app).isVisible());

        // 24L makes day a long, so 31 * day = 2,678,400,000 ms doesn't overflow int.
        long day = 24L * 60 * 60 * 1000;
        CentralStation.session.prefs.edit().putLong("firstStart", System.currentTimeMillis() - 15 * day)
                .putLong("lastReviewRequest", System.currentTimeMillis() - 10 * day).apply();
        open(null);
        assertFalse(drawerItem(R.id.rate_the_app).isVisible());

        CentralStation.session.prefs.edit().putLong("lastReviewRequest", System.currentTimeMillis() - 31 * day).apply();
        open(null);
        assertTrue(drawerItem(R.id.rate_the_app).isVisible());
        // No Play Store here: the review service can't be bound, so the request fails.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        select(R.id.rate_the_app);
        // The failed request hides the item asynchronously, so the test polls until it is gone.
        waitFor(() -> !drawerItem(R.id.rate_the_app).isVisible());
    }

    @Test
    public void menuItemsOpenSettingsOnboardingForceLoginCrashAndLogout() {
        open(null);
        assertTrue(menu(R.id.action_sync_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu(R.id.action_onboarding);
        assertEquals(OnboardingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The crash item throws, and clickMenuItem passes the exception through.
        assertThrows(RuntimeException.class, () -> menu(R.id.action_crash));

        menu(R.id.action_force_login);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(CentralStation.session.isSessionExpired());

        // Logout clears the stored key in the background, so the test waits before checking the
        // login state.
        select(R.id.navigation_logout);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> CentralStation.session.prefs.getString("key", null) == null);
        assertFalse(CentralStation.session.isLoggedIn());
    }

    @Test
    public void toolbarPaddingFollowsTheStatusBar() {
        open(null);
        View logo = overview.findViewById(R.id.logo);
        // A status bar inset of 48 px at the top, dispatched to the logo view.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 0)).build();
        ViewCompat.dispatchApplyWindowInsets(logo, insets);
        float density = overview.getResources().getDisplayMetrics().density;
        // The toolbar's top padding is the inset minus 12 dp: at density 1.0 that is 48 - 12 = 36
        // px.
        assertEquals(48 - Math.round(12 * density), overview.findViewById(R.id.toolbar).getPaddingTop());
    }
}
