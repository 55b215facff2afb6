/*
 * Checks the offline allowance that OfflinePolicy.instance derives from AppState: how many days
 * are left before lock-out, how that count reaches observers, and which new limits
 * setMaxOfflineDays accepts.
 */
package app.tfs.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import state.AppState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflinePolicyTest {

    /**
     * A new AppState is built on the Robolectric application for each test. Tests set its limit
     * and last-contact time directly.
     */
    private AppState appState;

    @Before
    public void setUp() {
        Application context = ApplicationProvider.getApplicationContext();
        appState = new AppState(context);
    }

    private void lastContactDaysAgo(double days) {
        // Backdates the last contact, so 2.5 days means 216,000,000 ms before now. A fraction lets
        // a test fall between whole days.
        appState.lastKnownTime.set(System.currentTimeMillis() - (long) (days * TimeUnit.DAYS.toMillis(1)));
    }

    @Test
    public void daysLeftCountWholeDaysSinceLastContact() {
        appState.maxOfflineDays.set(7);
        lastContactDaysAgo(2.5);
        // 2.5 days counts as 2 whole days, so 7 - 2 = 5 days are left, and a contact just now
        // leaves all 7.
        assertEquals(5, OfflinePolicy.instance.count());
        lastContactDaysAgo(0);
        assertEquals(7, OfflinePolicy.instance.count());
    }

    @Test
    public void lockedOutOncePastTheLimitUntilTheServerIsReached() {
        appState.maxOfflineDays.set(3);
        lastContactDaysAgo(3.2);
        assertTrue(OfflinePolicy.instance.count() <= 0);

        // The test observer first receives the current count, so the one emission from the call
        // below makes two values.
        List<Integer> seen = OfflinePolicy.instance.observeCount().test().values();
        OfflinePolicy.instance.setMaxOfflineDays(ApplicationProvider.getApplicationContext(), 3);
        assertEquals(2, seen.size());
        assertTrue(seen.get(0) <= 0);
        // The last contact is still 3.2 days back, yet the count is expected to return to the full
        // limit of 3 after the call.
        assertEquals(Integer.valueOf(3), seen.get(1));
    }

    @Test
    public void missingOrNonPositiveLimitKeepsTheStoredOne() {
        OfflinePolicy.instance.setMaxOfflineDays(ApplicationProvider.getApplicationContext(), 5);
        // Neither null nor 0 may replace the stored 5, and the status text must follow the stored
        // value.
        OfflinePolicy.instance.setMaxOfflineDays(ApplicationProvider.getApplicationContext(), null);
        OfflinePolicy.instance.setMaxOfflineDays(ApplicationProvider.getApplicationContext(), 0);
        assertEquals(Integer.valueOf(5), appState.maxOfflineDays.get());
        assertEquals("5", appState.offlineStatus.getLimitText());
    }

    @Test
    public void noLimitMeansNoLockOut() {
        // No limit is set here, so even 400 days without contact must leave a positive count.
        lastContactDaysAgo(400);
        assertTrue(OfflinePolicy.instance.count() > 0);
    }
}
