// Stand-in for the Facebook SDK's AccessToken: nobody is signed in unless a test sets the current token.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;

    public AccessToken(String token) { }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
