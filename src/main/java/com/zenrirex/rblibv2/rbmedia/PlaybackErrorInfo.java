/*
 * Pairs a media item with the error raised while playing it, and turns that error into a message
 * read from the media module's strings.
 */
package com.zenrirex.rblibv2.rbmedia;

import android.content.Context;

import androidx.media3.common.MediaItem;

import java.net.UnknownHostException;
import java.util.UUID;

public class PlaybackErrorInfo {
    public MediaItem mediaItem;
    public Throwable error;

    /**
     * A random value generated per instance, so two objects built from the same item and error
     * still get different ids.
     */
    public String uniqueId = UUID.randomUUID().toString();

    public PlaybackErrorInfo(MediaItem mediaItem, Throwable error) {
        this.mediaItem = mediaItem;
        this.error = error;
    }

    /**
     * Checks the cause and the cause's cause, never error itself. An exception whose cause wraps
     * an UnknownHostException gives the no-connection text. A null error, or any other chain,
     * gives the generic playback text.
     */
    public String describeError(Context context) {
        if (error != null) {
            Throwable cause = error.getCause();
            if (cause instanceof UnknownHostException) {
                return context.getString(AppResources.Strings.rbmedia_no_internet_connection_found);
            }
            if (cause != null && cause.getCause() instanceof UnknownHostException) {
                return context.getString(AppResources.Strings.rbmedia_no_internet_connection_found);
            }
        }
        return context.getString(AppResources.Strings.rbmedia_playback_error);
    }
}
