/*
 * Builds each screen with Robolectric and checks the controls they share: the call button starts
 * an ACTION_CALL intent for one fixed number, the map button starts MapActivity, and a
 * connectivity broadcast with both networks down raises the "Connection lost" alert with the
 * check_connection message. Each loop pass builds a fresh, fully set up activity and reads its
 * started intents from that activity's shadow. Before any test runs, the class waits until
 * something accepts connections on port 80 of the local machine.
 */
package com.teldavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The call and map buttons, and the connection-lost alert, on every screen that has them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * MapActivity is left out here because it is the map button's target; only the connection-lost
     * test also builds it.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(MainActivity.class,
            PropertyListviewActivity.class, DetailsActivity.class, QuataionActivity.class);

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.awaitServer();
    }

    @Test
    public void theCallButtonDialsAfc() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.call_button).performClick();
            // getNextStartedActivity hands back the oldest intent this activity started and
            // removes it, so the click's intent is read only if setup started nothing before it.
            Intent call = shadowOf(activity).getNextStartedActivity();
            // The screen's class name is the failure message, so a failing assertion shows which
            // screen broke.
            assertEquals(screen.getName(), Intent.ACTION_CALL, call.getAction());
            assertEquals(screen.getName(), "tel:+575550100000", call.getData().toString());
        }
    }

    @Test
    public void theMapButtonOpensTheMap() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.mapview).performClick();
            assertEquals(screen.getName(), MapActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLostConnectionShowsTheAlert() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Wifi and mobile both stay disconnected for the rest of this test, so every screen
            // below sees no connection when the broadcast arrives.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        for (Class<? extends Activity> screen : Arrays.asList(MapActivity.class, MainActivity.class,
                PropertyListviewActivity.class, DetailsActivity.class, QuataionActivity.class)) {
            // Clearing the recorded dialogs keeps the previous screen's alert from being read as
            // this screen's.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(screen).setup();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Receivers run on the main looper, so it is idled before the alert is read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getName(), "Connection lost", shadowOf(alert).getTitle().toString());
            assertEquals(app.getString(R.string.check_connection), shadowOf(alert).getMessage().toString());
        }
    }
}
