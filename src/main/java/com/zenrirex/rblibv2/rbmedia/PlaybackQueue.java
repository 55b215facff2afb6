package com.zenrirex.rblibv2.rbmedia;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A copy of the play queue: the sources in the player's item order, the current index, the play
 * order (differs from the item order while shuffling) and the repeat mode. Changing it changes
 * nothing until it is handed back to PlaybackManager.updateQueue.
 */
public class PlaybackQueue {

    /**
     * The sources last sent to or read from the player, in its item order (then any it did not list). Queue reads reuse these
     * objects, so state kept on them lasts as long as they stay queued.
     */
    private static List<MediaSourceItem> sources = new ArrayList<>();

    public int size;
    private final List<MediaSourceItem> items;
    private int currentIndex;
    // item indices in play order
    private final List<Integer> order;
    private int repeatMode = Player.REPEAT_MODE_OFF;

    public PlaybackQueue(int currentIndex, List<? extends MediaSourceItem> items) {
        this.items = new ArrayList<>(items);
        this.size = this.items.size();
        this.currentIndex = currentIndex;
        this.order = new ArrayList<>();
        for (int i = 0; i < size; i++) order.add(i);
    }

    /**
     * Reads the queue of a player (on its application thread). Each item is matched to a known
     * source with its identifier, at the same position first; items queued by other controllers
     * get a source of their own.
     */
    static synchronized PlaybackQueue of(Player player) {
        int count = player.getMediaItemCount();
        List<MediaSourceItem> known = sources;
        boolean[] used = new boolean[known.size()];
        List<MediaSourceItem> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            MediaItem item = player.getMediaItemAt(i);
            MediaSourceItem match = null;
            if (i < known.size() && known.get(i).isIdentifier(item.mediaId)) {
                match = known.get(i);
                used[i] = true;
            } else {
                for (int j = 0; j < known.size(); j++) {
                    if (!used[j] && known.get(j).isIdentifier(item.mediaId)) {
                        match = known.get(j);
                        used[j] = true;
                        break;
                    }
                }
            }
            result.add(match != null ? match : new PlayerItemSource(item));
        }
        // Controllers see queue changes at different times: sources this player does not list
        // (yet) stay known after its items, so a later read through another controller finds them.
        List<MediaSourceItem> kept = new ArrayList<>(result);
        for (int j = 0; j < known.size(); j++) {
            if (!used[j]) kept.add(known.get(j));
        }
        sources = kept;

        PlaybackQueue queue = new PlaybackQueue(count == 0 ? 0 : player.getCurrentMediaItemIndex(), result);
        queue.repeatMode = player.getRepeatMode();
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty() && timeline.getWindowCount() == count) {
            boolean shuffle = player.getShuffleModeEnabled();
            queue.order.clear();
            int window = timeline.getFirstWindowIndex(shuffle);
            while (window != C.INDEX_UNSET) {
                queue.order.add(window);
                window = timeline.getNextWindowIndex(window, Player.REPEAT_MODE_OFF, shuffle);
            }
        }
        return queue;
    }

    static synchronized void setSources(List<MediaSourceItem> list) {
        sources = new ArrayList<>(list);
    }

    static synchronized void clearSources() {
        sources = new ArrayList<>();
    }

    List<MediaSourceItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public MediaSourceItem getItem(int index) {
        return items.get(index);
    }

    @Nullable
    public MediaSourceItem getCurrentSource() {
        return currentIndex >= 0 && currentIndex < size ? items.get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Position of item i in play order.
     */
    public int orderIndex(int i) {
        return order.indexOf(i);
    }

    /**
     * Inserts sources at index of the item order; they come last in play order.
     */
    public void insert(int index, List<? extends MediaSourceItem> list) {
        int n = list.size();
        for (int k = 0; k < order.size(); k++) {
            if (order.get(k) >= index) order.set(k, order.get(k) + n);
        }
        for (int k = 0; k < n; k++) order.add(index + k);
        items.addAll(index, list);
        if (currentIndex >= index && size > 0) currentIndex += n;
        size = items.size();
    }

    /**
     * Removes these very objects (not equal identifiers) from the queue.
     */
    public void removeItems(List<? extends MediaSourceItem> list) {
        for (MediaSourceItem source : list) {
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == source) {
                    index = i;
                    break;
                }
            }
            if (index < 0) continue;
            items.remove(index);
            order.remove(Integer.valueOf(index));
            for (int k = 0; k < order.size(); k++) {
                if (order.get(k) > index) order.set(k, order.get(k) - 1);
            }
            if (index < currentIndex) currentIndex--;
        }
        size = items.size();
    }

    /**
     * True while playback goes on within the queue after the current item (a later item in play
     * order, or a repeat mode), so nothing should be appended behind it.
     */
    public boolean isLocked() {
        if (repeatMode != Player.REPEAT_MODE_OFF) return true;
        int position = order.indexOf(currentIndex);
        return position >= 0 && position < order.size() - 1;
    }

    /**
     * Source for an item queued by another controller (e.g. Android Auto).
     */
    private static class PlayerItemSource implements MediaSourceItem {
        private final MediaItem mediaItem;

        PlayerItemSource(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        @NonNull
        @Override
        public String getIdentifier() {
            return mediaItem.mediaId;
        }

        @Nullable
        @Override
        public Long getStartPositionMs() {
            return null;
        }

        @Override
        public boolean isIdentifier(String id) {
            return MediaSourceHelper.isSameIdentifier(this, id);
        }

        @Override
        public MediaItem toMediaItem(Context context) {
            return mediaItem;
        }
    }
}
