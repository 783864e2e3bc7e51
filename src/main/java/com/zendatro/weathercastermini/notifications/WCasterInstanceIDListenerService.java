package com.zendatro.weathercastermini.notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class WCasterInstanceIDListenerService extends InstanceIDListenerService
{
	private static final String TAG = "InstanceIDService";

	/**
	 * Called if InstanceID token is updated. This may occur if the security
	 * of the previous token had been compromised. Note that this is called
	 * when the InstanceID token is initially generated so this is where you
	 * would retrieve the token.
	 */
	@Override
	public void onTokenRefresh()
	{
		Log.d(TAG, "Refreshing GCM token");
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
		
		Intent intent = new Intent(this, RegisterInstanceIDService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
	}
}
