/*
 * Checks that a refused sign-in ends the login screen with RESULT_CANCELED once a username and
 * password are entered and Done is tapped.
 */
package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WCLoginActivityTest {

    @Test
    public void refusedSignInClosesWithACancelledResult() throws Exception {
        Host host = new Host();
        ActivityController<WCLoginActivity> login = Robolectric.buildActivity(WCLoginActivity.class).setup();
        // The activity is built directly with Robolectric rather than through host.launch, so it
        // is added to host.mActivities by hand before the Host settles it.
        host.mActivities.add(login);
        ((EditText) login.get().findViewById(R.id.username)).setText("viewer");
        ((EditText) login.get().findViewById(R.id.password)).setText("secret");
        login.get().findViewById(R.id.done_button).performClick();
        host.settle(1000);
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login.get()).getResultCode());
        host.stop();
    }
}
