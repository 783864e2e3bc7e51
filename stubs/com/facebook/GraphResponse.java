// Stand-in for the Facebook SDK's GraphResponse: a Graph request's answer (here empty, or an error).
package com.facebook;

public final class GraphResponse {
    private final FacebookRequestError mError;

    GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
