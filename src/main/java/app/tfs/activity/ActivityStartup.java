/*
 * Entry screen that runs pending data migrations and then routes the user. With no token it shows
 * the welcome flow, preceded by a splash unless the launch intent asks to skip it. With a token it
 * leaves for the offline-too-long screen or the main activity, depending on the offline policy
 * count and the migration result, and finishes itself. Every path through onCreate ends in
 * routeNext, either directly or after the migration single succeeds or fails.
 */
package app.tfs.activity;

import util.AppSettingsProvider;
import util.ListUtils;
import util.Logger;

import android.content.Intent;
import android.os.Bundle;

import app.tfs.AppResources;
import app.tfs.menu.AppUtil;
import app.tfs.menu.OfflinePolicy;
import app.tfs.ui.SplashFragment;
import app.tfs.ui.WelcomeFragment;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import config.AppFlags;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import databinding.ActivityStartupBinding;
import migrations.MigrationRunner;

public class ActivityStartup extends SessionActivity {

    private ActivityStartupBinding binding;

    private void routeNext(Integer migrationResult) {
        Intent intent = getIntent();
        boolean skipSplash = intent != null && getIntent().getBooleanExtra("skip_splash", false);
        // Only result 2 is treated specially; it forces the offline screen even when no token is
        // stored.
        boolean fromMigrationResult = migrationResult!=null && migrationResult==2;

        String token = getMyApp().getAppState().token.get();

        // Example: a null token with no migration result stays here on the welcome screen and does
        // not finish.
        if (token == null && !fromMigrationResult) {

            if (!skipSplash)
                this.replaceFragment(AppResources.Id.fragmentContainerViewSplash, SplashFragment.newInstance());

            this.replaceFragment(AppResources.Id.fragmentContainerViewStartup, WelcomeFragment.newInstance());
        } else {

            // A count of zero or less, or migration result 2, goes to the offline screen, which
            // receives the result as an extra when one exists; otherwise the main activity opens
            // with the launch intent's extras copied over.
            if (OfflinePolicy.instance.count() <= 0 || fromMigrationResult) {

                intent = new Intent(ActivityStartup.this, ActivityOfflineTooLong.class);
                if(migrationResult!=null) {
                    intent.putExtra("fromMigrationResult", migrationResult);
                }
                startActivity(intent);
            } else {

                intent = new Intent(ActivityStartup.this, AppUtil.getMainActivityClass());
                if (getIntent() != null)

                    intent.putExtras(getIntent());

                startActivity(intent);
            }

            // Finishes only on the token branch; on the welcome branch this activity stays as the
            // host of its fragments.
            this.finish();
        }
    }

    @Override
    protected boolean handleBackPressed() {

        // While the splash is shown, back is handled only in solo or offline-mode builds;
        // otherwise the base class decides.
        if (this.findContainerFragment(AppResources.Id.fragmentContainerViewSplash) != null) {
            return AppFlags.IS_SOLO || AppFlags.offlineMode.booleanValue();
        }

        return super.handleBackPressed();
    }

    @Override
    protected boolean isNavigationEnabled() {

        // Navigation follows the same rule as back handling.
        return this.handleBackPressed();
    }

    @Override
    public String getScreenName() {

        return "ActivityStartup";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = ActivityStartupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel.loading.observe(this, (Boolean loading) -> applyLoadingState(loading));

        MigrationRunner migrationRunner = new MigrationRunner(this);

        // With nothing pending, routing happens at once, inside onCreate.
        if (migrationRunner.hasPendingMigrations()) {

            migrationRunner.runAsync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            ActivityStartup.this.addDisposable(d);

                            // The loader and update texts appear as soon as the migration is
                            // subscribed.
                            viewModel.loading.setValue(true);
                            String title = getString(AppResources.Strings.updating_solo);
                            if (AppFlags.IS_SOLO) {
                                title = getString(AppResources.Strings.updating_solo);
                            }
                            String subTitle = getString(AppResources.Strings.great_things_are_coming_your_way);

                            AppSettingsProvider.setTextOrHide(binding.loading.title, title);
                            AppSettingsProvider.setTextOrHide(binding.loading.subtitle, subTitle);
                        }

                        @Override
                        public void onSuccess(Integer migrationResult) {
                            // Texts are cleared on both outcomes; on failure the error is logged
                            // and routing continues as if there were no migration result.
                            viewModel.loading.setValue(false);
                            AppSettingsProvider.setTextOrHide(binding.loading.title,null);
                            AppSettingsProvider.setTextOrHide(binding.loading.subtitle, null);

                            routeNext(migrationResult);
                        }

                        @Override
                        public void onError(Throwable e) {
                            viewModel.loading.setValue(false);
                            AppSettingsProvider.setTextOrHide(binding.loading.title,null);
                            AppSettingsProvider.setTextOrHide(binding.loading.subtitle, null);

                            Logger.error("ActivityStartup", e);

                            routeNext(null);
                        }
                    });
        }else {

            routeNext(null);
        }
    }


    @Override
    public int getContainerId() {

        // Fragments this activity places go into the startup container.
        return AppResources.Id.fragmentContainerViewStartup;
    }

    private void applyLoadingState(Boolean state) {
        if (ListUtils.isTrue(state))
            binding.loading.loader.show();
        else
            binding.loading.loader.hide();
    }

}
