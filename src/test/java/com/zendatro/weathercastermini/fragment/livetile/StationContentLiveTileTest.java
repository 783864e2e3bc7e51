/*
 * Serves the station's tile list for ZIP 02108 from a JSON fixture, saves Boston as that location
 * and launches the main screen. Each Tiles.loaded call waits until the first tile of a type has
 * finished loading. The checks then run in turn on the message text, the web tile's URL and
 * height, the hidden ad tile, and the sponsor tile's header, image and expanded screen, and the
 * host is stopped at the end.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The station's own tiles show their CMS content: message, web page, sponsor (expanded, its page); the ad tile stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class StationContentLiveTileTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsTheCmsContent() throws Exception {
        Host host = new Host();
        String list = new String(Files.readAllBytes(Paths.get("stubs/server/data/tiles.example/api/v2/station/02108/index.json")));
        // Only paths containing /02108/ are answered here. The replace inserts a tile_height of
        // 120 after each "web", entry, which the height check below relies on.
        host.mServer.register("tiles.example", r -> r.path().contains("/02108/") ? list.replace("\"web\",", "\"web\", \"tile_height\": \"120\",") : null);
        host.saveLocation("Boston", "02108");
        Activity main = host.launch(3000);
        MessageLiveTile message = Tiles.loaded(host, main, MessageLiveTile.class);
        assertEquals("Bundle up: light snow is on the way Saturday.", Tiles.texts(message.mView, R.id.message));
        WebLiveTile web = Tiles.loaded(host, main, WebLiveTile.class);
        assertEquals("http://media.example/web/traffic.html", shadowOf((WebView) web.mView.findViewById(R.id.web)).getLastLoadedUrl());
        // xhdpi means a density factor of 2, so 120 dp becomes 240 px.
        assertEquals("its 120 dp at twice the density", 240, web.getView().getLayoutParams().height);
        AdLiveTile ad = Tiles.loaded(host, main, AdLiveTile.class);
        // The ad stub reports no fill through a message posted to the main looper, so the tile
        // needs this settle to react before its visibility is read.
        host.settle(500);
        assertEquals("no ad is served", View.GONE, ad.mView.getVisibility());

        SponsorLiveTile sponsor = Tiles.loaded(host, main, SponsorLiveTile.class);
        assertEquals("Presented by", Tiles.texts(sponsor.mView, R.id.header));
        assertNotNull(((ImageView) sponsor.mView.findViewById(R.id.sponsor_image)).getDrawable());
        Activity expanded = Tiles.expand(host, sponsor);
        assertEquals("Presented by", Tiles.texts(expanded.getWindow().getDecorView(), R.id.title));
        assertEquals("http://media.example/web/sponsor.html",
                shadowOf((WebView) expanded.findViewById(R.id.sponsor_web_view)).getLastLoadedUrl());
        host.stop();
    }
}
