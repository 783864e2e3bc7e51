// Stand-in for the Facebook SDK's SharePhoto: a picture with its caption, made by its Builder.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final String mCaption;
    private final Bitmap mBitmap;

    private SharePhoto(Builder builder) {
        mCaption = builder.mCaption;
        mBitmap = builder.mBitmap;
    }

    public static final class Builder {
        private String mCaption;
        private Bitmap mBitmap;

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
