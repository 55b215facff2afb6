/*
 * Checks that NetworkUtils.NetworkState gives each new observer the current connectivity and then
 * later changes. The active network is faked through Robolectric's ConnectivityManager shadow, and
 * the test calls setActive(true) after changing it before expecting the new value.
 */
package app.tfs.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    /**
     * Installs a Wi-Fi NetworkInfo, connected or disconnected, as the shadow's active network.
     */
    @SuppressWarnings("deprecation")
    private static void setConnected(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void newObserverGetsTheCurrentStateFirstThenChanges() {
        Context context = ApplicationProvider.getApplicationContext();
        setConnected(context, false);
        NetworkUtils utils = new NetworkUtils(context).init();

        var observer = NetworkUtils.NetworkState.observe().test();
        // The new observer receives false at once, the state when it subscribed.
        observer.assertValues(false);

        setConnected(context, true);
        utils.setActive(true);
        observer.assertValues(false, true);
        // A fresh observer gets only the latest value, true, and not the earlier false.
        assertEquals(Arrays.asList(true), NetworkUtils.NetworkState.observe().test().values());
        assertEquals(true, NetworkUtils.NetworkState.isConnected());
    }
}
