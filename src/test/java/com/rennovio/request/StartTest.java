/*
 * Launches the app twice through the manifest's launcher intent, first on a normal device and then
 * with the root check reporting rooted, and checks what each start keeps and what it wipes.
 */
package com.rennovio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.rennovio.request.activity.Rooted_Device;
import com.rennovio.request.model.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void launcherChecksRootThenBuildsTheForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before launch so the test can see whether a start keeps or wipes them.
        PreferenceHelper.savePrefSecure(app, "token", "old-token");
        PreferenceHelper.savePref(app, "seedData", "{}");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Finds the launcher class from the manifest instead of naming it, so the test follows
        // whichever activity is set as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // On a normal start the form shows with registration still disabled and the stored token
        // left as it was.
        assertFalse(activity.findViewById(R.id.btnRegister).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.copyright)).getText().toString()
                .contains(app.getString(R.string.company_full_name)));
        assertEquals("old-token", PreferenceHelper.getStringPrefSecure(app, "token"));

        // On a rooted device, the rooted-device screen starts, stored data is gone and the form is left.
        ShadowRootBeer.rooted = true;
        // Same intent again, this time with the root check forced to report rooted.
        activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Rooted_Device.class.getName(), started.getComponent().getClassName());
        assertNull(PreferenceHelper.getStringPrefSecure(app, "token"));
        assertNull(PreferenceHelper.getPref(app, "seedData", Object.class));
        assertTrue(activity.isFinishing());
        // The form's views are never built, so the lookup finds nothing.
        assertNull(activity.findViewById(R.id.btnRegister));
    }
}
