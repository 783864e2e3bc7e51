/*
 * Opens the message tile for Boston and shares it three ways through the share dialog. The e-mail
 * intent must carry the message with a footer and a picture the size of the tile. The Facebook
 * screen must get the text, a link and a preview, and posting returns to the expanded tile with a
 * toast. The Twitter screen, once tokens are stored in preferences, posts once to a local server
 * with the message and the image file's bytes. Last, both share screens are built directly with an
 * empty temp file as the image, and the Facebook screen must show no preview.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ShareViaFacebookActivity;
import com.zendatro.weathercastermini.activity.ShareViaTwitterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.TwitterServer;

/**
 * Share a tile: the message tile's share dialog sends the tile's picture and text by e-mail, Facebook and Twitter; a
 * picture that cannot be read opens the Facebook and Twitter screens without a preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTileTest {
    /**
     * The tile is found by this text, and every shared text is checked against it.
     */
    private static final String MESSAGE = "Bundle up: light snow is on the way Saturday.";

    @Test
    public void shareTileByEmailFacebookAndTwitter() throws Exception {
        Host host = new Host();
        TwitterServer twitter = new TwitterServer();
        // Requests to the Twitter API host go to the local TwitterServer, which records each tweet
        // for the checks below.
        host.mServer.register("api.twitter.com", twitter);
        host.installMailApp();
        host.saveLocation("Boston", "02108");
        // Finds the text view showing MESSAGE anywhere under the window's decor view.
        View tile = find(host.launch(8000).getWindow().getDecorView(), MESSAGE);
        // Climbs the parents of the text view until one takes clicks, which is the tile itself.
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Activity expanded = host.settle(1000);
        // The title bar's parent is the tile view, whose size the shared picture must match.
        View tileView = (View) expanded.findViewById(R.id.title_bar).getParent();

        share(expanded, R.id.share_email);
        Activity mail = host.settle(2000);
        assertEquals(Host.MailApp.class, mail.getClass());
        assertEquals(MESSAGE + "\n\nSent from WeatherCaster Mini.", mail.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        Bitmap picture = BitmapFactory.decodeFile(((Uri) mail.getIntent().getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Comparing "WxH" strings puts both dimensions into one failure message.
        assertEquals(tileView.getWidth() + "x" + tileView.getHeight(), picture.getWidth() + "x" + picture.getHeight());
        // Finishing the mail screen returns to the expanded tile before the next share.
        mail.finish();
        host.settle(500);

        // With a current access token set, the share goes to the Facebook screen, as asserted
        // next.
        AccessToken.setCurrentAccessToken(new AccessToken("viewer-token"));
        share(expanded, R.id.share_facebook);
        Activity facebook = host.settle(2000);
        assertEquals(ShareViaFacebookActivity.class, facebook.getClass());
        assertEquals(MESSAGE, facebook.getIntent().getStringExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY));
        assertEquals("http://www.shareapp.example",
                facebook.getIntent().getStringExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY));
        assertNotNull(((ImageView) facebook.findViewById(R.id.photo_preview)).getDrawable());
        ((TextView) facebook.findViewById(R.id.message_text)).setText("Snow Saturday!");
        facebook.findViewById(R.id.post_photo_button).performClick();
        // settle returning the expanded activity shows that the Facebook screen closed after
        // posting.
        assertEquals(expanded, host.settle(2000));
        assertEquals("Your post was sent.", ShadowToast.getTextOfLatestToast());

        // Storing the Twitter token and its secret in preferences lets the share go to the Twitter
        // screen.
        host.mApp.getPreferences().putStringPref("PREF_KEY_TWITTER_TOKEN", "viewer-token");
        host.mApp.getPreferences().putStringPref("PREF_KEY_TWITTER_TOKEN_SECRET", "viewer-secret");
        share(expanded, R.id.share_twitter);
        Activity tweet = host.settle(2000);
        assertEquals(ShareViaTwitterActivity.class, tweet.getClass());
        tweet.findViewById(R.id.post_photo_button).performClick();
        assertEquals(expanded, host.settle(3000));
        assertEquals("Your tweet was sent.", ShadowToast.getTextOfLatestToast());
        List<TwitterServer.Tweet> tweets = twitter.tweets();
        assertEquals(1, tweets.size());
        // The status is the message plus a trailing space, the same text the Twitter screen puts
        // in its message field.
        assertEquals(MESSAGE + " ", tweets.get(0).status());
        // The uploaded media must equal, byte for byte, the file whose path the Twitter screen was
        // given.
        assertArrayEquals(Files.readAllBytes(new File(tweet.getIntent()
                .getStringExtra(ShareViaTwitterActivity.TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY)).toPath()), tweets.get(0).media());

        // With invalid image data disallowed, decoding an empty file fails, so no preview can be
        // made.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: an empty file is no picture
        // A new temp file is empty, so it serves as the picture that cannot be read.
        String unreadable = File.createTempFile("share", ".jpg").getPath();
        facebook = Robolectric.buildActivity(ShareViaFacebookActivity.class, new Intent()
                .putExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY, unreadable)).setup().get();
        assertNull(((ImageView) facebook.findViewById(R.id.photo_preview)).getDrawable());
        tweet = Robolectric.buildActivity(ShareViaTwitterActivity.class, new Intent()
                .putExtra(ShareViaTwitterActivity.TWITTER_SHARE_BODY_TEXT_EXTRA_KEY, MESSAGE)
                .putExtra(ShareViaTwitterActivity.TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY, unreadable)).setup().get();
        // Even without a readable image, the screen fills its message field with the text and a
        // trailing space.
        assertEquals(MESSAGE + " ", ((TextView) tweet.findViewById(R.id.message_text)).getText().toString());
        host.stop();
    }

    /**
     * Opens the share dialog from the expanded tile, then clicks the chosen option in the latest
     * dialog.
     */
    private static void share(Activity expanded, int how) {
        expanded.findViewById(R.id.share_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(how).performClick();
    }

    /**
     * Depth-first search that returns the first text view whose text equals the given string, or
     * null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
