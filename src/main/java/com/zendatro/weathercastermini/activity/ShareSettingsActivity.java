/*
 * Shows two buttons that link or unlink the Facebook and Twitter accounts used for sharing. Login
 * state for each service lives in a boolean field. The setters also write that state to
 * preferences and send an analytics event. updateButtons redraws both buttons from those fields
 * alone. A tap disables both buttons; a logout updates state and redraws at once, while a login
 * ends later in the Facebook status callbacks or the Twitter completion Runnable, which redraw and
 * so re-enable the buttons.
 */
package com.zendatro.weathercastermini.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.FacebookUtils;
import com.zendatro.weathercastermini.util.TwitterUtils;

public class ShareSettingsActivity extends Activity implements FacebookUtils.FacebookStatusListener {
	private static final String TAG = Debug.getTag(ShareSettingsActivity.class);
	private Button mTwitterButton;
	private Button mFacebookButton;
	/**
	 * Both setters dereference this, so the assignment in onCreate must come before the first
	 * setIsLoggedIn call.
	 */
	BeloApplication mApp;
	private boolean mIsLoggedInTwitter = false;
	private boolean mIsLoggedInFacebook = false;
	private View mRootView;

	/**
	 * Finishes with the same exit animation as the back key, through the private overload below.
	 */
	public void close(View v) {
		finish();
		overridePendingTransition();
	}

	/**
	 * Both buttons stay disabled until updateButtons runs: at once in the logout branch, and only
	 * from loggedIn or loggedOut in the login branch.
	 */
	public void facebookAction(View v) {
		disableButtons();
		if (FacebookUtils.getInstance().isLoggedIn()) {

			setIsLoggedInFacebook(false);
			FacebookUtils.getInstance().logOut();
			updateButtons();
		} else {
			FacebookUtils.getInstance().logIn();
		}

	}

	@Override
	public void loggedIn() {
		setIsLoggedInFacebook(true);
		updateButtons();
	}

	@Override
	public void loggedOut() {
		// Writes the field directly, so unlike setIsLoggedInFacebook no preference is stored and
		// no analytics event is sent.
		mIsLoggedInFacebook = false;
		updateButtons();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition();
	}

	/**
	 * Call after finish or super.onBackPressed: the next screen holds still while this one slides
	 * out to the right.
	 */
	private void overridePendingTransition() {
		overridePendingTransition(R.anim.hold_still, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Facebook helper unfiltered, so its login flow can finish and
		// call back into loggedIn.
		FacebookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookUtils.getInstance().onCreate(this);
		// Registering here means a login started from facebookAction reports back through loggedIn
		// or loggedOut.
		FacebookUtils.getInstance().setFacebookStatusListener(this);
		mApp = (BeloApplication)getApplication();
		// Because the setters log analytics, each creation of the screen sends a login or unlink
		// event for both services.
		setIsLoggedInTwitter(TwitterUtils.isLoggedIn(this));
		setIsLoggedInFacebook(FacebookUtils.getInstance().isLoggedIn());

		setContentView(R.layout.share_settings);
		mRootView = findViewById(R.id.ll_share_settings_root);
		TextView tag = (TextView) findViewById(R.id.title);
		tag.setText(R.string.share_settings);

		mTwitterButton = (Button) findViewById(R.id.twitter_button);
		mFacebookButton = (Button) findViewById(R.id.facebook_button);

		// Must run after the findViewById calls, since updateButtons dereferences both button
		// fields.
		updateButtons();
	}

	private void setIsLoggedInTwitter(boolean isLoggedIn) {

		mIsLoggedInTwitter = isLoggedIn;
		// The preference mirrors the field so other code can read the link state without querying
		// the helper.
		mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_TWITTER, isLoggedIn);
		if (isLoggedIn) {
			BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_LOGIN_TWITTER);
		} else {
			BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_UNLINK_TWITTER);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BeloAnalytics.setCurrentScreenView(null);
		BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_CLOSED);
	}

	@Override
	protected void onResume() {
		super.onResume();

		BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_SHARE_SETTINGS);
		BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_OPENED);

		// onStart and onResume both redraw, but only from the cached fields; the helpers are not
		// queried again here.
		updateButtons();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setIsLoggedInFacebook(boolean isLoggedIn) {

		mIsLoggedInFacebook = isLoggedIn;
		mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_FACEBOOK, isLoggedIn);

		if (isLoggedIn) {
			BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_FB_LOGIN);
		} else {
			BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_SETTINGS_UNLINK_FB);
		}

	}

	/**
	 * Logged in maps to unlink text, activate background and white text; logged out maps to
	 * connect, disconnect background and black text.
	 */
	private void updateButtons() {

		int facebookString;
		int facebookDrawable;
		int facebookTextColor;
		if (mIsLoggedInFacebook) {
			facebookString = R.string.unlink;
			facebookDrawable = R.drawable.menu_sharing_button_activate;
			facebookTextColor = R.color.white;
		} else {
			facebookDrawable = R.drawable.menu_sharing_button_disconnect;
			facebookString = R.string.connect;
			facebookTextColor = R.color.black;
		}

		int twitterString;
		int twitterDrawable;
		int twitterTextColor;
		if (mIsLoggedInTwitter) {
			twitterString = R.string.unlink;
			twitterDrawable = R.drawable.menu_sharing_button_activate;
			twitterTextColor = R.color.white;
		} else {
			twitterString = R.string.connect;
			twitterDrawable = R.drawable.menu_sharing_button_disconnect;
			twitterTextColor = R.color.black;
		}


		mFacebookButton.setText(facebookString);
		mFacebookButton.setBackgroundResource(facebookDrawable);
		// getColor turns the color resource id into an ARGB value, which is what setTextColor
		// expects.
		mFacebookButton.setTextColor(getResources().getColor(facebookTextColor));
		// Re-enabling here ends the lockout started by disableButtons.
		mFacebookButton.setEnabled(true);

		mTwitterButton.setText(twitterString);
		mTwitterButton.setBackgroundResource(twitterDrawable);
		mTwitterButton.setTextColor(getResources().getColor(twitterTextColor));
		mTwitterButton.setEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateButtons();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void twitterAction(View v) {
		disableButtons();
		if (TwitterUtils.isLoggedIn(this)) {
			setIsLoggedInTwitter(false);
			TwitterUtils.logOut(this);
			updateButtons();
		} else {
			// The Runnable re-reads the state rather than assuming success, so a cancelled login
			// stores false and redraws as connect.
			TwitterUtils.logIn(this, new Runnable() {

				@Override
				public void run() {
					// ShareViaFacebookActivity.this is not used here; ShareSettingsActivity.this
					// is needed because plain this inside the anonymous Runnable is the Runnable.
					setIsLoggedInTwitter(TwitterUtils.isLoggedIn(ShareSettingsActivity.this));
					updateButtons();
				}
			});
		}

	}

	private void disableButtons() {

		mFacebookButton.setEnabled(false);
		mTwitterButton.setEnabled(false);
	}
}
