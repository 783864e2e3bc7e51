/*
 * Checks the hourly tile for a saved Dallas location, first collapsed and then expanded. The
 * collapsed check reads five text views in one assertion, so the expected string follows the order
 * of the ids passed. The expanded check waits for the list's adapter and first rows, then scrolls
 * to a day boundary. There it checks that the pinned header follows the first visible row's day,
 * and that a later row of the same day hides its own date header.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.view.PinnedHeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The next hour's summary and the next two day periods; expanded, the hours under day headers pinned at the top. */
@RunWith(RobolectricTestRunner.class)
public class HourlyLiveTileTest {

    @Test
    public void showsPeriodsAndHoursByDay() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(3000);
        HourlyLiveTile tile = Tiles.loaded(host, main, HourlyLiveTile.class);
        assertEquals("Light rain starting in 25 min. Tonight 53° Partly Cloudy Tomorrow Morning 59° Rain",
                Tiles.texts(tile.mView, R.id.hourly_livetile_next_hour, R.id.hourly_livetile_now_time,
                        R.id.hourly_livetile_now_description, R.id.hourly_livetile_next_time, R.id.hourly_livetile_next_description));

        Activity expanded = Tiles.expand(host, tile);
        ListView hours = expanded.findViewById(R.id.hourly_livetile_expanded_content_frame);
        // row() and pinned() both read child 0, so this waits until the adapter is set and at
        // least one row is laid out; 90000 is the bound passed to settleUntil.
        host.settleUntil(() -> hours.getAdapter() != null && hours.getChildCount() > 0, 90000);
        // 48 rows, two days' worth of hourly entries.
        assertEquals(48, hours.getAdapter().getCount());
        assertEquals("Thursday, December 10, 2026 2 PM 61° Partly Cloudy 10% S 12", row(hours));
        assertEquals("Thursday, December 10, 2026", pinned(hours));

        // Row 0 is 2 PM, so row 10 is 2 PM plus 10 hours, that is 12 AM of the next day.
        hours.setSelection(10); // 00:00 on Friday in Dallas
        host.settle(500);
        assertEquals("Friday, December 11, 2026 12 AM 51° Rain 70% S 12", row(hours));
        assertEquals("Friday, December 11, 2026", pinned(hours));
        // Child 1 is the next hour of the same day, so its date header stays gone while the pinned
        // header carries the day.
        assertEquals(View.GONE, hours.getChildAt(1).findViewById(R.id.hourly_date_header).getVisibility());
        host.stop();
    }

    /**
     * Reads the first visible row's views in this order: date header, hour, AM/PM, temperature,
     * description, precipitation and wind.
     */
    private static String row(ListView hours) {
        return Tiles.texts(hours.getChildAt(0), R.id.date, R.id.hour, R.id.ampm, R.id.temperature, R.id.description,
                R.id.precipitation, R.id.wind);
    }

    private static String pinned(ListView hours) throws Exception {
        // The header view sits in a private field of the list view, so reflection makes it
        // readable before its date text is taken.
        java.lang.reflect.Field header = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
        header.setAccessible(true);
        return Tiles.texts((View) header.get(hours), R.id.date);
    }
}
