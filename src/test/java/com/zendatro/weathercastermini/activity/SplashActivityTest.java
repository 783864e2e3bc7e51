/*
 * Launches with Dallas saved and polls until startup is marked complete and a station name is
 * stored. It then checks that the home station's branding images were copied byte for byte into
 * the cache, and that a freshly created splash or main screen shows them. After the stored sponsor
 * expiry is moved into the past, creating the splash screen drops the sponsor image, deletes its
 * cached file and clears the sponsor URL preference.
 */
package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BeloProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startStoresTheHomeStationsBrandingForTheNextStartAndDropsAnExpiredSponsor() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        // No run time is given; the wait is done by settleUntil on the stored state instead.
        host.launch(0);
        BeloPreferences prefs = host.mApp.getPreferences();
        BeloProperties props = host.mApp.getProperties();
        // Both conditions have to hold before the wait ends; the limit is 60000 ms.
        host.settleUntil(() -> props.getBooleanProp("PROPS_STARTUP_COMPLETE", false)
                && prefs.getStringPref("PREF_KEY_STATION_NAME", null) != null, 60000);
        assertTrue(props.getBooleanProp("PROPS_STARTUP_COMPLETE", false));
        assertEquals("WCDAL", prefs.getStringPref("PREF_KEY_STATION_NAME", null));
        // A sponsor expiry in the future is what lets the sponsor image be shown below.
        assertTrue(prefs.getLongPref("PREF_KEY_STATION_SPONSOR_EXP", 0L) > System.currentTimeMillis());
        // Each pair holds the cache file name and the name of its source in the stub branding
        // data.
        String[][] images = {{"loadImage.png", "loader"}, {"skylineImage.png", "skyline"}, {"logoImage.png", "logo"},
                {"sponsorImage.png", "sponsor"}};
        for (String[] image : images) {
            // The cache file name is the assertion message, so a failure names the image whose
            // bytes differ.
            assertArrayEquals(image[0], Files.readAllBytes(new File("stubs/server/data/station-api.example/branding/wcdal/"
                    + image[1] + ".png").toPath()), Files.readAllBytes(new File(host.mApp.getCacheDir(), image[0]).toPath()));
        }

        // The next start shows them on the splash screen and under the main screen's loader.
        for (Class<? extends Activity> screen : new Class[] {SplashActivity.class, MainActivity.class}) {
            // Only create() runs, so whatever the screen shows comes from reading the cache while
            // it is being created.
            Activity shown = Robolectric.buildActivity(screen).create().get();
            assertNotNull(((ImageView) shown.findViewById(R.id.splash_background_image)).getDrawable());
            assertNotNull(((ImageView) shown.findViewById(R.id.splash_background_sponsor_image)).getDrawable());
        }

        // Once the sponsorship has run out, the splash screen drops its image.
        prefs.putLongPref("PREF_KEY_STATION_SPONSOR_EXP", System.currentTimeMillis() - 1000);
        // The expiry is now one second in the past, and the check happens while this new splash
        // screen is being created.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_background_image)).getDrawable());
        assertNull(((ImageView) splash.findViewById(R.id.splash_background_sponsor_image)).getDrawable());
        // The expired sponsor's cached file is deleted, not just hidden.
        assertFalse(new File(host.mApp.getCacheDir(), "sponsorImage.png").exists());
        // The sponsor URL preference is cleared along with the image.
        assertNull(prefs.getStringPref("PREF_KEY_STATION_SPONSOR_URL", null));
        host.stop();
    }
}
