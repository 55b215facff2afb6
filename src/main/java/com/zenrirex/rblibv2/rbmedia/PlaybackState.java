/*
 * Captures a player's state once, in the constructor, into final fields, so later reads of the
 * snapshot never touch the player and do not change when it moves on.
 */
package com.zenrirex.rblibv2.rbmedia;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/**
 * Immutable snapshot of a player: current and next item, player state, shuffle and repeat modes,
 * playing/loading flags and the current error. Read it from the player's application thread.
 */
public class PlaybackState {
    @Nullable
    private final MediaItem mediaItem;
    @Nullable
    private final MediaItem nextItem;
    private final int playerState;
    private final boolean shuffle;
    private final int repeatMode;
    private final boolean playing;
    private final boolean loading;
    @Nullable
    private final PlaybackErrorInfo error;

    public PlaybackState(Player player) {
        // Null when the player has no current item, for example with an empty queue.
        this.mediaItem = player.getCurrentMediaItem();
        // getNextMediaItemIndex follows the play order, so while shuffling it gives the next
        // shuffled item, not the next in item order; with nothing to play next it is C.INDEX_UNSET
        // and nextItem stays null.
        int next = player.getNextMediaItemIndex();
        this.nextItem = next == C.INDEX_UNSET ? null : player.getMediaItemAt(next);
        this.playerState = player.getPlaybackState();
        this.shuffle = player.getShuffleModeEnabled();
        this.repeatMode = player.getRepeatMode();
        this.playing = player.isPlaying();
        this.loading = player.isLoading();
        PlaybackException e = player.getPlayerError();
        // The error is paired with mediaItem read above, the item current when the snapshot was
        // taken; getPlayerError is null unless the player has failed, so error is null during
        // normal play.
        this.error = e == null ? null : new PlaybackErrorInfo(mediaItem, e);
    }

    @Nullable
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Nullable
    public MediaItem getNextItem() {
        return nextItem;
    }

    /**
     * One of Player.STATE_*.
     */
    public int getPlayerState() {
        return playerState;
    }

    public boolean isShuffleEnabled() {
        return shuffle;
    }

    /**
     * One of Player.REPEAT_MODE_*: 0 off, 1 one, 2 all.
     */
    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isLoading() {
        return loading;
    }

    @Nullable
    public PlaybackErrorInfo getError() {
        return error;
    }
}
