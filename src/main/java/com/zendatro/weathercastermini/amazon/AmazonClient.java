/*
 * Keeps the SNS endpoint ARN (and a token) as small files in the app cache directory and uses the
 * stored ARN to subscribe that endpoint to per-station SNS topics. cacheEndpointArn must have run
 * before subscribe, or the read inside the worker thread fails and is only logged.
 * subscribe(DBLocationData) filters the home station against STATIONS and hands any match to
 * subscribe(String, Context), which does the network work on a new thread.
 */
package com.zendatro.weathercastermini.amazon;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.zendatro.weathercastermini.feeds.DBLocationData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AmazonClient {

	private static final String TAG = "AmazonClient";
	private static final String ENDPOINT_ARN_CACHE = ".endpoint";
	private static final String TOKEN_CACHE = ".token";
	/**
	 * String.format puts the topic name in place of %s, so "KING5" becomes an ARN ending in
	 * ":KING5"; the region here matches the one set on the client.
	 */
	private static final String TOPIC_ARN_FORMAT = "arn:aws:sns:us-west-2:AWS_ACCOUNT_ID:%s";
	
	/**
	 * Only home stations matching one of these names, ignoring case, get a subscription.
	 */
	private static final String[] STATIONS = new String[] {
		"atlantaga", "AZFamily", "baltimoremd", "bostonma", "chicagoil", "clevelandoh", "denverco",
		"detroitmi", "hartfordct", "indianapolisin", "KENS5", "KGW", "KHOU", "KING5", "KREM", "KSDK",
		"KTVB", "KVUE", "losangelesca", "miamifl", "minneapolismn", "newyorkny", "orlandofl",
		"philadelphiapa", "sacramentoca", "sandiegoca", "sanfranciscoca", "syracuseny", "tampafl",
		"washingtondc", "WCNC", "WFAA", "WHAS", "WVEC", "WWL"
	};

	/**
	 * FileOutputStream without append truncates, so each call replaces the previously cached
	 * token.
	 */
	public static void cacheToken(String token, Context context) {
		try {
			File tokenCache = new File(context.getCacheDir(), TOKEN_CACHE);
			FileOutputStream fos = new FileOutputStream(tokenCache);
			fos.write(token.getBytes());
			Log.d(TAG, "AWS token cached");
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	public static void cacheEndpointArn(String endpointArn, Context context) {
		try {
			File endpointCache = new File(context.getCacheDir(), ENDPOINT_ARN_CACHE);
			FileOutputStream fos = new FileOutputStream(endpointCache);
			fos.write(endpointArn.getBytes());
			Log.d(TAG, "AWS client endpoint arn cached");
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	/**
	 * Reads the whole file into one String; throws IOException, such as FileNotFoundException,
	 * when nothing has been cached yet.
	 */
	private static String getCachedItem(String item, Context context) throws IOException {
		File f = new File(context.getCacheDir(), item);
		FileInputStream fis = new FileInputStream(f);
		byte[] bytes = new byte[fis.available()];
		fis.read(bytes);
		return new String(bytes);
	}

	/**
	 * Cognito credentials come from US_EAST_1, but the SNS client itself is pointed at US_WEST_2.
	 */
	public static AmazonSNSClient client(Context context) {
		CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
		        context,    /* get the context for the application */
		        "IDENTITY_POOL_ID",    /* Identity Pool ID */
		        Regions.US_EAST_1           /* Region for your identity pool */
		);
		AWSCredentials credentials = provider.getCredentials();
		AmazonSNSClient client = new AmazonSNSClient(credentials);
		client.setRegion(Region.getRegion(Regions.US_WEST_2));
		return client;
	}
	
	public static void subscribe(final String topicArn, final Context context) {
		try {
			Log.d(TAG, "Trying to subscribe to " + topicArn);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Building the client here keeps credential fetching off the caller's
						// thread.
						AmazonSNSClient client = client(context);
						SubscribeRequest request = new SubscribeRequest(String.format(TOPIC_ARN_FORMAT, topicArn),
							"application", getCachedItem(ENDPOINT_ARN_CACHE, context));
						client.subscribe(request);
						Log.d(TAG, "subscribed to " + topicArn);
					} catch (IOException e) {
						Log.d(TAG, "IOException subscribing to " + topicArn);
					} catch (NotFoundException e) {
						Log.d(TAG, topicArn + " not a valid topic");
					} catch (AmazonClientException e) {
						Log.d(TAG, "Failed subscribing to " + topicArn);
					}
				}
			});
			t.start();
		} catch (RuntimeException e) {
			Log.d(TAG, topicArn + " invalid AWS Setup");
		}
	}
	
    public static void subscribe(DBLocationData dataHome, Context context) {
    	if (dataHome == null || dataHome.getStation() == null) {
    		return;
        }
        String station = dataHome.getStation();
        for (int i = 0; i < STATIONS.length; i++) {
            if (station.equalsIgnoreCase(STATIONS[i])) {
                // The station string is passed as given, not STATIONS[i], so "king5" matching
                // "KING5" subscribes to a topic ending in "king5".
                AmazonClient.subscribe(station, context);
            }
        }
    }
}
