/*
 * Twitter sign-in and storage of the access token. Tokens are read from, and removed from, two
 * preference keys, and a token exists only when both are present. logIn gets a request token on a
 * worker thread, then shows the authorization page in a dialog on the UI thread. The web view
 * client watches for a redirect to the callback URL and reads oauth_verifier from it. A second
 * worker thread then trades the verifier for an access token and saves it. onDone runs on the UI
 * thread on the failure path, the dismiss path and the exchange path.
 */
package com.zendatro.weathercastermini.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendatro.weathercastermini.BeloApplication;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in by OAuth: the user authorizes the app in a web view, and the access token is kept in the
 * app's preferences. The consumer key, secret and callback URL are settings in weathercaster.properties.
 */
public final class TwitterUtils {
    public static final String TAG = Debug.getTag(TwitterUtils.class);

    public static final String PROPS_TWITTER_CONSUMER_KEY = "PROPS_TWITTER_CONSUMER_KEY";
    public static final String PROPS_TWITTER_CONSUMER_SECRET = "PROPS_TWITTER_CONSUMER_SECRET";
    public static final String PROPS_TWITTER_CALLBACK_URL = "PROPS_TWITTER_CALLBACK_URL";

    /**
     * The token and its secret are stored under separate keys, and both are needed to rebuild an
     * AccessToken.
     */
    private static final String PREF_KEY_TWITTER_TOKEN = "PREF_KEY_TWITTER_TOKEN";
    private static final String PREF_KEY_TWITTER_TOKEN_SECRET = "PREF_KEY_TWITTER_TOKEN_SECRET";

    private TwitterUtils() {}

    public static boolean isLoggedIn(Context context) {
        // True whenever both parts are saved. The token is not checked against the service.
        return getToken(context) != null;
    }

    /** @return the saved access token, or null when logged out */
    public static AccessToken getToken(Context context) {
        final BeloPreferences prefs = BeloPreferences.getInstance(context.getApplicationContext());
        final String token = prefs.getStringPref(PREF_KEY_TWITTER_TOKEN, null);
        final String secret = prefs.getStringPref(PREF_KEY_TWITTER_TOKEN_SECRET, null);
        return (token != null && secret != null) ? new AccessToken(token, secret) : null;
    }

    public static void logOut(Context context) {
        final BeloPreferences prefs = BeloPreferences.getInstance(context.getApplicationContext());
        prefs.removeKey(PREF_KEY_TWITTER_TOKEN);
        prefs.removeKey(PREF_KEY_TWITTER_TOKEN_SECRET);
    }

    /** @return a new Twitter carrying the app's consumer key, without an access token */
    public static Twitter getInstance() {
        // Each call builds a new Twitter instance, so a login flow uses the one instance created
        // in logIn from start to end.
        final BeloProperties props = BeloApplication.applicationReference.getProperties();
        return new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(props.getStringProp(PROPS_TWITTER_CONSUMER_KEY, null))
                .setOAuthConsumerSecret(props.getStringProp(PROPS_TWITTER_CONSUMER_SECRET, null))
                .build()).getInstance();
    }

    /**
     * Gets a request token, lets the user authorize it in a web view, then trades the verifier for an access token.
     * onDone runs on the UI thread however the attempt ends.
     */
    public static void logIn(final Activity activity, final Runnable onDone) {
        final Twitter twitter = getInstance();
        final String callback = BeloProperties.getInstance(activity.getApplicationContext())
                .getStringProp(PROPS_TWITTER_CALLBACK_URL, "wcmini://twitter");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This network call runs on the worker thread.
                    final RequestToken requestToken = twitter.getOAuthRequestToken(callback);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog and web view have to be created on the UI thread.
                            authorize(activity, twitter, requestToken, callback, onDone);
                        }
                    });
                } catch (Exception e) {
                    Debug.Log.e(TAG, "Unable to get a Twitter request token", e);
                    // Failure still runs onDone, so the caller can check isLoggedIn to learn the
                    // outcome.
                    activity.runOnUiThread(onDone);
                }
            }
        }).start();
    }

    private static void authorize(final Activity activity, final Twitter twitter, final RequestToken requestToken,
                                  final String callback, final Runnable onDone) {
        final Dialog dialog = new Dialog(activity);
        // Any dismissal before a verifier arrives, such as a back press or a denied request, is
        // treated as a cancel and ends the flow.
        final DialogInterface.OnDismissListener cancelled = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onDone.run();
            }
        };
        final WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load pages that are not the callback.
                if (!url.startsWith(callback)) {
                    return false;
                }
                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    dialog.dismiss();   // the user denied access
                    return true;
                }
                // The listener is removed first so that this dismissal does not run onDone before
                // the token exchange finishes.
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On success both parts are saved. On failure nothing is saved and any
                            // earlier token remains.
                            final AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                            final BeloPreferences prefs = BeloPreferences.getInstance(activity.getApplicationContext());
                            prefs.putStringPref(PREF_KEY_TWITTER_TOKEN, token.getToken());
                            prefs.putStringPref(PREF_KEY_TWITTER_TOKEN_SECRET, token.getTokenSecret());
                        } catch (Exception e) {
                            Debug.Log.e(TAG, "Unable to get a Twitter access token", e);
                        }
                        // Runs after both success and failure.
                        activity.runOnUiThread(onDone);
                    }
                }).start();
                // Returning true keeps the web view from trying to load the callback URL itself.
                return true;
            }
        });
        // Set before the dialog is shown, so any dismissal before the callback counts as a cancel.
        dialog.setOnDismissListener(cancelled);
        dialog.setContentView(webView);
        dialog.show();
        webView.loadUrl(requestToken.getAuthorizationURL());
    }
}
