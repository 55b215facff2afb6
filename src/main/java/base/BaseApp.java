package base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.tfs.MyApp;
import app.tfs.menu.NetworkUtils;
import app.tfs.menu.OfflinePolicy;
import util.Logger;

/**
 * Base of the app's Application class: the settings handle, the offline refresher, reconnecting and
 * a small event tracker.
 */
public abstract class BaseApp extends Application {

    /** The app's settings, set when the first media screen opens. */
    public SharedPreferences appSettings;

    private final Tracker tracker = new Tracker();

    public static MyApp get(Context context) {
        return (MyApp) context.getApplicationContext();
    }

    /** True when end is not before start. */
    public boolean check(int start, int end) {
        return start <= end;
    }

    /** Renews the offline allowance from the server when it can be reached. */
    public OfflinePolicy getRefresher() {
        return OfflinePolicy.instance;
    }

    /** Checks the network again and, when it is up, renews the offline allowance; then runs onDone. */
    public void reconnect(Activity activity, Runnable onDone) {
        NetworkUtils.NetworkState.recheck();
        getRefresher().refresh();
        if (onDone != null) onDone.run();
    }

    public Tracker getTracker() {
        return tracker;
    }

    /** Screen events, written to the app log. */
    public static class Tracker {
        public final Events events = new Events();
    }

    public static class Events {
        public void logEvent(String name) {
            Logger.info("Tracker", name);
        }
    }
}
