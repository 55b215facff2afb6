/*
 * Drives the bottom-sheet player that has a collapsed mini bar and an expanded view. It subscribes
 * to playback state, playback progress, active-device status and the autoplay playlist, and writes
 * each update into the bound views. Each playback state sets the titles, artwork, controls and
 * video surface, and through syncPlayerState reaches updateQueue, which rebuilds the queue list
 * and reloads lyrics. NowPlayingViewModel holds the current layout mode, the artwork URI and
 * whether lyrics exist. Observing its playerMode drives applyViewMode, which swaps ConstraintSets
 * between the normal, video, queue and lyrics layouts. onViewCreated runs setupBottomSheet before
 * setupLists and the subscriptions, so sheetBehavior is already set when their handlers first read
 * it.
 */
package app.tfs.fragment;

import com.zenrirex.rblibv2.rbmedia.BaseMediaService;
import com.zenrirex.rblibv2.rbmedia.MediaSourceItem;
import com.zenrirex.rblibv2.rbmedia.PlaybackManager;
import com.zenrirex.rblibv2.rbmedia.PlaybackProgress;
import com.zenrirex.rblibv2.rbmedia.PlaybackQueue;
import com.zenrirex.rblibv2.rbmedia.PlaybackState;
import com.zenrirex.rblibv2.rbmedia.TimeFormatter;

import util.ListUtils;
import util.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.TransitionManager;

import app.header.AutoplayHeaderItem;
import app.header.ContentItem;
import app.header.DescriptionItem;
import app.header.ListTileItem;
import app.header.LyricItem;
import app.header.UpNextItem;
import app.tfs.DescriptionSheet;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.ActivityVideoPlayer2;
import app.tfs.activity.MediaActivityBase;
import app.tfs.media.AutoplayManager;
import app.tfs.media.TfsMediaSource;
import app.tfs.model.LyricLine;
import app.tfs.model.TfsTile;
import app.tfs.menu.AppUtil;
import app.tfs.menu.PlaceholderTemplate;
import app.tfs.menu.TileContextMenu;
import image.ImageTarget;
import remote.ActiveDeviceMonitor;
import observers.SimpleObserver;
import app.tfs.ui.NowPlayingSliderListener;
import app.tfs.ui.ToolbarBaseFragment;
import widget.BottomSheetMenu;
import widget.SliderUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;

import recycler.ItemListAdapter;

