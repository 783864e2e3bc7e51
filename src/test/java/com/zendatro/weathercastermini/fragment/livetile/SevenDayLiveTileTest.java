/*
 * Checks the seven-day tile's collapsed row of days and the expanded per-day panel for Dallas. The
 * expected labels depend on the machine's current weekday. The feed's first day is Thursday, so
 * only on a Thursday do the first collapsed and expanded rows read Today, and only on a Friday
 * does Friday's expanded row read TODAY. At the end the test asks for the second location's feed
 * while the panel is open and checks that Friday's details stay expanded.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.shared.DataLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Seven days with highs, lows and icons, the first called Today when it is; expanded, each day's details in local time. */
@RunWith(RobolectricTestRunner.class)
public class SevenDayLiveTileTest {

    @Test
    public void showsTheWeekAndEachDaysDetails() throws Exception {
        // The feed's week runs Thursday to Wednesday; the row of today's weekday is labelled as today.
        String today = new SimpleDateFormat("EEEE", Locale.US).format(new Date());
        // The weekday is formatted in US English so it can be compared with these English names.
        boolean thursday = "Thursday".equals(today);
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        host.saveLocation("Boston", "02108");
        Activity main = host.launch(3000);
        SevenDayLiveTile tile = Tiles.loaded(host, main, SevenDayLiveTile.class);
        StringBuilder week = new StringBuilder();
        ViewGroup days = tile.mView.findViewById(R.id.sevenday_livetile_content_frame);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Only children that are view groups are read as day rows.
            if (days.getChildAt(i) instanceof ViewGroup) {
                week.append(Tiles.texts(days.getChildAt(i), R.id.day_name, R.id.high_temp, R.id.low_temp)).append(", ");
            }
        }
        // Each day appends its name, high and low followed by ", ", so the expected string ends
        // with a comma and a space.
        assertEquals((thursday ? "Today" : "T") + " 64° 45°, F 58° 48°, S 55° 40°, S 60° 38°, M 63° 46°, T 57° 49°, W 59° 41°, ",
                week.toString());
        // The image shadow records the resource id the first day's icon drawable was created from.
        assertEquals(R.drawable.partlycloudy, shadowOf(((ImageView) days.getChildAt(0).findViewById(R.id.weather_image))
                .getDrawable()).getCreatedFromResId());

        Activity expanded = Tiles.expand(host, tile);
        View friday = expanded.findViewById(R.id.sevenday_livetile_expanded_day1);
        assertEquals((thursday ? "Today" : "THU") + " 64°  / 45° Partly Cloudy 10%",
                Tiles.texts(expanded.findViewById(R.id.sevenday_livetile_expanded_day0), R.id.day_name, R.id.hiTemp,
                        R.id.lowTemp, R.id.conditions, R.id.humidity));
        // Opening Friday's row reveals its detail block, which adds wind, sunrise and sunset to
        // the texts read below.
        friday.findViewById(R.id.expand_button).performClick();
        assertEquals(View.VISIBLE, friday.findViewById(R.id.expanded_data).getVisibility());
        assertEquals(("Friday".equals(today) ? "TODAY" : "FRI") + " 58°  / 48° Rain 70% S 11 Sunrise: 7:18 AM Sunset: 5:22 PM",
                Tiles.texts(friday, R.id.day_name, R.id.hiTemp, R.id.lowTemp, R.id.conditions, R.id.humidity,
                        R.id.wind, R.id.sunrise, R.id.sunset));
        // Boston's forecast arriving leaves Dallas's open week as it is.
        DataLayer.askForMegaFeed(host.mApp.getFeedManager().getUserLocations().get(1).getZipcodeRowid(), expanded);
        host.settle(2000);
        // Friday's detail block is still visible, so the arrival of the other location's feed did
        // not collapse it.
        assertEquals(View.VISIBLE, friday.findViewById(R.id.expanded_data).getVisibility());
        host.stop();
    }
}
