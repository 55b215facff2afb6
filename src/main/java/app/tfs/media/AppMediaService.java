/*
 * Configures the shared media service: the constructor turns on audio-focus and noisy-audio
 * handling and sets the Android Auto navigation helper, and onCreate starts notifications and
 * autoplay. createPlayer wraps the ExoPlayer in a PlayerWrapper, publishes it on MyApp and
 * attaches a listener. That listener applies each item's stored speed and saves resume positions
 * for podcast episodes and videos into tile_positions. getHeaders supplies request headers
 * carrying the current bearer token.
 */
package app.tfs.media;

import com.zenrirex.rblibv2.rbmedia.BaseMediaService;
import com.zenrirex.rblibv2.rbmedia.PlaybackState;

import android.os.Build;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaController;

import app.tfs.MyApp;
import app.tfs.auto.AndroidAutoNavHelper;
import app.tfs.db.DbMain;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsTilePosition;
import auto.PlayerListener;
import auto.PlayerWrapper;
import app.tfs.menu.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import query.QueryBuilder;

public class AppMediaService extends BaseMediaService {

    /**
     * Null until createPlayer runs.
     */
    private PlayerWrapper playerWrapper;

    public AppMediaService() {
        super();
        setHandlesAudioFocus(true);
        setHandlesAudioBecomingNoisy(true);
        setAutoNavHelper(new AndroidAutoNavHelper());
    }

    private void initAutoplay() {
        AutoplayManager.INSTANCE.init(this);
    }

    private void initNotifications() {
        new MediaNotificationManager(this).start();
    }

    @Override
    public void onPlaybackSpeedChanged(MediaController controller, PlaybackState state,
                                       float speed) {
        super.onPlaybackSpeedChanged(controller, state, speed);
        if (state != null) {
            MediaItem item = state.getMediaItem();
            if (item != null
                    && item.mediaMetadata.mediaType != null
                    && item.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE) {
                MyApp.getInstance(this).getAppState().speedController.setSpeed(speed);
            } else if (item != null && item.mediaMetadata.mediaType != null) {

            }
        }
    }

    @Override
    protected Class getNotificationActivityClass() {
        return AppUtil.getMainActivityClass();
    }

    @Override
    protected Class getServiceClass() {
        return AppMediaService.class;
    }

    @Override
    public void onCreate() {
        // The base service is created first, then notifications and autoplay, both of which are
        // given this service.
        super.onCreate();
        initNotifications();
        initAutoplay();
    }

    /**
     * Does nothing if createPlayer has not run yet.
     */
    public void releaseWrapper() {
        if (this.playerWrapper != null) {
            this.playerWrapper.releaseResources();
        }
    }

    @Override
    protected ForwardingPlayer createPlayer(ExoPlayer player) {
        this.playerWrapper = new PlayerWrapper(this, player);
        MyApp.getInstance(this).player = playerWrapper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            playerWrapper.addListener(new PlayerListener(playerWrapper));
        }
        // Each item plays at its speed, and the position in a podcast episode or video is stored
        // whenever it stops playing or another item takes its place.
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                // The speed is looked up for the new item on every transition, so switching
                // between a podcast and music restores each one's own speed.
                player.setPlaybackSpeed(MyApp.getInstance(AppMediaService.this).getAppState().speedController.getSpeed(mediaItem));
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (!isPlaying) {
                    savePosition(player.getCurrentMediaItem(), player.getCurrentPosition());
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // After a jump to a different item the current position belongs to the new item,
                // so the old item's position from oldPosition is saved instead.
                if (!Objects.equals(oldPosition.mediaItem, newPosition.mediaItem)) {
                    savePosition(oldPosition.mediaItem, oldPosition.positionMs);
                }
            }
        });
        return playerWrapper;
    }

    /**
     * Stores the current profile's position (whole seconds) in a podcast episode or video.
     */
    private void savePosition(MediaItem item, long positionMs) {
        TfsProfile profile = MyApp.getInstance(this).getAppState().profile.get();
        Integer type = item == null ? null : item.mediaMetadata.mediaType;
        // Nothing is saved without a profile, without a media item or type, or for types other
        // than podcast episode and video.
        if (profile == null || type == null
                || type != MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE && type != MediaMetadata.MEDIA_TYPE_VIDEO) {
            return;
        }
        TfsTilePosition position = new TfsTilePosition();
        // The content id is the second "/"-separated part of the media id, so "a/42" gives 42.
        // parseLong throws if that part is not a number.
        position.content_id = Long.parseLong(item.mediaId.split("/")[1]);
        position.profile_id = profile.id;
        // Integer division truncates: 95,900 ms is stored as 95 seconds.
        position.current = positionMs / 1000;
        // The upsert matches on content id and profile id, keeping one position row per profile
        // and item.
        DbMain.TableName.tile_positions.getInfo().upsert(this, position, new QueryBuilder()
                .whereLong("content_id = ? AND profile_id = ?", position.content_id, position.profile_id));
    }

    @Override
    protected Map getHeaders() {
        // The token is read on every call, so a changed login is used by the next request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + MyApp.getInstance(this).getAppState().token.get());
        headers.put("Accept", "application/json");
        headers.put("os", "Android");
        headers.put("os-version", Integer.toString(Build.VERSION.SDK_INT));
        headers.put("app-version", Integer.toString(161));
        headers.put("X-PLATFORM-KEY", "YOUR_PLATFORM_KEY");
        return headers;
    }
}
