/*
 * Saves Dallas, launches the main screen and waits until it shows the home alerts toggle, then
 * hands the same global-topic push straight to a service built by Robolectric, once after each of
 * two toggle clicks. The first click must turn alerts off, since no notification follows. After
 * the second, the one notification carries the push's subject and message, and its content intent
 * starts MainActivity.
 */
package com.zendatro.weathercastermini.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WCasterGCMListenerServiceTest {

    @Test
    public void pushShowsANotificationThatOpensTheMainScreenOnlyWhileAlertsAreOn() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        host.launch(0);
        Activity main = host.settleUntil(() -> host.top().get().findViewById(R.id.home_alerts_toggle) != null, 60000);
        NotificationManager notifications = (NotificationManager) host.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        WCasterGCMListenerService gcm = Robolectric.buildService(WCasterGCMListenerService.class).create().get();
        Bundle push = new Bundle();
        push.putString("subject", "Wind Advisory");
        push.putString("message", "Gusts to 45 mph this afternoon.");

        main.findViewById(R.id.home_alerts_toggle).performClick();
        gcm.onMessageReceived("/topics/global", push);
        // Robolectric's notification manager shadow counts posted notifications, and none may
        // appear while alerts are off.
        assertEquals(0, shadowOf(notifications).size());

        main.findViewById(R.id.home_alerts_toggle).performClick();
        gcm.onMessageReceived("/topics/global", push);
        // Index 0 is the only notification, as none was posted before.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Wind Advisory", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Gusts to 45 mph this afternoon.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the PendingIntent makes Robolectric record the activity start, which
        // getNextStartedActivity reads back.
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(host.mApp).getNextStartedActivity().getComponent().getClassName());
        host.stop();
    }
}
