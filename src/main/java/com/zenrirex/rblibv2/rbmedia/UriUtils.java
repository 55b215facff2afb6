package com.zenrirex.rblibv2.rbmedia;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Uri and duration helpers for media items.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * A content Uri for a file of the app (downloaded media or artwork), served by the app's
     * FileProvider, so that other processes such as System UI or Android Auto can read it too.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Formats a length given in the unit as m:ss, or h:mm:ss from one hour on or when alwaysHours
     * is set.
     */
    public static String formatDuration(Number length, TimeUnit unit, boolean alwaysHours) {
        long ms = unit.toMillis(length.longValue());
        if (alwaysHours) {
            long totalSeconds = Math.max(0, ms) / 1000;
            return String.format(Locale.US, "%d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
        }
        return TimeFormatter.format(ms);
    }
}
