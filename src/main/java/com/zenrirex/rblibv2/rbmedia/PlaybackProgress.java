package com.zenrirex.rblibv2.rbmedia;

/**
 * Position and duration of the current item in milliseconds; the duration is 0 while unknown.
 */
public class PlaybackProgress {
    private final long position;
    private final long duration;

    public PlaybackProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }
}
