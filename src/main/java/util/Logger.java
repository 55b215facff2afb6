package util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * App log: android.util.Log under "TAG/tag", with errors also recorded as non-fatals in Crashlytics
 * while reporting is on. init sets the tag, the lowest level logged (an android.util.Log priority, 0
 * logs everything) and whether errors are reported.
 */
public final class Logger {

    private static String appTag = "App";
    private static int minLevel = Log.VERBOSE;
    private static boolean reporting = false;

    private Logger() {}

    public static void init(Context app, String tag, int level, boolean report) {
        appTag = tag;
        minLevel = level;
        reporting = report;
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(report);
    }

    public static void debug(String tag, String msg) {
        if (minLevel <= Log.DEBUG) Log.d(appTag, tag + ": " + msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (minLevel <= Log.DEBUG) Log.d(appTag, tag + ": " + msg, t);
    }

    public static void info(String tag, String msg) {
        if (minLevel <= Log.INFO) Log.i(appTag, tag + ": " + msg);
    }

    public static void error(String tag, Throwable t) {
        error(tag, t == null ? "error" : String.valueOf(t.getMessage()), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (minLevel <= Log.ERROR) Log.e(appTag, tag + ": " + msg, t);
    }

    /** An error that is also recorded as a non-fatal when reporting is on. */
    public static void logException(String tag, Throwable t) {
        report(tag, t == null ? "error" : String.valueOf(t.getMessage()), t, true);
    }

    public static void logThrowable(Throwable t) {
        logException(appTag, t);
    }

    public static void report(String tag, String msg, Throwable t, boolean record) {
        error(tag, msg, t);
        if (reporting && record && t != null) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(tag + ": " + msg);
            crashlytics.recordException(t);
        }
    }

    /** Sends what reporting has queued; called when the network comes back. */
    public static void flush() {
        if (reporting) FirebaseCrashlytics.getInstance().sendUnsentReports();
    }
}
