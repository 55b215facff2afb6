package auto;

import androidx.media3.common.Player;

/**
 * Listener the service attaches to its player wrapper on Android 14 and later. Nothing in the app
 * says what it reacts to, so it overrides no callback.
 */
public class PlayerListener implements Player.Listener {
    public PlayerListener(PlayerWrapper player) {
    }
}