import databinding.FragmentNowPlayingBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * The raw ArrayList, ItemListAdapter and BehaviorSubject types used below depend on this
 * suppression.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class FragmentNowPlaying extends ToolbarBaseFragment implements ContentItem.ItemListener {

    // Used as the logging tag and also returned as the screen name by getScreenName.
    private static final String TAG = "FragmentNowPlaying";

    // These four strings are the only values written to NowPlayingViewModel.playerMode.
    // applyViewMode compares them with equals, and any mode that is not queue, lyrics or video
    // takes the normal-layout branch.
    private static final String VIEW_MODE_NORMAL = "VIEW_MODE_NORMAL";
    private static final String VIEW_MODE_VIDEO = "VIEW_MODE_VIDEO";
    private static final String VIEW_MODE_QUEUE = "VIEW_MODE_QUEUE";
    private static final String VIEW_MODE_LYRICS = "VIEW_MODE_LYRICS";

    // Kept by ViewModelProvider for this fragment, so its fields outlive a recreated view. The
    // initial VIEW_MODE_NORMAL is delivered to the observer in setupLists while viewMode is still
    // null, which only records the mode.
    public static class NowPlayingViewModel extends ViewModel {
        private final MutableLiveData<String> playerMode
                = new MutableLiveData<String>(VIEW_MODE_NORMAL);

        /**
         * Set by loadLyrics only when the tile has timed lines. scrollLyricsToTime does nothing
         * while it is false.
         */
        public boolean hasSyncedLyrics;
        /**
         * Identifier of the tile whose lyrics are currently built. It lets loadLyrics skip
         * rebuilding the adapter when a queue update repeats the same track.
         */
        private String lastIdentifier = null;

        /**
         * Last URI handed to Glide. loadArtwork compares against it to avoid reloading, and
         * refreshArtwork reloads it on resume.
         */
        private Uri artworkUri;
        /**
         * Posted by loadLyrics and observed in onViewCreated, which dims the lyrics button and
         * leaves lyrics mode when the value becomes false.
         */
        private final MutableLiveData<Boolean> lyricsAvailable
                = new MutableLiveData<>(false);
    }

    // One row of the speed menu. selected is fixed at construction by exact float equality with
    // the saved speed. For example, a saved 1.5f marks only the 1.5f row, and a saved speed that
    // matches no row marks none.
    public static class SpeedOption {
        public float speed;
        public boolean selected;

        public SpeedOption(float speed, float currentValue) {
            this.speed = speed;
            this.selected = currentValue == speed;
        }
    }

    // Static, so it is shared by every instance in the process. updatePeekHeight emits the sheet's
    // configured peek height, or 0 when the sheet is hidden or absent. As a BehaviorSubject it
    // replays the latest value to new subscribers, starting from 0.
    public static BehaviorSubject peekHeightSubject
            = BehaviorSubject.createDefault(0);

    // Label formatter for the seek slider, whose values are milliseconds (its range is set from
    // the progress duration). The value is rounded to the nearest int before formatting.
    private static String formatTime(float value) {
        return TimeFormatter.format(Math.round(value));
    }

    // Records only user drags, and the seek itself is sent once in onStopTrackingTouch.
    // Programmatic updates from the progress ticks arrive with fromUser false and are ignored. For
    // example, dragging to 90321.6 stores 90322.
    private void onSeekSliderChanged(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            pendingSeekMs = (long) Math.round(value);
        }
    }

    // True between touch start and touch stop. While it is set, the progress observer leaves the
    // thumb alone so it does not pull against the user's drag.
    private boolean isSeeking = false;
    // Null means no seek is pending. It is cleared after the seek is sent and again when the view
    // is created.
    private Long pendingSeekMs;

    public FragmentNowPlaying() {
        super();
    }

    private FragmentNowPlayingBinding binding;
    private NowPlayingViewModel viewModel;

    // Null until setupBottomSheet finds the activity's mini-player container. toggleSheet and the
    // playback-state handler read it directly, so they expect that container to exist.
    private BottomSheetBehavior sheetBehavior;
    // Replaced with a new adapter whenever loadLyrics builds a track. While it is null, loadLyrics
    // rebuilds even when the identifier matches.
    private ItemListAdapter lyricsAdapter;
    // Created on the first updateQueue call and then refreshed in place through updateDataSet.
    private ItemListAdapter queueAdapter;
    // Mode that applyViewMode last recorded. It stays null until the first observation, which lets
    // that first call skip all layout work.
    private String viewMode;

    // Holds only the timed LyricItems, in lyrics_sync order. It is empty for plain-text lyrics,
    // and scrollLyricsToTime casts every entry to LyricItem.
    private ArrayList lyricLines;
    // Last position, in seconds, passed to scrollLyricsToTime. It is reset to null on a track
    // change, so opening lyrics does not jump to a time from the previous track.
    private Float lastPosition;

    // Header created once and afterwards updated with the new state and next tile, so rebuilds
    // reuse the same header object.
    private UpNextItem upNextItem;
    private AutoplayHeaderItem autoplayItem;
    // The activity's mini-player container, also used to post work to the UI thread.
    private LinearLayout sheetLayout;
    // Compared with each state's mediaId to detect a track change.
    private String currentMediaId;
    private final boolean hasVideo
            = false;

    // Runs when the autoplay playlist LiveData changes. It ignores the list passed in and re-reads
    // playback state, so updateQueue rebuilds with the new autoplay tiles appended.
    private void onQueueChanged(List playlist) {
        getPlayerController().withPlaybackState(state -> syncPlayerState(state));
    }

    // Requires an attached MediaActivityBase host. A different host fails the cast, and a detached
    // fragment yields a null activity, so the getMediaManager call throws.
    private PlaybackManager getPlayerController() {
        return getPlayerActivity().getMediaManager();
    }

    // The mini-bar icon and the expanded button, handled by onPlayPauseButtonClick below, send the
    // same service action.
    private static void onPlayPauseClick(View v) {
        BaseMediaService.sendAction("ACTION_PLAY_PAUSE");
    }

    private static void onPlayPauseButtonClick(View v) {
        BaseMediaService.sendAction("ACTION_PLAY_PAUSE");
    }

    // True while the current item's media type is podcast episode. It turns next and previous into
    // 30-second skips and shows the speed and description buttons instead of shuffle and repeat.
    private boolean usesSkipButtons = false;

    // In track mode the next action is sent only while btnNext is shown. The playback handler
    // makes it INVISIBLE when the state has no next item, so a tap on the hidden slot does
    // nothing.
    private void onFastForwardClick(View v) {
        if (usesSkipButtons) {
            BaseMediaService.sendAction("ACTION_FAST_FORWARD_30");
        } else if (binding.btnNext.isShown()) {
            BaseMediaService.sendAction("ACTION_NEXT");
        }
    }

    // isShown requires the button and all of its ancestors to be visible. Otherwise the tap is
    // ignored in track mode.
    private void onRewindClick(View v) {
        if (usesSkipButtons) {
            BaseMediaService.sendAction("ACTION_REWIND_30");
        } else if (binding.btnPrevious.isShown()) {
            BaseMediaService.sendAction("ACTION_PREV");
        }
    }

    // Shuffle and repeat from the control row go through service actions, while the queue header
    // toggles them through PlaybackManager in onQueueOptionClick.
    private static void onShuffleClick(View v) {
        BaseMediaService.sendAction("ACTION_TOGGLE_SHUFFLE");
    }

    private static void onRepeatClick(View v) {
        BaseMediaService.sendAction("ACTION_TOGGLE_REPEAT_MODE");
    }

    // Only the selected row shows its checkmark. INVISIBLE rather than GONE keeps the space
    // reserved, so every row lines up.
    private static void bindSpeedOption(View view, BottomSheetMenu.ItemHolder holder) {
        SpeedOption opt = (SpeedOption) holder.data;

        if (opt.selected) {
            view.findViewById(R.id.ivCheckmark).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ivCheckmark).setVisibility(View.INVISIBLE);
        }
    }

    private void onPlaybackQueue(PlaybackState state, PlaybackQueue q) {
        updateQueue(state, q);
    }

    // Run through post after a ConstraintSet is applied, so the radius change lands on a later
    // frame than the constraint change.
    private void setSmallCorners() {
        binding.cardArtwork.setRadius(getResources().getDimension(R.dimen.corner_radius_small));
    }

    private void setNormalCorners() {
        binding.cardArtwork.setRadius(getResources().getDimension(R.dimen.corner_radius_normal));
    }

    // Posted when returning to the normal layout, so the lists disappear only after the bounds
    // transition has been started.
    private void hideQueueList() {
        binding.rvQueue.setVisibility(View.GONE);
    }

    private void hideLyricsList() {
        binding.rvLyrics.setVisibility(View.GONE);
    }

    // Refreshed from each playback state. It decides whether the default mode that the code
    // returns to is video or normal.
    private boolean isVideoMedia = false;

    // Tracks which mini-player width is applied, so LayoutParams change only when switching
    // between audio and video.
    private boolean isMiniVideoLayout;

    // Acts only when a mode was recorded earlier and the new mode differs; otherwise it just
    // records the mode. Queue and lyrics shrink the artwork with a 300 ms ChangeBounds and lock
    // dragging, so list scrolling cannot move the sheet. Video hides the controls without
    // animation. Any other mode restores the normal constraints, animating unless the previous
    // mode was video.
    private void applyViewMode(
            ConstraintSet csQueueMode,
            ConstraintSet csVideoMode,
            ConstraintSet csNormalMode,
            String mode) {

        if (viewMode != null && !viewMode.equals(mode)) {
            // These three visibilities are saved and restored afterwards because
            // ConstraintSet.applyTo also applies the visibilities stored in the set. Those would
            // override what the active-device observer chose.
            int btnQueueVisibility = binding.btnQueue.getVisibility();
            int tvPlaybackSecondaryTextVisibility = binding.tvPlaybackSecondaryText.getVisibility();
            int tvPlaybackStateInfoVisibility = binding.tvPlaybackStateInfo.getVisibility();

            if (VIEW_MODE_QUEUE.equals(mode) || VIEW_MODE_LYRICS.equals(mode)) {
                if (VIEW_MODE_QUEUE.equals(mode)) {
                    binding.rvQueue.setVisibility(View.VISIBLE);
                    binding.rvLyrics.setVisibility(View.GONE);
                } else {
                    binding.rvQueue.setVisibility(View.GONE);
                    binding.rvLyrics.setVisibility(View.VISIBLE);
                    // Opening lyrics jumps straight, without animation, to the line for the last
                    // known position.
                    if (lastPosition != null) {
                        scrollLyricsToTime(lastPosition, false);
                    }
                }

                sheetBehavior.setDraggable(false);

                binding.controlsContainer.setVisibility(View.VISIBLE);
                androidx.transition.Transition transition
                        = new androidx.transition.ChangeBounds();
                transition.setDuration(300);

                // The delayed transition must start before applyTo, so that the constraint change
                // is captured and animated.
                TransitionManager.beginDelayedTransition(
                        binding.constraintLayout,
                        transition);

                csQueueMode.applyTo(binding.constraintLayout);
                binding.cardArtwork.post(() -> setSmallCorners());
            } else if (VIEW_MODE_VIDEO.equals(mode)) {
                sheetBehavior.setDraggable(true);

                binding.controlsContainer.setVisibility(View.GONE);
                csVideoMode.applyTo(binding.constraintLayout);
                binding.rvQueue.setVisibility(View.VISIBLE);
                binding.rvLyrics.setVisibility(View.GONE);
            } else {
                sheetBehavior.setDraggable(true);

                binding.controlsContainer.setVisibility(View.VISIBLE);
                // Returning from video to normal switches instantly, without a transition.
                if (VIEW_MODE_VIDEO.equals(viewMode) == false) {
                    androidx.transition.Transition transition
                            = new androidx.transition.ChangeBounds();
                    transition.setDuration(300);
                    TransitionManager.beginDelayedTransition(
                            binding.constraintLayout,
                            transition);
                }

                csNormalMode.applyTo(binding.constraintLayout);
                binding.cardArtwork.post(() -> setNormalCorners());

                binding.rvQueue.post(() -> hideQueueList());
                binding.rvLyrics.post(() -> hideLyricsList());
            }

            binding.btnQueue.setVisibility(btnQueueVisibility);
            binding.tvPlaybackSecondaryText.setVisibility(tvPlaybackSecondaryTextVisibility);
            binding.tvPlaybackStateInfo.setVisibility(tvPlaybackStateInfoVisibility);

            // Reapplies the lyrics button dimming of 0.7 when lyrics exist and 0.3 when they do
            // not.
            binding.btnLyrics.setAlpha(viewModel.lyricsAvailable.getValue() ? 0.7f : 0.3f);

            viewMode = mode;
        } else {
            viewMode = mode;
        }
    }

    // Runs for a posted playback state. When an item is present, it leaves queue mode for the
    // default mode and expands the sheet.
    private void onPlaybackStarted(PlaybackState state) {
        if (state.getMediaItem() != null) {
            if (VIEW_MODE_QUEUE.equals(viewModel.playerMode.getValue())) {
                viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
            }

            if (sheetBehavior != null && sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    // Posted through sheetLayout, so it runs on the UI thread after pending layout. Nothing
    // happens if the container was never found.
    private void onPlaybackUpdate(PlaybackState state) {
        if (sheetLayout != null) {
            sheetLayout.post(() -> onPlaybackStarted(state));
        }
    }

    // Click handler for the up-next header's buttons, dispatched by view id. Any other id is
    // ignored.
    private void onQueueOptionClick(View v) {
        int id = v.getId();

        if (id == R.id.btnShuffle) {
            getPlayerController().toggleShuffle();
        } else if (id == R.id.btnRepeat) {
            getPlayerController().toggleRepeatMode();
        }
    }

    // Writes the setting only when it differs, so rebinding the header's switch to its current
    // value does not set it again.
    private static void onAutoplayToggled(CompoundButton button, boolean enabled) {
        AutoplayManager ap = AutoplayManager.INSTANCE;

        if (ap.isAutoplayEnabled() != enabled) {
            ap.setAutoplayEnabled(enabled);
        }
    }

    // Called with every playback state. The instanceof check also fails when the fragment is
    // detached, because getActivity is then null, and in that case nothing is rebuilt.
    private void syncPlayerState(PlaybackState state) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MediaActivityBase) {
            PlaybackManager controller = ((MediaActivityBase) activity).getMediaManager();

            // sync queue displayed within the expanded player to latest state
            controller.withQueue(queue -> onPlaybackQueue(state, queue));
        }
    }

    // Sets text only when ListUtils.contentEquals reports a difference, so a repeated identical
    // state leaves the TextView untouched.
    private void setTextIfChanged(TextView textView, CharSequence newText) {
        CharSequence oldText = textView.getText();
        boolean isChanged = ListUtils.contentEquals(oldText, newText, true) == false;

        if (isChanged) {
            textView.setText(newText);
        }
    }

    // Called once per view from onViewCreated. Adapters kept in fields from an earlier view are
    // reattached, and the three constraint sets come from the base layout and its queue and video
    // variants. The observer is tied to the view lifecycle, and LiveData delivers the current mode
    // as soon as it becomes active.
    private void setupLists() {
        LinearLayoutManager queueLayoutManager = new LinearLayoutManager(getContext());
        binding.rvQueue.setLayoutManager(queueLayoutManager);

        if (queueAdapter != null) {
            binding.rvQueue.setAdapter(queueAdapter);
        }

        if (lyricsAdapter != null) {
            binding.rvLyrics.setAdapter(lyricsAdapter);
        }

        ConstraintSet csQueueMode = new ConstraintSet();
        ConstraintSet csVideoMode = new ConstraintSet();
        ConstraintSet csNormalMode = new ConstraintSet();
        csNormalMode.load(requireContext(), R.layout.fragment_now_playing);
        csQueueMode.load(requireContext(), R.layout.fragment_now_playing_cs_queue);
        csVideoMode.load(requireContext(), R.layout.fragment_now_playing_cs_video);

        viewModel.playerMode.observe(getViewLifecycleOwner(),
                playerMode -> applyViewMode(
                        csQueueMode,
                        csVideoMode,
                        csNormalMode,
                        playerMode));
    }

    // Builds the queue-mode list in this order: a description (video only), the up-next header
    // with the items after the current one, the autoplay header, a trailing recommended item, and
    // the autoplay playlist tiles. For example, with current index 2 and size 5, items 3 and 4 are
    // considered. If item 4 is fromReccomended it goes below the autoplay header, and item 3 stays
    // under up next.
    private void updateQueue(PlaybackState state, PlaybackQueue q) {
        MediaSourceItem currentItem = q.getCurrentSource();

        TfsTile nextTile = null;
        String description = null;

        if (currentItem instanceof TfsMediaSource) {
            TfsTile content = ((TfsMediaSource) currentItem).content;
            // Called on every update; loadLyrics returns early when the track's identifier is
            // unchanged.
            loadLyrics((TfsMediaSource) currentItem);

            if ("video".equals(content.getContentType())) {
                description = content.getDescription();
            }
        }

        ArrayList<ListTileItem> itemsQueue = new ArrayList<>();
        ArrayList<ListTileItem> itemsNext = new ArrayList<>();

        // nextTile ends up as the first TfsMediaSource after the current index, and entries of any
        // other type are skipped.
        for (int i = q.getCurrentIndex() + 1; i < q.size; i++) {
            MediaSourceItem next = q.getItem(i);
            if (next instanceof TfsMediaSource) {
                if (nextTile == null) {
                    nextTile = ((TfsMediaSource) next).content;
                }
                TfsMediaSource mediaSource = (TfsMediaSource) next;
                TfsTile tile = mediaSource.content;
                // Marks a tile as already queued, so onItemClick skips to it instead of moving it
                // to the front through AutoplayManager.
                tile.inActualQueue = true;
                ListTileItem w = new ListTileItem(tile, i, this);

                // Only a recommended item in the last queue slot is moved under the autoplay
                // header. A recommended item anywhere else stays in the up-next list.
                if (mediaSource.fromReccomended && i == q.size - 1) {
                    itemsNext.add(w);
                } else {
                    itemsQueue.add(w);
                }
            }
        }

        ArrayList rebuild = new ArrayList<>();

        if (description != null) {
            rebuild.add(new DescriptionItem(description, true));
        }

        if (!itemsQueue.isEmpty()) {
            // don't show queue if its just the current track
            if (upNextItem == null) {
                upNextItem = new
                        UpNextItem(
                        "up_next",
                        state,
                        nextTile,
                        v -> onQueueOptionClick(v));
            } else {
                upNextItem.update(
                        state,
                        nextTile);
            }

            rebuild.add(upNextItem);
            rebuild.addAll(itemsQueue);
        }

        // Created once and added on every rebuild, even when no items remain in the queue.
        if (autoplayItem == null) {
            autoplayItem
                    = new AutoplayHeaderItem(
                    "autoplay",
                    (a, b) -> onAutoplayToggled(a, b));
        }

        rebuild.add(autoplayItem);
        rebuild.addAll(itemsNext);

        // Autoplay tiles are numbered from 0 within their own list and flagged fromAutoplay. The
        // LiveData value is read as a non-null list.
        int ix = 0;
        for (TfsTile item : AutoplayManager.INSTANCE.getPlaylistLive().getValue()) {
            item.fromAutoplay = true;
            ListTileItem w = new ListTileItem(item, ix, this);

            rebuild.add(w);
            ix++;
        }

        // The first build attaches a new adapter, and later builds replace its data in place.
        if (queueAdapter == null) {
            queueAdapter
                    = new ItemListAdapter(rebuild, null, true);

            binding.rvQueue.setAdapter(queueAdapter);
        } else {
            queueAdapter.updateDataSet(rebuild, false);
        }
    }

    // A static entry point that lets code outside this class reach the private slider handler for
    // a given fragment instance.
    public static void handleSeekChange(FragmentNowPlaying self, Slider slider, float value, boolean fromUser) {
        self.onSeekSliderChanged(slider, value, fromUser);
    }

    // Skipped entirely for video, where the mini player view takes the artwork's place. A null URI
    // clears the stored URI and shows the default card in both images. Otherwise a load starts
    // only when the URI differs or force is set. For example, a forced reload of the same URI
    // keeps prev non-null and so sets no placeholder.
    private void loadArtwork(Uri artworkUri, boolean force) {
        if (isVideoMedia) {
            return;
        }

        Uri prev = null;

        if (artworkUri == null) {
            viewModel.artworkUri = null;
            binding.ivMiniArtwork.setImageResource(R.drawable.music_card);
            binding.ivArtwork.setImageResource(R.drawable.music_card);
            return;
        }

        boolean changed = force ||
                ListUtils.areEqual(artworkUri, viewModel.artworkUri) == false;

        if (changed) {
            prev = viewModel.artworkUri;
            viewModel.artworkUri = artworkUri;
        }

        if (changed) {
            RequestBuilder<Bitmap> glide = Glide
                    .with(binding.ivArtwork.getContext())
                    .asBitmap()
                    .fallback(R.drawable.music_card);

            if (viewModel.artworkUri != null) {
                glide = glide.load(viewModel.artworkUri);
            }

            // A placeholder is set only when no earlier URI was stored.
            if (prev == null) {
                glide = glide.placeholder(R.drawable.music_card);
            }

            // The same request feeds both the full and the mini artwork, each at original size.
            glide
                    .into(new ImageTarget(binding.ivArtwork, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL));

            glide
                    .into(new ImageTarget(binding.ivMiniArtwork, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL));
        }
    }

    // Picks the last line, in list order, whose time is at least 0 and strictly below the
    // position. For example, with lines at 0, 12.5 and 20 s, a position of 15 selects 12.5, and
    // exactly 12.5 still selects the line at 0. Progress ticks (isExtrapolated) stop early when no
    // line qualifies or the line is already highlighted, and do not animate within 3 s of a user
    // scroll. A direct call jumps to the line.
    private void scrollLyricsToTime(float positionSeconds, boolean isExtrapolated) {
        // Stored before any early return, so lyrics mode can use it when it is opened later.
        lastPosition = positionSeconds;
        if (viewModel.lyricsAvailable.getValue() == false ||
                viewModel.hasSyncedLyrics == false) {
            return;
        }

        if (lyricLines == null || lyricLines.isEmpty()) {
            return;
        }

        LyricItem activeLyricItem = null;

        for (Object item : lyricLines) {
            LyricItem lyric = (LyricItem) item;
            // Lines without a time keep -1 and are never chosen.
            float time = -1;
            if (lyric.getLyricLine() != null) {
                if (lyric.getLyricLine().getTime() != null) {
                    time = lyric.getLyricLine().getTime();
                }
            }
            if (time >= 0 && time < positionSeconds) {
                activeLyricItem = lyric;
            }
        }

        if (lyricsAdapter == null) {
            return;
        }

        // Progress ticks repeat every 200 ms. This check means highlights and scrolling change
        // only when the active line moves.
        if (isExtrapolated && (activeLyricItem == null || activeLyricItem.isHighlighted())) {
            return;
        }

        for (Object obj : lyricLines) {
            LyricItem lyric = (LyricItem) obj;
            lyric.setHighlighted(lyric.equals(activeLyricItem));
        }

        try {
            if (isExtrapolated) {
                // A value of 0 or less means no user scroll has been recorded. Otherwise, a scroll
                // less than 3000 ms ago leaves the list where the user put it.
                long lastInteraction = binding.rvLyrics.getLastUserScroll();
                if (lastInteraction > 0) {
                    long diff = System.currentTimeMillis() - lastInteraction;
                    if (diff < 3000) {
                        return;
                    }
                }
                binding.rvLyrics.animateToLine(activeLyricItem);
            } else {
                binding.rvLyrics.scrollToLine(activeLyricItem);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    // Rebuilds only for a new identifier, or when no adapter exists yet. Timed lines win, and each
    // becomes an item that is also tracked in lyricLines. Without timed lines, non-empty plain
    // text becomes a single item and hasSyncedLyrics stays false. Every rebuild installs a fresh
    // adapter.
    private void loadLyrics(TfsMediaSource currentItem) {
        if (currentItem == null) {
            return;
        }

        TfsTile content = currentItem.content;
        String identifier = content.getIdentifier();
        String lastIdentifier = viewModel.lastIdentifier;

        if (lyricsAdapter == null) {
            lastIdentifier = null;
        }

        if (lastIdentifier != null && lastIdentifier.equals(identifier)) {
            return;
        }

        // The identifier is recorded before the items are built.
        viewModel.lastIdentifier = identifier;

        List<LyricLine> lines = content.lyrics_sync;
        String lyrics = content.lyrics;

        ArrayList all = new ArrayList<>();

        lyricLines = new ArrayList<>();
        viewModel.hasSyncedLyrics = false;

        if (lines != null && !lines.isEmpty()) {
            viewModel.hasSyncedLyrics = true;
            for (LyricLine line : lines) {
                LyricItem lyricItem = new LyricItem(line);
                all.add(lyricItem);
                lyricLines.add(lyricItem);
            }
        } else {
            if (!TextUtils.isEmpty(lyrics)) {
                all.add(
                        new LyricItem(lyrics));
            }
        }

        lyricsAdapter = new ItemListAdapter(all);
        binding.rvLyrics.setAdapter(lyricsAdapter);

        // Because && binds tighter than ||, this reads as non-empty plain text, or a non-null and
        // non-empty timed list.
        boolean available = (!TextUtils.isEmpty(lyrics) ||
                lines != null && !lines.isEmpty());
        // postValue delivers the value to the observer in a later main-thread pass, not during
        // this call.
        viewModel.lyricsAvailable.postValue(available);
    }

    // Emits the configured peek height, not the sheet's current animated offset, and 0 when the
    // sheet is hidden or absent.
    private void updatePeekHeight() {
        if (sheetBehavior == null || sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            peekHeightSubject.onNext(0);
        } else {
            int currentPeekHeight = sheetBehavior.getPeekHeight();
            peekHeightSubject.onNext(currentPeekHeight);
        }
    }

    private MediaActivityBase getPlayerActivity() {
        return (MediaActivityBase) getActivity();
    }

    // Does nothing when the fragment is detached.
    private void openVideoPlayer() {
        Context a = getActivity();
        if (a != null) {
            Intent intent = new Intent(getActivity(), ActivityVideoPlayer2.class);
            a.startActivity(intent);
        }
    }

    // Forces Glide to re-request the stored URI even when it has not changed. Any exception is
    // discarded.
    private void refreshArtwork() {
        try {
            loadArtwork(viewModel.artworkUri, true);
        } catch (Exception ex) {
        }
    }

    private void onFullscreenClick(boolean isFullscreen) {
        openVideoPlayer();
    }

    private void onMiniPlayerClick(View v) {
        toggleSheet();
    }

    private void onCollapseClick(View v) {
        toggleSheet();
    }

    // Saves the speed in app state, then applies it to the player. A null option is ignored.
    private void onSpeedSelected(Context c, int itemId, SpeedOption opt) {
        if (opt != null) {
            MyApp.getInstance(c).getAppState().playbackSpeed.set(opt.speed);
            getPlayerController().setPlaybackSpeed(opt.speed);
        }
    }

    // An unset saved speed counts as 1, so the 1.00x row is checked. The selection handler uses
    // only the SpeedOption, not the item id.
    private void showSpeedMenu(View v) {
        Context c = binding.getRoot().getContext();

        Float lastSpeed = MyApp.getInstance(c).getAppState().playbackSpeed.get();
        float currentValue = lastSpeed == null ? 1 : lastSpeed;

        BottomSheetMenu menu = new BottomSheetMenu(c, R.layout.bottom_sheet_dialog_simple_menu);
        menu
                .setTitle(c.getString(R.string.change_speed))
                .setItemLayout(R.layout.view_bottom_sheet_item_twoline_with_check)
                .setItemBinder((view, item) ->
                        bindSpeedOption(view, item))
                .addItem(
                        0,
                        "0.25x",
                        null,
                        new SpeedOption(.25f, currentValue)
                )
                .addItem(
                        1,
                        "0.50x",
                        null,
                        new SpeedOption(.5f, currentValue)
                )
                .addItem(
                        2,
                        "0.75x",
                        null,
                        new SpeedOption(.75f, currentValue)
                )
                .addItem(
                        3,
                        "1.00x",
                        null,
                        new SpeedOption(1, currentValue)
                )
                .addItem(
                        4,
                        "1.25x",
                        null,
                        new SpeedOption(1.25f, currentValue)
                )
                .addItem(
                        5,
                        "1.50x",
                        null,
                        new SpeedOption(1.5f, currentValue)
                )
                .addItem(
                        6,
                        "1.75x",
                        null,
                        new SpeedOption(1.75f, currentValue)
                )
                .addItem(
                        7,
                        "2.00x",
                        null,
                        new SpeedOption(2f, currentValue)
                )
                .setOnItemSelectedListener((itemId, opt) ->
                        onSpeedSelected(c, itemId, (SpeedOption) opt))
                .show();
    }

    // Opens the sheet only when the current source is a TfsMediaSource whose content has a
    // non-empty description.
    private void showDescription(PlaybackQueue q) {
        MediaSourceItem source = q.getCurrentSource();
        if (source instanceof TfsMediaSource) {
            TfsTile content = ((TfsMediaSource) source).content;
            if (content != null) {
                String desc = content.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    DescriptionSheet.newInstance(content, desc)
                            .show(getParentFragmentManager(), "description_sheet");
                }
            }
        }
    }

    private void onDescriptionClick(View v) {
        getPlayerController().withQueue(q -> showDescription(q));
    }

    // Opens the tile context menu for the current track. Any other source type does nothing.
    private void showTrackInfo(PlaybackQueue q) {
        MediaSourceItem source = q.getCurrentSource();
        if (source instanceof TfsMediaSource) {
            TfsTile content = ((TfsMediaSource) source).content;
            TileContextMenu menu = new TileContextMenu(getActivity());
            menu
                    .setFromBottomSheet(true)
                    .onItemClicked(content);
        }
    }

    private void onTrackInfoClick(View v) {
        getPlayerController().withQueue(q -> showTrackInfo(q));
    }

    private void onQueueClick(View v) {
        viewModel.playerMode.setValue(VIEW_MODE_QUEUE);
    }

    private void onBackToPlayerClick(View v) {
        viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
    }

    // Dims the button to 0.3 when there are no lyrics. If that happens while lyrics mode is
    // showing, for example after switching to a track without lyrics, it returns to the video or
    // normal mode.
    private void onLyricsAvailable(Boolean available) {
        binding.btnLyrics.setAlpha(available ? 0.7f : 0.3f);

        if (available == false && VIEW_MODE_LYRICS.equals(viewModel.playerMode.getValue())) {
            viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
        }
    }

    // Boolean.TRUE.equals also treats a null value as unavailable.
    private void onLyricsClick(View v) {
        if (Boolean.TRUE.equals(viewModel.lyricsAvailable.getValue())) {
            viewModel.playerMode.setValue(VIEW_MODE_LYRICS);
        } else {
            Toast.makeText(getContext(), "Lyrics unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    private static void onStopClick(View v) {
        BaseMediaService.sendAction("ACTION_STOP_AND_CLEAR");
    }

    // Binds to the activity's mini-player container and returns with sheetBehavior left null if
    // none exists. The sheet starts hidden but hideable, at the app's peek height. Its callback
    // fades between the collapsed and expanded layouts, slides the bottom navigation, moves the
    // video surface, and stops playback when the sheet is hidden.
    public void setupBottomSheet() {
        MediaActivityBase a = getPlayerActivity();
        sheetLayout = a.getMiniPlayerContainer();
        if (sheetLayout == null) {
            return;
        }

        sheetBehavior = BottomSheetBehavior.from(sheetLayout);
        sheetBehavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        int peekHeight = AppUtil.getBottomSheetPeekHeight(getResources());

        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setHideable(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        updatePeekHeight();

        BottomSheetBehavior.BottomSheetCallback cb = new BottomSheetBehavior.BottomSheetCallback() {
            // The alpha follows the value. At exactly 0 or below, the view is disabled and GONE,
            // so a transparent layer cannot take touches. For example, offset 0.25 gives the
            // collapsed layout 0.75 and the expanded layout 0.25.
            private void applyFade(View view, float value) {
                view.setAlpha(value);
                view.setEnabled(value > 0);
                view.setVisibility(value == 0 ? View.GONE : View.VISIBLE);
            }

            private static void stopPlayback() {
                BaseMediaService.sendAction("ACTION_STOP_AND_CLEAR");
            }

            @Override
            public void onSlide(View view, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, and goes negative
                // toward hidden. The expanded layout therefore stays GONE while the sheet is being
                // hidden.
                float y = 1 - slideOffset;

                applyFade(binding.layoutCollapsed, y);
                applyFade(binding.layoutExpanded, slideOffset);

                // Starts moving the navigation only past an offset of about 0.14, and pushes it
                // fully off-screen from about 0.86. For example, offset 0.1 gives 0, offset 0.5
                // gives 0.5, and offset 0.9 is clamped to 1.
                float tx = Math.min(1, Math.max(0, slideOffset * 1.4f - 0.2f));

                View v = a.getBottomNavigation();
                if (v != null) {
                    v.setTranslationY(tx * v.getHeight());
                    // The navigation is disabled only at full expansion (y equal to 0). At every
                    // other offset, each slide callback resets playerMode to the default mode.
                    v.setEnabled(y > 0);
                    if (v.isEnabled()) {
                        viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
                    }
                }
            }

            @Override
            public void onStateChanged(View sheet, int newState) {
                // Hiding the sheet, whether by a swipe or by code, sends stop-and-clear on the
                // next frame.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    sheet.post(() -> stopPlayback());
                }

                // For video, the player is attached only to the mini view when collapsed and only
                // to the full view in every other state.
                if (isVideoMedia) {
                    Player player = getApp().player;
                    if (player != null) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            // collapsed: video in the mini player
                            binding.miniPlayerView.setPlayer(player);
                            binding.miniPlayerView.setVisibility(View.VISIBLE);
                            binding.playerView.setPlayer(null);
                        } else {
                            // otherwise: video in the full player
                            binding.miniPlayerView.setPlayer(null);
                            binding.miniPlayerView.setVisibility(View.GONE);
                            binding.playerView.setPlayer(player);
                        }
                    }
                }

                updatePeekHeight();
            }
        };

        sheetBehavior.addBottomSheetCallback(cb);
        // Applies the collapsed visuals while the sheet starts hidden. The collapsed layout shows
        // at alpha 1, the expanded layout is GONE, the navigation sits untranslated, and the
        // default mode is set.
        cb.onSlide(sheetLayout, 0); // force apply initial state
    }

    // Each delivered state goes to onPlaybackUpdate, which expands the sheet when an item is
    // present.
    public void observePlaybackUpdates() {
        getPlayerController().withPlaybackState(state -> onPlaybackUpdate(state));
    }

    // A collapsed sheet expands. Any other state, including hidden or settling, first resets the
    // mode and then collapses.
    public void toggleSheet() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onItemMenuClick(ContentItem item, int position) {
        TileContextMenu menu = new TileContextMenu(getActivity());
        menu
                .setFromBottomSheet(true)
                .onItemClicked(item);
    }

    // Returns true when it consumed the press. It first leaves queue or lyrics mode, then
    // collapses any sheet that is neither hidden nor collapsed. Otherwise it returns false so the
    // caller can handle the press.
    public boolean handleBackPressed() {
        boolean canAct = VIEW_MODE_NORMAL.equals(viewModel.playerMode.getValue()) ||
                VIEW_MODE_VIDEO.equals(viewModel.playerMode.getValue());

        if (!canAct) {
            viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
            return true;
        } else if (sheetBehavior != null) {
            int sheetState = sheetBehavior.getState();
            canAct = sheetState != BottomSheetBehavior.STATE_HIDDEN &&
                    sheetState != BottomSheetBehavior.STATE_COLLAPSED;

            if (canAct) {
                sheetBehavior
                        .setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        }

        return false;
    }

    // Acts only on tiles of type "content". A tile that came from autoplay and is not in the real
    // queue is moved to the front. Any other tile, including one carrying both flags, is skipped
    // to by identifier.
    @Override
    public void onItemClick(ContentItem item, int position) {
        if (item instanceof TfsTile) {
            TfsTile t = (TfsTile) item;
            if ("content".equals(t.type)) {
                if (t.fromAutoplay && t.inActualQueue == false) {
                    AutoplayManager.INSTANCE.moveTileToFront(getPlayerController(),
                            t);
                } else {
                    getPlayerController()
                            .skipToQueueItem(item.getIdentifier());
                }
            }
        }
    }

    // Like the back handling but without a result: it leaves only queue mode, not lyrics, and
    // collapses an open sheet.
    public void collapseSheet() {
        if (VIEW_MODE_QUEUE.equals(viewModel.playerMode.getValue())) {
            viewModel.playerMode.setValue(isVideoMedia ? VIEW_MODE_VIDEO : VIEW_MODE_NORMAL);
        }

        if (sheetBehavior != null) {
            int sheetState = sheetBehavior.getState();
            boolean canAct = sheetState != BottomSheetBehavior.STATE_HIDDEN &&
                    sheetState != BottomSheetBehavior.STATE_COLLAPSED;

            if (canAct) {
                sheetBehavior
                        .setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding
                = FragmentNowPlayingBinding.inflate(inflater, container, false);
        // Scoped to this fragment, so the mode, artwork URI and lyric flags survive a recreated
        // view.
        viewModel
                = new ViewModelProvider(this)
                .get(NowPlayingViewModel.class);

        return binding.getRoot();
    }

    // Both views drop the player and hide controls while paused. The playback handler reattaches
    // only while the fragment is resumed.
    @Override
    public void onPause() {
        super.onPause();
        binding.playerView.setUseController(false);
        binding.playerView.setPlayer(null);
        binding.miniPlayerView.setUseController(false);
        binding.miniPlayerView.setPlayer(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The artwork is reloaded 200 ms after resuming, forced so the stored URI is requested
        // again.
        binding.constraintLayout.postDelayed(() -> refreshArtwork(), 200);

        if (isVideoMedia) {
            if (!VIEW_MODE_VIDEO.equals(viewModel.playerMode.getValue())) {
                viewModel.playerMode.postValue(VIEW_MODE_VIDEO);
            }

            Player player = getApp().player;

            if (player != null) {
                binding.miniPlayerView.setUseController(false);
                binding.playerView.setUseController(true);
                binding.playerView.setFullscreenButtonClickListener(isFullscreen -> onFullscreenClick(isFullscreen));

                // Matches the rule in onStateChanged: a collapsed sheet uses the mini view, and
                // every other state uses the full view.
                if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    // collapsed: video in the mini player
                    binding.miniPlayerView.setPlayer(player);
                    binding.playerView.setPlayer(null);
                } else {
                    // otherwise: video in the full player
                    binding.miniPlayerView.setPlayer(null);
                    binding.playerView.setPlayer(player);
                }
            }

            // Runs after the controller is enabled, so the fullscreen button found by its media3
            // id gets this app's icon and the enter description.
            try {
                // force new fullscreen button appearance
                PlayerView v = binding.playerView;
                ImageView fullscreen = (ImageView) v.findViewById(androidx.media3.ui.R.id.exo_fullscreen);
                if (fullscreen != null) {
                    fullscreen.setImageResource(R.drawable.ic_fullscreen_open);
                    fullscreen.setContentDescription(getString(androidx.media3.ui.R.string.exo_controls_fullscreen_enter_description));
                }
            } catch (Exception ex) {
                Logger.error(TAG, ex);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The selected state lets marquee-ellipsized titles and artists scroll.
        binding.tvMiniTitle.setSelected(true);
        binding.tvMiniArtist.setSelected(true);
        binding.tvTitle.setSelected(true);
        binding.tvArtist.setSelected(true);

        binding.miniPlayer.setOnClickListener(
                v -> onMiniPlayerClick(v));
        binding.btnCollapse.setOnClickListener(
                v -> onCollapseClick(v));

        binding.btnStop.setOnClickListener(
                v -> onStopClick(v));

        binding.ivPlayPause.setOnClickListener(
                v -> onPlayPauseClick(v));
        binding.btnPlayPause.setOnClickListener(
                v -> onPlayPauseButtonClick(v));

        // Next and previous act as 30-second skips or as track changes, depending on
        // usesSkipButtons at the time of the tap.
        binding.btnNext.setOnClickListener(
                v -> onFastForwardClick(v));
        binding.btnPrevious.setOnClickListener(
                v -> onRewindClick(v));

        binding.btnShuffle.setOnClickListener(
                v -> onShuffleClick(v));

        binding.btnRepeat.setOnClickListener(
                v -> onRepeatClick(v));

        binding.btnSpeed.setOnClickListener(
                v -> showSpeedMenu(v));

        binding.btnDescription.setOnClickListener(
                v -> onDescriptionClick(v));

        binding.btnMore.setOnClickListener(
                v -> onTrackInfoClick(v));

        binding.btnQueue.setOnClickListener(
                v -> onQueueClick(v));

        binding.btnBackToPlayer.setOnClickListener(
                v -> onBackToPlayerClick(v));

        viewModel.lyricsAvailable.observe(getViewLifecycleOwner(),
                (available) -> onLyricsAvailable(available));
        binding.btnLyrics.setOnClickListener(
                v -> onLyricsClick(v));

        Slider slider = binding.seekSlider;
        slider.setLabelFormatter(
                value -> formatTime(value));

        // Slider values are milliseconds, so a step of 1 allows every whole position.
        slider.setStepSize(1f);
        slider.setTickVisible(false);
        // Any existing listeners are removed before the touch listener and change listener below
        // are added.
        slider.clearOnSliderTouchListeners();
        slider.clearOnChangeListeners();

        pendingSeekMs = null;
        slider.addOnSliderTouchListener(
                new Slider.OnSliderTouchListener() {
                    @Override
                    public void onStartTrackingTouch(Slider slider) {
                        isSeeking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(Slider slider) {
                        // The seek is sent once, on release, using the last position the user
                        // dragged to.
                        isSeeking = false;
                        if (pendingSeekMs != null) {
                            PlaybackManager manager = getPlayerController();
                            manager.seekTo(pendingSeekMs);
                            pendingSeekMs = null;
                        }
                    }
                });

        slider.addOnChangeListener(
                new NowPlayingSliderListener(this));

        // The sheet is set up before the lists and subscriptions because their handlers read
        // sheetBehavior.
        setupBottomSheet();
        setupLists();

        // Subscribed on the io scheduler and handled on the main thread. The offline-limit warning
        // takes priority over the active-device line, and when neither applies both are hidden.
        // The peek height grows by a dimension per banner, and the two flags make it change only
        // when the shown banner changes.
        ActiveDeviceMonitor.INSTANCE.observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<ActiveDeviceMonitor.State>() {
                    private boolean showingActiveDevice;
                    private boolean showingOfflineWarning;

                    public void showState(ActiveDeviceMonitor.State state) {
                        if (state.isOfflineLimitExceeded()) {
                            binding.tvPlaybackStateInfo.setVisibility(View.VISIBLE);

                            String formatted = new PlaceholderTemplate(
                                    binding.tvPlaybackSecondaryText.getContext(),
                                    R.string.you_have_been_offline_message)
                                    .addPlaceholder("X", getApp().getAppState().offlineStatus.getLimitText())
                                    .render();

                            binding.tvPlaybackStateInfo.setText(formatted);

                            if (!showingOfflineWarning) {
                                showingOfflineWarning = true;
                                showingActiveDevice = false;

                                // For example, the base peek height plus the offline warning's
                                // height, animated by the true argument.
                                int newPeekHeight = AppUtil.getBottomSheetPeekHeight(getResources())
                                        + getResources().getDimensionPixelSize(R.dimen.offlineExceededWrningHeight);
                                sheetBehavior.setPeekHeight(newPeekHeight, true);
                                updatePeekHeight();
                            }
                        } else if (state.getActiveDeviceName() != null) {
                            binding.tvPlaybackStateInfo.setVisibility(View.GONE);
                            binding.tvPlaybackSecondaryText.setVisibility(View.VISIBLE);

                            String formatted = new PlaceholderTemplate(
                                    binding.tvPlaybackSecondaryText.getContext(),
                                    R.string.listening_on_x)
                                    .addPlaceholder("X", state.getActiveDeviceName())
                                    .render();

                            binding.tvPlaybackSecondaryText.setText(formatted);

                            if (!showingActiveDevice) {
                                showingActiveDevice = true;
                                showingOfflineWarning = false;

                                int newPeekHeight = AppUtil.getBottomSheetPeekHeight(getResources())
                                        + getResources().getDimensionPixelSize(R.dimen.activeDeviceWarningHeight);
                                sheetBehavior.setPeekHeight(newPeekHeight, true);
                                updatePeekHeight();
                            }
                        } else {
                            binding.tvPlaybackStateInfo.setVisibility(View.GONE);
                            binding.tvPlaybackSecondaryText.setVisibility(View.GONE);

                            // Restores the base peek height only if a banner was showing before.
                            if (showingActiveDevice || showingOfflineWarning) {
                                showingActiveDevice = false;
                                showingOfflineWarning = false;

                                int newPeekHeight = AppUtil.getBottomSheetPeekHeight(getResources());
                                sheetBehavior.setPeekHeight(newPeekHeight, true);
                                updatePeekHeight();
                            }
                        }
                    }

                    @Override
                    public void onNext(ActiveDeviceMonitor.State t) {
                        showState(t);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to the base fragment's addDisposable.
                        addDisposable(d);
                    }
                });

        // Handles each playback state on the main thread and fans it out to the queue, titles,
        // artwork, controls, progress indicator and video surface.
        getPlayerController().observePlaybackState().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<PlaybackState>() {
                    private void openFullscreen(boolean isFullscreen) {
                        openVideoPlayer();
                    }

                    private void hideSheet() {
                        sheetBehavior
                                .setState(BottomSheetBehavior.STATE_HIDDEN);
                    }

                    @Override
                    public void onNext(PlaybackState s) {
                        // The queue is synced before anything else, including states that have no
                        // current item.
                        syncPlayerState(s);

                        MediaItem item = s.getMediaItem();
                        if (item != null) {
                            boolean trackChanged = ListUtils.areEqual(item.mediaId, currentMediaId) == false;
                            currentMediaId = item.mediaId;

                            if (trackChanged) {
                                lastPosition = null;
                            }

                            // The null checks come before the comparisons, which unbox the
                            // mediaType Integer.
                            usesSkipButtons = item.mediaMetadata.mediaType != null &&
                                    item.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE;

                            isVideoMedia =
                                    item.mediaMetadata.mediaType != null &&
                                            item.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_VIDEO;

                            if (isVideoMedia) {
                                if (!VIEW_MODE_VIDEO.equals(viewModel.playerMode.getValue())) {
                                    viewModel.playerMode.postValue(VIEW_MODE_VIDEO);
                                }

                                // Chooses the target view by sheet state and clears the player
                                // from the other view.
                                PlayerView v = binding.playerView;

                                if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                    v = binding.miniPlayerView;
                                    binding.playerView.setPlayer(null);
                                } else {
                                    binding.miniPlayerView.setPlayer(null);
                                }

                                // Attaches only when the target has no player and the fragment is
                                // resumed, which matches onPause detaching both views.
                                if (v.getPlayer() == null && isResumed()) {
                                    Player player = getApp().player;

                                    if (player != null) {
                                        v.setUseController(true);
                                        v.setPlayer(player);
                                        v.setFullscreenButtonClickListener(isFullscreen -> openFullscreen(isFullscreen));
                                    }
                                }
                            } else if (VIEW_MODE_VIDEO.equals(viewModel.playerMode.getValue())) {
                                viewModel.playerMode.postValue(VIEW_MODE_NORMAL);
                            }

                            if (isVideoMedia && !isMiniVideoLayout) {
                                ViewGroup.LayoutParams lp = binding.miniPlayerImageContainer.getLayoutParams();
                                lp.width = binding.getRoot().getContext().getResources()
                                        .getDimensionPixelSize(R.dimen.miniplayer_image_width_video);
                                binding.miniPlayerImageContainer.setLayoutParams(lp);
                                binding.ivMiniArtwork.setVisibility(View.GONE);
                                binding.miniPlayerView.setVisibility(View.VISIBLE);
                                isMiniVideoLayout = true;
                            } else if (!isVideoMedia && isMiniVideoLayout) {
                                ViewGroup.LayoutParams lp = binding.miniPlayerImageContainer.getLayoutParams();
                                lp.width = binding.getRoot().getContext().getResources()
                                        .getDimensionPixelSize(R.dimen.miniplayer_image_width_audio);
                                binding.miniPlayerImageContainer.setLayoutParams(lp);
                                binding.ivMiniArtwork.setVisibility(View.VISIBLE);
                                binding.miniPlayerView.setVisibility(View.GONE);
                                isMiniVideoLayout = false;
                            }

                            // A non-idle state brings a hidden sheet back to collapsed.
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN &&
                                    s.getPlayerState() != Player.STATE_IDLE) {
                                // make sure the sheet is not hidden
                                sheetBehavior
                                        .setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }

                            setTextIfChanged(binding.tvTitle, item.mediaMetadata.title);
                            setTextIfChanged(binding.tvMiniTitle, item.mediaMetadata.title);
                            setTextIfChanged(binding.tvVideoTitle, item.mediaMetadata.title);

                            setTextIfChanged(binding.tvMiniArtist, item.mediaMetadata.artist);
                            setTextIfChanged(binding.tvVideoArtist, item.mediaMetadata.artist);
                            setTextIfChanged(binding.tvArtist, item.mediaMetadata.artist);

                            // The next-up title prefers the queue's next item, then the first
                            // autoplay tile. When both are absent the empty title hides the row.
                            TfsTile preview = null;
                            MediaItem next = s.getNextItem();

                            if (next == null) {
                                AutoplayManager ap = AutoplayManager.INSTANCE;
                                List<TfsTile> previews = ap.getPlaylistLive().getValue();
                                if (!previews.isEmpty()) {
                                    preview = previews.get(0);
                                }
                            }

                            CharSequence nextTitle = "";
                            if (next != null) {
                                nextTitle = next.mediaMetadata.title;
                            } else if (preview != null) {
                                nextTitle = preview.getTitle();
                            }

                            setTextIfChanged(binding.tvNextUpTitle, nextTitle);

                            if (TextUtils.isEmpty(nextTitle)) {
                                binding.layoutNextUp.setVisibility(View.GONE);
                            } else {
                                binding.layoutNextUp.setVisibility(View.VISIBLE);
                            }

                            binding.btnShuffle.setActivated(
                                    s.isShuffleEnabled());

                            binding.btnRepeat.setActivated(
                                    s.getRepeatMode() != Player.REPEAT_MODE_OFF);

                            if (s.getRepeatMode() == Player.REPEAT_MODE_ONE) {
                                binding.btnRepeat.setImageResource(
                                        R.drawable.repeat_one_time);
                            } else {
                                binding.btnRepeat.setImageResource(
                                        R.drawable.repeat);
                            }

                            binding.ivPlayPause.setImageResource(
                                    s.isPlaying() ?
                                            R.drawable.round_pause_24 :
                                            R.drawable.round_play_arrow_24);

                            binding.btnPlayPause.setIconResource(
                                    s.isPlaying() ?
                                            R.drawable.round_pause_24 :
                                            R.drawable.round_play_arrow_24);

                            loadArtwork(
                                    item.mediaMetadata.artworkUri,
                                    false);

                            if (s.isLoading()) {
                                binding.progressIndicator.setIndeterminate(true);
                                binding.shimmerLayout.showShimmer(true);
                            } else {
                                binding.progressIndicator.setIndeterminate(false);
                                binding.shimmerLayout.hideShimmer();
                            }

                            // An error overwrites the titles set above on every state while it
                            // lasts. Because setText is called directly here, the next
                            // setTextIfChanged will see a difference and restore the real title.
                            if (s.getError() != null) {
                                String msg = s.getError().describeError(binding.tvMiniTitle.getContext());
                                binding.tvTitle.setText(msg);
                                binding.tvMiniTitle.setText(msg);
                                binding.tvArtist.setText(null);
                                binding.tvMiniArtist.setText(null);
                                binding.progressIndicator.setIndeterminate(false);
                                binding.progressIndicator.setProgressCompat(0, false);
                            }

                            // Podcast layout: shuffle and repeat give way to speed and
                            // description, and both skip buttons always stay usable.
                            if (usesSkipButtons) {
                                binding.btnShuffle.setVisibility(View.GONE);
                                binding.btnRepeat.setVisibility(View.GONE);
                                binding.btnSpeed.setVisibility(View.VISIBLE);
                                binding.btnDescription.setVisibility(View.VISIBLE);

                                binding.btnNext.setImageResource(
                                        R.drawable.round_forward_30_24);

                                binding.btnPrevious.setImageResource(
                                        R.drawable.round_replay_30_24);

                                binding.btnNext.setVisibility(View.VISIBLE);
                                binding.btnNext.setEnabled(true);
                            } else {
                                binding.btnShuffle.setVisibility(View.VISIBLE);
                                binding.btnRepeat.setVisibility(View.VISIBLE);
                                binding.btnSpeed.setVisibility(View.GONE);
                                binding.btnDescription.setVisibility(View.GONE);

                                binding.btnNext.setImageResource(
                                        com.zenrirex.rblibv2.rbmedia.AppResources.Drawables.rbmedia_round_skip_next_24);

                                binding.btnPrevious.setImageResource(
                                        com.zenrirex.rblibv2.rbmedia.AppResources.Drawables.rbmedia_round_skip_previous_24);

                                // In track mode, next is hidden but keeps its space when the state
                                // has no next item.
                                if (s.getNextItem() == null) {
                                    binding.btnNext.setVisibility(View.INVISIBLE);
                                    binding.btnNext.setEnabled(false);
                                } else {
                                    binding.btnNext.setVisibility(View.VISIBLE);
                                    binding.btnNext.setEnabled(true);
                                }
                            }

                        } else {
                            currentMediaId = null;
                            // no current item: hide the sheet
                            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                                if (sheetLayout != null) {
                                    // The sheet is hidden after 200 ms, and the hidden-state
                                    // callback then sends stop-and-clear.
                                    sheetLayout.postDelayed(() -> hideSheet(), 200);
                                }
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });

        // Samples progress every 200 ms on the computation scheduler and updates the views on the
        // main thread.
        getPlayerController()
                .observeProgress(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<PlaybackProgress>() {
                    @Override
                    public void onNext(PlaybackProgress progress) {
                        long duration = progress.getDuration();
                        long position = progress.getPosition();

                        if (duration > 0) {
                            binding.seekSlider.setEnabled(true);

                            // For example, a position of 45,000 ms in a 180,000 ms track gives 25.
                            int progressPercent = (int) (100f * (position / (float) duration));
                            binding.progressIndicator.setProgressCompat(progressPercent, false);

                            // The slider spans 0 to the duration in milliseconds.
                            SliderUtils.setValueFrom(binding.seekSlider, 0);
                            SliderUtils.setValueTo(binding.seekSlider, duration);

                            if (isSeeking == false) {
                                SliderUtils.setPosition(binding.seekSlider, position);
                            }

                            binding.tvPosition.setText(TimeFormatter.format(position));
                            binding.tvDuration.setText(TimeFormatter.format(duration));

                            // Converts to seconds for lyric timing, so 45,000 ms becomes 45.0. It
                            // is flagged as extrapolated, so the lyrics move only when the active
                            // line changes.
                            scrollLyricsToTime(position / 1000f, true);
                        } else {
                            // A duration of 0 or less disables seeking and shows zeroes.
                            binding.seekSlider.setEnabled(false);
                            binding.progressIndicator.setProgressCompat(0, false);
                            SliderUtils.setValue(binding.seekSlider, 0f);
                            binding.tvPosition.setText(TimeFormatter.format(0));
                            binding.tvDuration.setText(TimeFormatter.format(0));
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                });

        // Each autoplay playlist change rebuilds the queue list through onQueueChanged.
        AutoplayManager
                .INSTANCE
                .getPlaylistLive()
                .observe(getViewLifecycleOwner(), (list) -> onQueueChanged(list));
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}
