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
import auto.PlayerListener;
import auto.PlayerWrapper;
import app.tfs.menu.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Media service that installs the app's player wrapper and request headers on top of
 * BaseMediaService.
 */
public class AppMediaService extends BaseMediaService {

    private PlayerWrapper playerWrapper;

    public AppMediaService() {
        super();
        setHandlesAudioFocus(true);
        setHandlesAudioBecomingNoisy(true);
        setAutoNavHelper(new AndroidAutoNavHelper());
    }

    private void registerMediaSession() {
        AutoplayManager.INSTANCE.init(this);
    }

    private void initNotifications() {
        MediaNotificationManager mgr = new MediaNotificationManager(this);
        mgr.start();
    }

    @Override
    public void onPlaybackSpeedChanged(MediaController c, PlaybackState s,
                                       float speed) {
        super.onPlaybackSpeedChanged(c, s, speed);
        // Only podcast episodes store the new speed in the shared speed controller. Other media
        // types leave it unchanged.
        if (s != null) {
            MediaItem item = s.getMediaItem();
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
        super.onCreate();
        initNotifications();
        registerMediaSession();
    }

    /**
     * Does nothing when no player has been created yet.
     */
    public void releaseWrapper() {
        if (this.playerWrapper != null) {
            this.playerWrapper.releaseResources();
        }
    }

    @Override
    protected ForwardingPlayer createPlayer(ExoPlayer player) {
        // The wrapper is published on the app instance so other code can reach the player. The
        // extra listener is attached only on Android 14 (UPSIDE_DOWN_CAKE) and later.
        this.playerWrapper = new PlayerWrapper(this, player);
        MyApp.getInstance(this).player = playerWrapper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            playerWrapper.addListener(new PlayerListener(playerWrapper));
        }
        // Each item plays at its speed.
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                player.setPlaybackSpeed(MyApp.getInstance(AppMediaService.this).getAppState().speedController.getSpeed(mediaItem));
            }
        });
        return playerWrapper;
    }

    @Override
    protected Map getHeaders() {
        // Headers are built anew on every call, so the current auth token is used. A null token
        // yields "Bearer null".
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + (String) MyApp.getInstance(this).getAppState().token.get());
        headers.put("Accept", "application/json");
        headers.put("os", "Android");
        headers.put("os-version", Integer.toString(Build.VERSION.SDK_INT));
        headers.put("app-version", Integer.toString(161));
        headers.put("X-PLATFORM-KEY", "YOUR_PLATFORM_KEY");
        return headers;
    }
}
