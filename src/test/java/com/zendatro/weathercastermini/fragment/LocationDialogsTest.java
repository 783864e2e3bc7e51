/*
 * Drives MainActivity through its dialog fragments, found by tag, and checks after each tap that
 * the fragment is gone. It then checks what the refusal leaves behind: a stored preference, no
 * settings prompt, no location updates and the add-location view shown.
 */
package com.zendatro.weathercastermini.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start without a network: the outage dialog, and the GPS use dialog answered no. */
@RunWith(RobolectricTestRunner.class)
public class LocationDialogsTest {

    @Test
    public void networkOutageAndGpsRefused() throws Exception {
        Host host = new Host();
        // With no active network, the launch is expected to raise the outage dialog.
        shadowOf((ConnectivityManager) host.mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = (MainActivity) host.launch(6000);

        DialogFragment outage = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("network_outage");
        assertTrue(outage.getDialog().isShowing());
        // The dialog is closed through its own dismiss button and then given time to leave the
        // fragment manager.
        outage.getView().findViewById(R.id.dialog_dismiss).performClick();
        host.settle(300);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("network_outage"));

        DialogFragment gps = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("approve_gps");
        gps.getView().findViewById(R.id.dialog_no).performClick();
        host.settle(1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("approve_gps"));
        // The default passed here is true, so reading false proves that the No answer was actually
        // stored.
        assertFalse(host.mApp.getPreferences().getBooleanPref("PREF_KEY_LOCATION_UPDATES_REQUIRED", true));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("go_to_settings"));
        LocationManager lm = (LocationManager) host.mApp.getSystemService(Context.LOCATION_SERVICE);
        // An empty list of pending intents for location updates means the refusal started no
        // location tracking.
        assertTrue(shadowOf(lm).getLocationUpdatePendingIntents().isEmpty());
        assertEquals(View.VISIBLE, main.getAddLocationView().getVisibility());
        host.stop();
    }
}
