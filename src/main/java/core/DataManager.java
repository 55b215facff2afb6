package core;

import android.text.TextUtils;

import java.util.Date;

import app.tfs.MyApp;
import app.tfs.api.ApiClient;
import app.tfs.menu.NetworkUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import util.DateFormatter;
import util.Logger;

/**
 * Keeps the signed-in profile up to date from the server.
 */
public class DataManager {

    private final MyApp app;
    private Disposable running;

    public DataManager(MyApp app) {
        this.app = app;
    }

    public DataManager init() {
        return this;
    }

    /**
     * While online and signed in, fetches the profile and stores it as the current one. A refresh
     * still running is not started again.
     */
    public synchronized void refresh() {
        if (running != null && !running.isDisposed()) {
            return;
        }
        String token = app.getAppState().token.get();
        if (TextUtils.isEmpty(token) || !NetworkUtils.NetworkState.isConnected()) {
            return;
        }
        running = ApiClient.getApi(app)
                .getProfile(DateFormatter.getDateFormat().format(new Date()))
                .subscribeOn(Schedulers.io())
                .subscribe(profile -> app.getAppState().profile.set(profile),
                        error -> Logger.error("DataManager", error));
    }
}
