/*
 * Plays one video tile in a full-screen ExoPlayer and reports how long it was watched. onCreate
 * parses the tile from the intent's JSON extra into a PlayerViewModel. That view model also holds
 * the resume position, item index and play flag across configuration changes. onStart builds the
 * player when none exists, sets and prepares the media item, and seeks to the saved spot. onPause
 * saves that spot, and onStop uploads a stream log and then releases the player, so each stop and
 * start pair rebuilds it. While playing, a listener runs a one-second ticker that adds wall time
 * to watchedMillis and records the last position, and every media request gets headers from
 * buildRequestHeaders.
 */
package app.tfs.activity;

import util.DateFormatter;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.ResolvingDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.tfs.AppResources;
import app.tfs.media.TfsMediaSource;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsStreamLog;
import app.tfs.model.TfsTile;

import app.tfs.api.GsonProvider;

import io.reactivex.rxjava3.schedulers.Schedulers;

import util.DisposableUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import databinding.PlayerViewBinding;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ActivityVideoPlayer extends SessionActivity {
    private PlayerViewModel playerViewModel;
    private ExoPlayer player;
    private Disposable tickerDisposable;
    private PlayerViewBinding binding;
    private long watchedMillis;
    private Long lastPosition;
    private Long playStartTime;
    private ImageButton fullscreenButton;

    /**
     * Static entry point so that code outside the class can add this activity's request headers to
     * a DataSpec; it only delegates to the private applyHeaders.
     */
    public static DataSpec applyPlayerHeaders(ActivityVideoPlayer activity, DataSpec dataSpec) {
        return activity.applyHeaders(dataSpec);
    }

    @Override
    public String getScreenName() {
        return "ActivityVideoPlayer";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Hide the fullscreen close button in landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreenButton.setVisibility(View.GONE);
        } else {
            fullscreenButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PlayerViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // ViewModels
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);

        // Load video to watch from the intent extras
        TfsTile tile = playerViewModel.tile.getValue();
        // The view model outlives rotation, so the intent is parsed only the first time and the
        // stored tile is reused afterwards. Without an "item" extra the tile stays null, and
        // onStart then builds no player.
        if (tile == null && getIntent().hasExtra("item")) {
            tile = GsonProvider.getGson().fromJson(getIntent().getStringExtra("item"), TfsTile.class);
            playerViewModel.tile.setValue(tile);
        }
    }

    @Override
    protected void onPause() {
        // Saving comes before pausing so that the stored playWhenReady is the state the user left.
        // In the reverse order it would always be false, and restorePlayback would bring the video
        // back paused.
        savePlayback();

        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onStart, which has already restored once; it seeks to the saved index
        // and position again and reapplies the play flag and the system UI hiding each time the
        // screen returns.
        restorePlayback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final TfsTile tile = playerViewModel.tile.getValue();
        if (tile != null) {
            // onStop releases and nulls the player, so this branch runs on every start after a
            // stop. The listener is added only here, once for each new player.
            if (player == null) {
                // Build ExoPlayer
                ExoPlayer.Builder builder = new ExoPlayer.Builder(getContext());
                final DefaultDataSource.Factory ddsFactory = new DefaultDataSource.Factory(getContext());
                // The resolving factory lets a resolver rewrite each DataSpec before
                // DefaultDataSource opens it. The resolver is handed this activity so that
                // requests can carry the headers from buildRequestHeaders.
                ResolvingDataSource.Factory resolvingFactory = new ResolvingDataSource.Factory(ddsFactory, new RequestHeaderResolver(this));
                final DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(getContext()).setDataSourceFactory(resolvingFactory);
                builder.setMediaSourceFactory(mediaSourceFactory);
                player = builder.build();
                binding.playerView.setPlayer(player);

                // Custom fullscreen button, added once: the view keeps it while the player is
                // rebuilt.
                if (fullscreenButton == null) {
                    fullscreenButton = new ImageButton(binding.playerView.getContext());
                    fullscreenButton.setImageResource(AppResources.Drawable.ic_fullscreen_close);
                    fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    binding.playerView.getOverlayFrameLayout().addView(fullscreenButton, params);
                    fullscreenButton.setOnClickListener(this::onFullscreenCloseClicked);
                }
                // This only hides the button, because a new ImageButton starts visible;
                // onConfigurationChanged handles later rotations.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fullscreenButton.setVisibility(View.GONE);
                }

                // If "currentSeconds" is provided, start playback from it
                final long currentSeconds = tile.getCurrentSeconds();
                // Seconds to milliseconds, for example 90 becomes 90000. It applies only while no
                // position is saved yet, so a rebuild resumes where playback was left. Zero or
                // less keeps the saved one.
                if (currentSeconds > 0 && playerViewModel.position == 0) {
                    playerViewModel.position = (currentSeconds * 1000L);
                }

                // Listen for playback state changes
                player.addListener(new PlayerListener());
            }

            // Build media source and prepare player
            TfsMediaSource tfsMediaSource = new TfsMediaSource(getContext(), tile, false);
            // The media item is set and prepared on every start, even when the player already
            // exists. The seek that follows places playback at the saved index and position.
            player.setMediaItem(tfsMediaSource.toMediaItem(getContext()));
            player.prepare();
            restorePlayback();
        }
    }

    @Override
    protected void onStop() {
        logStream();
        releasePlayer();
        super.onStop();
    }

    /**
     * Reacts to player state changes and owns the ticker. Its methods read the outer player field
     * rather than a copy.
     */
    private class PlayerListener implements Player.Listener {
        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
            // Each callback reports only one of the two values, so the other is read from the
            // player to judge the combined state.
            handleState(playWhenReady, player.getPlaybackState());
        }

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            handleState(player.getPlayWhenReady(), playbackState);
        }

        private void handleState(boolean playWhenReady, int playbackState) {
            // Ticker - runs every second while ready and playing to track the time watched
            if (playWhenReady && playbackState == Player.STATE_READY) {
                startTicker();
            } else {
                DisposableUtils.dispose(tickerDisposable);
                // Timing ends with the ticker, so a pause is not counted as watched.
                playStartTime = null;
            }

            // Keep the screen on only while playing or buffering video
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                binding.playerView.setKeepScreenOn(false);
            } else {
                binding.playerView.setKeepScreenOn(true);
            }

            // Handle completion of video
            if (playbackState == Player.STATE_ENDED) {
                // Finishing with RESULT_OK tells the caller that the video reached its end; onStop
                // then logs the watched time.
                setResult(RESULT_OK);
                finish();
            }
        }

        private void startTicker() {
            // Disposing first keeps at most one interval running, since both callbacks can report
            // playing-and-ready in turn. Ticks are observed on the main thread, where the player
            // is accessed.
            DisposableUtils.dispose(tickerDisposable);
            tickerDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTick);
        }

        private void onTick(Long tick) {
            final long currentPosition = player.getCurrentPosition();
            updatePlayback(player, currentPosition, player.getDuration());
        }

        private void updatePlayback(ExoPlayer player, Long currentPosition, long duration) {
            final int playbackState = player.getPlaybackState();
            // Buffering counts as not playing, so time spent waiting for data is not added to the
            // watched total.
            final boolean playing = player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_BUFFERING;
            final boolean playbackActive = playing && playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE;

            // Record the time watched
            if (playStartTime != null) {
                // The first tick after playback starts finds playStartTime null and only starts
                // the clock. Each later tick adds the wall time since the previous one; for ticks
                // at 1 s, 2 s and 3 s after playing starts, about 2000 ms are added.
                final long elapsedTime = System.currentTimeMillis() - playStartTime;
                watchedMillis += elapsedTime;
            }

            // Only keep timing while playback is active
            if (playbackActive) {
                playStartTime = System.currentTimeMillis();
            } else {
                playStartTime = null;
            }

            // Save the last position we looked at, regardless if the player is active or not.
            if (currentPosition != null) {
                lastPosition = currentPosition;
            }
        }
    }

    private void onFullscreenCloseClicked(View view) {
        // The same result as playing to the end.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Held through ViewModelProvider, so these values survive rotation while the activity's own
     * fields do not. The defaults start the first play at index 0, position 0, playing.
     */
    public static class PlayerViewModel extends ViewModel {
        MutableLiveData<TfsTile> tile = new MutableLiveData<>();
        long position = 0;
        int mediaIndex = 0;
        boolean playWhenReady = true;
    }

    private void logStream() {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // toSeconds truncates, so 2999 ms reports 2 seconds, and anything under a second reports
        // 0.
        final long watchedSeconds = timeUnit.toSeconds(watchedMillis);
        final TfsProfile profile = getMyApp().getAppState().profile.get();
        final String deviceId = getMyApp().getAppState().deviceId.get();
        // This stays null when no tick ran, for example when playback never reached ready while
        // playing. lastPosition is not reset here, so a later log reports it again unless a new
        // tick replaces it.
        Long lastPositionSeconds = lastPosition == null ? null : timeUnit.toSeconds(lastPosition);
        // Without a tile, profile id or device id nothing is uploaded, but the total below is
        // still reset.
        final TfsTile tile = playerViewModel.tile.getValue();
        if (tile != null && profile != null && profile.id != null && deviceId != null) {
            TfsStreamLog streamLog = new TfsStreamLog("video", tile.id, watchedSeconds, lastPositionSeconds, profile.id, deviceId, DateFormatter.getDateFormat().format(new Date()));
            getMyApp().uploadVideoLog(streamLog);
        }
        watchedMillis = 0L;
    }

    private void hideSystemUi() {
        if (binding != null) {
            // These flags hide the status and navigation bars with sticky immersive behavior, and
            // restorePlayback reapplies them each time it runs.
            binding.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Stopping and releasing frees the player's resources, and nulling the field tells
            // onStart to build a fresh player. The ticker is disposed even when there was no
            // player.
            player.stop();
            player.release();
            player = null;
        }
        DisposableUtils.dispose(tickerDisposable);
    }

    private DataSpec applyHeaders(DataSpec dataSpec) {
        return dataSpec.withRequestHeaders(buildRequestHeaders());
    }

    /**
     * A new map is built on each call, so every request reads the current token from the app
     * state.
     */
    protected Map buildRequestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", "Bearer " + getMyApp().getAppState().token.get());

        headers.put("Accept", "application/json");
        headers.put("os", "Android");
        headers.put("os-version", Integer.toString(Build.VERSION.SDK_INT));
        headers.put("app-version", Integer.toString(161));

        headers.put("X-PLATFORM-KEY", "YOUR_PLATFORM_KEY");
        return headers;
    }

    /**
     * Saves player values in our view model for later use. These values will be used in `onResume'
     * to start playback from where we left off.
     */
    private void savePlayback() {
        if (player != null && playerViewModel != null) {
            // This reads the live player before it is paused or released. onStop runs after
            // onPause, so this is the position kept for the next start.
            playerViewModel.position = player.getCurrentPosition();
            playerViewModel.mediaIndex = player.getCurrentMediaItemIndex();
            playerViewModel.playWhenReady = player.getPlayWhenReady();
        }
    }

    /**
     * Restore the previous values we saved from our view model (if they exist).
     */
    private void restorePlayback() {
        if (player != null && playerViewModel != null) {
            player.setPlayWhenReady(playerViewModel.playWhenReady);
            // With a fresh view model the position is 0, unless onStart filled it in from the
            // tile's currentSeconds.
            player.seekTo(playerViewModel.mediaIndex, playerViewModel.position);
        }
        hideSystemUi();
    }
}
