// Stand-in for Google Play services' GcmListenerService: the service that push messages are handed to.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    /** Called with each push message's sender and payload. */
    public void onMessageReceived(String from, Bundle data) { }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
