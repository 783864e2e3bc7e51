// Stand-in for Google Play services' GcmPubSub: topic subscriptions; there is no push server here, so nothing to do.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

public final class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private GcmPubSub() { }

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) { }
}
