package com.zenrirex.rblibv2.rbmedia;

import android.content.Context;
import android.content.res.Resources;

import androidx.media3.common.MediaItem;

/**
 * Identity checks shared by MediaSourceItem implementations: two sources are the same when their
 * identifiers (media ids) are equal.
 */
public final class MediaSourceHelper {

    private MediaSourceHelper() {
    }

    /**
     * The library ships no artwork of its own, so there is no default album art resource.
     */
    public static int getDefaultAlbumArtResource(MediaSourceItem item, Context context) {
        return Resources.ID_NULL;
    }

    public static boolean isSameIdentifier(MediaSourceItem item, String id) {
        return id != null && id.equals(item.getIdentifier());
    }

    public static boolean isSameSource(MediaSourceItem item, MediaSourceItem other) {
        return other != null && isSameIdentifier(item, other.getIdentifier());
    }

    public static boolean isSameMediaItem(MediaSourceItem item, MediaItem mediaItem) {
        return mediaItem != null && isSameIdentifier(item, mediaItem.mediaId);
    }
}
