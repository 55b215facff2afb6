/*
 * Shared base for screens tied to a signed-in session, built on the app's navigation activity.
 * completeLogin writes a login response into the app state and replaces this screen with the main
 * activity. A ProgressViewModel exposes a loading flag that setLoading posts to. The attached flag
 * decides whether onStop clears the app's current-activity reference. Both the home broadcast and
 * a home-key intent end in onHomePressed, which subclasses override.
 */
package app.tfs.activity;

import navigation.AppActivity;

import navigation.NavigableFragment;

import com.zenrirex.rblibv2.rbmedia.BaseMediaService;

import util.Logger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.tfs.MyApp;
import app.tfs.web.responses.LoginResponse;

import app.tfs.menu.AppUtil;
import app.tfs.menu.OfflinePolicy;

import app.download.AppDownloadManager;

import config.AppFlags;

/**
 * Base for session screens. It records the current activity on the app, reacts to home broadcasts,
 * and marks the network monitor active on resume.
 */
public abstract class SessionActivity extends AppActivity {
    protected ProgressViewModel viewModel;
    protected boolean attached;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so that the app's per-app language setting applies to this
        // activity's resources.
        super.attachBaseContext(ContextCompat.getContextForLanguage(base));
    }

    public NavigableFragment getNavigableFragment() { return getActiveFragment(); }

    @Override
    protected boolean isNavigationEnabled() {
        return isNavigationSupported();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ProgressViewModel.class);
        registerHomeReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent flagged as coming from the home key is handled like the home broadcast and
        // is not passed to the superclass.
        if (intent != null && intent.getBooleanExtra("android.intent.extra.FROM_HOME_KEY", false)) {
            onHomePressed();
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The updater service starts only when the flag is on and not suppressed, and this check
        // is repeated on every resume.
        if (AppFlags.updaterEnabled && !AppFlags.updaterSuppressed) {
            startUpdateService();
        }
        getMyApp().getNetworkMonitor().setActive(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMyApp().setCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always sets the current activity, but it is cleared here only after
        // setAttached(true). Otherwise the reference stays until another screen replaces it.
        if (attached) {
            getMyApp().setCurrentActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate; a destroyed screen must not keep receiving home broadcasts.
        unregisterReceiver(homeReceiver);
        super.onDestroy();
    }

    public void completeLogin(LoginResponse loginResponse, String email) {
        // Playback is stopped and cleared first, so media from the earlier session does not
        // continue. A null response skips storing but still moves on to the main screen.
        BaseMediaService.sendAction("ACTION_STOP_AND_CLEAR");
        if (loginResponse != null) {
            getMyApp().getAppState().token.set(loginResponse.token);
            getMyApp().getAppState().deviceId.set(loginResponse.device_id);
            getMyApp().getAppState().profile.set(loginResponse.profile);
            OfflinePolicy.instance.setMaxOfflineDays(this, loginResponse.max_offline_days);
            AppDownloadManager.INSTANCE.cacheProfileImage(getContext(), loginResponse.profile);
        }
        // A null or empty email keeps the one already stored.
        if (!TextUtils.isEmpty(email)) {
            getMyApp().getAppState().loginEmail.set(email);
        }
        getMyApp().updateCrashlyticsKeys();
        Intent main = new Intent(this, AppUtil.getMainActivityClass());
        main.putExtra("skip_splash", true);
        // This screen finishes before the main activity starts, so it is not left behind it in the
        // back stack.
        finish();
        startActivity(main);
    }

    public MyApp getMyApp() {
        return MyApp.getInstance(this);
    }

    protected void onHomePressed() {}

    private void registerHomeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tfs.broadcast.home");
        // From API 33 a receiver registered at runtime needs an explicit export flag; older levels
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(homeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(homeReceiver, intentFilter);
        }
    }

    private void startUpdateService() {
        try {
            ComponentName componentName = new ComponentName("com.android.cts.a24sixupdater", "com.android.cts.a24sixupdater.DownloadAndInstallService");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // Below API 26 a plain service start is used. From 26 a foreground start is used,
            // since background service starts are restricted from that level.
            if (Build.VERSION.SDK_INT < 26) {
                getApplicationContext().startService(intent);
            } else {
                getApplicationContext().startForegroundService(intent);
            }
        } catch (Exception e) {
            // Any failure, such as the target package being absent, is only logged, so resume
            // continues normally.
            Logger.debug("appupdater", "Error starting update service", e);
        }
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void setLoading(boolean loading) {
        // postValue lets this be called from any thread, and observers receive the value on the
        // main thread.
        viewModel.loading.postValue(loading);
    }

    public static class ProgressViewModel extends ViewModel {
        public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    }

    /**
     * The receiver is created with the instance, so it exists before onCreate registers it and is
     * the same object that onDestroy unregisters.
     */
    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onHomePressed();
        }
    };
}
