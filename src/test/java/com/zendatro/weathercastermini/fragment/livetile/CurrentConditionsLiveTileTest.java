/*
 * Drives the Dallas current-conditions tile through launch, a tap, a refresh with a changed feed
 * and a unit switch. It also checks the CurrentWeatherData model behind the tile, fetched from the
 * feed manager by the tile's ZIP row id and round-tripped through bytes. A feed file from the test
 * data is parsed on its own and then served back with a new temperature and description. The last
 * step shuts the app's executors and checks that a feed request then returns within ten seconds.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.CurrentWeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Current conditions from the feed; the tile's details on a tap; the chosen unit; refresh fetches them anew. */
@RunWith(RobolectricTestRunner.class)
public class CurrentConditionsLiveTileTest {

    @Test
    public void showsConditionsAndRefreshes() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(3000);
        CurrentConditionsLiveTile tile = Tiles.loaded(host, main, CurrentConditionsLiveTile.class);
        View v = tile.mView;
        // The sunset text agrees with the model below: 17:22 minus 3 hrs 22 min puts the report at
        // 14:00 local time.
        assertEquals("Dallas 61° Partly Cloudy Feels Like: 58° 3 hrs 22 min until sunset", Tiles.texts(v,
                R.id.current_livetile_location_label, R.id.current_livetile_temperature, R.id.current_livetile_weather_desc,
                R.id.current_livetile_feels_like, R.id.current_livetile_until_sunset));
        assertEquals(R.drawable.partlycloudy, shadowOf(((ImageView) v.findViewById(R.id.current_livetile_weather_icon))
                .getDrawable()).getCreatedFromResId());
        tile.getView().performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.current_livetile_expanded_frame).getVisibility());
        assertEquals("S 12 mph Gusts: 20 mph Pressure: 30.02 in Dew Point: 45° Humidity: 56% Visibility: 10 mi", Tiles.texts(v,
                R.id.current_livetile_wind, R.id.current_livetile_gusts, R.id.current_livetile_pressure,
                R.id.current_livetile_dew_point, R.id.current_livetile_humidity, R.id.current_livetile_visibility));

        // The feed's model: sunset at 5:22 PM, what it holds, and a saved copy that refreshes; a cleared one saves too.
        CurrentWeatherData model = (CurrentWeatherData) host.mApp.getFeedManager()
                .getHeadNode(tile.mLocation.getZipcodeRowid()).getElement("sfc_ob");
        SimpleDateFormat local = new SimpleDateFormat("HH:mm", Locale.US);
        local.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        assertEquals("17:22", local.format(model.getViewData().mSunsetLocal));
        assertFalse(model.containsAttribute("location.region") || model.containsElement("location.hourly"));
        CurrentWeatherData saved = CurrentWeatherData.fromByteArray(model.toByteArray());
        // 3600000 ms is one hour. The copy read back from bytes must report that it refreshes.
        assertTrue(saved.refreshModelFeed(null, 3600000));
        CurrentWeatherData cleared = new CurrentWeatherData();
        cleared.clearAll();
        cleared.storeElementText("wx", "Sunny");
        // One element is stored after clearAll, yet the round trip must come back with no
        // elements.
        assertEquals(0, CurrentWeatherData.fromByteArray(cleared.toByteArray()).getAllElements().size());

        String feed = Files.readString(Path.of("stubs/server/data/weather.wdtinc.com/feeds/belo/currentAtPoint2Xml.php_75201.xml"));
        CurrentWeatherData parsed = new CurrentWeatherData(); // read for no saved location, as AsyncParseREST does
        parsed.parse(feed);
        assertTrue(parsed.isAvailable());
        // Only currentAtPoint answers are rewritten, turning 61 into 64 and Partly Cloudy into
        // Sunny. The handler returns null for every other request.
        host.mServer.register("weather.wdtinc.com", r -> r.path().contains("currentAtPoint")
                ? feed.replace(">61<", ">64<").replace("Partly Cloudy", "Sunny") : null);
        tile.mView.findViewById(R.id.refresh_button).performClick();
        View screen = main.getWindow().getDecorView();
        // The wait lasts until the old tile is no longer among the shown tiles and the new
        // description is on screen, with a limit of 90 s.
        host.settleUntil(() -> !Tiles.shown(main).contains(tile) && "Sunny".equals(Tiles.texts(screen, R.id.current_livetile_weather_desc)), 90000);
        assertEquals("64° Sunny", Tiles.texts(screen, R.id.current_livetile_temperature, R.id.current_livetile_weather_desc));

        main.findViewById(R.id.celsius_button).performClick();
        host.settle(500);
        // The feels-like value was not rewritten and stays 58°F. So 64 gives (64-32)×5/9 ≈ 17.8,
        // which rounds to 18, and 58 gives about 14.4, which rounds to 14.
        assertEquals("18° Feels Like: 14°", Tiles.texts(screen, R.id.current_livetile_temperature, R.id.current_livetile_feels_like));

        // Once the app has shut its feed pool, asking for a feed gives nothing at once instead of waiting forever.
        host.mApp.shutdownExecutors();
        // The request runs on its own thread, so a hang shows up as a thread still alive after the
        // 10 s join instead of blocking the test.
        Thread ask = new Thread(() -> saved.getCurrentModelFeed(null, 0));
        ask.start();
        ask.join(10000);
        assertFalse(ask.isAlive());
        host.stop();
    }
}
