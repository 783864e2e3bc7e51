/*
 * Saves Dallas, launches the app and waits for its first widget-update broadcast before placing a
 * small widget through Robolectric. It then waits for the widget's content frame to become visible
 * and checks its location, temperature and summary text. The HomeScreen shadow routes a
 * provider-wide updateAppWidget call to each placed widget id, so the provider's update reaches
 * the view that getViewFor reads.
 */
package com.zendatro.weathercastermini.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentWidgetProviderTest.HomeScreen.class)
public class CurrentWidgetProviderTest {

    /** The home screen's part: an update for the provider reaches each of its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // With no widget placed, as at the app's first update, the id array is empty and no
            // view changes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void placedWidgetShowsTheHomeLocationsCurrentConditions() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        host.launch(0);
        // Placed once the app has shown the home conditions (and sent its own update to no widget).
        host.settleUntil(() -> shadowOf(host.mApp).getBroadcastIntents().stream()
                .anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())), 60000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.mApp));
        // createWidget inflates the layout and has Robolectric call the provider's onUpdate for
        // the new id.
        int id = widgets.createWidget(CurrentWidgetProvider.class, R.layout.widget_small);
        // The frame is polled for up to 30 seconds, so content set by a later update still counts.
        host.settleUntil(() -> widgets.getViewFor(id).findViewById(R.id.weather_widget_4_1_content_frame)
                .getVisibility() == View.VISIBLE, 30000);
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.weather_widget_4_1_content_frame).getVisibility());
        assertEquals("Dallas, TX (75201) ", text(widget, R.id.weather_widget_location));
        // The escape is the degree sign.
        assertEquals("61\u00b0", text(widget, R.id.weather_widget_temperature));
        assertEquals("Partly Cloudy", text(widget, R.id.weather_widget_summary));
        host.stop();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
