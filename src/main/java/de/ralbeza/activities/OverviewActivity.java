/*
 * Hosts the signed-in web interface in a WebView and keeps the native parts in step with it: the
 * drawer, the account spinner, the search box and pull-to-refresh. Drawer and menu choices go
 * through navigateToMenuItem. It records the chosen section in selectedMenuId and loads it under
 * the selected account's subdomain. Every URL passed to the UrlHandler callback handleUrl is
 * checked: files are downloaded, foreign schemes and hosts go to other apps, and the login page
 * triggers a connection check; the spinner, search box and checked drawer item are then matched to
 * the page. Choosing an account in the spinner stores it in the session and preferences and
 * reloads the remembered section. Onboarding and login share one request code, and a cancelled
 * result finishes this activity.
 */
package de.ralbeza.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import accounts.AccountAdapter;

import de.ralbeza.CentralStation;
import de.ralbeza.R;
import de.ralbeza.StableXTouchListener;
import de.ralbeza.SmartlockLogin;
import de.ralbeza.network.WebAnalyticsBridge;
import de.ralbeza.providers.AccountDataCleaner;

import app.devlog.DeveloperOptionsClickListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.Month;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import app.webview.CentralWebViewClient;
import app.webview.FileChooserClient;
import app.webview.UrlHandler;

