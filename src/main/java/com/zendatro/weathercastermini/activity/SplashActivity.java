/*
 * Shows a branded splash screen while a background task prepares the application's shared objects,
 * then opens MainActivity. onCreate starts the Facebook SDK, shows the loader image and a sponsor
 * image unless the sponsor has expired, and records the start time. onResume starts AsyncStartup
 * only when Google Play Services is available; its background step touches the properties,
 * preferences and database helper, and its UI step starts BeloIntentService with a setup-complete
 * action before moving on. onStop cancels the task, and cleanUp recycles the splash bitmaps both
 * before finishing and on destroy.
 */
package com.zendatro.weathercastermini.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.db.SharedPrefUtil;
import com.zendatro.weathercastermini.util.BrandingUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends FragmentActivity {
    public final static String TAG = SplashActivity.class.getName();

    /* Async Tasks */
    private AsyncStartup mStartupTasks;

    /**
     * Held so cleanUp can detach and recycle them; null when no image was shown or after cleanup.
     */
    private BitmapDrawable mLoaderImage;
    private BitmapDrawable mSponsorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        final BeloApplication app;

        Debug.Log.d(TAG, "SplashActivity.onCreate()");

        app = (BeloApplication) getApplication();

        setContentView(R.layout.splash_activity);

        // Show the branded loader image, if any.
        mLoaderImage = BrandingUtils.getLoaderImage(app);
        if (mLoaderImage != null) {
            ImageView v = (ImageView) findViewById(R.id.splash_background_image);
            v.setImageDrawable(mLoaderImage);
        }

        // An expired sponsor image is cleared and not shown; only an unexpired one reaches its
        // view.
        if (BrandingUtils.isSponsorExpired(app)) {
            BrandingUtils.clearSponsorImage(app);
        } else {
            mSponsorImage = BrandingUtils.getSponsorImage(app);
            if (mSponsorImage != null) {
                ImageView v = (ImageView) findViewById(R.id.splash_background_sponsor_image);
                v.setImageDrawable(mSponsorImage);
            }
        }
        // Recorded after both images are in place.
        SharedPrefUtil.markSplashLoaderStartTime(getApplicationContext());
    }

    /**
     * Check the device to make sure it has Google Play Services available. If it doesn't, display the error dialog
     * provided by Google Play Services.
     */

    private boolean checkPlayServices() {
        // Stays false for every status except SUCCESS, each of which is only logged.
        boolean isSuccess = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        Debug.Log.i(TAG, "Google Play Services availability " + status);

        if (status == ConnectionResult.SUCCESS) {
            isSuccess = true;
            Debug.Log.i(TAG, "Google Play service is available.");
        } else {
            switch (status) {
                case ConnectionResult.SERVICE_MISSING: {
                    Debug.Log.w(TAG, "Google Play service is missing.");
                    break;
                }
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                    Debug.Log.w(TAG, "Google Play requires update.");
                    break;
                }
                case ConnectionResult.SERVICE_DISABLED: {
                    Debug.Log.w(TAG, "Google Play is disabled.");
                    break;
                }
                default: {
                    Debug.Log.w(TAG, "Google Play is unavailable for an unknown reason: " + status);
                }
            }

            // Request code for the error dialog; no onActivityResult here handles it.
            int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
            // For errors that are not user-recoverable no dialog appears, and since onResume then
            // skips startup the splash stays on screen.
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }
        return isSuccess;
    }

    @Override
    protected void onDestroy() {
        Debug.Log.d(TAG, "SplashActivity.onDestroy()...");

        // Runs before super.onDestroy; when startMainActivity has already cleaned up, the fields
        // are null and this call does nothing.
        cleanUp();
        super.onDestroy();
    }

    public void cleanUp() {
        /* Clear up the ImageViews which contain the Bitmap DrawAbles. */
        if (mLoaderImage != null) {
            ImageView v = (ImageView) findViewById(R.id.splash_background_image);
            // The view is cleared before the bitmap is recycled so it never draws a recycled
            // bitmap.
            v.setImageDrawable(null);
            mLoaderImage.getBitmap().recycle();
            mLoaderImage = null;
            Debug.Log.d(TAG, "Splash Background cleaned up!");
        }
        if (mSponsorImage != null) {
            ImageView v = (ImageView) findViewById(R.id.splash_background_sponsor_image);
            v.setImageDrawable(null);
            mSponsorImage.getBitmap().recycle();
            mSponsorImage = null;
            Debug.Log.d(TAG, "Sponsor Background cleaned up!");
        }
    }

    @Override
    protected void onResume() {
        Debug.Log.d(TAG, "SplashActivity.onResume()");
        // Every resume that passes the check starts a fresh AsyncStartup; one stopped earlier was
        // cancelled in onStop.
        if (checkPlayServices()) {
            mStartupTasks = new AsyncStartup(this);
            mStartupTasks.execute();
            BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_LAUNCH);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_LAUNCHED);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Debug.Log.d(TAG, "SplashActivity.onStop()...");

        // Cancel the splash transition.
        if (mStartupTasks != null && !mStartupTasks.isCancelled()) {
            // AsyncTask skips onPostExecute for a cancelled task, so leaving before startup
            // completes never opens MainActivity; the next resume starts over.
            mStartupTasks.cancel(true);
        }
    }

    private void startMainActivity() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0);
        // Clear the cached bitmaps prior to calling finish().
        cleanUp();
        finish();
    }

    private class AsyncStartup extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public AsyncStartup(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            BeloApplication app = (BeloApplication) mContext.getApplicationContext();
            // Return values are discarded; the calls run off the UI thread before the main screen
            // opens.
            app.getProperties();
            app.getPreferences();
            app.getDatabaseHelper();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the background step is done, followed by the hand-off to
            // MainActivity.
            startService(new Intent(mContext, BeloIntentService.class)
                    .setAction("com.zendatro.weathercastermini.appSetupComplete"));
            startMainActivity();
        }

    }
}
