/*
 * Saves four locations and, for each in turn, checks the shown tiles' class names with "LiveTile"
 * stripped, in order. Dallas and Boston get lists of their own. Seattle, which has no list on the
 * tile server, and Hartford, whose answer is a JSON array, both get the same default order.
 * Boston's list names the alert tile last, but with no alert there that tile's view is gone.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each location gets the tiles its CMS list names, in order, the alert tile second when it has an alert; else the defaults. */
@RunWith(RobolectricTestRunner.class)
public class LiveTileFactoryTest {

    @Test
    public void tilesFollowEachLocationsList() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        host.saveLocation("Boston", "02108");
        host.saveLocation("Seattle", "98101"); // the tile server has no list for it
        host.saveLocation("Hartford", "06103"); // the tile server answers a JSON array for it, not a tile set
        // Only the Hartford zip path gets "[]"; every other path gets null from this handler.
        host.mServer.register("tiles.example", r -> r.path().contains("/06103") ? "[]" : null);
        Activity main = host.launch(3000);

        assertTiles(host, main, "CurrentConditions Alert Hourly SevenDay Map Hurricane ImageGallery Video Ad");
        ((MainActivity) main).swipeToLocationRight();
        assertTiles(host, main, "CurrentConditions SevenDay Hourly Map Message Web Sponsor Ad Alert");
        AlertLiveTile alert = Tiles.loaded(host, main, AlertLiveTile.class);
        assertEquals("no alert in Boston: its tile stays hidden", View.GONE, alert.mView.getVisibility());
        ((MainActivity) main).swipeToLocationRight();
        assertTiles(host, main, "Map CurrentConditions Hourly Ad SevenDay");
        ((MainActivity) main).swipeToLocationRight();
        // Hartford's default list matches Seattle's, so this waits until the first shown tile
        // belongs to Hartford; otherwise the name check could pass on the previous page.
        host.settleUntil(() -> !Tiles.shown(main).isEmpty()
                && "Hartford".equals(((LiveTileFragment) Tiles.shown(main).get(0)).mLocation.getCityName()), 90000);
        assertTiles(host, main, "Map CurrentConditions Hourly Ad SevenDay");
        host.stop();
    }

    private static void assertTiles(Host host, Activity main, String expected) {
        // Waits up to the bound for the names to match, then asserts, so a timeout fails with the
        // actual names in the message.
        host.settleUntil(() -> expected.equals(names(main)), 90000);
        assertEquals(expected, names(main));
    }

    private static String names(Activity main) {
        List<String> names = new ArrayList<String>();
        for (Fragment tile : Tiles.shown(main)) {
            // For example, CurrentConditionsLiveTile becomes CurrentConditions.
            names.add(tile.getClass().getSimpleName().replace("LiveTile", ""));
        }
        return String.join(" ", names);
    }
}
