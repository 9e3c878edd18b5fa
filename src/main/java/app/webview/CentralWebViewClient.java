/*
 * Routes a WebView's page events to a UrlHandler, mirrors each http page load as a PageRequest,
 * and recovers from load errors. onPageStarted resets the retry flag, passes the URL to the
 * handler and queues a PageRequest keyed by a normalized URL, which onPageFinished later removes
 * and finishes. Network and HTTP errors are logged to Crashlytics and may be retried once per page
 * start in cache-only mode. A cache miss shows a built-in offline page and restores the default
 * cache mode. SSL errors cancel the load and show a toast.
 */
package app.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import de.ralbeza.CentralStation;
import de.ralbeza.R;

import network.PageRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CentralWebViewClient extends WebViewClient {
    private final UrlHandler urlHandler;
    /**
     * Keyed by normalizeUrl output, so a start and finish whose URLs differ only in subdomain or
     * digits share one entry; a later start with the same key replaces the earlier request.
     */
    private final HashMap<String, PageRequest> pendingRequests;
    /**
     * Set once a cache-only reload has been issued, so a second failure is not reloaded again;
     * cleared by each onPageStarted and by the offline-page branch.
     */
    private boolean cacheOnlyRetried;

    public CentralWebViewClient(UrlHandler urlHandler) {
        this.pendingRequests = new HashMap<>();
        this.urlHandler = urlHandler;
    }

    /**
     * Logs the failing URL, turns the code into a message recorded as an IOException, then may
     * retry from cache. Codes are either WebViewClient's negative ERROR_ constants or HTTP
     * statuses from onReceivedHttpError. Cases that leave the message null (file not found, 404,
     * 403, unsupported scheme) record their own exception instead. Messages read from
     * CentralStation.session default to null, in which case no extra exception is recorded.
     */
    private void handleError(WebView view, int errorCode, String description, String failingUrl) {
        FirebaseCrashlytics.getInstance().log("Requested url was: " + failingUrl);

        String errorMsg = null;
        switch (errorCode) {
            case ERROR_AUTHENTICATION:
                errorMsg = "authentication";
                break;
            case ERROR_BAD_URL:
                errorMsg = "bad url";
                break;
            case ERROR_CONNECT:
                errorMsg = CentralStation.session.getString("connect", null);
                break;
            case ERROR_FAILED_SSL_HANDSHAKE:
                errorMsg = CentralStation.session.getString("failed ssl handshake", null);
                break;
            case ERROR_FILE:
                errorMsg = "file";
                break;
            case ERROR_FILE_NOT_FOUND:
                errorMsg = logFileNotFound();
                break;
            case ERROR_HOST_LOOKUP:
                errorMsg = CentralStation.session.getString("host lookup", null);
                break;
            case ERROR_IO:
                errorMsg = CentralStation.session.getString("io", null);
                break;
            case ERROR_PROXY_AUTHENTICATION:
                errorMsg = "proxy authentication";
                break;
            case ERROR_REDIRECT_LOOP:
                errorMsg = "redirect loop";
                break;
            case ERROR_TIMEOUT:
                errorMsg = CentralStation.session.getString("timeout", null);
                break;
            case ERROR_TOO_MANY_REQUESTS:
                errorMsg = "too many requests";
                break;
            case ERROR_UNKNOWN:
                // an unknown error is reported with its original description
                errorMsg = description;
                break;
            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                errorMsg = "unsupported auth scheme";
                break;
            case ERROR_UNSUPPORTED_SCHEME:
                if (failingUrl != null) {
                    FirebaseCrashlytics.getInstance().recordException(new UnsupportedSchemeException("Unsupported scheme \"" + failingUrl.substring(0, failingUrl.indexOf(':')) + "\""));
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new UnsupportedSchemeException("Unsupported scheme"));
                }
                break;
            case 404:
                logFileNotFound();
                break;
            case 403:
                FirebaseCrashlytics.getInstance().recordException(new ForbiddenException());
                break;
            default:
                // Any other code, e.g. HTTP 500, becomes "server response 500".
                errorMsg = "server response " + errorCode;
                break;
        }

        if (errorMsg != null) {
            FirebaseCrashlytics.getInstance().recordException(new IOException("Unexpected error: " + errorMsg));
        }

        // retry once from the cache only
        if (!cacheOnlyRetried && errorCode != ERROR_UNKNOWN && errorCode < 400) {
            // The condition above admits only WebView's negative ERROR_ codes other than
            // ERROR_UNKNOWN, never an HTTP status, since those are at least 400. Only URLs
            // starting with "http" are reloaded, and the flag makes the next failure fall through.
            if (failingUrl != null && !failingUrl.equals("about:blank") && "http".equals(failingUrl.substring(0, 4))) {
                WebSettings settings = view.getSettings();
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                view.reload();
                cacheOnlyRetried = true;
            } else {
                FirebaseCrashlytics.getInstance().log("Prevent caching from non http urls");
            }
        }
    }

    /**
     * Returns null so the caller does not record a second "Unexpected error".
     */
    private String logFileNotFound() {
        FirebaseCrashlytics.getInstance().recordException(new FileNotFoundException());
        return null;
    }

    private String normalizeUrl(final String url) {
        if (url.contains(".webapp.example")) {
            return url.replaceAll("/\\w+\\.webapp\\.example", "/webapp.example")
                    .replaceAll("appsearch\\?searchtext=.*$", "appsearch?searchtext=**")
                    .replaceAll("[0-9]+", "**");
        } else {
            return url;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Resources are reported only at progress 100, after the page itself has loaded.
        if (view.getProgress() == 100) {
            urlHandler.notifyResourceLoaded(Uri.parse(url));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Applies the same normalization as onPageStarted so the lookup finds the entry stored at
        // start; URLs with no pending request are ignored.
        final PageRequest pageRequest = pendingRequests.remove(normalizeUrl(url));
        if (pageRequest != null) {
            pageRequest.finish(200, 0, "text/html");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        cacheOnlyRetried = false;

        urlHandler.handleUrl(Uri.parse(url));

        // Only URLs starting with "http" get a PageRequest; other schemes reach only the
        // urlHandler.
        if (url.startsWith("http")) {
            final String requestUrl = normalizeUrl(url);
            final PageRequest pageRequest = new PageRequest("GET", requestUrl);
            pendingRequests.put(requestUrl, pageRequest);
            // The response is closed unread, and any failure is ignored here.
            FirebasePerfOkHttpClient.enqueue(pageRequest, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        // is this error caused by network unavailability
        if (!cacheOnlyRetried && description.equals("net::ERR_INTERNET_DISCONNECTED")) {
            // switch to cached content only
            WebSettings settings = view.getSettings();
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);

            // reload from the cache
            view.reload();

            // Marks the retry so that, if the cached reload fails disconnected again, the next
            // branch shows the offline page instead of reloading once more.
            cacheOnlyRetried = true;
        } else if (description.equals("net::ERR_CACHE_MISS") || description.equals("net::ERR_INTERNET_DISCONNECTED")) {
            // this webview has no cached content for the given url -> display generic content for offline use
            String data = "<html><head><title>Offline</title></head><body><h1>Offline</h1><p>Die angeforderte Information ist offline aktuell nicht verfügbar</p></body></html>";
            view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }

            // restore the default cache mode
            cacheOnlyRetried = false;
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // Any other description goes to handleError with the WebView's own error code.
            handleError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Passes the HTTP status as the error code with no description, so handleError records e.g.
     * "server response 500" and never retries, since the code is at least 400. isRedirect is
     * logged only from API 24, where it exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        FirebaseCrashlytics.getInstance().log("request.getMethod() = " + request.getMethod());
        FirebaseCrashlytics.getInstance().log("request.isForMainFrame() = " + request.isForMainFrame());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FirebaseCrashlytics.getInstance().log("request.isRedirect() = " + request.isRedirect());
        }
        FirebaseCrashlytics.getInstance().log("errorResponse.getReasonPhrase() = " + errorResponse.getReasonPhrase());

        handleError(view, errorResponse.getStatusCode(), null, request.getUrl().toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        FirebaseCrashlytics.getInstance().log("onReceivedSslError: " + error.toString());
        FirebaseCrashlytics.getInstance().recordException(new IOException("SSL-Error code " + error.getPrimaryError()));
        // The page or resource with the failing certificate is not loaded.
        handler.cancel();

        // view.post queues the toast on the view's UI thread.
        view.post(() -> Toast.makeText(view.getContext(), R.string.error_tls_issue, Toast.LENGTH_LONG).show());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The handler's answer decides the load: true means the WebView does not load the URL
        // itself.
        return urlHandler.handleUrl(request.getUrl());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // Below API 21 the request-based overload is not called, so this one delegates to the
        // handler; on newer systems it defers to the default.
        if (Build.VERSION.SDK_INT < 21) {
            return urlHandler.handleUrl(Uri.parse(urlString));
        }

        return super.shouldOverrideUrlLoading(view, urlString);
    }

    private static class UnsupportedSchemeException extends IOException {
        private UnsupportedSchemeException(String message) {
            super(message);
        }
    }

    private static class ForbiddenException extends IOException {
    }
}
