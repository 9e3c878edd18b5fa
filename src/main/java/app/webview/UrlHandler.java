/*
 * Callbacks through which the web view client hands URLs to the app.
 */
package app.webview;

import android.net.Uri;

public interface UrlHandler {
    boolean handleUrl(Uri url);

    void notifyResourceLoaded(Uri url);
}
