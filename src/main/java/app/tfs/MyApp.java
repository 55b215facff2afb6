/*
 * Acts as the application object. It owns shared services (network monitor, data manager, lazily
 * built app state) and tracks the current `SessionActivity`. It drives logout-style resets:
 * `stopAndClear` stops playback, wipes profile and preferences, then clears caches and deletes
 * stored data on the io scheduler before restarting at `ActivityStartup`. When no activity is
 * available, the restart is deferred through `startupPending` until `setCurrentActivity` next
 * receives one. It also sends playback stream logs to the server, or stores them locally when that
 * is not possible, and keeps crash-report keys in step with the app state.
 */
package app.tfs;

import base.Config;

import query.QueryBuilder;

import com.zenrirex.rblibv2.rbmedia.BaseMediaService;
import com.zenrirex.rblibv2.rbmedia.PlaybackManager;

import util.FileUtils;
import util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;

import app.download.AppDownloadManager;
import app.tfs.activity.ActivityStartup;
import app.tfs.activity.SessionActivity;
import app.tfs.api.ApiClient;
import app.tfs.db.DbMain;
import app.tfs.db.TileDbOps;
import app.tfs.media.AppMediaService;
import app.tfs.media.AutoplayManager;
import app.tfs.menu.AppUtil;
import core.DataManager;
import app.tfs.menu.NetworkUtils;
import app.tfs.model.TfsProfile;
import app.tfs.model.TfsStreamLog;
import app.tfs.model.TfsTile;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import migrations.MigrationRunner;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import config.AppFlags;
import state.AppState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import events.TileEvents;

