/*
 * Wraps the Facebook SDK login flow in one shared instance that reports login state to a single
 * listener. An Activity must call onCreate first, which stores the activity, initializes the SDK,
 * creates the CallbackManager and registers this object as the login callback. The Activity must
 * also forward onActivityResult, so that the manager can deliver the outcome to onSuccess,
 * onCancel or onError. Only a successful login and logOut notify the listener.
 */
package com.zendatro.weathercastermini.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookUtils implements FacebookCallback<LoginResult>{

    private static final String TAG = "FacebookUtil";
    /**
     * Publish permissions requested by logIn through logInWithPublishPermissions.
     */
    private static final List<String> FB_PUBLISH_PERMISSIONS = Arrays.asList("publish_stream","publish_actions");

    //Singleton
    private static FacebookUtils ourInstance = new FacebookUtils();

    private CallbackManager cm;
    /**
     * Set by each onCreate call and used by logIn to start the login screen; logIn before onCreate
     * passes null.
     */
    private Activity mActivity;
    private FacebookStatusListener fbStatus;

    public interface FacebookStatusListener {
        public void loggedIn();
        public void loggedOut();
    }

    public static FacebookUtils getInstance() {
        return ourInstance;
    }


    private FacebookUtils() { }

    /**
     * Call in onCreate of Activity that deals with
     * Facebook login.
     */
    public void onCreate(Activity activity) {
        this.mActivity = activity;
        FacebookSdk.sdkInitialize(activity);
        cm = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(cm, this);

        // Fires loggedIn right away when a token already exists, but only if
        // setFacebookStatusListener was called before onCreate.
        if(AccessToken.getCurrentAccessToken() != null && fbStatus != null) {
            fbStatus.loggedIn();
        }
    }

    public void logIn() {
        Log.d(TAG, "Trying to Log in");
        // The result does not come back from this call; it arrives later through onActivityResult,
        // then cm, then one of the callbacks below.
        LoginManager.getInstance().logInWithPublishPermissions(mActivity, FB_PUBLISH_PERMISSIONS);
    }

    public void logOut() {
        Log.d(TAG, "Logging out");
        LoginManager.getInstance().logOut();
        // The listener is notified directly here, because logging out produces no callback from
        // the manager.
        if (fbStatus != null) {
            fbStatus.loggedOut();
        }
    }

    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(TAG, "loggedIn");
        if (fbStatus != null) {
            fbStatus.loggedIn();
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "loginCanceled");
    }

    @Override
    public void onError(FacebookException e) {
        Log.d(TAG, "connectionError " + e.getMessage());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // cm is null until onCreate has run, so calling this earlier throws NullPointerException.
        cm.onActivityResult(requestCode, resultCode, data);
    }

    public void setFacebookStatusListener(FacebookStatusListener list) {
        // Holds one listener; a later call replaces the earlier one, and null stops all
        // notifications.
        fbStatus = list;
    }

}
