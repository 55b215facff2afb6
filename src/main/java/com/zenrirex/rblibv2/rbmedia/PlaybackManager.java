/*
 * Drives a media service through a MediaController that connects asynchronously, and runs every
 * controller call on the main thread. Calls made before connecting wait in a list and run in order
 * once it connects; after release or disconnect they are dropped, or their ifGone callback runs
 * instead. Player events feed a replaying state stream, and progress is polled on a timer. Each
 * queue edit stores the new source order with PlaybackQueue.setSources, so later PlaybackQueue.of
 * reads reuse the same source objects. updateQueue changes only the items before and after the
 * current one, so the current item keeps playing.
 */
package com.zenrirex.rblibv2.rbmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Controls the media service through a MediaController. Calls made before the controller has
 * connected wait and run once it has; all work with the controller runs on the main thread.
 */
public class PlaybackManager {
    private static final String TAG = "PlaybackManager";

    /**
     * The controller, pending and released are only touched in tasks posted here, which keeps them
     * to one thread without locks.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ListenableFuture<MediaController> controllerFuture;
    /**
     * Calls waiting for the connection; onConnected runs and clears them, and release clears them.
     */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Replays the latest state to each new subscriber.
     */
    private final BehaviorSubject<PlaybackState> states = BehaviorSubject.create();
    @Nullable
    private MediaController controller;
    /**
     * Volatile because setActive may be called from any thread, while the progress filter reads it
     * on the main thread.
     */
    private volatile boolean active = true;
    private boolean released;

    public PlaybackManager(Context context, Class<?> serviceClass) {
        controllerFuture = new MediaController.Builder(context, BaseMediaService.tokenFor(context, serviceClass))
                .setApplicationLooper(Looper.getMainLooper())
                .buildAsync();
        // The listener is posted to the main handler, so onConnected runs on the same thread as
        // run().
        controllerFuture.addListener(this::onConnected, main::post);
    }

    /**
     * Any mode other than OFF or ALL, including ONE, goes back to OFF.
     */
    static int nextRepeatMode(int mode) {
        // off -> all -> one -> off
        switch (mode) {
            case Player.REPEAT_MODE_OFF:
                return Player.REPEAT_MODE_ALL;
            case Player.REPEAT_MODE_ALL:
                return Player.REPEAT_MODE_ONE;
            default:
                return Player.REPEAT_MODE_OFF;
        }
    }

