package app.tfs.activity;

import static app.tfs.AppHarness.click;
import static app.tfs.AppHarness.fragment;
import static app.tfs.AppHarness.start;
import static app.tfs.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.tfs.AppHarness;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.menu.OfflinePolicy;
import app.tfs.ui.LoginFragment;
import app.tfs.ui.SplashFragment;
import app.tfs.ui.WelcomeFragment;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs S1-S3: the launch and its routing, the splash, and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /** Relaunches the app (its launcher activity) and returns the component of the activity it starts. */
    private static String relaunch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityStartup a = start(ActivityStartup.class, new Intent(Intent.ACTION_MAIN)).get();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /** S1: with a stored session and offline days left, the launch goes straight to ActivityMain. */
    @Test
    public void launchWithTokenOpensMain() {
        AppHarness.loginToMain("solo@example.com", "listen123");
        assertEquals(ActivityMain.class.getName(), relaunch());
    }

    /** S1: with a stored session whose offline days are used up, the launch goes to ActivityOfflineTooLong. */
    @Test
    public void launchWithOfflineDaysUsedUpOpensOfflineTooLong() {
        AppHarness.loginToMain("solo@example.com", "listen123");
        MyApp app = MyApp.getInstance(RuntimeEnvironment.getApplication());
        app.getAppState().lastKnownTime.set(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(app.getAppState().maxOfflineDays.get() + 1));
        assertEquals(ActivityOfflineTooLong.class.getName(), relaunch());
    }

    /** DL6: on the offline-too-long screen Wi-Fi opens the system settings, and sync renews the offline days from the profile and goes back through startup. */
    @Test
    public void offlineTooLongSyncRenewsTheOfflineDays() {
        launchWithOfflineDaysUsedUpOpensOfflineTooLong();
        AppHarness.setOnline(false);
        ActivityOfflineTooLong screen = start(ActivityOfflineTooLong.class, null).get();
        click(screen.findViewById(R.id.wifiSettingsButton));
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(OfflinePolicy.instance.count() <= 0);
        click(screen.findViewById(R.id.syncButton));
        waitFor("startup", 5000, screen::isFinishing);
        assertTrue(OfflinePolicy.instance.count() > 0);
        assertEquals(ActivityStartup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AppHarness.setOnline(true);
    }

    /** DL6: when the network comes back, the offline-too-long screen renews the offline days and moves on to the start by itself. */
    @Test
    public void offlineTooLongMovesOnWhenTheNetworkReturns() {
        launchWithOfflineDaysUsedUpOpensOfflineTooLong();
        AppHarness.setOnline(false);
        ActivityOfflineTooLong screen = start(ActivityOfflineTooLong.class, null).get();
        assertFalse(screen.isFinishing());
        AppHarness.setOnline(true);
        waitFor("startup", 5000, screen::isFinishing);
        assertEquals(ActivityStartup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** S1 + S2: without a session the splash shows over the welcome screen, then removes itself. */
    @Test
    public void launchWithoutTokenShowsSplashThenWelcome() {
        ActivityStartup a = start(ActivityStartup.class, null).get();
        assertNotNull(fragment(a, WelcomeFragment.class));
        AppHarness.windowShown(a);
        waitFor("splash to end", 10000, () -> fragment(a, SplashFragment.class) == null);
        assertTrue(fragment(a, WelcomeFragment.class).isVisible());
        assertTrue(!a.isFinishing());
    }

    /** S3: Continue on the welcome screen opens the login screen. */
    @Test
    public void welcomeContinueOpensLogin() {
        ActivityStartup a = start(ActivityStartup.class, null).get();
        waitFor("welcome", 5000, () -> fragment(a, WelcomeFragment.class) != null);
        click(a.findViewById(R.id.continueButton));
        waitFor("login", 5000, () -> fragment(a, LoginFragment.class) != null);
    }
}
