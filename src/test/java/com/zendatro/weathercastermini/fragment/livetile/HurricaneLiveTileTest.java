/*
 * Exercises the tropics tile end to end, along with a few parsing edge cases. The first test finds
 * the tile among the main screen's slots and checks the storm title. It then checks the lines and
 * markers drawn on the shared hurricane map holder and that every tile overlay holds a given key.
 * Finally it expands the tile and walks the storm picker and the previous and next position
 * buttons. The second test parses a position that has only a stage, a line string and a null
 * boolean. The third test serves product info with an empty cone element and checks that the
 * storms still show.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.saxtypes.StormTrackPositionElement;
import com.zendatro.weathercastermini.swarm.GoogleMapHolder;
import com.zendatro.weathercastermini.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The tropics tile from the app's start: the feed's storms on the map, then expanded: the storm picker and positions. */
@RunWith(RobolectricTestRunner.class)
public class HurricaneLiveTileTest {

    @Test
    public void stormsWithTracksAndPositions() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        FragmentActivity main = (FragmentActivity) host.launch(8000);
        HurricaneLiveTile tile = null;
        // Walks the slot ids location_fragment_0, 1, 2 and so on; the loop ends only when a slot
        // holds the hurricane tile.
        for (int i = 0; tile == null; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentById(
                    main.getResources().getIdentifier("location_fragment_" + i, "id", main.getPackageName()));
            tile = f instanceof HurricaneLiveTile ? (HurricaneLiveTile) f : null;
        }
        assertEquals("Keira", text(tile.getView(), R.id.hurricane_title_storm_0));
        // Two storms: observed and forecast tracks as lines; 3 observed and 4 forecast dots and the current icon each.
        GoogleMapHolder holder = host.mApp.getHurricaneMapHolder();
        // Four lines: each of the two storms has an observed track and a forecast track.
        assertEquals(4, holder.polylines.size());
        // polylines.get(3) is the fourth line; its points are read from a field and rendered as
        // "lat,lng" strings by at().
        assertEquals("[16.4,-46.9, 17.6,-48.4, 20.0,-51.3, 22.4,-54.1]",
                at(ReflectionHelpers.getField(holder.polylines.get(3), "mPoints")).toString());
        List<LatLng> dots = new ArrayList<LatLng>();
        for (Object marker : holder.markers) {
            dots.add(ReflectionHelpers.getField(marker, "mPosition"));
        }
        // 2 storms times (3 observed + 4 forecast + 1 current icon) gives 16 markers.
        assertEquals(16, dots.size());
        // containsAll checks only that these four positions are among the marker points, not their
        // order.
        assertTrue(at(dots).containsAll(List.of("24.5,-68.0", "15.2,-45.5", "22.1,-64.4", "31.7,-76.6")));
        // The satellite and forecast cone layers hold their tiles from the replacement.
        for (TileOverlay overlay : ReflectionHelpers.<List<TileOverlay>>getField(holder.mMapView.getMap(), "mTileOverlays")) {
            // The same key is asked of every overlay, so both the satellite layer and the cone
            // layer must hold it.
            assertTrue(((Map<?, ?>) ReflectionHelpers.getField(overlay, "mTiles")).containsKey("3/2/3"));
        }

