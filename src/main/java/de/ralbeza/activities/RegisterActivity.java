/*
 * Shows the sign-up page in a full-screen WebView and reports the outcome through the activity
 * result. Reaching the /status page returns RESULT_OK. Backing out with no page history left
 * returns RESULT_CANCELED.
 */
package de.ralbeza.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import de.ralbeza.StableXTouchListener;

import java.io.File;
import java.util.Locale;

import app.webview.CentralWebViewClient;
import app.webview.UrlHandler;

public class RegisterActivity extends ThemedActivity implements UrlHandler {

	private WebView webView;

	@Override
	public void notifyResourceLoaded(Uri uri) {
		// Nothing to do here...
	}

	/**
	 * Same settings as the overview screen, but without a chrome client, a script bridge or
	 * download handling.
	 */
	private void configureWebView() {
		webView.setWebViewClient(new CentralWebViewClient(this));

		webView.setHorizontalScrollBarEnabled(false);

		webView.setOnTouchListener(new StableXTouchListener());
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUserAgentString("CentralStationApp/1.4.6 (" + "Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault() + ")");
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		// Below KitKat, the database path is set to the app's database directory with a trailing
		// separator.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			//noinspection deprecation
			settings.setDatabasePath(this.getDatabasePath("foo.db").getParentFile().getPath() + File.separator);
		}
	}

	@Override
	public boolean handleUrl(Uri uri) {
		// Always returns false; reaching /status finishes with RESULT_OK.
		if ("/status".equals(uri.getPath())) {
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.webView = new WebView(this);
		setContentView(webView);

		configureWebView();
		// The country code is lowercased with Locale.US, so DE becomes de whatever the device's
		// casing rules.
		webView.loadUrl("https://service.example/anmelden?locale=" +
				Locale.getDefault().getCountry().toLowerCase(Locale.US)
				+ "&plan=SmallOffice&utm_source=app&utm_medium=link&utm_campaign=android-app");
	}
}
