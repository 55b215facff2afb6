package state;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Objects;

import app.tfs.api.GsonProvider;
import app.tfs.menu.OfflinePolicy;
import app.tfs.model.TfsProfile;
import prefs.BooleanPreference;
import util.PreferenceStore;

/**
 * The signed-in session and per-install state, each value kept in the "app_state" preferences file,
 * so it survives restarts and a logout (which clears that file) wipes it.
 */
public class AppState {

    private final SharedPreferences preferences;

    /** The API token from login; null when signed out. */
    public final PreferenceStore<String> token;
    public final PreferenceStore<String> deviceId;
    /** The signed-in profile; null when signed out. */
    public final PreferenceStore<TfsProfile> profile;
    /** The email the user signed in with. */
    public final PreferenceStore<String> loginEmail;
    /** Days the app may be used without reaching the server; null means no limit. */
    public final PreferenceStore<Integer> maxOfflineDays;
    /** When the server was last reached, in epoch milliseconds. */
    public final PreferenceStore<Long> lastKnownTime;
    /** "needed" after a legacy migration; ActivityMain then shows the after-migration dialog. */
    public final PreferenceStore<String> migrationState;
    /** Podcast playback speed; null means 1.0x. */
    public final PreferenceStore<Float> playbackSpeed;
    public final SpeedController speedController = new SpeedController();

    public final BooleanPreference autoPlayAudioEnabled;
    public final BooleanPreference autoPlayVideoEnabled;
    public final BooleanPreference autoPlayPodcastsEnabled;

    public final OfflinePolicy offlineStatus;

    public AppState(Context context) {
        preferences = context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
        Gson gson = GsonProvider.getGson();
        token = store("token", String.class, gson);
        deviceId = store("device_id", String.class, gson);
        profile = store("profile", TfsProfile.class, gson);
        loginEmail = store("login_email", String.class, gson);
        maxOfflineDays = store("max_offline_days", Integer.class, gson);
        lastKnownTime = store("last_known_time", Long.class, gson);
        migrationState = store("migration_state", String.class, gson);
        playbackSpeed = store("playback_speed", Float.class, gson);
        autoPlayAudioEnabled = new BooleanPreference(preferences, "autoplay_audio", true);
        autoPlayVideoEnabled = new BooleanPreference(preferences, "autoplay_video", true);
        autoPlayPodcastsEnabled = new BooleanPreference(preferences, "autoplay_podcasts", true);
        offlineStatus = OfflinePolicy.instance;
        offlineStatus.attach(context, this);
    }

    private <T> PreferenceStore<T> store(String key, Type type, Gson gson) {
        return new PreferenceStore<>(this, key, type, gson);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Podcast episodes play at the stored podcast speed (playbackSpeed), other media at normal speed. */
    public class SpeedController {
        public void setSpeed(float speed) {
            playbackSpeed.set(speed);
        }

        public float getSpeed(MediaItem item) {
            Float speed = playbackSpeed.get();
            return speed != null && item != null
                    && Objects.equals(item.mediaMetadata.mediaType, MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE) ? speed : 1f;
        }
    }
}
