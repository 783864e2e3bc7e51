package com.zendatro.weathercastermini.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.amazon.AmazonClient;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.Date;

/**
 * Gets the GCM token, registers it as an SNS platform endpoint and subscribes to topics. Once
 * SENT_TOKEN_TO_SERVER is true, later intents do nothing.
 */
public class RegisterInstanceIDService extends IntentService
{
	private static final String TAG = "RegIntentService";

	/**
	 * Each name is subscribed as "/topics/" plus the name, e.g. "/topics/global".
	 */
	private static final String[] TOPICS = { "global" };
	
	public RegisterInstanceIDService()
	{
		super("RegisterInstanceIDService");
	}
	
	public class RegistrationBinder extends Binder
	{
		public RegisterInstanceIDService getService()
		{
			return RegisterInstanceIDService.this;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		String token = null;
		if (!sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false)) //Either we've never sent it, or there's been an exception
		{
			// A null intent skips registration and leaves the flag as it was, so a later intent
			// retries.
			if (intent != null)
			{
				try
				{
					// In the (unlikely) event that multiple refresh operations occur simultaneously,
					// ensure that they are processed sequentially.
					synchronized (TAG)
					{
						// Initially this call goes out to the network to retrieve the token, subsequent calls
						// are local.
						InstanceID instanceID = InstanceID.getInstance(this);
						token = instanceID.getToken(getString(R.string.gcm_senderid), "GCM", null);

						Log.i(TAG, "GCM Registration Token: " + token);

						// This runs before subscribeTopics. If either call throws, the flag is
						// never set to true, and the catch block writes false.
						sendRegistrationToServer(token);

						// Subscribe to topic channels
						subscribeTopics(token);

						// Remember that the token has been sent so registration is not repeated.
						sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
					}
				}
				catch (Exception e)
				{
					Log.d(TAG, "Failed to complete token refresh", e);
					// If an exception happens while fetching the new token or updating our registration data 
					// on a third-party server, this ensures that we'll attempt the update at a later time.
					sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
				}
			}
		}
	}

	/**
	 * Reads the flag from this service's preferences and broadcasts through the given context.
	 * Nothing is sent until registration has succeeded.
	 */
	public void updateRegistration(Context context) throws NullPointerException
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (sharedPreferences.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false))
		{
			// Notify UI that registration has completed, so the progress indicator can be hidden.
			Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
			LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
		}
	}

	/**
	 * Persist registration to the push notification service.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(final String token)
	{
		// run() is called directly, so this runs synchronously on the calling thread. Exceptions
		// from SNS reach the catch in onHandleIntent.
		new Runnable()
		{
			public void run()
			{
				// The token is cached before the endpoint is created, so it stays cached even if
				// creation throws.
				AmazonClient.cacheToken(token, getBaseContext());
				AmazonSNSClient pushClient = AmazonClient.client(getBaseContext());
                CreatePlatformEndpointRequest cpeReq = new CreatePlatformEndpointRequest();
                // Custom data is the model, OS release and current time, separated by spaces.
                cpeReq.setCustomUserData(String.format("%s %s %s", Build.MODEL, Build.VERSION.RELEASE, new Date().toString()));
                cpeReq.setPlatformApplicationArn("arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:app/GCM/Weathercaster");
				cpeReq.setToken(token);
				
				CreatePlatformEndpointResult cpeRes = pushClient.createPlatformEndpoint(cpeReq);
				// With a null result, the endpoint is neither cached nor subscribed, but
				// onHandleIntent still marks the token as sent.
				if(cpeRes != null)
				{	
					AmazonClient.cacheEndpointArn(cpeRes.getEndpointArn(), getBaseContext());
	                // Subscribes the new endpoint to the "global" SNS topic using the
	                // "application" protocol.
	                SubscribeRequest subscribeRequest = new SubscribeRequest("arn:aws:sns:us-west-2:YOUR_ACCOUNT_ID:global", "application", cpeRes.getEndpointArn());
	                pushClient.subscribe(subscribeRequest);
				}
			}
		}.run();
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
	 *
	 * @param token GCM token
	 * @throws IOException if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException
	{
		for (String topic : TOPICS)
		{
			GcmPubSub pubSub = GcmPubSub.getInstance(this);
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new binder. getService exposes this instance so callers can reach
		// updateRegistration.
		return new RegistrationBinder();
	}
}
