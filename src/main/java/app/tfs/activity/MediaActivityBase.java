/*
 * Base activity for screens that play media. It owns a lazily created playback manager tied to the
 * activity lifecycle, turns lists of tiles into playback queues, and runs tile actions: delete,
 * download, follow, library, subscribe and deep-link opening. Most actions wrap blocking API or
 * database work in an Rx source on the io scheduler and deliver results on the main thread. Each
 * such subscription registers its disposable through addDisposable and sets viewModel.loading true
 * on subscribe and false on either outcome. The launchingActivity flag is set by startActivity,
 * read by onUserLeaveHint and cleared in onResume, so picture-in-picture is entered only when the
 * user leaves on their own.
 */
package app.tfs.activity;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.zenrirex.rblibv2.rbmedia.MediaSourceItem;
import com.zenrirex.rblibv2.rbmedia.PlaybackManager;
import com.zenrirex.rblibv2.rbmedia.PlaybackQueue;
import com.zenrirex.rblibv2.rbmedia.PlaybackState;

import util.AppSettingsProvider;
import util.ListUtils;
import util.Logger;
import util.ToastPresenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import app.download.AppDownloadManager;
import app.tfs.R;
import app.tfs.api.ApiClient;
import app.tfs.db.DbMain;
import app.tfs.db.TileDbOps;
import app.tfs.db.TileRepository;
import app.tfs.db.TileSaver;
import app.tfs.fragment.ArtistFragment;
import app.tfs.fragment.CategoryFragment;
import app.tfs.fragment.FragmentCollection;
import app.tfs.media.AppMediaService;
import app.tfs.media.AutoplayManager;
import app.tfs.media.TfsMediaSource;
import app.tfs.menu.NetworkUtils.NetworkState;
import app.tfs.menu.OfflinePolicy;
import app.tfs.menu.StorageChecker;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTile;
import app.tfs.ui.FragmentPlaylist;
import app.tfs.ui.ToolbarBaseFragment;
import app.tfs.web.error.ApiError;
import app.tfs.web.responses.MessageResponse;
import app.tfs.web.responses.PagedResponse;
import app.tfs.workers.StreamLogsUploadWorker;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Single;

import pip.PipParamsFactory;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import query.TileQuery;

import events.AppEvent;
import events.TileEvents;

import observers.SimpleObserver;

/**
 * Subclasses supply the player UI and navigation hooks. Session state, the view model and the
 * disposable container come from SessionActivity.
 */
public abstract class MediaActivityBase extends SessionActivity {
    /**
     * Created on the first getMediaManager call and released in onDestroy only if it was ever
     * created.
     */
    private PlaybackManager mediaManager;
    // Set while another activity is being started, so leaving the screen does not trigger picture-in-picture
    private boolean launchingActivity;

    /**
     * Called by playMediaList after a fresh queue is installed whose first requested tile is a
     * video.
     */
    public abstract void updatePlaybackUi();

    public abstract BottomNavigationView getBottomNavigation();

    public abstract LinearLayout getMiniPlayerContainer();

    public abstract void refreshPlayer();

    public abstract void showLibraryTab();

    /**
     * Compares the content type of the queue's first item with the new tile's content type. It
     * returns false when the queue is null or empty, the tile is null, the first item is not a
     * TfsMediaSource, or either type is null. For example, a queue that starts with a "music"
     * source and a new "video" tile gives true.
     */
    public static boolean hasContentTypeMismatch(PlaybackQueue queue, TfsTile newTile) {
        if (queue != null && queue.size > 0 && newTile != null) {
            String currentType = null;
            MediaSourceItem item = queue.getItem(0);
            if (item instanceof TfsMediaSource) {
                TfsMediaSource source = (TfsMediaSource) item;
                currentType = source.content.getContentType();
            }

            String newType = newTile.getContentType();
            if (currentType != null && newType != null) return !currentType.equals(newType);
        }

        return false;
    }

    /**
     * Looks only at the first element of contents, which must be a MediaSourceItem. An empty list
     * counts as no mismatch, so the callers go on to play it.
     */
    private boolean isFirstItemMismatched(PlaybackQueue queue, List contents) {
        if (!contents.isEmpty()) {
            MediaSourceItem item = (MediaSourceItem) contents.get(0);
            if (item instanceof TfsMediaSource) return hasContentTypeMismatch(queue, ((TfsMediaSource) item).content);
        }

        return false;
    }

