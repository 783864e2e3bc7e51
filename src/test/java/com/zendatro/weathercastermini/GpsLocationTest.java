/*
 * Drives one GPS run end to end through Host. Both providers start off, the main screen's approve
 * and settings dialogs are answered by clicking their buttons, and fixes are pushed through
 * Robolectric's location shadow. After each step the app is left to settle, then the GPS ZIP in
 * DataLayer, the saved list and the shown labels are checked. Later fixes wait 31 s first, past
 * the app's 30 s update interval.
 */
package com.zendatro.weathercastermini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.db.LocationTable;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.shared.DataLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * GPS location: the user allows it, turns location on in Settings, and a fix finds the nearest ZIP row, which is
 * shown left of home and added to the saved list the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {

    private Host mHost;
    private MainActivity mMain;

    @Test
    public void fixFindsNearestZipShownLeftOfHome() throws Exception {
        mHost = new Host();
        // Dallas is saved first so there is a home location; it stays the current one after GPS is
        // found.
        mHost.saveLocation("Dallas", "75201");
        // Both permissions are granted up front, so only the app's own approve dialog stands
        // before GPS.
        shadowOf(mHost.mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) mHost.mApp.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager location = shadowOf(lm);
        // With both providers off the app finds location disabled and shows the go_to_settings
        // dialog.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mMain = (MainActivity) mHost.launch(6000);

        click("approve_gps", R.id.dialog_yes);
        mHost.settle(300);
        // Location is off on the phone: the app offers its settings
        click("go_to_settings", R.id.dialog_yes);
        Intent settings = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // GPS is switched on while Settings is open, as a user would; the result code is cancelled
        // because the provider state, not the result, is what changed.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(mMain).receiveResult(settings, Activity.RESULT_CANCELED, null);
        mHost.settle(500);

        location.simulateLocation(fix(42.3570, -71.0680));
        mHost.settle(3000);
        assertEquals("02108", DataLayer.getGpsLocation().getZipcode());
        // The first GPS location is saved after Dallas; "Boston, MA" is a single title holding a
        // comma.
        assertEquals("[Dallas, Boston, MA]", saved());
        assertEquals("Dallas", mMain.getCurrentLocation().getCityName());

        // The rightward swipe moves to the page left of home, where the name bar adds "(GPS)" and
        // the live tile does not.
        swipeRight();
        assertEquals("Boston, MA (GPS)", ((TextView) mMain.findViewById(R.id.main_activity_location_name)).getText());
        assertEquals("Boston, MA", ((TextView) mMain.findViewById(R.id.current_livetile_location_label)).getText());

        // A fix elsewhere, after the 30 s the app asks between updates, moves the GPS location without adding it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        location.simulateLocation(fix(41.7660, -72.6720));
        mHost.settle(1500);
        // The new ZIP replaces the GPS location, but the saved list keeps only the first one.
        assertEquals("06103", DataLayer.getGpsLocation().getZipcode());
        assertEquals("[Dallas, Boston, MA]", saved());

        // Once location is no longer wanted, the next update ends the updates
        mHost.mApp.getPreferences().putBooleanPref("PREF_KEY_LOCATION_UPDATES_REQUIRED", false);
        // Changing the preference alone does not stop updates; another interval and fix are needed
        // before no update intents remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        location.simulateLocation(fix(42.3570, -71.0680));
        mHost.settle(1500);
        assertTrue(location.getLocationUpdatePendingIntents().isEmpty());
        mHost.stop();
    }

    private void click(String dialog, int button) {
        DialogFragment d = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag(dialog);
        // The dialog is looked up by its fragment tag, so a dialog that was not shown fails the
        // test here.
        d.getView().findViewById(button).performClick();
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void swipeRight() {
        long down = SystemClock.uptimeMillis();
        // A 250 px rightward drag at one height over 100 ms: down at x 50, move to 175, up at 300.
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 175, 300, 0));
        mMain.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        mHost.settle(3000);
    }

    private String saved() {
        List<String> titles = new ArrayList<>();
        // Titles in the table's order, joined by List.toString.
        for (UserLocationEntry e : LocationTable.getUserLocationPrefs(mHost.mApp)) {
            titles.add(e.getCityName());
        }
        return titles.toString();
    }
}
