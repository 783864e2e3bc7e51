package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A SWARM feed whose forecast cone has no valid times still shows the tropics tile's storms. */
@RunWith(RobolectricTestRunner.class)
public class HurricaneConeWithoutTimesTest {

    @Test
    public void stormsShownWithoutTheCone() throws Exception {
        Host host = new Host();
        String info = new String(Files.readAllBytes(Paths.get("stubs/server/data/swarm-tiles.example/swarmweb/product_info.xml")));
        host.mServer.register("swarm-tiles.example", r -> r.path().endsWith("product_info.xml")
                ? info.replaceAll("<tropfcstfan>.*</tropfcstfan>", "<tropfcstfan></tropfcstfan>") : null);
        host.saveLocation("Dallas", "75201");
        HurricaneLiveTile tile = Tiles.loaded(host, host.launch(8000), HurricaneLiveTile.class);
        assertEquals("Keira", ((TextView) tile.getView().findViewById(R.id.hurricane_title_storm_0)).getText().toString());
        host.stop();
    }
}
