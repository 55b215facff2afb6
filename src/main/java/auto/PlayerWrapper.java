package auto;

import android.content.Context;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * The player the media session and the app's player views share: the service's ExoPlayer.
 */
public class PlayerWrapper extends ForwardingPlayer {
    public PlayerWrapper(Context context, ExoPlayer player) {
        super(player);
    }

    /**
     * Releases the wrapped player.
     */
    public void releaseResources() {
        release();
    }
}
