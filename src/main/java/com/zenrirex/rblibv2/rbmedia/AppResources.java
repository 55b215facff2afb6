/*
 * Holds drawable and string resource identifiers for the media module in two nested groups.
 * PlaybackErrorInfo takes both of its possible messages from the Strings group here.
 */
package com.zenrirex.rblibv2.rbmedia;

public final class AppResources {

    private AppResources() {
    }

    /**
     * Drawable identifiers, referenced by number when setting icons. They are literals in public,
     * non-final fields, so code can reassign them at runtime.
     */
    public abstract static class Drawables {
        public static int media3_notification_pause = 0x7f08011e;
        public static int media3_notification_play = 0x7f08011f;
        public static int media3_notification_seek_back = 0x7f080120;
        public static int media3_notification_seek_forward = 0x7f080121;
        public static int media3_notification_seek_to_next = 0x7f080122;
        public static int media3_notification_seek_to_previous = 0x7f080123;
        public static int media3_notification_small_icon = 0x7f080124;
        public static int rbmedia_round_close_24 = 0x7f080176;
        public static int rbmedia_round_forward_10_24 = 0x7f080177;
        public static int rbmedia_round_forward_30_24 = 0x7f080178;
        public static int rbmedia_round_pause_24 = 0x7f080179;
        public static int rbmedia_round_play_arrow_24 = 0x7f08017a;
        public static int rbmedia_round_replay_10_24 = 0x7f08017b;
        public static int rbmedia_round_replay_24 = 0x7f08017c;
        public static int rbmedia_round_replay_30_24 = 0x7f08017d;
        public static int rbmedia_round_skip_next_24 = 0x7f08017e;
        public static int rbmedia_round_skip_previous_24 = 0x7f08017f;
    }

    /**
     * String identifiers resolved to text with Context.getString.
     * rbmedia_no_internet_connection_found and rbmedia_playback_error are the two results
     * PlaybackErrorInfo.describeError can return.
     */
    public abstract static class Strings {
        public static int rbmedia_action_close = 0x7f13019e;
        public static int rbmedia_action_fast_forward = 0x7f13019f;
        public static int rbmedia_action_pause = 0x7f1301a0;
        public static int rbmedia_action_play = 0x7f1301a1;
        public static int rbmedia_action_rewind = 0x7f1301a2;
        public static int rbmedia_no_internet_connection_found = 0x7f1301a3;
        public static int rbmedia_playback_error = 0x7f1301a4;
    }
}
