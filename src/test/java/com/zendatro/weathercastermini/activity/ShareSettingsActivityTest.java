/*
 * Opens share settings from the main screen with only Facebook signed in and checks that each
 * button's label follows its link state. Unlinking Facebook clears the token at once. Linking
 * Twitter loads the authorize page in a dialog's WebView, and feeding the page's client the
 * callback URL completes the sign-in and closes the dialog. Unlinking Twitter then logs it out
 * again.
 */
package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.AccessToken;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.TwitterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.TwitterServer;

/** Share settings: link and unlink Facebook and Twitter (signing in to Twitter on its page); the buttons show the state. */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingsActivityTest {

    @Test
    public void linkAndUnlinkFacebookAndTwitter() throws Exception {
        Host host = new Host();
        host.mServer.register("api.twitter.com", new TwitterServer());
        // With a Facebook token and no Twitter sign-in, the two buttons begin in opposite states.
        AccessToken.setCurrentAccessToken(new AccessToken("viewer-token"));
        host.saveLocation("Dallas", "75201");
        host.launch(8000).findViewById(R.id.share_settings_button).performClick();
        Activity settings = host.settle(1000);
        Button facebook = settings.findViewById(R.id.facebook_button);
        Button twitter = settings.findViewById(R.id.twitter_button);
        assertEquals("Unlink", facebook.getText().toString());
        assertEquals("Connect", twitter.getText().toString());

        facebook.performClick();
        // Unlinking happens inside the click, so no settle is needed before the label changes.
        assertEquals("Connect", facebook.getText().toString());
        assertNull(AccessToken.getCurrentAccessToken());

        twitter.performClick();
        host.settle(1000);
        Dialog signIn = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded with the request token that the fake Twitter server returned.
        assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=request-1", shadowOf(page).getLastLoadedUrl());
        // The callback's token must match the one in the loaded page, and the verifier is what
        // finishes the sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wcmini://twitter?oauth_token=request-1&oauth_verifier=v42");
        host.settle(1000);
        // Once the sign-in is complete, the dialog closes.
        assertFalse(signIn.isShowing());
        assertEquals("Unlink", twitter.getText().toString());
        // After linking, the button stays usable, so the next tap can unlink.
        assertTrue(twitter.isEnabled());
        assertTrue(TwitterUtils.isLoggedIn(settings));

        // A second tap on a linked button unlinks it, with no page or dialog.
        twitter.performClick();
        assertEquals("Connect", twitter.getText().toString());
        assertFalse(TwitterUtils.isLoggedIn(settings));
        host.stop();
    }
}
