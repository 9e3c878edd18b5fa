package de.ralbeza.network;

import android.content.Context;
import android.webkit.CookieManager;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A CookieJar adapter that forwards the Cookies to the CookieManager used in Android Webviews.
 * When the CookieManager has cookies for a url, those are used instead of the persisted ones.
 */
public class WebViewCookieJar extends PersistentCookieJar {
    /**
     * This is the process-wide WebView cookie store, so HTTP calls and WebViews see the same
     * cookies.
     */
    private CookieManager cookieManager;

    public WebViewCookieJar(Context appContext) {
        // The application context is used, so the persistor does not hold on to a short-lived
        // context.
        super(new SetCookieCache(), new SharedPrefsCookiePersistor(appContext.getApplicationContext()));
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    /**
     * Loads the webview cookies for the url, falling back to the persisted cookies.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // When the WebView holds any cookie for this URL, its cookies are returned instead of the
        // persisted ones. It lists them as "a=1; b=2"; a part that does not parse is left out.
        if(cookieManager.getCookie(url.toString()) != null) {
            List<Cookie> cookies = new ArrayList<>();
            for (String cookie : cookieManager.getCookie(url.toString()).split(";")) {
                Cookie parsed = Cookie.parse(url, cookie.trim());
                if (parsed != null) {
                    cookies.add(parsed);
                }
            }
            return cookies;
        } else {
            return super.loadForRequest(url);
        }
    }

    /**
     * Sets all new cookies in the webview with the full url as the base.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Response cookies go only to the WebView store, not to the persisted store of the parent
        // jar.
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url.toString(), cookie.toString());
        }
    }
}
