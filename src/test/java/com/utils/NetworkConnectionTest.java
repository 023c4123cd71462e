/*
 * Checks NetworkConnection.isConnectionAvailable against each mix of wifi and mobile state, which
 * is set on Robolectric's shadow ConnectivityManager just before each call.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {

    /**
     * Both networks are set on every call, so one case's state cannot carry into the next case in
     * the same test.
     */
    private static boolean available(boolean wifi, boolean mobile) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
        return new NetworkConnection(app).isConnectionAvailable();
    }

    /**
     * Builds network info whose detailed and plain states agree, connected or disconnected, with
     * subtype 0 and marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void eitherWifiOrMobileCounts() {
        assertEquals(true, available(true, false));
        assertEquals(true, available(false, true));
        // Only both networks down counts as no connection.
        assertEquals(false, available(false, false));
    }
}
