// Stand-in for the Facebook SDK's Sharer: what a share gives back.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String mPostId;

        Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
