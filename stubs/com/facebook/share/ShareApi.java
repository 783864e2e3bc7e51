// Stand-in for the Facebook SDK's ShareApi: no Graph server here; signed in, a share succeeds with a new post id.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    private ShareApi() { }

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(new FacebookException("Not logged in"));
            return;
        }
        callback.onSuccess(new Sharer.Result(token.getToken() + "_" + System.currentTimeMillis()));
    }
}
