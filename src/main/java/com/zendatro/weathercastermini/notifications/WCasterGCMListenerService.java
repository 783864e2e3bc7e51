/*
 * Turns each incoming push message into a system notification that opens the main screen when
 * tapped. onMessageReceived reads the alerts-enabled preference and the message and subject fields
 * of the payload. It posts a notification only when alerts are enabled and a message is present.
 */
package com.zendatro.weathercastermini.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.google.android.gms.gcm.GcmListenerService;

public class WCasterGCMListenerService extends GcmListenerService
{
	public WCasterGCMListenerService()
	{
	}
	
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		boolean showNotifications = BeloPreferences.getInstance(getBaseContext()).getBooleanPref(BeloPreferences.PREF_KEY_ALERTS_ENABLED, true);
		
		String message = data.getString("message");
		// A missing subject falls back to the app name, so the notification always has a title;
		// e.g. a payload holding only message "Storm" shows the title Weathercaster.
		String subject = data.getString("subject") == null ? "Weathercaster" : data.getString("subject");
		
		Log.d("GCMNotify", showNotifications + " " + message);
		
		// A payload without a message key produces no notification even when alerts are on.
		if (showNotifications && message != null)
		{
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
			// notification instead of creating a new one each time.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
	
			// BigTextStyle lets a long message expand past the single collapsed line; auto-cancel
			// removes the notification once it is tapped.
			NotificationCompat.Builder mNote = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.drawable.ic_launcher)
			                                                                                   .setContentTitle(subject)
			                                                                                   .setContentText(message)
			                                                                                   .setAutoCancel(true)
			                                                                                   .setContentIntent(resultPendingIntent)
			                                                                                   .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
	
			NotificationManager noteMan = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each new message replace the previous notification rather than
			// stack beside it.
			noteMan.notify(0, mNote.build());
		}
	}
}
