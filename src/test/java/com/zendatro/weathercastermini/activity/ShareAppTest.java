/*
 * Shares the app three ways from the main screen. The e-mail button opens Host.MailApp with a
 * fixed subject and text. The Twitter button opens a sign-in page, and handing its WebView client
 * the app's callback URL opens the tweet screen, whose post the fake Twitter server records. The
 * Facebook button first waits for a sign-in, and the test gives it one by setting a token and
 * calling onActivityResult itself. After each share, settle is expected to be back on main.
 */
package com.zendatro.weathercastermini.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TwitterServer;

/** Share the app from the menu by e-mail, Twitter and Facebook (signing in first to each). */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {
    /**
     * The same sentence begins the mail text, the tweet and the Facebook link description.
     */
    private static final String BODY = "I'm using WeatherCaster Mini for my local weather.";

    @Test
    public void shareAppByEmailTwitterAndFacebook() throws Exception {
        Host host = new Host();
        TwitterServer twitter = new TwitterServer();
        host.mServer.register("api.twitter.com", twitter);
        // Without a mail app installed, the e-mail intent would have no activity to land on.
        host.installMailApp();
        host.saveLocation("Dallas", "75201");
        Activity main = host.launch(8000);

        main.findViewById(R.id.email_button).performClick();
        Activity mail = host.settle(1000);
        assertEquals(Host.MailApp.class, mail.getClass());
        assertEquals("WeatherCaster Mini", mail.getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text is the body followed by the app's link.
        assertEquals(BODY + " Get it at http://www.shareapp.example", mail.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        mail.finish();
        // Gives main time to return to the front before the next button is tapped.
        host.settle(500);

        main.findViewById(R.id.twitter_button).performClick();
        host.settle(1000);
        // The sign-in page is the WebView that is the first child of the latest dialog's content
        // view.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The callback carries the request token and a verifier; once the client handles it, the
        // app goes on to the tweet screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wcmini://twitter?oauth_token=request-1&oauth_verifier=v42");
        Activity tweet = host.settle(1500);
        assertEquals(ShareViaTwitterActivity.class, tweet.getClass());
        tweet.findViewById(R.id.post_photo_button).performClick();
        assertEquals(main, host.settle(2000));
        assertEquals(1, twitter.tweets().size());
        // The tweet is the body, the link and a trailing space.
        assertEquals(BODY + " http://www.shareapp.example ", twitter.tweets().get(0).status());

        main.findViewById(R.id.facebook_button).performClick(); // not signed in: Facebook's sign-in first
        // There is no Facebook token yet, so the tap alone leaves main in front.
        assertEquals(main, host.settle(1000));
        AccessToken.setCurrentAccessToken(new AccessToken("viewer-token")); // Facebook's sign-in screen answers
        ((MainActivity) main).onActivityResult(64206, Activity.RESULT_OK, new Intent());
        Activity facebook = host.settle(1000);
        assertEquals(ShareViaFacebookActivity.class, facebook.getClass());
        // The link description shows the body without the link.
        assertEquals(BODY, ((TextView) facebook.findViewById(R.id.link_description)).getText().toString());
        ((TextView) facebook.findViewById(R.id.message_text)).setText("Try this app!");
        facebook.findViewById(R.id.post_photo_button).performClick();
        assertEquals(main, host.settle(1000));
        // The toast is the only sign that the Facebook post went through.
        assertEquals("Your post was sent.", ShadowToast.getTextOfLatestToast());
        host.stop();
    }
}
