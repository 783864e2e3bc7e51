// Stand-in for the Facebook SDK's LoginManager: no sign-in screen here; logged out, a sign-in reports cancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Sign-in shows no screen here, unlike the SDK: success at once with a current token, else cancel.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() { }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        if (mCallback == null) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() != null) {
            mCallback.onSuccess(new LoginResult());
        } else {
            mCallback.onCancel();
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
