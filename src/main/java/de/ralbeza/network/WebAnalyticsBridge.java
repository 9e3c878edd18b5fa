/*
 * Turns calls from page scripts into Firebase Analytics calls. logEvent first converts its JSON
 * parameter string into a Bundle through bundleFromJson, while setUserProperty passes its
 * arguments straight on. One FirebaseAnalytics instance is fetched in the constructor and shared
 * by both calls.
 */
package de.ralbeza.network;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Lets the web app's scripts log analytics events and user properties, as
 * AnalyticsWebInterface.logEvent(name, jsonParams) and AnalyticsWebInterface.setUserProperty(name, value).
 */
public class WebAnalyticsBridge {
    private final FirebaseAnalytics analytics;

    public WebAnalyticsBridge(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only methods with this annotation are visible to the page's JavaScript.
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        analytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    private Bundle bundleFromJson(String json) {
        Bundle bundle = new Bundle();
        // Null or malformed JSON yields an empty bundle, so the event is still logged, just
        // without parameters.
        if (json == null) {
            return bundle;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                // Integral JSON numbers become longs and other numbers doubles, so {"n":3,"x":1.5}
                // puts n=3L and x=1.5. Booleans, strings, nested objects and arrays are all stored
                // as their toString text.
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            Log.w("Analytics", "Invalid event parameters: " + json, e);
        }
        return bundle;
    }
}
