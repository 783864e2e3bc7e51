// Stand-in for the Facebook SDK's SharePhotoContent: the photos of one share, made by its Builder.
package com.facebook.share.model;

public final class SharePhotoContent {
    private SharePhotoContent() { }

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
