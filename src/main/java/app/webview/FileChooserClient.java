/*
 * Lets web pages in the WebView pick a file through the system chooser and logs JavaScript dialogs
 * to Crashlytics. onShowFileChooser keeps the page's callback and starts a GET_CONTENT chooser for
 * any type. The hosting activity must forward the result to handleActivityResult, which answers
 * the stored callback once and clears it.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FileChooserClient extends WebChromeClient {
    private Activity activity;
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<Uri[]> urisCallback;

    public FileChooserClient(Activity activity) {
        this.activity = activity;
    }

    private void openFileChooser() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("*/*");

        // 4537 is the request code the activity receives in onActivityResult; handleActivityResult
        // itself does not check it.
        activity.startActivityForResult(Intent.createChooser(getContentIntent, "File Chooser"), 4537);
    }

    /**
     * A cancelled pick or missing data answers the callback with null, meaning no file was chosen;
     * clearing the field afterwards keeps a callback from being answered twice.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && urisCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            urisCallback.onReceiveValue(results);
            urisCallback = null;
        } else if (uriCallback != null) {
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        FirebaseCrashlytics.getInstance().log("Alert: " + message);

        // Returning false leaves the dialog to the WebView's default handling; the message is only
        // logged.
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        FirebaseCrashlytics.getInstance().log("Confirm: " + message);

        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        FirebaseCrashlytics.getInstance().log("Prompt: " + message);

        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        urisCallback = filePathCallback;
        openFileChooser();

        // True tells the WebView the callback will be answered later through handleActivityResult.
        return true;
    }
}
