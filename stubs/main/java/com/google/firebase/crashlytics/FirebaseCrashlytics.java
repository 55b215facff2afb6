/*
 * Stand-in for Firebase Crashlytics, which is not served to this build. It keeps only the members the
 * app calls. Nothing is sent anywhere: custom keys are kept in memory, log lines and non-fatal
 * exceptions go to the Android log under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, long value) {
        customKeys.put(key, Long.toString(value));
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "non-fatal " + customKeysText(), throwable);
        }
    }

    public void sendUnsentReports() {
        // Nothing is queued: recordException writes straight to the log.
    }

    private synchronized String customKeysText() {
        return customKeys.toString();
    }
}
