/*
 * Resolves the package's launcher intent from the manifest, builds whichever activity it names,
 * and checks that it is MapActivity with its map view inflated. The entry point is therefore read
 * from the manifest rather than assumed.
 */
package com.teldavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launchIntentOpensTheMap() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.teldavan");
        // Loads the class the manifest names, and asSubclass fails fast if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof MapActivity);
        assertNotNull(activity.findViewById(R.id.map));
    }
}
