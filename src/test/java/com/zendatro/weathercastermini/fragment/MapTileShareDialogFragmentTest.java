/*
 * Opens the expanded map from a map tile on the main screen and shares it three ways through the
 * share dialog. For each way it checks the activity that opens, its text extra, and that the image
 * file it receives has the map view's size. Facebook and Twitter credentials are stored and a mail
 * app is installed through Host before launch. The expanded activity stays open throughout, and
 * the mail and Facebook screens are finished before the next share.
 */
package com.zendatro.weathercastermini.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ShareViaFacebookActivity;
import com.zendatro.weathercastermini.activity.ShareViaTwitterActivity;
import com.zendatro.weathercastermini.fragment.livetile.MapLiveTile;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Share the expanded map: its share dialog sends a snapshot of the map by e-mail, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class MapTileShareDialogFragmentTest {
    @Test
    public void shareMapSnapshotByEmailFacebookAndTwitter() throws Exception {
        Host host = new Host();
        host.installMailApp();
        AccessToken.setCurrentAccessToken(new AccessToken("viewer-token"));
        host.mApp.getPreferences().putStringPref("PREF_KEY_TWITTER_TOKEN", "viewer-token");
        host.mApp.getPreferences().putStringPref("PREF_KEY_TWITTER_TOKEN_SECRET", "viewer-secret");
        host.saveLocation("Dallas", "75201");
        FragmentActivity main = (FragmentActivity) host.launch(8000);
        // Tiles are looked up by resource name, from location_fragment_0 to location_fragment_19.
        // The loop stops at the first MapLiveTile and opens it through its click handler.
        for (int i = 0; i < 20; i++) {
            Fragment tile = main.getSupportFragmentManager().findFragmentById(
                    main.getResources().getIdentifier("location_fragment_" + i, "id", main.getPackageName()));
            if (tile instanceof MapLiveTile) {
                ((MapLiveTile) tile).onClick(tile.getView());
                break;
            }
        }
        // The activity that settle returns is taken as the expanded map's screen, and the map view
        // found in it is what each snapshot is compared with.
        Activity expanded = host.settle(2000);
        View map = find(expanded.getWindow().getDecorView());

        share(expanded, R.id.share_email);
        Activity mail = host.settle(2000);
        assertEquals(Host.MailApp.class, mail.getClass());
        assertEquals("Here is the weather from WeatherCaster Mini.", mail.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertSnapshot(map, ((Uri) mail.getIntent().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        mail.finish();
        host.settle(500);

        share(expanded, R.id.share_facebook);
        Activity facebook = host.settle(2000);
        assertEquals(ShareViaFacebookActivity.class, facebook.getClass());
        // Unlike the e-mail and Twitter texts, the Facebook text carries the Dallas station name.
        assertEquals("Weather from WCDAL on WeatherCaster Mini.",
                facebook.getIntent().getStringExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY));
        assertSnapshot(map, facebook.getIntent().getStringExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY));
        facebook.finish();
        host.settle(500);

        share(expanded, R.id.share_twitter);
        Activity twitter = host.settle(2000);
        assertEquals(ShareViaTwitterActivity.class, twitter.getClass());
        assertEquals("Weather from WeatherCaster Mini.",
                twitter.getIntent().getStringExtra(ShareViaTwitterActivity.TWITTER_SHARE_BODY_TEXT_EXTRA_KEY));
        assertSnapshot(map, twitter.getIntent().getStringExtra(ShareViaTwitterActivity.TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY));
        host.stop();
    }

    private static void share(Activity expanded, int how) {
        expanded.findViewById(R.id.share_button).performClick();
        // The share dialog is posted to the main looper, so the looper is idled before
        // ShadowDialog can return it.
        shadowOf(expanded.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(how).performClick();
    }

    /**
     * Only the snapshot's size is checked, read from the file path the share intent carries. Width
     * and height form one "WxH" string, so a failed assert shows both sizes.
     */
    private static void assertSnapshot(View map, String path) {
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(map.getWidth() + "x" + map.getHeight(), picture.getWidth() + "x" + picture.getHeight());
    }

    /**
     * A depth-first search that returns the first MapView under the view, or null if there is
     * none. For a view that is not a ViewGroup, the instanceof test in the loop condition ends the
     * loop at once.
     */
    private static View find(View view) {
        if (view instanceof MapView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