        // Clicking the tile's own view opens the expanded screen, taken from the activity that
        // settle returns.
        tile.onClick(tile.getView());
        FragmentActivity expanded = (FragmentActivity) host.settle(3000);
        View v = expanded.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame).getView();
        assertEquals("Keira", text(v, R.id.hurricane_livetile_storms_handle_title));
        assertEquals("Hurricane - Cat 2", text(v, R.id.hurricane_livetile_stage));
        ViewGroup picker = (ViewGroup) v.findViewById(R.id.hurricane_livetile_storm_menu);
        // The picker's child 1 is the second storm; clicking it switches the handle title and
        // moves the map camera to that storm.
        assertEquals("Lorne", ((TextView) picker.getChildAt(1)).getText().toString());
        picker.getChildAt(1).performClick();
        assertEquals("Lorne", text(v, R.id.hurricane_livetile_storms_handle_title));
        // The camera target is wrapped in a list so at() can render it in the same "lat,lng" form.
        assertEquals("15.2,-45.5", at(List.of(holder.mMapView.getMap().getCameraPosition().target)).get(0));
        // details() joins stage, time, wind, gusts, heading and pressure with "|" so one assertion
        // covers the whole panel.
        assertEquals("Tropical Storm|2:00 PM, 12/10/2026|51 mph|69 mph|WNW  13 mph|1001 mb", details(v));
        // Previous steps back to the 8:00 AM observation; the three nexts that follow step forward
        // from there into the forecast positions.
        v.findViewById(R.id.hurricane_livetile_previous_storm_button).performClick();
        assertEquals("Tropical Storm|8:00 AM, 12/10/2026|46 mph|63 mph|WNW  13 mph|1004 mb", details(v));
        for (int i = 0; i < 3; i++) {
            v.findViewById(R.id.hurricane_livetile_next_storm_button).performClick();
        }
        // Past the observations come the forecast positions.
        assertEquals("Tropical Storm|8:00 PM, 12/11/2026|57 mph|74 mph|WNW  13 mph|998 mb", details(v));
        host.stop();
    }

    @Test
    public void trackPartsInOtherForms() throws Exception {
        // Stopping a new host here only resets the app's singletons before the parsing checks.
        new Host().stop(); // starts the app's singletons anew
        StormTrackPositionElement position = new StormTrackPositionElement();
        position.storeAttribute(StormTrackPositionElement.KEY_ATTR_STAGE, "TS");
        // A position given only a stage has no UTC date-time in its view data.
        assertNull(position.getViewData().mDateTimeUTC);
        // A two-point line string parses to two points; the empty list passed in is the fallback
        // value.
        assertEquals(2, StringUtils.parseWithDefault("LINESTRING(-64.4 22.1, -65.6 22.9)", new ArrayList<LatLng>()).size());
        // A null string yields the given default, TRUE.
        assertTrue(StringUtils.parseWithDefault((String) null, Boolean.TRUE));
    }

    /** A SWARM feed whose forecast cone has no valid times still shows the tropics tile's storms. */
    @Test
    public void stormsShownWithoutTheCone() throws Exception {
        Host host = new Host();
        // Reads the stub server's product info file from disk so the handler can serve an edited
        // copy.
        String info = new String(Files.readAllBytes(Paths.get("stubs/server/data/swarm-tiles.example/swarmweb/product_info.xml")));
        // Requests ending in product_info.xml get the copy with the cone element emptied; the
        // handler returns null for every other path.
        host.mServer.register("swarm-tiles.example", r -> r.path().endsWith("product_info.xml")
                ? info.replaceAll("<tropfcstfan>.*</tropfcstfan>", "<tropfcstfan></tropfcstfan>") : null);
        host.saveLocation("Dallas", "75201");
        HurricaneLiveTile tile = Tiles.loaded(host, host.launch(8000), HurricaneLiveTile.class);
        assertEquals("Keira", text(tile.getView(), R.id.hurricane_title_storm_0));
        host.stop();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String details(View v) {
        return String.join("|", text(v, R.id.hurricane_livetile_stage), text(v, R.id.hurricane_livetile_track_time_and_date),
                text(v, R.id.hurricane_livetile_wind_speed), text(v, R.id.hurricane_livetile_gusts_speed),
                text(v, R.id.hurricane_livetile_heading), text(v, R.id.hurricane_livetile_pressure));
    }

    /**
     * Uses Java's double-to-string form, so 16.4 and -46.9 become "16.4,-46.9".
     */
    private static List<String> at(List<LatLng> points) {
        List<String> result = new ArrayList<String>();
        for (LatLng p : points) {
            result.add(p.latitude + "," + p.longitude);
        }
        return result;
    }
}
