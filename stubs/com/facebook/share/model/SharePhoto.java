// Stand-in for the Facebook SDK's SharePhoto: a picture with its caption, made by its Builder.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private SharePhoto() { }

    public static final class Builder {
        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
