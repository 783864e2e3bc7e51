// Stand-in for the Facebook SDK's ShareApi: no Graph server here; signed in, a share succeeds.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    private ShareApi() { }

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("Not logged in"));
            return;
        }
        callback.onSuccess(new Sharer.Result());
    }
}