    @TargetApi(26)
    private void enterPictureInPicture(Activity activity) {
        // Requests a fixed 16:9 window whatever the size of the current video.
        activity.enterPictureInPictureMode(PipParamsFactory.newBuilder().setAspectRatio(new Rational(16, 9)).build());
    }

    /**
     * Tiles with a negative id are only cleaned up locally. Server tiles are first deleted through
     * the API, and the same local steps run only after success, so a failed delete leaves the
     * local record and the list untouched.
     */
    private void removeTile(ToolbarBaseFragment fragment, final TfsTile tile) {
        // Captures the activity so the anonymous observer can reach its context when showing the
        // error dialog.
        MediaActivityBase activity = this;
        if (tile.id < 0L) {
            // Local-only tile: nothing to delete on the server
            if (fragment instanceof FragmentPlaylist && (fragment).isAdded())
                fragment.onItemRemoved();

            removeDownload(tile, false);
        } else {
            (ApiClient.getApi(this).deleteTile(tile.getContentType(), tile.id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<MessageResponse>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    addDisposable(disposable);
                    // The spinner stays on until the delete call succeeds or fails.
                    viewModel.loading.setValue(true);
                }

                @Override
                public void onSuccess(MessageResponse response) {
                    viewModel.loading.setValue(false);
                    if (fragment instanceof FragmentPlaylist && (fragment).isAdded())
                        fragment.onItemRemoved();

                    // Keeps downloaded content (deleteContent false) and removes only the local
                    // tile record.
                    removeDownload(tile, false);
                }

                @Override
                public void onError(Throwable error) {
                    viewModel.loading.setValue(false);
                    Logger.error("AppActivityMediaManager", error);
                    (new ApiError(error)).forOnline(false).handleAndShowDialog(activity.getActivityContext());
                }
            });
        }

    }

    /**
     * Builds a deferred Single, so nothing runs until it is subscribed. It resolves the tile's
     * contents through resolveTile and then saves the result with TileSaver. The caller picks the
     * scheduler; downloadTile calls blockingGet on it from the io thread.
     */
    public static Single loadTileAsync(final Context context, final TfsTile tile, final boolean allowLocal, final boolean forceUpdate) {
        return Single.fromCallable(() -> {
            return resolveTile(forceUpdate, tile, allowLocal, context);
        }).map((tileParam) -> saveTileLocally(context, tileParam));
    }

    /**
     * Runs from onResume and on every emission of the offline counter. When the counter has
     * reached zero while the activity is attached, it opens the offline screen and closes this
     * one. Starting that screen goes through the overridden startActivity, so leaving here does
     * not trigger picture-in-picture.
     */
    private void finishIfOfflineTooLong() {
        if (OfflinePolicy.instance.count() <= 0 && this.attached) {
            startActivity(new Intent(this, ActivityOfflineTooLong.class));
            finish();
        }

    }

    /**
     * Adds contents to the existing queue unless their content type differs from what is queued.
     * With autoplay on, a trailing recommended item is overwritten: for a queue of 3 whose last
     * item came from recommendations, playQueuedAt receives position 2.
     */
    private void playQueuedList(List contents, PlaybackManager manager, Context context, boolean clearQueue, boolean forceToPlaying, PlaybackQueue queue) {
        if (!isFirstItemMismatched(queue, contents)) {
            if (AutoplayManager.INSTANCE.isAutoplayEnabled()) {
                // Replace a trailing recommended item instead of queueing after it
                MediaSourceItem item = queue.getItem(queue.size - 1);
                if (item instanceof TfsMediaSource && ((TfsMediaSource) item).fromReccomended) {
                    manager.playQueuedAt(context, contents, clearQueue, forceToPlaying, queue.size - 1);
                } else {
                    manager.playQueued(context, contents, clearQueue, forceToPlaying);
                }
            } else {
                manager.playQueued(context, contents, clearQueue, forceToPlaying);
            }
        }

    }

    /**
     * Same type guard as playQueuedList, but hands the list to playDirectly with no recommendation
     * handling.
     */
    private void playListDirect(List contents, PlaybackManager manager, Context context, boolean clearQueue, boolean forceToPlaying, PlaybackQueue queue) {
        if (!this.isFirstItemMismatched(queue, contents)) {
            manager.playDirectly(context, contents, clearQueue, forceToPlaying);
        }

    }

    private void onDeleteAndRemoveClicked(TfsTile tile, DialogInterface dialog, int which) {
        // Delete-songs choice: the local record and its downloaded content are both removed.
        this.removeDownload(tile, true);
    }

    private void onKeepContentClicked(TfsTile tile, DialogInterface dialog, int which) {
        // Keep-songs choice: only the local record is removed and the downloaded content stays.
        this.removeDownload(tile, false);
    }

    /**
     * Runs inside removeDownload's Completable on the io thread. A missing profile throws, and the
     * exception reaches that observer's onError rather than crashing the app.
     */
    private void deleteTileFromDb(TfsTile tile, boolean deleteContent) {
        TfsProfile profile = this.getMyApp().getAppState().profile.get();
        if (profile == null) {
            throw new IllegalStateException("No profile");
        } else {
            TileDbOps.deleteTile(this, tile, profile, deleteContent);
        }
    }

    private void onConfirmDeleteClicked(ToolbarBaseFragment fragment, TfsTile tile, DialogInterface dialog, int which) {
        // Confirmation from confirmDeletePlaylist. This path also deletes on the server for tiles
        // with a non-negative id.
        this.removeTile(fragment, tile);
    }

    /**
     * Runs on the io thread from startDownload. A collection or playlist with no contents or only
     * a partial download is first reloaded from the server (allowLocal false, forceUpdate true),
     * blocking until it arrives, so the saved tile carries its full contents list.
     */
    private void downloadTile(TfsTile tile, MediaActivityBase activity) {
        TfsProfile profile = this.getMyApp().getAppState().profile.get();
        if (profile != null && profile.id != null) {
            boolean hasNoContent = tile.contents == null || tile.contents.isEmpty();
            if (("collection".equals(tile.type) || "playlist".equals(tile.type)) && (hasNoContent || tile.isPartiallyDownloaded)) {
                tile = (TfsTile) loadTileAsync(this, tile, false, true).blockingGet();
            }

            TileDbOps.saveTile(activity, tile, profile.id, true, false);
        } else {
            throw new IllegalStateException("No profile");
        }
    }

    private static TfsTile resolveTile(boolean forceUpdate, TfsTile tile, boolean allowLocal, Context context) {
        // Resolution order: non-empty tile contents (unless forceUpdate), then the local
        // database when the tile has a local _id and allowLocal, then the server for collections
        // and playlists. Any other type comes back unchanged. The server calls block, so this must
        // run off the main thread.
        if (!forceUpdate && tile.contents != null && !tile.contents.isEmpty()) return tile; else if (tile._id != null && allowLocal && !forceUpdate) return TileRepository.instance.populateContents(context, tile, true); else if ("collection".equals(tile.type)) return ApiClient.getApi(context).getCollection(tile.getContentType(), tile.id).blockingGet(); else return "playlist".equals(tile.type) ? ApiClient.getApi(context).getPlaylist(tile.getContentType(), tile.id).blockingGet() : tile;
    }

    /**
     * Saves the tile and returns it unchanged so it can sit inside a map step.
     */
    private static TfsTile saveTileLocally(Context context, TfsTile tile) {
        (new TileSaver(context)).saveTile(tile);
        return tile;
    }

    /**
     * Persists every tile in the page before the observeOn switch in loadRelated and passes the
     * response through unchanged.
     */
    private PagedResponse saveResponseLocally(PagedResponse resp) {
        (new TileSaver(this)).saveTiles(resp.data);
        return resp;
    }

    /**
     * Runs on the io thread from openTileByIdAsync. When offline, the tile is looked up in the
     * local database first; online, or when nothing is found locally, it is fetched from the API
     * with a blocking call. The tile is saved locally in both cases and returned for playback.
     */
    private TfsTile fetchTile(Long tileId, String contentType, boolean openLibraryCollection) {
        TfsTile tile = null;
        if (!NetworkState.INSTANCE.isConnected()) {
            TfsProfile profile = this.getMyApp().getAppState().profile.get();
            if (profile == null) throw new IllegalStateException("No profile");

            // Matches by tile id, the "content" type and the current profile id, so tiles saved
            // under another profile are not found.
            tile = DbMain.TableName.tiles.getInfo().findFirst(TfsTile.class, this.getActivityContext(), (new TileQuery(tileId, "content", profile.id)).build());
        }

        if (tile == null) {
            tile = (ApiClient.getApi(this).getTileById(contentType, tileId)).blockingGet();
        }

        // A null or non-positive collection_id means the tile has no parent collection, and no
        // screen change is made.
        if (openLibraryCollection && tile.collection_id != null && tile.collection_id > 0L) {
            // This runs on the io thread; the screen change is made on the main thread.
            TfsTile collection = new TfsTile(contentType, "collection", tile.collection_id);
            this.runOnUiThread(() -> {
                if (this.getNavigableFragment() != null) this.getNavigableFragment().navigateTo(FragmentCollection.newInstance(collection, false, false));
            });
        }

        (new TileSaver(this)).saveTile(tile);
        return tile;
    }

    /**
     * Blocks on the network, so it must run off the main thread; toggleFollow calls it on io.
     * Local flags are written only when the server returns a response. A failing call throws out
     * of blockingGet, so neither the flags nor the change event are produced.
     */
    public void updateFollowed(boolean follow, TfsTile tile) {
        TfsProfile profile = this.getMyApp().getAppState().profile.get();
        MessageResponse resp = null;
        if (profile == null) {
            throw new IllegalStateException("No profile");
        } else {
            if (follow) {
                resp = (ApiClient.getApi(this).followArtist(tile.getContentType(), tile.id)).blockingGet();
            } else {
                resp = (ApiClient.getApi(this).unfollowArtist(tile.getContentType(), tile.id)).blockingGet();
            }

            if (resp != null) {
                tile.setFollowed(follow);
                TileDbOps.updateLibraryFlags(this, tile, profile);
            }

            // Fires even when resp is null, so observers re-read the tile whether or not its flags
            // changed.
            TileEvents.notifyChanged(tile);
        }
    }

    /**
     * Same pattern as updateFollowed, but the library endpoints also receive tile.type.
     */
    private void updateInLibrary(boolean inLibrary, TfsTile tile) {
        TfsProfile profile = this.getMyApp().getAppState().profile.get();
        MessageResponse resp = null;
        if (profile == null) {
            throw new IllegalStateException("No profile");
        } else {
            if (inLibrary) {
                resp = (ApiClient.getApi(this).addToLibrary(tile.getContentType(), tile.type, tile.id)).blockingGet();
            } else {
                resp = (ApiClient.getApi(this).removeFromLibrary(tile.getContentType(), tile.type, tile.id)).blockingGet();
            }

            if (resp != null) {
                tile.setInLibrary(inLibrary);
                TileDbOps.updateLibraryFlags(this, tile, profile);
            }

            TileEvents.notifyChanged(tile);
        }
    }

    /**
     * Same pattern as updateFollowed, using the subscribe and unsubscribe endpoints and the
     * subscribed flag.
     */
    private void updateSubscribed(boolean subscribed, TfsTile tile) {
        TfsProfile profile = this.getMyApp().getAppState().profile.get();
        MessageResponse resp = null;
        if (profile == null) {
            throw new IllegalStateException("No profile");
        } else {
            if (subscribed) {
                resp = (ApiClient.getApi(this).subscribeTile(tile.getContentType(), tile.id)).blockingGet();
            } else {
                resp = (ApiClient.getApi(this).unsubscribeTile(tile.getContentType(), tile.id)).blockingGet();
            }

            if (resp != null) {
                tile.setSubscribed(subscribed);
                TileDbOps.updateLibraryFlags(this, tile, profile);
            }

            TileEvents.notifyChanged(tile);
        }
    }

    private void showMessage(AppEvent event) {
        ToastPresenter.show(this, event.getMessage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads settings into the application object before any subscription below can use them.
        this.getMyApp().appSettings = AppSettingsProvider.get(this).settings;
        // Each change of the offline counter rechecks whether the user has been offline too long.
        OfflinePolicy.instance.observeCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(Integer integer) {
                finishIfOfflineTooLong();
            }
        });
        // On each reconnection, pending tile prefetches start, the log upload job is enqueued and
        // buffered logs are flushed. Disconnection emissions do nothing.
        NetworkState.INSTANCE.observe().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(Boolean isConnected) {
                if (isConnected) {
                    AppDownloadManager.INSTANCE.prefetchTiles(MediaActivityBase.this, null);
                    StreamLogsUploadWorker.Companion.enqueue(MediaActivityBase.this.getActivityContext());
                    Logger.flush();
                }

            }
        });
        // Every app event's message is shown as a toast on the main thread for as long as this
        // activity's disposables live.
        this.addDisposable((AppEvent.bus.observe().observeOn(AndroidSchedulers.mainThread())).subscribe((event) -> {
            showMessage(event); }));
    }

    @Override
    protected void onDestroy() {
        // Checks the field directly instead of calling getMediaManager, so a manager is not
        // created here just to be released.
        if (this.mediaManager != null) this.mediaManager.release();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getMediaManager creates the manager if needed, so this call never sees null.
        this.getMediaManager().setActive(false);
    }

    @TargetApi(24)
    @Override
    public void onPictureInPictureModeChanged(boolean isInPiP, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPiP, newConfig);
        // On entering picture-in-picture, opens the video player with EXTRA_FOR_PIP set. Because
        // this goes through the overridden startActivity, launchingActivity becomes true.
        if (isInPiP) {
            Intent intent = new Intent(this, ActivityVideoPlayer2.class);
            intent.putExtra("EXTRA_FOR_PIP", true);
            this.startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reactivates the manager that onPause turned off.
        this.getMediaManager().setActive(true);
        this.finishIfOfflineTooLong();
        // Clears the flag once the user is back on this screen, so a later home press can enter
        // picture-in-picture again.
        this.launchingActivity = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Skipped when the leave was caused by this activity starting another one.
        if (!this.launchingActivity) {
            PlaybackState state = this.getMediaManager().getPlaybackState();
            MediaItem currentItem = state == null ? null : state.getMediaItem();
            if (currentItem != null) {
                Integer type = currentItem.mediaMetadata.mediaType;
                // Picture-in-picture is entered only for video and only on API 26+, the
                // level enterPictureInPicture is annotated for.
                if (type != null && type == MediaMetadata.MEDIA_TYPE_VIDEO && Build.VERSION.SDK_INT >= 26) {
                    this.enterPictureInPicture(this);
                }
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity(Intent) call from this class or its subclasses marks the next leave
        // as self-caused.
        this.launchingActivity = true;
        super.startActivity(intent);
    }

    public void loadRelated(final TfsTile tile, final boolean autoPlay) {
        // Fetches the first page of up to 200 contents in "popular" order, filtered by the tile's
        // id. The page is saved locally before it is delivered.
        ApiClient.getApi(this).getContents(tile.getContentType(), 1, 200, "popular", null, null, tile.id, null, null, null, 1, null).map((resp) -> saveResponseLocally(resp)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<PagedResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                MediaActivityBase.this.addDisposable(disposable);
                MediaActivityBase.this.viewModel.loading.setValue(true);
            }

            @Override
            public void onSuccess(PagedResponse response) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                MediaActivityBase.this.onRelatedLoaded(tile, autoPlay, response);
            }

            @Override
            public void onError(Throwable error) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                Logger.error("AppActivityMediaManager", error);
                (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this);
            }
        });
    }

    private void onRelatedLoaded(TfsTile tile, boolean autoPlay, PagedResponse response) {
        if (response != null && response.data != null && response.data.size() > 0) {
            // Related results always replace the queue and start at index 0; autoPlay decides
            // forceToPlaying. An empty or missing page plays nothing.
            this.playMediaList(response.data, true, autoPlay, false, false, 0);
        }

    }

    private void playTileContents(TfsTile tile, boolean clearQueue, boolean forceToPlaying, boolean direct, boolean withRecommendations, int startIndex) {
        // Overload without allowLocal. It assumes the contents are already present and does no
        // loading.
        this.playMediaList(tile.contents, clearQueue, forceToPlaying, direct, withRecommendations, startIndex);
    }

    /**
     * Every element of contents must be a TfsTile. A null or empty list returns before any work.
     */
    public void playMediaList(List contents, boolean clearQueue, boolean forceToPlaying, boolean direct, boolean withRecommendations, int startIndex) {
        PlaybackManager manager = this.getMediaManager();
        if (contents == null || contents.isEmpty() || manager == null) return;
        ArrayList items = new ArrayList();
        // When offline only fully downloaded items can be played
        boolean offline = !NetworkState.INSTANCE.isConnected();
        int index = 0;

        int actualIndex;
        for (actualIndex = 0; actualIndex < contents.size(); ++actualIndex) {
            TfsTile current = (TfsTile) contents.get(actualIndex);
            // Offline, tiles whose download_status is not "complete" are dropped. startIndex is
            // mapped to the filtered position: with [A, B, C], only A and C downloaded and
            // startIndex 2, items is [A, C] and index is 1. If the start tile itself is dropped,
            // index stays 0. When nothing is downloaded, the queue is built from an empty list.
            if (!offline || "complete".equals(current.download_status)) {
                items.add(new TfsMediaSource(this.getActivityContext(), current, false));
                if (actualIndex == startIndex) index = items.size() - 1;
            }
        }

        // Either flag replaces the whole queue. Otherwise direct wins over withRecommendations,
        // and both paths append with clearQueue false and forceToPlaying true. With none of the
        // flags set, nothing is played.
        if (clearQueue || forceToPlaying) {
            PlaybackQueue queue = new PlaybackQueue(index, items);
            manager.setQueue(this.getActivityContext(), queue, true, forceToPlaying);
            // Checks the first requested tile, not the first playable item, so an offline-filtered
            // video can still update the player UI.
            if ("video".equals(((TfsTile) contents.get(0)).content_type)) this.updatePlaybackUi();

        } else if (direct) {
            this.playDirect(this, items, false, true);
        } else if (withRecommendations) {
            this.playWithRecommendations(this, items, false, true);
        }
    }

    public void playTile(TfsTile tile) {
        // Replaces the queue with the single tile without forcing it to play.
        this.playMediaList(Collections.singletonList(tile), true, false, false, false, 0);
    }

    public void playTileContents(final TfsTile target, final boolean clearQueue, final boolean forceToPlaying, final boolean direct, final boolean withRecommendations, final int startIndex, boolean allowLocal) {
        // Contents already present play at once. Otherwise the tile is resolved first, locally if
        // allowLocal and the tile has a local _id.
        if (target.contents != null && target.contents.size() > 0) {
            this.playTileContents(target, clearQueue, forceToPlaying, direct, withRecommendations, startIndex);
        } else {
            this.loadTileAsync(this, target, allowLocal, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<TfsTile>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    MediaActivityBase.this.addDisposable(disposable);
                    MediaActivityBase.this.viewModel.loading.setValue(true);
                }

                @Override
                public void onSuccess(TfsTile tile) {
                    MediaActivityBase.this.viewModel.loading.setValue(false);
                    // Copies the loaded contents back onto the caller's tile, so a later call on
                    // the same object plays without loading again.
                    target.contents = tile.contents;
                    MediaActivityBase.this.playTileContents(tile, clearQueue, forceToPlaying, direct, withRecommendations, startIndex);
                }

                @Override
                public void onError(Throwable error) {
                    MediaActivityBase.this.viewModel.loading.setValue(false);
                    Logger.error("AppActivityMediaManager", error);
                    (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this);
                }
            });
        }
    }

    public void toggleFollow(ToolbarBaseFragment fragment, TfsTile tile, boolean follow) {
        // The blocking follow call runs on io. A missing profile or a network failure ends in
        // onError and is shown as a dialog. setInLibrary and toggleSubscribe below work the same
        // way.
        Completable.fromAction(() -> {
            this.updateFollowed(follow, tile);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                MediaActivityBase.this.addDisposable(disposable);
                MediaActivityBase.this.viewModel.loading.setValue(true);
            }

            @Override
            public void onComplete() {
                MediaActivityBase.this.viewModel.loading.setValue(false);
            }

            @Override
            public void onError(Throwable error) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                Logger.error("AppActivityMediaManager", error);
                (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this);
            }
        });
    }

    public void setInLibrary(ToolbarBaseFragment fragment, TfsTile tile, boolean inLibrary) {
        Completable.fromAction(() -> {
            this.updateInLibrary(inLibrary, tile);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                MediaActivityBase.this.addDisposable(disposable);
                MediaActivityBase.this.viewModel.loading.setValue(true);
            }

            @Override
            public void onComplete() {
                MediaActivityBase.this.viewModel.loading.setValue(false);
            }

            @Override
            public void onError(Throwable error) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                Logger.error("AppActivityMediaManager", error);
                (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this);
            }
        });
    }

    public void toggleSubscribe(ToolbarBaseFragment fragment, TfsTile tile, boolean subscribe) {
        Completable.fromAction(() -> {
            this.updateSubscribed(subscribe, tile);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                MediaActivityBase.this.addDisposable(disposable);
                MediaActivityBase.this.viewModel.loading.setValue(true);
            }

            @Override
            public void onComplete() {
                MediaActivityBase.this.viewModel.loading.setValue(false);
            }

            @Override
            public void onError(Throwable error) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                Logger.error("AppActivityMediaManager", error);
                (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this);
            }
        });
    }

    /**
     * withQueue hands over the current queue so that playListDirect can refuse contents whose type
     * differs from it. Without a manager, nothing happens.
     */
    public void playDirect(Context context, List contents, boolean clearQueue, boolean forceToPlaying) {
        PlaybackManager manager = this.getMediaManager();
        if (manager != null) {
            manager.withQueue((queue) -> {
                this.playListDirect(contents, manager, context, clearQueue, forceToPlaying, queue);
            });
        }

    }

    /**
     * Same as playDirect, but goes through playQueuedList, which may replace a trailing
     * recommended item.
     */
    public void playWithRecommendations(Context context, List contents, boolean clearQueue, boolean forceToPlaying) {
        PlaybackManager manager = this.getMediaManager();
        if (manager != null) {
            manager.withQueue((queue) -> {
                this.playQueuedList(contents, manager, context, clearQueue, forceToPlaying, queue);
            });
        }

    }

    public void confirmDelete(TfsTile tile) {
        // Only playlists ask whether to keep the downloaded songs. Cancel closes the dialog and
        // does nothing. Every other type is removed together with its content.
        if ("playlist".equals(tile.type)) {
            (new AlertDialog.Builder(this.getActivityContext())).setTitle(R.string.delete_songs_q_title).setMessage(R.string.delete_songs_q_msg)
                    .setPositiveButton(R.string.delete_songs, (dialog, which) -> onDeleteAndRemoveClicked(tile, dialog, which))
                    .setNegativeButton(R.string.keep_songs, (dialog, which) -> onKeepContentClicked(tile, dialog, which))
                    .setNeutralButton(android.R.string.cancel, null).show();
        } else {
            this.removeDownload(tile, true);
        }

    }

    /**
     * Removes the tile only from the local database, on the io thread. Errors are shown with
     * forOnline(false).
     */
    public void removeDownload(TfsTile tile, boolean deleteContent) {
        Completable.fromAction(() -> {
            deleteTileFromDb(tile, deleteContent);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                MediaActivityBase.this.addDisposable(disposable);
                MediaActivityBase.this.viewModel.loading.setValue(true);
            }

            @Override
            public void onComplete() {
                MediaActivityBase.this.viewModel.loading.setValue(false);
            }

            @Override
            public void onError(Throwable error) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                Logger.error("AppActivityMediaManager", error);
                (new ApiError(error)).forOnline(false).handleAndShowDialog(MediaActivityBase.this.getActivityContext());
            }
        });
    }

    /**
     * Confirming leads to removeTile, which deletes on the server for tiles that have one.
     */
    public void confirmDeletePlaylist(ToolbarBaseFragment fragment, TfsTile tile) {
        (new AlertDialog.Builder(this.getActivityContext())).setTitle(R.string.delete_playlist_q_title).setMessage(R.string.this_action_cannot_be_undone).setPositiveButton(R.string.delete, (dialog, which) -> onConfirmDeleteClicked(fragment, tile, dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void startDownload(MediaActivityBase activity, ToolbarBaseFragment fragment, TfsTile tile) {
        // Storage is checked before connectivity, so low space is reported even when offline. The
        // download starts only when both checks pass.
        if (!StorageChecker.instance.hasEnoughSpace()) {
            (new AlertDialog.Builder(this)).setTitle(R.string.unable_to_start_download).setMessage(R.string.low_storage_msg).setPositiveButton(android.R.string.ok, null).show();
        } else if (!NetworkState.INSTANCE.isConnected()) {
            (new AlertDialog.Builder(this)).setTitle(R.string.unable_to_start_download).setMessage(R.string.offline_message_downloads).setPositiveButton(android.R.string.ok, null).show();
        } else {
            Completable.fromAction(() -> {
                downloadTile(tile, activity);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    MediaActivityBase.this.addDisposable(disposable);
                    MediaActivityBase.this.viewModel.loading.setValue(true);
                }

                @Override
                public void onComplete() {
                    MediaActivityBase.this.viewModel.loading.setValue(false);
                }

                @Override
                public void onError(Throwable error) {
                    MediaActivityBase.this.viewModel.loading.setValue(false);
                    Logger.error("AppActivityMediaManager", error);
                    (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this.getActivityContext());
                }
            });
        }
    }

    public PlaybackManager getMediaManager() {
        // The first call creates the manager bound to AppMediaService. Every later call returns
        // the same instance until the activity is destroyed.
        if (this.mediaManager == null) this.mediaManager = new PlaybackManager(this, AppMediaService.class);

        return this.mediaManager;
    }

    public void handleDeepLink(String url) {
        try {
            Uri uri = Uri.parse(url);
            List parts = uri.getPathSegments();
            String contentType;
            // Skip optional "app" and "preview" path prefixes
            if (parts.size() > 0) {
                // Each prefix is removed only when something follows it. For example,
                // /app/preview/x/playlist/12 becomes [x, playlist, 12], giving content type x, type
                // playlist and id 12.
                if ("app".equals(parts.get(0)) && parts.size() > 1) parts = parts.subList(1, parts.size());

                if ("preview".equals(parts.get(0)) && parts.size() > 1) parts = parts.subList(1, parts.size());
            }

            // Missing segments become null. For example, /music/playlist gives a null idStr, and
            // no screen opens.
            contentType = (String) ListUtils.getOrNull(parts, 0);
            String type = (String) ListUtils.getOrNull(parts, 1);
            String idStr = (String) ListUtils.getOrNull(parts, 2);
            Integer id = null;
            // A non-numeric id throws NumberFormatException, which the catch below logs, so
            // nothing opens.
            if (idStr != null) id = Integer.parseInt(idStr);

            // Both singular and plural segment names are accepted. The tile keeps the segment
            // exactly as written, such as "playlists".
            if (("playlist".equals(type) || "playlists".equals(type)) && id != null) {
                this.getNavigableFragment().navigateTo(FragmentPlaylist.newInstance(new TfsTile(contentType, type, id), false, false));
            }

            if (("collection".equals(type) || "collections".equals(type)) && id != null) {
                this.getNavigableFragment().navigateTo(FragmentCollection.newInstance(new TfsTile(contentType, type, id), false, false));
            }

            if (("category".equals(type) || "categories".equals(type)) && id != null) {
                this.getNavigableFragment().navigateTo(CategoryFragment.newInstance(new TfsTile(contentType, type, id)));
            }

            if (("artist".equals(type) || "artists".equals(type)) && id != null) {
                this.getNavigableFragment().navigateTo(ArtistFragment.newInstance(new TfsTile(contentType, type, id)));
            }

            if (("content".equals(type) || "contents".equals(type)) && id != null) {
                // Content links start playback instead of opening a screen, with no navigation to
                // the parent collection.
                this.openTileById(contentType, (long) id);
            }
        } catch (Exception e) {
            // Any failure while parsing or navigating is only logged. The user sees nothing.
            Logger.error("AppActivityMediaManager", e);
        }

    }

    public void openTileById(String contentType, Long tileId) {
        // Opens without navigating to the tile's library collection.
        this.openTileByIdAsync(contentType, tileId, false);
    }

    public void openTileByIdAsync(String contentType, Long tileId, boolean openLibraryCollection) {
        // fetchTile blocks, so it runs on io. The result plays as a single-tile queue on the main
        // thread, and failures show an error dialog.
        Single.fromCallable(() -> fetchTile(tileId, contentType, openLibraryCollection)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<TfsTile>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                MediaActivityBase.this.addDisposable(disposable);
                MediaActivityBase.this.viewModel.loading.setValue(true);
            }

            @Override
            public void onSuccess(TfsTile tile) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                MediaActivityBase.this.playTile(tile);
            }

            @Override
            public void onError(Throwable error) {
                MediaActivityBase.this.viewModel.loading.setValue(false);
                Logger.error("AppActivityMediaManager", error);
                (new ApiError(error)).handleAndShowDialog(MediaActivityBase.this);
            }
        });
    }
}
