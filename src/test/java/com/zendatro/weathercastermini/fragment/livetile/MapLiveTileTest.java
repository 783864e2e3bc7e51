package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Tile;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.swarm.GoogleMapHolder;
import com.zendatro.weathercastermini.swarm.ValidProductTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The radar tile from the app's start: the newest time's tiles, then expanded: animation, opacity and product menu. */
@RunWith(RobolectricTestRunner.class)
public class MapLiveTileTest {

    @Test
    public void radarShowsNewestTimeAnimatesAndSwitchesProduct() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        FragmentActivity main = (FragmentActivity) host.launch(8000);
        MapLiveTile tile = null;
        // The same unbounded slot scan, this time for the map tile.
        for (int i = 0; tile == null; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentById(
                    main.getResources().getIdentifier("location_fragment_" + i, "id", main.getPackageName()));
            tile = f instanceof MapLiveTile ? (MapLiveTile) f : null;
        }
        // The replacement holds radar tiles for the newest time only: the map got them through the app's provider.
        GoogleMapHolder holder = host.mApp.getMapHolder();
        assertFalse(tiles(holder).isEmpty());

        tile.onClick(tile.getView());
        FragmentActivity expanded = (FragmentActivity) host.settle(3000);
        MapLiveTile big = (MapLiveTile) expanded.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
        View v = big.getView();
        // A private field read by reflection.
        List<ValidProductTime> times = ReflectionHelpers.getField(big, "mAvailableTimestamps");
        TextView age = (TextView) v.findViewById(R.id.map_livetile_feed_age);
        View overlay = v.findViewById(R.id.map_livetile_overlay_view);

        // Play: the frames run oldest to newest, each with its age; only the newest has cached tiles to draw.
        v.findViewById(R.id.map_livetile_button_play).performClick();
        // The newest frame is matched first, and its overlay holds bitmaps. Waiting for the oldest
        // then shows an empty overlay.
        assertTrue(showsAge(host, age, times.get(times.size() - 1)));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(((List<?>) ReflectionHelpers.getField(overlay, "mBitmaps")).isEmpty());
        assertTrue(showsAge(host, age, times.get(0)));
        assertTrue(((List<?>) ReflectionHelpers.getField(overlay, "mBitmaps")).isEmpty());
        // A second press stops playback and hides both the overlay and the age.
        v.findViewById(R.id.map_livetile_button_play).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, age.getVisibility());

        // The opacity bar: the map asks again and the tiles come back at the chosen alpha.
        ((SeekBar) v.findViewById(R.id.map_livetile_seekbar)).setProgress(40);
        host.settle(1000);
        byte[] png = tiles(holder).values().iterator().next().data;
        Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
        int alpha = 0;
        // Scans every pixel for the highest alpha; >>> 24 takes the top byte as an unsigned value.
        for (int i = 0; i < bmp.getWidth() * bmp.getHeight(); i++) {
            alpha = Math.max(alpha, bmp.getPixel(i % bmp.getWidth(), i / bmp.getWidth()) >>> 24);
        }
        // Integer division: 40 × 255 / 100 = 10200 / 100 = 102.
        assertEquals(40 * 255 / 100, alpha);

        // The product menu: satellite, with its title and legend, at its newest time.
        v.findViewById(R.id.map_livetile_button_satellite).performClick();
        host.settle(1000);
        assertEquals("Satellite", ((TextView) v.findViewById(R.id.map_livetile_radar_handle_title)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.satelliteLegend).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.radarLegend).getVisibility());
        // The request path shows that satellite tiles were fetched for that newest time.
        assertTrue(host.mServer.requests().stream().anyMatch(r -> r.path().startsWith(
                "/swarmweb/tile/irsatellitegrid/2026-12-10T20:00:00Z/9/")));
        host.stop();
    }

    private static Map<String, Tile> tiles(GoogleMapHolder holder) {
        return ReflectionHelpers.getField(holder.mNonAnimatedOverlay, "mTiles");
    }

    /** Lets the animation run until the feed age reads as the app reckons it for the given frame's time. */
    private static boolean showsAge(Host host, TextView age, ValidProductTime time) {
        // Gives up after 100 × 50 ms, or 5 s of simulated time.
        for (int i = 0; i < 100; i++) {
            host.settle(50);
            if (age.getText().toString().equals(time.timespanMinutes())) {
                return true;
            }
        }
        return false;
    }
}
