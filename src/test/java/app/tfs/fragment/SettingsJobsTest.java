package app.tfs.fragment;

import static app.tfs.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import androidx.preference.Preference;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.activity.ActivityStartup;
import app.tfs.activity.SessionActivity;
import app.tfs.db.DbMain;
import app.tfs.db.TileDbOps;
import app.tfs.model.TfsTile;
import app.tfs.ui.FragmentSelectProfile;
import app.tfs.ui.HostFragment;
import app.tfs.ui.SoloSettingsFragment;
import app.tfs.ui.SplashFragment;
import app.tfs.ui.WelcomeFragment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import query.QueryBuilder;

/** Settings, logout and session expiry (jobs.md ST*, LG*), run from the launcher with the seed user solo@example.com. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private ActivityMain main;

    /** Logs in and opens settings from the library tab's profile image, as the user does. */
    private FragmentSoloSettingsInner openSettings() {
        main = loginToMain("solo@example.com", "listen123");
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
        idle(300);
        click(((HostFragment) main.getCurrentFragment()).getHostedFragment().getView().findViewById(R.id.profileImage));
        waitFor("settings", 5000, () -> fragment(main, FragmentSoloSettingsInner.class) != null);
        return fragment(main, FragmentSoloSettingsInner.class);
    }

    private static Preference pref(FragmentSoloSettingsInner inner, String key) {
        return inner.findPreference(key);
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Stores a tile for the signed-in profile as a download would: a merge saves it complete, else it is requested. */
    private TfsTile stored(String type, long id, String title, String status) {
        TfsTile tile = new TfsTile("music", type, id);
        tile.title = title;
        return TileDbOps.saveTile(main, tile, MyApp.getInstance(main).getAppState().profile.get().id, false, "complete".equals(status));
    }

    private List<TfsTile> tiles() {
        return DbMain.TableName.tiles.getInfo().query(TfsTile.class, main, new QueryBuilder());
    }

    private Activity startedAfterLogout() {
        waitFor("startup", 10000, main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityStartup.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("skip_splash", false));
        return start(ActivityStartup.class, next).get();
    }

    /** ST1: settings open from the profile image with their rows; the toolbar's back closes them. */
    @Test
    public void st1OpenSettings() {
        FragmentSoloSettingsInner inner = openSettings();
        assertTrue(inner.getParentFragment() instanceof SoloSettingsFragment);
        assertNotNull(pref(inner, "logout"));
        click(findNavButton());
        assertNull(fragment(main, SoloSettingsFragment.class));
    }

    private android.view.View findNavButton() {
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.fragmentContainerViewOverlay).findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no back button");
    }

    /** ST2: logout asks first; confirmed, it leaves for the startup screen. */
    @Test
    public void st2LogoutAfterConfirming() {
        FragmentSoloSettingsInner inner = openSettings();
        pref(inner, "logout").performClick();
        idle(100);
        confirm();
        startedAfterLogout();
        assertNull(MyApp.getInstance(main).getAppState().token.get());
    }

    /** ST3: switch account lists the account's profiles. */
    @Test
    public void st3SwitchAccount() {
        FragmentSoloSettingsInner inner = openSettings();
        pref(inner, "switch_account").performClick();
        waitFor("profiles", 5000, () -> fragment(main, FragmentSelectProfile.class) != null);
        waitFor("Sam", 5000, () -> withText(fragment(main, FragmentSelectProfile.class).getView(), "Sam") != null);
    }

    /** ST4: clear all downloads, confirmed, removes every stored tile. */
    @Test
    public void st4ClearAllDownloads() {
        FragmentSoloSettingsInner inner = openSettings();
        stored("collection", 301, "Night Lights", "complete");
        pref(inner, "clear_all_downloads").performClick();
        idle(100);
        confirm();
        waitFor("cleared", 5000, () -> tiles().isEmpty());
    }

    /** ST5: cancel pending downloads removes the unfinished tiles and keeps the finished ones. */
    @Test
    public void st5CancelPendingDownloads() {
        FragmentSoloSettingsInner inner = openSettings();
        stored("collection", 312, "Old Maps", "complete");
        stored("collection", 313, "Harbor Tales", "requested");
        pref(inner, "cancel_pending_downloads").performClick();
        idle(100);
        confirm();
        waitFor("purged", 5000, () -> tiles().stream().noneMatch(t -> t.id == 313));
        assertTrue(tiles().stream().anyMatch(t -> t.id == 312));
    }

    /** ST6 (and DL2's setting): update downloads shows its progress, refetches the stored collections from the server and says when it is done. */
    @Test
    public void st6UpdateDownloads() {
        FragmentSoloSettingsInner inner = openSettings();
        stored("collection", 301, "Old title", "complete");
        pref(inner, "update_downloads").performClick();
        assertEquals(inner.getString(R.string.updates_in_progress_summary), String.valueOf(pref(inner, "update_downloads").getSummary()));
        waitFor("updated", 10000, () -> tiles().stream().anyMatch(t -> t.id == 301 && "Night Lights".equals(t.title)));
        waitFor("done", 5000, () -> inner.getString(R.string.update_downloads_summary).contentEquals(pref(inner, "update_downloads").getSummary()));
        assertEquals("Updates complete", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** ST7: the Wi-Fi and Bluetooth rows open the system settings. */
    @Test
    public void st7SystemSettings() {
        FragmentSoloSettingsInner inner = openSettings();
        pref(inner, "wifi").performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        pref(inner, "ble").performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** ST8: the info rows show stored counts, free space, version, online state with days left, account and profile. */
    @Test
    public void st8InfoRows() {
        FragmentSoloSettingsInner inner = openSettings();
        stored("artist", 201, "The Red Lanterns", "complete");
        waitFor("stats", 8000, () -> String.valueOf(pref(inner, "stats").getSummary()).startsWith("1 "));
        assertTrue(String.valueOf(pref(inner, "spaceleft").getSummary()).matches(".*\\d.*"));
        assertEquals(inner.getString(R.string.online), pref(inner, "offline").getTitle().toString());
        assertTrue(String.valueOf(pref(inner, "offline").getSummary()).contains("30"));
        assertTrue(String.valueOf(pref(inner, "logout").getSummary()).contains("solo@example.com"));
        assertTrue(String.valueOf(pref(inner, "switch_account").getSummary()).contains("Sam"));
        assertFalse(String.valueOf(pref(inner, "version").getSummary()).trim().isEmpty());
    }

    /** ST8: the online/offline title still follows the network after the settings view is made again. */
    @Test
    public void st8OfflineTitleAfterReturning() {
        pref(openSettings(), "switch_account").performClick();
        waitFor("profiles", 5000, () -> fragment(main, FragmentSelectProfile.class) != null);
        back(main);
        waitFor("settings again", 5000, () -> fragment(main, FragmentSoloSettingsInner.class) != null && fragment(main, FragmentSoloSettingsInner.class).getView() != null);
        FragmentSoloSettingsInner inner = fragment(main, FragmentSoloSettingsInner.class);
        setOnline(false);
        waitFor("offline title", 5000, () -> inner.getString(R.string.offline).contentEquals(pref(inner, "offline").getTitle()));
    }

    /** ST3: leaving settings while the profiles still load turns the loading indicator off. */
    @Test
    public void st3LeaveWhileProfilesLoad() {
        FragmentSoloSettingsInner inner = openSettings();
        androidx.lifecycle.MutableLiveData<Boolean> loading = new androidx.lifecycle.ViewModelProvider(main).get(SessionActivity.ProgressViewModel.class).loading;
        synchronized (server()) { // the stub answers no request until the settings are closed
            pref(inner, "switch_account").performClick();
            idle(100);
            assertTrue(loading.getValue());
            click(findNavButton());
            assertNull(fragment(main, SoloSettingsFragment.class));
        }
        idle(300);
        assertFalse(loading.getValue());
    }

    /** LG1: stop and clear drops the session, preferences and database, and the startup screen opens on welcome without the splash. */
    @Test
    public void lg1StopAndClear() {
        FragmentSoloSettingsInner inner = openSettings();
        stored("collection", 301, "Night Lights", "complete");
        MyApp.getInstance(main).stopAndClearFromFragment(inner);
        ActivityStartup startup = (ActivityStartup) startedAfterLogout();
        MyApp app = MyApp.getInstance(main);
        assertNull(app.getAppState().profile.get());
        assertNull(app.getAppState().lastKnownTime.get());
        assertTrue(tiles().isEmpty());
        waitFor("welcome", 5000, () -> fragment(startup, WelcomeFragment.class) != null);
        assertNull(fragment(startup, SplashFragment.class));
    }

    /** LG2: a 401 outside login (the server dropped the session) ends the session like a logout. */
    @Test
    public void lg2ExpiredSession() {
        main = loginToMain("solo@example.com", "listen123");
        waitFor("dashboard", 10000, () -> withText(main.findViewById(R.id.viewPager), main.getString(R.string.new_releases_featured)) != null);
        server().expireSessions();
        android.view.View title = withText(main.findViewById(R.id.viewPager), main.getString(R.string.new_releases_featured));
        click(((android.view.View) title.getParent()).findViewById(R.id.moreButton));
        ActivityStartup startup = (ActivityStartup) startedAfterLogout();
        assertNull(MyApp.getInstance(main).getAppState().token.get());
        waitFor("welcome", 5000, () -> fragment(startup, WelcomeFragment.class) != null);
    }
}
