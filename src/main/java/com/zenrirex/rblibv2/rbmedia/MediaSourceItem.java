package com.zenrirex.rblibv2.rbmedia;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;

/**
 * One entry of the play queue. The queue keeps these objects in the order of the player's media
 * items, so app-side state on them (such as a recommended flag) survives between queue reads.
 */
public interface MediaSourceItem {

    /**
     * The media id of the item this source builds, e.g. "content/5".
     */
    @NonNull
    String getIdentifier();

    /**
     * Position to start playback at, or null to start at the beginning.
     */
    @Nullable
    Long getStartPositionMs();

    boolean isIdentifier(String id);

    MediaItem toMediaItem(Context context);
}
