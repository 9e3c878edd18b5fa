/*
 * Stand-in for Firebase Crashlytics (Google's service SDK, which needs Google's servers).
 * Writes log lines, recorded exceptions, the user id and custom keys to the device log, and keeps
 * the log lines, the exceptions and the collection flag in memory.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled;
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void log(String message) {
        Log.i("Crashlytics", message);
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal", throwable);
        exceptions.add(throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void setUserId(String identifier) {
        Log.i("Crashlytics", "user " + identifier);
    }

    public void setCustomKey(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }
}
