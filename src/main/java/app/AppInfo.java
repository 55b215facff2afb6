package app;

import android.os.Build;

import info.AppVersion;

/** Facts about this app sent with every request. */
public final class AppInfo {

    public static String userAgent = "TFS/" + AppVersion.VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";

    private AppInfo() {}
}