import settings.Prefs;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class MyApp extends base.BaseApp
{
    private AppState appState;
    private DataManager dataManager;
    private NetworkUtils networkMonitor;
    public float scale;
    public Player player;
    private SessionActivity currentActivity;
    private boolean startupPending;

    /**
     * The cast only succeeds when the process's application class is `MyApp`; any other
     * application context throws `ClassCastException`.
     */
    public static MyApp getInstance(Context context)
    {
        return (MyApp)context.getApplicationContext();
    }

    /**
     * Missing values become the literal text NULL, the same marker the crash keys use for absent
     * data.
     */
    private String formatInt(Integer value)
    {
        return value == null ? "NULL" : Integer.toString(value);
    }

    private String formatLong(Long value)
    {
        return value == null ? "NULL" : Long.toString(value);
    }

    private void purgeIncompleteTiles()
    {
        // Tiles with any download status other than this one are treated as incomplete and
        // deleted.
        String completeStatus = "complete";
        try {
            // The shared database instance is closed first; a failure here is only logged, so the
            // purge still goes on.
            DbMain.getInstance().close();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        TfsProfile profile = getAppState().profile.get();
        // Deleting a tile needs the current profile, so with no profile nothing is removed and no
        // change event is sent.
        if (profile == null) {
            return;
        }
        // Works in batches of 100 tiles, for at most 100 rounds
        boolean running = true;
        int round = 0;
        while (running) {
            ArrayList<TfsTile> tiles = DbMain.TableName.tiles.getInfo().query(
                TfsTile.class,
                this,
                new QueryBuilder().where("download_status != ?", new String[]{completeStatus}).limit(100));
            // A short batch ends the loop. For example, query results of 100, 100 and then 50 rows
            // set `running` to false after the third query; the round counter stops a table that
            // keeps returning full batches.
            running = tiles.size() >= 100 && round < 100;
            round++;
            for (TfsTile tile : tiles) {
                TileDbOps.deleteTile(this, tile, profile, false);
            }
        }
        // Listeners are told tiles changed once, after the whole purge rather than per batch.
        TileEvents.getChanges().onNext(true);
    }

    private void deleteAllData()
    {
        try {
            DbMain.getInstance().close();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        // The database file is removed from disk after the close above, then both download folders
        // are deleted recursively.
        deleteDatabase(DbMain.getInstance().getDatabaseFile(this).getPath());
        FileUtils.deleteRecursive(getExternalFilesDir("downloaded_media"));
        FileUtils.deleteRecursive(getExternalFilesDir("downloaded_images"));
        if (AppFlags.offlineFiles) {
            deleteOfflineFiles();
        }
        boolean bool = true;
        TileEvents.getChanges().onNext(bool);
    }

    private void clearAppCaches(boolean autoDownloads, Glide glide)
    {
        // Every stored preference is cleared. The cache table is emptied only when `autoDownloads`
        // is true, and `stopAndClear` passes false.
        Prefs.get(this).edit().clear().apply();
        if (autoDownloads) {
            DbMain.TableName.cache.getInfo().deleteAll(this);
        }
        // Glide's disk cache must be cleared off the main thread, which is why this runs inside
        // the Completable on the io scheduler.
        glide.clearDiskCache();
        PlaybackManager playbackManager = new PlaybackManager(this, AppMediaService.class);
        playbackManager.release();
    }

    private void stopAndClearOnUi(String force)
    {
        // `currentActivity` is read again on the UI thread, so the activity used is the one
        // current when this runs, not when it was posted.
        stopAndClear(currentActivity, force);
    }

    private static void logRxError(Throwable throwable)
    {
        // Installed as the global RxJava error handler, so errors no observer can receive are
        // reported here instead of crashing the process.
        Logger.report("MyApp", "Unhandled RxJava Error", throwable, true);
    }

    private void saveStreamLog(TfsStreamLog streamLog)
    {
        // Logs sent from here are always marked online.
        int isOffline = 0;
        try {
            if (NetworkUtils.NetworkState.isConnected()) {
                // `blockingAwait` holds the calling thread until the post finishes, so this must
                // run off the main thread, as `uploadVideoLog` arranges.
                ApiClient.getApi(this).postStreamLog(streamLog.content_id, streamLog.seconds, streamLog.current,
                    streamLog.device_id, streamLog.streamed_at, isOffline).blockingAwait();
                return;
            }
        } catch (Exception e) {
            Logger.logException("MyApp", e);
        }
        // Reached when offline or when the post threw, so the log is kept in the local table
        // instead of being lost.
        DbMain.TableName.stream_logs.getInfo().insert(this, streamLog);
    }

    public void stopAndClearFromFragment(Fragment fragment)
    {
        var activity = fragment != null ? fragment.getActivity() : null;
        if (activity == null) {
            return;
        }
        FragmentActivity fragmentActivity = activity;
        stopAndClear(fragmentActivity, null);
    }

    public void stopAndClear(FragmentActivity fragmentActivity, String force)
    {
        SessionActivity sessionActivity = currentActivity;
        // With no caller activity, the work is moved to the UI thread of the current activity if
        // there is one. With neither, it continues here and the restart is deferred.
        if (fragmentActivity == null && sessionActivity != null) {
            sessionActivity.runOnUiThread(() -> {
                stopAndClearOnUi(force);
            });
            return;
        }
        // These steps run synchronously on the caller's thread: stop media, drop the profile,
        // clear preferences, refresh crash keys, run migrations, reset autoplay.
        BaseMediaService.sendAction("ACTION_STOP_AND_CLEAR");
        getAppState().profile.set(null);
        getAppState().getPreferences().edit().clear().apply();
        updateCrashlyticsKeys();
        new MigrationRunner(this).runAllMigrations();
        AutoplayManager.INSTANCE.resetAutoplay();
        if (fragmentActivity == null) {
            // No activity can be restarted now, so the next non-startup activity passed to
            // `setCurrentActivity` launches `ActivityStartup` instead.
            startupPending = true;
            return;
        }
        boolean forceFileDelete = false;
        // The cache clear is fire-and-forget, while the reset below drives the UI. Both restart
        // paths, on completion or error, stop the loading state, open `ActivityStartup` without
        // the splash and finish the old activity.
        createClearCachesCompletable(forceFileDelete).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        createResetCompletable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onError(Throwable e) {
                if (fragmentActivity instanceof SessionActivity) {
                    var activity = (SessionActivity)fragmentActivity;
                    activity.setLoading(false);
                }
                Intent intent = new Intent(fragmentActivity, ActivityStartup.class);
                intent.putExtra("skip_splash", true);
                fragmentActivity.startActivity(intent);
                fragmentActivity.finish();
            }
            @Override
            public void onSubscribe(Disposable disposable) {
                if (fragmentActivity instanceof SessionActivity) {
                    var activity = (SessionActivity)fragmentActivity;
                    // The activity takes the disposable, so the subscription follows that
                    // activity's cleanup.
                    activity.addDisposable(disposable);
                    activity.setLoading(true);
                }
            }
            @Override
            public void onComplete() {
                if (fragmentActivity instanceof SessionActivity) {
                    var activity = (SessionActivity)fragmentActivity;
                    activity.setLoading(false);
                }
                Intent intent = new Intent(fragmentActivity, ActivityStartup.class);
                intent.putExtra("skip_splash", true);
                fragmentActivity.startActivity(intent);
                fragmentActivity.finish();
            }
        });
    }

    public void setCurrentActivity(SessionActivity activity)
    {
        // The previous activity is detached before the new one replaces it.
        SessionActivity current = currentActivity;
        if (current != null) {
            current.setAttached(false);
        }
        currentActivity = activity;
        if (activity != null) {
            // A pending restart is honoured by the first non-null activity, then cleared. A
            // startup activity simply attaches; any other activity triggers the launch without
            // being attached.
            if (!startupPending || activity instanceof ActivityStartup) {
                activity.setAttached(true);
            } else {
                startStartupActivity();
            }
            startupPending = false;
        }
    }

    public void updateCrashlyticsKeys()
    {
        var crashlytics = FirebaseCrashlytics.getInstance();
        // Absent values are written as NULL, so the keys always show whether data was set.
        crashlytics.setCustomKey("apiDeviceId", getAppState().deviceId.getOrDefault("NULL"));
        crashlytics.setCustomKey("loginEmail", getAppState().loginEmail.getOrDefault("NULL"));
        TfsProfile profile = getAppState().profile.get();
        if (profile != null && profile.id != null) {
            crashlytics.setCustomKey("profileId", profile.id.longValue());
        } else {
            crashlytics.setCustomKey("profileId", "NULL");
        }
        crashlytics.setCustomKey("maxOfflineDays", formatInt(getAppState().maxOfflineDays.get()));
        crashlytics.setCustomKey("lastKnownTime", formatLong(getAppState().lastKnownTime.get()));
    }

    public void uploadVideoLog(TfsStreamLog streamLog)
    {
        // `saveStreamLog` blocks on network and database work, so it runs on the io scheduler. The
        // outcome is only logged, and the disposable is not kept.
        Completable.fromAction(() -> {
            saveStreamLog(streamLog);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                Logger.debug("MyApp", "uploadOrSaveVideoLog Complete");
            }
            @Override
            public void onError(Throwable e) {
                Logger.error("MyApp", "uploadOrSaveVideoLog Error", e);
            }
            @Override
            public void onSubscribe(Disposable disposable) {}
        });
    }

    @Override
    public boolean check(int start, int end)
    {
        return super.check(start, end);
    }

    public Completable createPurgeCompletable()
    {
        // Playback stops and downloads are released immediately when this is called, not on
        // subscribe; only the tile purge waits for subscription.
        BaseMediaService.sendAction("ACTION_STOP_AND_CLEAR");
        AppDownloadManager.INSTANCE.release();
        return Completable.fromAction(() -> {
            purgeIncompleteTiles();
        });
    }

    public Completable createResetCompletable()
    {
        // As with the purge, the stop and release happen at call time, and the full data deletion
        // is deferred until subscription.
        BaseMediaService.sendAction("ACTION_STOP_AND_CLEAR");
        AppDownloadManager.INSTANCE.release();
        return Completable.fromAction(() -> {
            deleteAllData();
        });
    }

    public Completable createClearCachesCompletable(boolean autoDownloads)
    {
        Glide glide = Glide.get(this);
        // Glide's memory cache must be cleared on the main thread, so it happens here at call
        // time. Only the disk-side work goes into the Completable.
        glide.clearMemory();
        return Completable.fromAction(() -> {
            clearAppCaches(autoDownloads, glide);
        });
    }

    public void deleteOfflineFiles()
    {
        if (AppFlags.offlineFiles) {
            String files = getFilesDir().getPath() + "/images/";
            String music = getFilesDir().getPath() + "/music/";
            try {
                // Each folder has its own try block, so a failure deleting music still lets images
                // be deleted.
                FileUtils.deleteRecursive(new File(music));
            } catch (Exception e) {
                Logger.logException("MyApp", e);
            }
            try {
                FileUtils.deleteRecursive(new File(files));
            } catch (Exception e) {
                Logger.logException("MyApp", e);
            }
        }
    }

    public DataManager getDataManager()
    {
        return dataManager;
    }

    public void onCreate()
    {
        super.onCreate();
        // The logger starts first so the later steps can log. The Rx error handler is installed
        // before any stream is created.
        Logger.init(this, "TFS", 0, true);
        RxJavaPlugins.setErrorHandler(throwable -> logRxError(throwable));
        networkMonitor = new NetworkUtils(this).init();
        dataManager = new DataManager(this).init();
        AppUtil.applicationContext = this;
        Config.primaryMode = Config.secondaryMode = Config.Mode.NONE;
        // Runs last because it reads the app state and profile, which `getAppState` creates on
        // first use.
        updateCrashlyticsKeys();
    }

    public NetworkUtils getNetworkMonitor()
    {
        return networkMonitor;
    }

    public AppState getAppState()
    {
        // Built lazily on first call, so any caller, including `updateCrashlyticsKeys` during
        // `onCreate`, gets the same instance.
        if (appState == null) {
            appState = new AppState(this);
        }
        return appState;
    }

    public void startStartupActivity()
    {
        // Started from the application context rather than an activity, so the intent flags set
        // below decide which task it opens in.
        Intent intent = new Intent(this, ActivityStartup.class);
        intent.putExtra("skip_splash", true);
        intent.setFlags(268468224);
        startActivity(intent);
    }
}