public class OverviewActivity extends ThemedActivity
		implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, UrlHandler {
	/**
	 * Compared against the lowercased authority in handleUrl: a URL on EXTERNAL_HOST, or on a host
	 * ending with AMAZONAWS_END, is downloaded instead of shown.
	 */
	private static final String EXTERNAL_HOST = "external.service.example";
	private static final String AMAZONAWS_END = ".s3.eu-central-1.amazonaws.com";
	/**
	 * Suffix of the per-account subdomains, e.g. acme.service.example; wherever both are allowed,
	 * the bare host service.example is checked separately.
	 */
	private static final String SERVICE_HOST_END = ".service.example";
	/**
	 * Path of the in-app search page: typing a query loads it, and navigating to any other path
	 * collapses the search box.
	 */
	private static final String APP_SEARCH = "/search/appsearch";
	private DrawerLayout drawerLayout;
	/**
	 * Stays null when running under the UI test monkey, so most uses check it for null first.
	 */
	private SwipeRefreshLayout refreshLayout = null;
	private NavigationView navigationView;

	private Spinner accountSpinner;

	private WebView webView;

	/**
	 * Drawer section last opened, 0 until one is chosen. An account change reloads this section
	 * for the new account, and handleIntent reads 0 as "nothing shown yet".
	 */
	private int selectedMenuId = 0;
	private SearchView searchView;

	private FileChooserClient chromeClient;

	/**
	 * Last URL seen by handleUrl; onClose reads it to tell whether the search page is showing.
	 */
	private Uri currentUri;
	private AccountAdapter accountAdapter;

	/**
	 * Set by the first back press when there is no history left, so that the second press exits.
	 * Loading any service page clears it, which restarts the two-press count.
	 */
	private boolean exitPending = false;
	/**
	 * One request code for onboarding and login screens alike; onActivityResult treats both the
	 * same.
	 */
	static private final int REQUEST_CODE_ONBOARDING = 4235;

	/**
	 * Asks Play for review info, then launches the flow. When the launch completes, its time is
	 * stored as lastReviewRequest, which onCreate uses to keep the rate button hidden for 30 days.
	 * If the request fails, the button is hidden but no time is stored.
	 */
	private void triggerReviewFlow(ReviewManager reviewManager) {
		reviewManager.requestReviewFlow().addOnCompleteListener(requestTask -> {
			if (requestTask.isSuccessful()) {
				ReviewInfo reviewInfo = requestTask.getResult();
				reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(launchTask -> {
					CentralStation.session.prefs.edit().putLong("lastReviewRequest", System.currentTimeMillis()).apply();
					navigationView.getMenu().findItem(R.id.rate_the_app).setVisible(false);
				});
			} else {
				// Hide rate app button on error.
				navigationView.getMenu().findItem(R.id.rate_the_app).setVisible(false);
			}
		});
	}

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
	private void setupWebView() {
		// Kept in a field because onActivityResult hands file chooser results to it.
		chromeClient = new FileChooserClient(this);

		webView = findViewById(R.id.webView);
		// Stays hidden until showWebView runs after the delay set in onCreate, or until
		// notifyResourceLoaded reports a load, whichever comes first.
		webView.setVisibility(View.GONE);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new CentralWebViewClient(this));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(new StableXTouchListener());
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Names the app, the Android release and the default locale, e.g. "... Android 13;
		// de_DE)".
		settings.setUserAgentString("CentralStationApp/1.4.6 (" + "Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault() + ")");
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Makes WebAnalyticsBridge callable from page scripts as AnalyticsWebInterface.
		webView.addJavascriptInterface(new WebAnalyticsBridge(this), "AnalyticsWebInterface");
		// Downloads started by the page pass only their URL on to downloadFile; the user agent,
		// content disposition, MIME type and length are dropped.
		webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> downloadFile(Uri.parse(url)));
	}

	private void downloadFile(Uri uri) {
		// Below Android 10 the system DownloadManager saves the file into the public Downloads
		// folder, named after the last path segment (…/files/report.pdf becomes report.pdf). From
		// Android 10 on, the app's own DownloadManager class takes over.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			final DownloadManager.Request request = new DownloadManager.Request(uri);
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());

			final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

			// A failed enqueue is recorded and shown as a toast instead of crashing the activity.
			try {
				manager.enqueue(request);
				Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_SHORT).show();
			} catch (RuntimeException re) {
				FirebaseCrashlytics.getInstance().recordException(re);
				Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
			}
		} else {
			de.ralbeza.network.DownloadManager.startDownload(this, uri);
		}
	}

	/**
	 * Called from onCreate and onNewIntent. setIntent makes later getIntent calls, such as the one
	 * in onItemSelected, see the newest intent.
	 */
	private void handleIntent(Intent intent) {
		setIntent(intent);
		if (intent.getData() != null) {
			final Uri data = intent.getData();
			final String host = data.getHost();

			// Only https links to service.example or one of its subdomains are loaded; any other
			// data URI is ignored.
			if (data.getScheme().equals("https") && (host.equalsIgnoreCase("service.example") || host.endsWith(".service.example"))) {
				webView.loadUrl(data.toString());
			}
		}

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A system search intent is treated like typing, so the same three-character minimum
			// applies.
			onQueryTextChange(intent.getStringExtra(SearchManager.QUERY));
		}

		// Open the section requested by the "show" extra.
		if (intent.hasExtra("show")) {
			final String action = intent.getStringExtra("show");
			// Read before the switch. A nonzero value means a section is already showing, so the
			// requested one loads at once. On first creation the choice is only stored, and
			// onItemSelected loads it once an account is selected. An unknown value leaves
			// selectedMenuId unchanged.
			final boolean autoload = selectedMenuId != 0;

			switch (action) {
				case "deals":
					selectedMenuId = R.id.navigation_deals;
					break;
				case "tasks":
					selectedMenuId = R.id.navigation_tasks;
					break;
				case "projects":
					selectedMenuId = R.id.navigation_projects;
					break;
			}

			if (autoload) {
				navigateToMenuItem(selectedMenuId);
			}
		}
	}

	private boolean navigateToMenuItem(int itemId) {
		if (itemId == R.id.action_sync_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		} else if (itemId == R.id.action_onboarding) {
			startActivity(new Intent(this, OnboardingActivity.class));
			return true;
		} else if (itemId == R.id.action_crash) {
			// Throws on purpose, so choosing this item crashes the app.
			throw new RuntimeException("Demo Crash.");
		} else if (itemId == R.id.action_force_login) {
			// Flags the session so the login screen asks again; the outcome returns under
			// REQUEST_CODE_ONBOARDING.
			CentralStation.session.markLoginRequired();
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_ONBOARDING);
		} else if (itemId == R.id.navigation_logout) {
			SmartlockLogin.initCredentialsClient(this);
			drawerLayout.closeDrawers();
			// Logout runs on a new thread while the login screen opens, and nothing waits for it
			// to finish.
			new Thread(() -> CentralStation.session.logout()).start();
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_ONBOARDING);
			return true;
		} else if (itemId == R.id.navigation_companies) {
			selectedMenuId = R.id.navigation_companies;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/companies");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_persons) {
			selectedMenuId = R.id.navigation_persons;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/people");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_deals) {
			selectedMenuId = R.id.navigation_deals;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/deals");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_projects) {
			selectedMenuId = R.id.navigation_projects;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/projects");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_tasks) {
			selectedMenuId = R.id.navigation_tasks;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/upcoming");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_status) {
			selectedMenuId = R.id.navigation_status;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/status");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_calendar) {
			selectedMenuId = R.id.navigation_calendar;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/group_calendars");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.navigation_attachments) {
			selectedMenuId = R.id.navigation_attachments;
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/attachments");
			drawerLayout.closeDrawers();
			return true;
		} else if (itemId == R.id.rate_the_app) {
			final ReviewManager reviewManager = ReviewManagerFactory.create(this);
			this.triggerReviewFlow(reviewManager);
		}
		return false;
	}

	private void showWebView() {
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the toolbar's top padding to the status bar height minus 12dp. For example, with a 24dp
	 * bar at density 2, 48px minus 24px gives 24px. The insets are returned unchanged.
	 */
	private WindowInsetsCompat applyWindowInsets(View logo, View v, @NonNull WindowInsetsCompat insets) {
		final int statusBarHeight = insets.getSystemWindowInsetTop();
		// The logo's direct parent is taken to be the toolbar.
		final View toolbar = (View) logo.getParent();

		// Shift the padding of the toolbar by the status bar height.
		final int statusBarCutoutPaddingOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		toolbar.setPadding(
			toolbar.getPaddingLeft(),
			statusBarHeight - statusBarCutoutPaddingOffset,
			toolbar.getPaddingRight(),
			toolbar.getPaddingBottom());
		return insets;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Drawer taps take the options menu path, so both end in navigateToMenuItem.
		return onOptionsItemSelected(item);
	}

	//region Page loading
	@Override
	public void onRefresh() {
		webView.reload();
	}

	/**
	 * Masks the URL for the crash log, moves the account spinner to the URL's subdomain, then
	 * routes the URL by scheme, host and path. Returns true when the URL was handed off (a
	 * download, another app, the login check) and false for service pages it leaves alone.
	 */
	@Override
	public boolean handleUrl(Uri uri) {
		currentUri = uri;

		String urlString = uri.toString();
		if (uri.getAuthority() != null) {
			final String authority = uri.getAuthority().toLowerCase();
			if (authority.equals(EXTERNAL_HOST) || authority.endsWith(AMAZONAWS_END)) {
				downloadFile(uri);
				return true;
			}

			if (authority.endsWith(SERVICE_HOST_END)) {
				urlString = urlString.replaceAll("\\w+\\.service\\.example", "[USER]" + SERVICE_HOST_END);
			}

			// Mask search terms and numbers before the URL is logged.
			urlString = urlString.replaceAll("appsearch\\?searchtext=" + ".*$", "appsearch?searchtext=[SEARCH_TERM]")
					.replaceAll("[0-9]+", "[NUMBER]");


			// A null account becomes "", so the prefix tested below is just "." and the subdomain
			// lookup runs.
			final String currentAccount = Optional.ofNullable(CentralStation.session.getSelectedAccount()).orElse("");
			// The trailing dot keeps account acme from matching acmecorp.service.example.
			if (!authority.startsWith(currentAccount.toLowerCase() + ".")) {
				// Select the account matching the subdomain of the URL.
				final Set<String> accounts = CentralStation.session.prefs.getStringSet("accounts", new TreeSet<>());
				// The index i in this array of stored account names is used as the spinner
				// position. A subdomain with no match leaves the spinner unchanged.
				final String[] values = accounts.toArray(new String[0]);

				// With no dot there is no subdomain, so nothing is selected.
				final int subdomainEnd = authority.indexOf('.');
				if (subdomainEnd >= 0) {
					final String accountName = authority.substring(0, subdomainEnd);
					for (int i = 0; i < values.length; i++) {
						if (values[i].equalsIgnoreCase(accountName)) {
							accountSpinner.setSelection(i);
							break;
						}
					}
				}
			}
		}

		// Only the masked form reaches the crash log.
		FirebaseCrashlytics.getInstance().log("Loading Url: " + urlString);

		// The indicator shows only once the WebView is visible, so the first, hidden load shows
		// none.
		if (refreshLayout != null && webView.getVisibility() == View.VISIBLE) {
			refreshLayout.setRefreshing(true);
		}

		// Schemes other than http, https and about, such as mailto or tel, go to another app. If
		// no app can take the URL, the error is recorded and the URL still counts as handled.
		if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme()) && !"about".equalsIgnoreCase(uri.getScheme())) {
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			browserIntent.putExtra(Intent.EXTRA_REFERRER, "android-app:de.ralbeza");
			browserIntent.putExtra("from", "CentralStationApp/1.4.6");

			try {
				this.startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			return true;
		} else if (uri.getHost() != null && !(uri.getHost().equals("service.example") || uri.getHost().endsWith(SERVICE_HOST_END))) {
			this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} else {
			// Only service pages, host-less URLs and about: URLs reach this branch.
			exitPending = false;
			// Check if we are logged in
			if (uri.getPath() == null) {
				refreshLayout.setRefreshing(false);
				return false;
			} else if (uri.getPath().equals("/login")) {

				// Reaching /login means the session was not accepted, and a connection check
				// against the selected account decides what follows. A network failure logs out
				// fully, while any response, even an error status, only marks login as required.
				// Either way the login screen opens. Both callbacks run on an OkHttp thread.
				final Request checkConnection = new Request.Builder()
					.url(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + "/api/check_connection.json")
					.build();

				FirebasePerfOkHttpClient.enqueue(((CentralStation) getApplication()).getHttpClient().newCall(checkConnection), new Callback() {
					@Override
					public void onFailure(@Nullable Call call, @Nullable IOException e) {
						CentralStation.session.logout();
						startActivityForResult(new Intent(OverviewActivity.this, LoginActivity.class), REQUEST_CODE_ONBOARDING);
					}

					@Override
					public void onResponse(@Nullable Call call, @Nullable Response response) {
						response.close();
						CentralStation.session.markLoginRequired();
						startActivityForResult(new Intent(OverviewActivity.this, LoginActivity.class), REQUEST_CODE_ONBOARDING);
					}
				});
				return true;
			}
			// Leaving the search page collapses an open search box, clears its text and hides the
			// keyboard.
			if (!uri.getPath().equals(APP_SEARCH)) {
				if (searchView != null && !searchView.isIconified()) {
					searchView.setQuery("", false);
					searchView.setIconified(true);

					// Hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
					}
				}
			}

			// Checks the drawer item whose section the path starts with, so in-page navigation
			// keeps the drawer in step; other paths leave the check unchanged.
			if (uri.getPath().startsWith("/companies")) {
				navigationView.setCheckedItem(R.id.navigation_companies);
			} else if (uri.getPath().startsWith("/people")) {
				navigationView.setCheckedItem(R.id.navigation_persons);
			} else if (uri.getPath().startsWith("/deals")) {
				navigationView.setCheckedItem(R.id.navigation_deals);
			} else if (uri.getPath().startsWith("/projects")) {
				navigationView.setCheckedItem(R.id.navigation_projects);
			} else if (uri.getPath().startsWith("/upcoming")) {
				navigationView.setCheckedItem(R.id.navigation_tasks);
			} else if (uri.getPath().startsWith("/status")) {
				navigationView.setCheckedItem(R.id.navigation_status);
			} else if (uri.getPath().startsWith("/group_calendars")) {
				navigationView.setCheckedItem(R.id.navigation_calendar);
			} else if (uri.getPath().startsWith("/attachments")) {
				navigationView.setCheckedItem(R.id.navigation_attachments);
			}

			return false;
		}
	}

	/**
	 * Stops the refresh indicator and reveals the WebView, possibly before the delayed showWebView
	 * runs.
	 */
	@Override
	public void notifyResourceLoaded(Uri uri) {
		if (Objects.nonNull(refreshLayout)){
			refreshLayout.setRefreshing(false);
		}
		if (webView.getVisibility() == View.GONE) {
			webView.setVisibility(View.VISIBLE);
		}
	}

	//endregion

	//region SearchViews
	@Override
	public boolean onQueryTextChange(String newText) {
		// Searches once the text has at least three characters: "ab" loads nothing, while "abc"
		// loads …/search/appsearch?searchtext=abc. The text is URL-encoded, so "a b" becomes
		// "a+b".
		if (newText != null && newText.length() > 2) {
			try {
				final String searchText = APP_SEARCH + "?searchtext=" + URLEncoder.encode(newText, "UTF-8");
				webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()) + searchText);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting adds nothing, since results already load while typing.
		return false;
	}

	@Override
	public boolean onClose() {
		// Closing the search box while the search page is showing returns to the account's start
		// page.
		if (currentUri != null && APP_SEARCH.equals(currentUri.getPath())) {
			webView.loadUrl(String.format("https://%s.service.example", CentralStation.session.getSelectedAccount()));
		}

		return false;
	}
	//endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled onboarding or login finishes this activity too. On success, calendars are
		// synced for the stored user mail and every stored account.
		if (requestCode == REQUEST_CODE_ONBOARDING) {
			if (resultCode != RESULT_OK) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				final Set<String> accounts = CentralStation.session.prefs.getStringSet("accounts", new TreeSet<>());
				AccountDataCleaner.syncCalendars(getApplicationContext(), CentralStation.session.prefs.getString("userMail", null),
					getString(R.string.calendar_name),
					accounts.toArray(new String[0]));
			}
			// Rebuilding the menu reruns onCreateOptionsMenu, which refreshes the account spinner.
			invalidateOptionsMenu();
		} else if (requestCode == 4537) {
			// Results for request code 4537 go to the file chooser client; any other code is
			// ignored.
			this.chromeClient.handleActivityResult(resultCode, intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks WebView history first. Once none is left, the first press warns and the
		// second exits.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else if (!exitPending) {
			Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
			exitPending = true;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_overview);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		navigationView = findViewById(R.id.nav_view);
		if (navigationView != null) {
			navigationView.setNavigationItemSelectedListener(this);
		}

		drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawerLayout.addDrawerListener(toggle);
			toggle.syncState();
		}

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(true);
		}

		accountAdapter = new AccountAdapter(this);

		// Under the UI test monkey, refreshLayout stays null and pull-to-refresh is off.
		if (!ActivityManager.isUserAMonkey()) {
			refreshLayout = findViewById(R.id.refreshLayout);
			if (refreshLayout != null) {
				refreshLayout.setOnRefreshListener(this);
			}
		}

		// The splash background shows while the WebView is still hidden.
		getWindow().setBackgroundDrawableResource(R.drawable.bg_splash);
		setupWebView();

		ViewCompat.setTransitionName(findViewById(R.id.toolbar), "de.ralbeza:toolbar");

		// Must come after setupWebView, since it may load a URL into the WebView.
		handleIntent(getIntent());

		if (CentralStation.session.isLoginRequired()) {
			startActivityForResult(new Intent(this, OnboardingActivity.class), REQUEST_CODE_ONBOARDING);
		}

		// Reveals the WebView after 1.5 s even if no load has been reported.
		new Handler().postDelayed(this::showWebView, 1500L);

		final long firstStart = CentralStation.session.prefs.getLong("firstStart", -1L);
		final long lastReviewRequest = CentralStation.session.prefs.getLong("lastReviewRequest", -1);
		// An unset time defaults to -1, which always counts as old enough. 14 days is
		// 1,209,600,000 ms, which fits in an int. 30 days is 2,592,000,000 ms, above the int
		// maximum, so that sum starts from a long literal.
		if (firstStart < (System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 14)
			&& lastReviewRequest < System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30) {
			// Make rate the app button visible after two weeks.
			navigationView.getMenu().findItem(R.id.rate_the_app).setVisible(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Looked up after the menu is inflated. The selection is set before the listener is
		// attached.
		accountSpinner = findViewById(R.id.accounts);

		if (accountSpinner != null) {
			accountSpinner.setAdapter(accountAdapter);
			// Pre-selects the session's account; whenever the spinner reports a selection,
			// onItemSelected loads the current section.
			accountSpinner.setSelection(accountAdapter.getPosition(CentralStation.session.getSelectedAccount()));
			accountSpinner.setOnItemSelectedListener(this);
		}

		// Get Searchmanager from System Service

		final MenuItem menuItem = menu.findItem(R.id.action_search);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		if (menuItem != null) {
			searchView = (SearchView) menuItem.getActionView();
			if (searchView != null && searchManager != null) {
				searchView.setOnQueryTextListener(this);
				searchView.setOnCloseListener(this);
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			}
		}

		final View logo = findViewById(R.id.logo);
		if (logo != null) {
			logo.setOnClickListener(DeveloperOptionsClickListener.createIfDevelopmentEnabled(this));
			// The insets listener sits on the logo but pads the toolbar that contains it.
			ViewCompat.setOnApplyWindowInsetsListener(logo, (v, insets) -> applyWindowInsets(logo, v, insets));
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
		final String item = accountAdapter.getItem(pos);

		FirebaseCrashlytics.getInstance().setCustomKey("account", item);

		CentralStation.session.setSelectedAccount(item);

		CentralStation.session.prefs.edit().putString("selectedAccount", item).apply();

		if (this.selectedMenuId == 0) {
			this.selectedMenuId = R.id.navigation_status;
			if (getIntent() == null || getIntent().getData() == null) {
				navigateToMenuItem(this.selectedMenuId);
			}
		} else {
			navigateToMenuItem(this.selectedMenuId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handled the same way as at creation, including the show extra.
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return navigateToMenuItem(item.getItemId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stop in onStop.
		this.accountAdapter.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.accountAdapter.stop();
	}

	@Override
	protected int getThemeRes() {
		// December by local date selects the Christmas theme. ThemedActivity reads this once,
		// before super.onCreate.
		LocalDate now = LocalDate.now();
		if (now.getMonth() == Month.DECEMBER) {
			return R.style.Theme_42he_NoToolbar_OverdrawingSystemUi_Christmas;
		} else {
			return R.style.Base_Theme_42he_NoToolbar_OverdrawingSystemUi;
		}
	}
}
