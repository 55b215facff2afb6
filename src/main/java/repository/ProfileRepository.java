/*
 * Streams the signed-in profile by listening to the session's preferences file and reading the
 * profile again on each change.
 */
package repository;

import android.content.SharedPreferences;

import app.tfs.MyApp;
import app.tfs.menu.AppUtil;
import app.tfs.model.TfsProfile;
import io.reactivex.rxjava3.core.Observable;

/**
 * The current profile as a stream.
 */
public class ProfileRepository {

    /**
     * One shared instance; each observe() call adds its own listener.
     */
    public static final ProfileRepository store = new ProfileRepository();

    private ProfileRepository() {
    }

    private static TfsProfile current() {
        return MyApp.getInstance(AppUtil.applicationContext).getAppState().profile.get();
    }

    /**
     * Emits the current profile now and again whenever the stored session state changes; nothing
     * while there is no profile.
     */
    public Observable<TfsProfile> observe() {
        return Observable.create(emitter -> {
            SharedPreferences prefs = MyApp.getInstance(AppUtil.applicationContext).getAppState().getPreferences();
            // The listener fires on a change to any key in the file, so the same profile can be
            // emitted again and again.
            SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
                TfsProfile profile = current();
                if (profile != null) {
                    emitter.onNext(profile);
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(listener);
            // Disposing the subscription removes the listener, so no callback outlives it.
            emitter.setCancellable(() -> prefs.unregisterOnSharedPreferenceChangeListener(listener));
            // The first emission comes after registration, so a change made in between is still
            // reported.
            TfsProfile profile = current();
            if (profile != null) {
                emitter.onNext(profile);
            }
        });
    }
}
