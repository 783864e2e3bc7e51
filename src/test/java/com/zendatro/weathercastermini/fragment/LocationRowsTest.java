/*
 * Checks the saved-location rows for three cities while the feed server holds back Boston's
 * current conditions until the test releases them. Rows are read straight from the list's
 * children. The later asserts rely on the drag moving Boston's view into Hartford's place while
 * its data is still loading. They also rely on that data then landing in the row that now shows
 * Boston.
 */
package com.zendatro.weathercastermini.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** Each saved location's row: city, current temperature in the chosen unit, day or night icon, also once rows move. */
@RunWith(RobolectricTestRunner.class)
public class LocationRowsTest {

    private ListView mList;

    @Test
    public void rowsShowCityTemperatureAndIcon() throws Exception {
        Host host = new Host();
        CountDownLatch boston = new CountDownLatch(1);
        host.mServer.register("weather.wdtinc.com", request -> {
            // Only requests for Boston's ZIP wait on the latch. The loop waits again if it is
            // interrupted, and the handler returns null once the latch is released.
            while (request.path().contains("ZIP=02108") && boston.getCount() > 0) {
                try {
                    boston.await();
                } catch (InterruptedException e) {
                    // wait on
                }
            }
            return null;
        });
        host.saveLocation("Dallas", "75201");
        host.saveLocation("Hartford", "06103");
        host.saveLocation("Boston", "02108");
        MainActivity main = (MainActivity) host.launch(6000);
        main.findViewById(R.id.navigation_layout_menu_button).performClick();
        mList = main.findViewById(R.id.locations_list);
        host.settle(1000);

        // Dallas reports at 2 PM (day), Hartford at 7 PM, after its sunset
        assertEquals("Dallas 61° " + R.drawable.partlycloudy, row(1));
        assertEquals("Hartford 28° " + R.drawable.partlycloudynight, row(2));

        // Child 4 holds the Celsius button. Afterwards 61°F reads as 16° and 28°F as -2°, since
        // (61-32)×5/9 is about 16.1 and (28-32)×5/9 is about -2.2.
        mList.getChildAt(4).findViewById(R.id.celsius_button).performClick();
        host.settle(1000);
        assertEquals("Dallas 16° " + R.drawable.partlycloudy, row(1));
        assertEquals("Hartford -2° " + R.drawable.partlycloudynight, row(2));

        // Boston's row, still loading, is dragged above Hartford's: the two row views swap cities
        LocationListEditTest.drag(mList, mList.getChildAt(3).findViewById(R.id.drag_handle), mList.getChildAt(2));
        host.settle(1000);
        boston.countDown();
        host.settleUntil(() -> row(2).startsWith("Boston 3°"), 20000);
        assertEquals("Boston 3° " + R.drawable.mostlycloudy, row(2));
        assertEquals("Hartford -2° " + R.drawable.partlycloudynight, row(3));
        host.stop();
    }

    /**
     * Child 0 is not a city row here, so row(1) is Dallas. Joining the name, the temperature text
     * and the icon's resource id keeps each check to a single string.
     */
    private String row(int position) {
        View row = mList.getChildAt(position);
        ImageView icon = row.findViewById(R.id.weather_icon);
        return ((TextView) row.findViewById(R.id.location_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.temperature_text)).getText() + " "
                + shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
