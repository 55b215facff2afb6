package app.tfs.ui;

import static app.tfs.AppHarness.click;
import static app.tfs.AppHarness.enterPin;
import static app.tfs.AppHarness.followStartedActivity;
import static app.tfs.AppHarness.fragment;
import static app.tfs.AppHarness.pickProfile;
import static app.tfs.AppHarness.submitLogin;
import static app.tfs.AppHarness.type;
import static app.tfs.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.tfs.AppHarness;
import app.tfs.MyApp;
import app.tfs.R;
import app.tfs.activity.ActivityMain;
import app.tfs.activity.ActivityStartup;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import state.AppState;

/** Jobs L1-L5: logging in from the welcome screen against the stub server, and switching profile from settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static AppState state() {
        return MyApp.getInstance(RuntimeEnvironment.getApplication()).getAppState();
    }

    private static List<Integer> tabs(ActivityMain main) {
        Menu menu = main.getBottomNavigation().getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private static ActivityMain mainAfter(ActivityStartup a) {
        waitFor("login to finish", 10000, a::isFinishing);
        return (ActivityMain) followStartedActivity(a);
    }

    private static String dialogMessage() {
        waitFor("error dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** L1: one profile without PIN goes straight in; login stores what later calls read. */
    @Test
    public void singleProfileWithoutPinLogsStraightIn() {
        ActivityMain main = AppHarness.loginToMain("solo@example.com", "listen123");
        assertNotNull(main);
        assertEquals("Sam", state().profile.get().name);
        assertNotNull(state().token.get());
        assertTrue(state().deviceId.get().startsWith("dev-"));
        assertEquals("solo@example.com", state().loginEmail.get());
        assertEquals(Integer.valueOf(30), state().maxOfflineDays.get());
        assertEquals(Arrays.asList(R.id.navigation_music, R.id.navigation_podcasts, R.id.navigation_library), tabs(main));
    }

    /** L1: a single profile with a PIN goes to PIN entry. */
    @Test
    public void singleProfileWithPinAsksForPin() {
        ActivityStartup a = submitLogin("pin@example.com", "secret123");
        waitFor("PIN entry", 10000, () -> fragment(a, EnterPinFragment.class) != null);
    }

    /** L1: a wrong password shows the server's error in a dialog and stays on the login screen. */
    @Test
    public void wrongPasswordShowsErrorDialog() {
        ActivityStartup a = submitLogin("solo@example.com", "nope");
        assertEquals("These credentials do not match our records.", dialogMessage());
        assertNotNull(fragment(a, LoginFragment.class));
    }

    /** L2: forgot password sends the address and shows the server's message. */
    @Test
    public void forgotPasswordShowsServerMessage() {
        ActivityStartup a = submitLogin("", "");
        click(fragment(a, LoginFragment.class).getView().findViewById(R.id.forgotPasswordButton));
        waitFor("forgot password dialog", 5000, () -> fragment(a, ForgotPasswordDialog.class) != null);
        View dialog = fragment(a, ForgotPasswordDialog.class).getView();
        type(dialog.findViewById(R.id.emailField), "family@example.com");
        click(dialog.findViewById(R.id.btn_enter));
        waitFor("toast", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("We have emailed a password reset link to family@example.com.", ShadowToast.getTextOfLatestToast());
    }

    /** L3 + L4: several profiles -> pick Alex -> PIN 4321 -> ActivityMain with Alex's tabs (the done-when path). */
    @Test
    public void pickProfileAndEnterPinReachesMain() {
        ActivityStartup a = submitLogin("family@example.com", "family123");
        pickProfile(a, "Alex");
        enterPin(a, "4321");
        ActivityMain main = mainAfter(a);
        assertEquals("Alex", state().profile.get().name);
        assertEquals(Arrays.asList(R.id.navigation_music, R.id.navigation_video, R.id.navigation_podcasts, R.id.navigation_library), tabs(main));
    }

    /** L4: a wrong PIN shows the server's error and logs nobody in. */
    @Test
    public void wrongPinShowsError() {
        ActivityStartup a = submitLogin("family@example.com", "family123");
        pickProfile(a, "Guest");
        enterPin(a, "1111");
        assertEquals("The PIN is incorrect.", dialogMessage());
        assertEquals(null, state().token.get());
    }

    /** L5: settings -> Switch profile -> pick Alex -> PIN -> ActivityMain again, now as Alex, on the same device id. */
    @Test
    public void switchProfileFromSettings() {
        ActivityStartup a = submitLogin("family@example.com", "family123");
        pickProfile(a, "Kids");
        ActivityMain main = mainAfter(a);
        String device = state().deviceId.get();
        main.getBottomNavigation().setSelectedItemId(R.id.navigation_library);
        AppHarness.idle(300);
        waitFor("library", 5000, () -> fragment(main, app.tfs.fragment.LibraryFragment.class) != null);
        click(fragment(main, app.tfs.fragment.LibraryFragment.class).getView().findViewById(R.id.profileImage));
        waitFor("settings", 5000, () -> fragment(main, app.tfs.fragment.FragmentSoloSettingsInner.class) != null);
        app.tfs.fragment.FragmentSoloSettingsInner settings = fragment(main, app.tfs.fragment.FragmentSoloSettingsInner.class);
        settings.onPreferenceTreeClick(settings.findPreference("switch_account"));
        pickProfile(main, "Alex");
        enterPin(main, "4321");
        waitFor("swap to finish", 10000, main::isFinishing);
        assertNotNull(followStartedActivity(main));
        assertEquals("Alex", state().profile.get().name);
        assertEquals(device, state().deviceId.get());
    }
}
