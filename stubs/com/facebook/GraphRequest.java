// Stand-in for the Facebook SDK's GraphRequest: no Graph server here; a signed-in post gets an empty answer, else an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final Callback mCallback;

    private GraphRequest(AccessToken accessToken, Callback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            Callback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) { }

    /** Answers on the main thread, as a network answer would. */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(
            mAccessToken == null ? new FacebookRequestError("Not logged in") : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }
}
