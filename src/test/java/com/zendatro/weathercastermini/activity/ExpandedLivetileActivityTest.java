package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.fragment.livetile.AlertLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.Tiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/**
 * The alert tile, tapped: the expanded alert with its type, city, local expiry and text; it stays when the user comes
 * back to it from another screen (a share, a login), goes on to a Facebook share once the user has signed in, and
 * closes with its close button.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandedLivetileActivityTest {

    @Test
    public void expandsTheAlertTile() throws Exception {
        // Set before anything formats a time, so the expiry reads in Central time, "Dec 11, 12:00
        // AM". The default zone is JVM-wide and stays set afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(3000);
        AlertLiveTile tile = Tiles.loaded(host, main, AlertLiveTile.class);
        assertEquals("There is a Wind Advisory for Dallas.", Tiles.texts(tile.getView(), R.id.alert_text));

        Activity expanded = Tiles.expand(host, tile);
        String shown = "Alert Dallas Wind Advisory Expires Dec 11, 12:00 AM Wind Advisory in effect until midnight CST "
                + "tonight. South winds 20 to 30 mph with gusts up to 45 mph.";
        // The expected string lists title, city, type, expiry and text in the order the ids are
        // passed.
        assertEquals(shown, Tiles.texts(expanded.getWindow().getDecorView(), R.id.title, R.id.alert_city, R.id.alert_type,
                R.id.alert_expiration, R.id.alert_text));

        // Pause and stop, then restart and resume, repeat being covered and uncovered. The same
        // instance must still be on top and not finishing.
        host.top().pause().stop(); // another screen covers it, then the user comes back
        host.top().restart().resume();
        host.settle(1000);
        assertSame(expanded, host.top().get());
        assertFalse(expanded.isFinishing());
        assertEquals(shown, Tiles.texts(expanded.getWindow().getDecorView(), R.id.title, R.id.alert_city, R.id.alert_type,
                R.id.alert_expiration, R.id.alert_text));

        expanded.findViewById(R.id.share_button).performClick(); // to Facebook, not signed in
        ShadowDialog.getLatestDialog().findViewById(R.id.share_facebook).performClick();
        // Without a signed-in user, the share leaves the expanded alert on top.
        assertSame(expanded, host.settle(2000));
        AccessToken.setCurrentAccessToken(new AccessToken("viewer-token")); // Facebook's sign-in screen answers
        ((ExpandedLivetileActivity) expanded).onActivityResult(64206, Activity.RESULT_OK, new Intent());
        Activity facebook = host.settle(2000);
        assertEquals(ShareViaFacebookActivity.class, facebook.getClass());
        assertEquals("http://www.shareapp.example",
                facebook.getIntent().getStringExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY));
        // Once the share screen is finishing, settle removes it and resumes the expanded alert.
        facebook.finish();
        assertSame(expanded, host.settle(1000));

        expanded.findViewById(R.id.close_button).performClick();
        host.settle(1000);
        // Closing finishes the expanded alert, so settle leaves main on top.
        assertSame(main, host.top().get());
        host.stop();
    }
}
