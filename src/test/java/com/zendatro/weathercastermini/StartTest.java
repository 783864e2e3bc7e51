/*
 * Launches the app with Boston (02108) as the only saved location and checks the main screen. It
 * reads the header name, matches each fragment slot location_fragment_0 to location_fragment_7 to
 * the tile class expected there, and checks two readings through Start.text. The
 * current-conditions slot is read right after launch, while the hourly tile is first fetched
 * through Tiles.loaded and then read.
 */
package com.zendatro.weathercastermini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.fragment.livetile.AdLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.CurrentConditionsLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.HourlyLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.MapLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.MessageLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.SevenDayLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.SponsorLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.Tiles;
import com.zendatro.weathercastermini.fragment.livetile.WebLiveTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithTheSavedLocationsTiles() throws Exception {
        Host host = new Host();
        host.saveLocation("Boston", "02108");
        // launch is given 8000 ms before the screen is inspected.
        Activity main = host.launch(8000);

        assertTrue(main instanceof MainActivity);
        assertEquals("Boston", ((TextView) main.findViewById(R.id.main_activity_location_name)).getText().toString());
        // The tiles that the CMS list of 02108 names, in its order.
        Class<?>[] expected = {CurrentConditionsLiveTile.class, SevenDayLiveTile.class, HourlyLiveTile.class,
                MapLiveTile.class, MessageLiveTile.class, WebLiveTile.class, SponsorLiveTile.class, AdLiveTile.class};
        // Each index i maps to the slot whose view id is R.id.location_fragment_i, so the array
        // order is the slot order.
        for (int i = 0; i < expected.length; i++) {
            // The id is read by reflection from the generated R.id class; if there is no field for
            // an index, getField throws and the test fails.
            int slot = R.id.class.getField("location_fragment_" + i).getInt(null);
            // findFragmentById returns whatever fragment sits in that container, so the check
            // compares the exact class in each slot.
            assertEquals(expected[i], ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(slot).getClass());
        }
        // The temperature of the replacement's current-conditions document for 02108.
        View current = main.findViewById(R.id.location_fragment_0);
        // Start.text gathers only text that is shown, so a temperature in a hidden view would not
        // pass.
        assertTrue(Start.text(current).contains("38°"));
        // The minutely summary of the forecast document filed under 02108's coordinates in the locations database.
        HourlyLiveTile hourly = Tiles.loaded(host, main, HourlyLiveTile.class);
        // Only text from the hourly tile's own view is searched, so the same words on another tile
        // would not count.
        assertTrue(Start.text(hourly.getView()).contains("Clear for the hour."));
        host.stop();
    }
}
