/*
 * Stand-in for Firebase Analytics (Google's service SDK, which needs Google's servers).
 * Logs events and user properties locally and keeps them, with the collection flag, in memory.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final List<String> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    public static final class Event {
        public static final String LOGIN = "login";
    }

    public static final class Param {
        public static final String METHOD = "method";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FA", name + " " + params);
        // Any name is kept here, where Firebase Analytics drops events whose names are invalid or
        // reserved.
        events.add(name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        // A null value is stored under the name here, where Firebase Analytics removes the
        // property.
        userProperties.put(name, value);
    }

    public List<String> getLoggedEvents() {
        return events;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
