package app.tfs.menu;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.tfs.api.ApiClient;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import state.AppState;
import util.DateFormatter;
import util.Logger;

/**
 * The offline allowance: the app may be used for maxOfflineDays days after it last reached the
 * server (AppState.lastKnownTime). count() is the number of whole days left; at 0 or below the app is
 * locked out onto the "offline too long" screen until the server is reached again. With no limit
 * stored there is no lock-out.
 */
public class OfflinePolicy {

    public static final OfflinePolicy instance = new OfflinePolicy();

    private final PublishSubject<Boolean> changes = PublishSubject.create();
    private Context context;
    private AppState appState;

    OfflinePolicy() {}

    /** Called by the AppState that holds the values. */
    public void attach(Context context, AppState appState) {
        this.context = context.getApplicationContext();
        this.appState = appState;
    }

    /**
     * Records a successful contact with the server that reported the given limit. A null or
     * non-positive limit keeps the stored one.
     */
    public void setMaxOfflineDays(Context context, Integer days) {
        if (days != null && days > 0) {
            appState.maxOfflineDays.set(days);
        }
        appState.lastKnownTime.set(System.currentTimeMillis());
        changes.onNext(true);
    }

    /** Whole days left before the lock-out. */
    public int count() {
        Integer max = appState.maxOfflineDays.get();
        if (max == null) return Integer.MAX_VALUE;
        Long last = appState.lastKnownTime.get();
        long elapsed = last == null ? 0 : Math.max(0, System.currentTimeMillis() - last);
        return max - (int) TimeUnit.MILLISECONDS.toDays(elapsed);
    }

    /** The days left now, then again after every change of the limit or the last contact. */
    public Observable<Integer> observeCount() {
        return changes.startWithItem(true).map(changed -> count());
    }

    /** The limit in days, as text. */
    public String getLimitText() {
        Integer max = appState.maxOfflineDays.get();
        return max == null ? "" : String.valueOf(max);
    }

    /** When signed in and online, fetches the profile; its success renews the allowance. */
    public void refresh() {
        if (appState.token.get() == null || !NetworkUtils.NetworkState.isConnected()) return;
        ApiClient.getApi(context).getProfile(DateFormatter.getDateFormat().format(new Date()))
                .subscribeOn(Schedulers.io())
                .subscribe(profile -> setMaxOfflineDays(context, profile.max_offline_days),
                        error -> Logger.error("OfflinePolicy", error));
    }
}
