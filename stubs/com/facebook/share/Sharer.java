// Stand-in for the Facebook SDK's Sharer: what a share gives back.
package com.facebook.share;

public interface Sharer {
    final class Result {
        Result() { }
    }
}