    private void onConnected() {
        // release may have run before the connection finished; then the controller is not taken
        // up.
        if (released || controllerFuture.isCancelled()) return;
        MediaController connected;
        try {
            // getDone throws if the connection failed; controller then stays null.
            connected = Futures.getDone(controllerFuture);
        } catch (Exception e) {
            Log.w(TAG, "media controller did not connect", e);
            return;
        }
        controller = connected;
        connected.addListener(new Player.Listener() {
            @Override
            public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
                states.onNext(new PlaybackState(player));
            }
        });
        // Sends a first state right away, so subscribers need not wait for a player event.
        states.onNext(new PlaybackState(connected));
        // The list is copied and cleared before any runs, so each waiting call runs once, in the
        // order it was made.
        List<Runnable> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Runnable r : waiting) r.run();
    }

    // Runs on the main thread with a connected controller, at once or after connecting.
    private void run(Runnable r) {
        run(r, () -> { });
    }

    // As run(r), but once the controller is gone (released, or disconnected when its service was
    // destroyed) ifGone runs instead, as nothing would ever run r.
    private void run(Runnable r, Runnable ifGone) {
        main.post(() -> {
            // && binds tighter than ||, so a null controller (not yet connected) falls through to
            // the pending list instead of counting as gone.
            if (released || controller != null && !controller.isConnected()) {
                ifGone.run();
            } else if (controller != null) {
                r.run();
            } else {
                pending.add(r);
            }
        });
    }

    public void release() {
        main.post(() -> {
            // Posted, so it takes effect after calls already queued on the handler; calls made
            // later see released and take their ifGone path.
            released = true;
            pending.clear();
            MediaController.releaseFuture(controllerFuture);
            controller = null;
        });
    }

    /**
     * While inactive (the screen is in the background) no progress ticks are sent.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The state now, or null before the controller has connected. Main thread only.
     */
    @Nullable
    public PlaybackState getPlaybackState() {
        MediaController c = controller;
        // Reads the controller without posting, hence the main-thread rule.
        return c != null && c.isConnected() ? new PlaybackState(c) : null;
    }

    public void withQueue(Consumer<PlaybackQueue> consumer) {
        run(() -> consumer.accept(PlaybackQueue.of(controller)));
    }

    /**
     * As withQueue, but once the controller is gone ifGone runs instead, as nothing would ever
     * deliver the queue.
     */
    public void withQueue(Consumer<PlaybackQueue> consumer, Runnable ifGone) {
        run(() -> consumer.accept(PlaybackQueue.of(controller)), ifGone);
    }

    public void withPlaybackState(Consumer<PlaybackState> consumer) {
        run(() -> consumer.accept(new PlaybackState(controller)));
    }

    /**
     * A state on connecting and after every player event, delivered on the main thread.
     */
    public Observable<PlaybackState> observePlaybackState() {
        // hide() keeps callers from pushing states into the subject.
        return states.hide();
    }

    public Observable<PlaybackProgress> observeProgress(long period, TimeUnit unit) {
        // Interval ticks arrive on a background scheduler; observeOn moves them to the main thread
        // before the controller is read.
        return Observable.interval(period, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(tick -> active && controller != null && controller.isConnected())
                .map(tick -> {
                    // Filter and map run in the same main-thread pass for one tick, so the
                    // controller checked by the filter is still set here.
                    long duration = controller.getDuration();
                    return new PlaybackProgress(controller.getCurrentPosition(),
                            duration == C.TIME_UNSET ? 0 : duration);
                });
    }

    /**
     * Replaces the queue and starts at its current index (and the source's start position).
     */
    public void setQueue(Context context, PlaybackQueue queue, boolean play, boolean shuffle) {
        run(() -> {
            List<MediaSourceItem> sources = queue.getItems();
            // Clamps the index into the list: index 7 with 3 sources gives 2, and -1 gives 0; an
            // empty list also gives 0.
            int start = Math.max(0, Math.min(queue.getCurrentIndex(), sources.size() - 1));
            Long startPosition = sources.isEmpty() ? null : sources.get(start).getStartPositionMs();
            // Stored before the items are sent, so the next queue read matches the same objects at
            // the same positions.
            PlaybackQueue.setSources(sources);
            controller.setMediaItems(toMediaItems(context, sources), start,
                    startPosition == null ? C.TIME_UNSET : startPosition);
            // Shuffle is only switched on here; a false argument leaves the current mode as it is.
            if (shuffle) controller.setShuffleModeEnabled(true);
            controller.prepare();
            if (play) controller.play();
        });
    }

    /**
     * Appends the items ("play last").
     */
    public void playQueued(Context context, List<? extends MediaSourceItem> items, boolean clearQueue, boolean startPlaying) {
        // The item count is read when the call runs, not when it is made.
        run(() -> addAt(context, items, clearQueue, startPlaying, controller.getMediaItemCount()));
    }

    /**
     * Inserts the items at position of the queue.
     */
    public void playQueuedAt(Context context, List<? extends MediaSourceItem> items, boolean clearQueue, boolean startPlaying, int position) {
        run(() -> addAt(context, items, clearQueue, startPlaying, position));
    }

    /**
     * Inserts the items right after the current one ("play next").
     */
    public void playDirectly(Context context, List<? extends MediaSourceItem> items, boolean clearQueue, boolean startPlaying) {
        run(() -> addAt(context, items, clearQueue, startPlaying,
                controller.getMediaItemCount() == 0 ? 0 : controller.getCurrentMediaItemIndex() + 1));
    }

    private void addAt(Context context, List<? extends MediaSourceItem> items, boolean clearQueue, boolean startPlaying, int position) {
        if (clearQueue) {
            // setQueue posts another run, so the replacement happens in a later main-thread pass.
            setQueue(context, new PlaybackQueue(0, items), startPlaying, false);
            return;
        }
        PlaybackQueue queue = PlaybackQueue.of(controller);
        // Clamps into [0, size]; a position past the end appends.
        int at = Math.max(0, Math.min(position, queue.size));
        // Both are read before inserting, since adding items changes the count and can move the
        // player out of the ended state.
        boolean wasEmpty = queue.size == 0;
        boolean ended = controller.getPlaybackState() == Player.STATE_ENDED;
        queue.insert(at, items);
        PlaybackQueue.setSources(queue.getItems());
        controller.addMediaItems(at, toMediaItems(context, items));
        if (startPlaying) {
            // Only an empty or finished queue jumps to the first new item; otherwise the current
            // item keeps playing.
            if (wasEmpty || ended) controller.seekToDefaultPosition(at);
            if (controller.getPlaybackState() == Player.STATE_IDLE) controller.prepare();
            controller.play();
        }
    }

    /**
     * Makes the player's queue equal to this one without interrupting the current item, then
     * skips to the item with identifier if one is given.
     */
    public void updateQueue(Context context, PlaybackQueue queue, @Nullable String identifier) {
        run(() -> {
            List<MediaSourceItem> wanted = queue.getItems();
            int count = controller.getMediaItemCount();
            MediaItem current = count == 0 ? null : controller.getCurrentMediaItem();
            int d = -1;
            if (current != null) {
                // The queue's own current index is preferred when it names the playing item, so
                // with duplicate identifiers the right copy is chosen; otherwise the first match
                // is used.
                int qc = queue.getCurrentIndex();
                if (qc >= 0 && qc < wanted.size() && wanted.get(qc).isIdentifier(current.mediaId)) {
                    d = qc;
                } else {
                    for (int i = 0; i < wanted.size(); i++) {
                        if (wanted.get(i).isIdentifier(current.mediaId)) {
                            d = i;
                            break;
                        }
                    }
                }
            }
            if (d < 0) {
                // nothing playing, or the current item is gone: replace the whole queue
                PlaybackQueue.setSources(wanted);
                if (wanted.isEmpty()) {
                    controller.clearMediaItems();
                } else {
                    int start = Math.max(0, Math.min(queue.getCurrentIndex(), wanted.size() - 1));
                    controller.setMediaItems(toMediaItems(context, wanted), start, C.TIME_UNSET);
                    controller.prepare();
                }
            } else {
                // c is the player's index of the current item; d is its index in the wanted list.
                int c = controller.getCurrentMediaItemIndex();
                // The items after the current one are synced first; those changes do not shift
                // indices 0..c, so the range [0, c) used next is still valid.
                syncRange(context, c + 1, count, wanted.subList(d + 1, wanted.size()));
                syncRange(context, 0, c, wanted.subList(0, d));
                PlaybackQueue.setSources(wanted);
            }
            // skipTo reads the queue again, so it sees the edited items.
            if (identifier != null) skipTo(identifier);
        });
    }

    // Makes the player's items [start, end) equal to want, keeping the common head and tail.
    private void syncRange(Context context, int start, int end, List<MediaSourceItem> want) {
        // Example: player [A,B,C,D], want [A,X,D], range [0,4): head 1 (A), tail 1 (D); B and C
        // are removed at [1,3) and X is added at 1, giving [A,X,D].
        int len = end - start;
        int max = Math.min(len, want.size());
        int head = 0;
        while (head < max && want.get(head).isIdentifier(controller.getMediaItemAt(start + head).mediaId)) head++;
        int tail = 0;
        // Bounding tail by max - head keeps a matched head item from also counting as tail.
        while (tail < max - head
                && want.get(want.size() - 1 - tail).isIdentifier(controller.getMediaItemAt(end - 1 - tail).mediaId)) tail++;
        if (start + head < end - tail) controller.removeMediaItems(start + head, end - tail);
        List<MediaSourceItem> add = want.subList(head, want.size() - tail);
        if (!add.isEmpty()) controller.addMediaItems(start + head, toMediaItems(context, add));
    }

    public void skipToQueueItem(String identifier) {
        run(() -> skipTo(identifier));
    }

    private void skipTo(String identifier) {
        PlaybackQueue queue = PlaybackQueue.of(controller);
        // The first item with the identifier is played; if none matches, nothing changes.
        for (int i = 0; i < queue.size; i++) {
            if (queue.getItem(i).isIdentifier(identifier)) {
                controller.seekToDefaultPosition(i);
                if (controller.getPlaybackState() == Player.STATE_IDLE) controller.prepare();
                controller.play();
                return;
            }
        }
    }

    public void toggleShuffle() {
        run(() -> controller.setShuffleModeEnabled(!controller.getShuffleModeEnabled()));
    }

    public void toggleRepeatMode() {
        run(() -> controller.setRepeatMode(nextRepeatMode(controller.getRepeatMode())));
    }

    public void setPlaybackSpeed(float speed) {
        run(() -> controller.setPlaybackSpeed(speed));
    }

    public void seekTo(long positionMs) {
        run(() -> controller.seekTo(positionMs));
    }

    /**
     * Builds one MediaItem per source, in the same order.
     */
    private static List<MediaItem> toMediaItems(Context context, List<? extends MediaSourceItem> sources) {
        List<MediaItem> items = new ArrayList<>(sources.size());
        for (MediaSourceItem source : sources) items.add(source.toMediaItem(context));
        return items;
    }
}
