package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.fragment.livetile.AlertLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.Tiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The alert tile, tapped: the expanded alert with its type, city, local expiry and text; it stays when the user comes
 * back to it from another screen (a share, a login) and closes with its close button.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandedLivetileActivityTest {

    @Test
    public void expandsTheAlertTile() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(3000);
        AlertLiveTile tile = Tiles.loaded(host, main, AlertLiveTile.class);
        assertEquals("There is a Wind Advisory for Dallas.", Tiles.texts(tile.getView(), R.id.alert_text));

        Activity expanded = Tiles.expand(host, tile);
        String shown = "Alert Dallas Wind Advisory Expires Dec 11, 12:00 AM Wind Advisory in effect until midnight CST "
                + "tonight. South winds 20 to 30 mph with gusts up to 45 mph.";
        assertEquals(shown, Tiles.texts(expanded.getWindow().getDecorView(), R.id.title, R.id.alert_city, R.id.alert_type,
                R.id.alert_expiration, R.id.alert_text));

        host.top().pause().stop(); // another screen covers it, then the user comes back
        host.top().restart().resume();
        host.settle(1000);
        assertSame(expanded, host.top().get());
        assertFalse(expanded.isFinishing());
        assertEquals(shown, Tiles.texts(expanded.getWindow().getDecorView(), R.id.title, R.id.alert_city, R.id.alert_type,
                R.id.alert_expiration, R.id.alert_text));

        expanded.findViewById(R.id.close_button).performClick();
        host.settle(1000);
        assertSame(main, host.top().get());
        host.stop();
    }
}
