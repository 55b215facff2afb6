/*
 * Blocking screen shown when offline use is no longer allowed, offering Wi-Fi settings, a
 * reconnect and a profile sync. Two subscriptions drive it: once the offline policy count is
 * positive and the screen was not opened with a migration result, it returns to ActivityStartup;
 * and whenever the network reports connected, the app refresher runs, as it also does on each
 * resume. Sync fetches the profile and hands the result to ProfileCallback.
 */
package app.tfs.activity;

import util.DateFormatter;
import util.ListUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.tfs.api.ApiClient;
import app.tfs.menu.NetworkUtils;
import app.tfs.menu.OfflinePolicy;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import config.AppFlags;
import io.reactivex.rxjava3.disposables.Disposable;
import databinding.ActivityOfflineTooLongBinding;
import observers.SimpleObserver;

import java.util.Date;

public class ActivityOfflineTooLong extends SessionActivity {

    /**
     * Boxed so that null means the screen was not opened with a migration result; result 2 affects
     * both the count observer and sync.
     */
    private Integer migrationResult;

    private ActivityOfflineTooLongBinding binding;

    @Override
    protected boolean handleBackPressed() {

        // Returns true, as handled, only in solo or offline-mode builds.
        return AppFlags.IS_SOLO || AppFlags.offlineMode.booleanValue();
    }

    @Override
    public String getScreenName() {

        return "ActivityOfflineTooLong";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = ActivityOfflineTooLongBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent callingIntent = getIntent();

        if (callingIntent != null && callingIntent.hasExtra("fromMigrationResult")) {

            this.migrationResult = callingIntent.getIntExtra("fromMigrationResult", 0);
        }

        viewModel.loading.observe(this, (Boolean loading) -> applyLoadingState(loading));

        binding.wifiSettingsButton.setOnClickListener((View v) -> openWifiSettings(v));
        binding.retryButton.setOnClickListener((View v) -> retryConnection(v));
        binding.syncButton.setOnClickListener((View v) -> syncOfflineProfile(v));

        OfflinePolicy.instance.observeCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ActivityOfflineTooLong.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(Integer value) {

                        // Reads the current count rather than the emitted value; a positive count
                        // sends the user on to ActivityStartup unless a migration result is set.
                        if (OfflinePolicy.instance.count() > 0 && migrationResult==null) {

                            Intent intent = new Intent(ActivityOfflineTooLong.this, ActivityStartup.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
        NetworkUtils.NetworkState.observe().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ActivityOfflineTooLong.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {

                        // Each connected report triggers a refresh; disconnects are ignored.
                        if (value)
                            ActivityOfflineTooLong.this.getMyApp().getRefresher().refresh();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        getMyApp().getRefresher().refresh();
    }

    private void applyLoadingState(Boolean state) {
        if (ListUtils.isTrue(state))
            binding.progress.loader.show();
        else
            binding.progress.loader.hide();
    }

    private void openWifiSettings(View view) {

        Intent wifiSettings = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiSettings);
    }

    private void retryConnection(View view) {

        getMyApp().reconnect(this, null);
    }

    private void syncOfflineProfile(View view) {
        String token = getMyApp().getAppState().token.get();
        // Migration result 2, or no stored token, skips the fetch and restarts at ActivityStartup.
        if ((this.migrationResult!=null && this.migrationResult==2) || TextUtils.isEmpty(token) ) {
            startActivity(new Intent(ActivityOfflineTooLong.this, ActivityStartup.class));
            finish();
            return;
        }
        this.setLoading(Boolean.TRUE);

        // The request carries today's date formatted by DateFormatter; ProfileCallback switches
        // loading and handles the result on the main thread.
        ApiClient.getApi(this).getProfile(DateFormatter.getDateFormat().format(new Date(System.currentTimeMillis()))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProfileCallback(this));
    }
}
