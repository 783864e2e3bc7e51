/*
 * Shows a fullscreen translucent prompt for sharing a snapshot of the map held by a
 * GoogleMapHolder by email, Facebook or Twitter. Each share icon dismisses the prompt, reads its
 * text from resources, and then requests an asynchronous map snapshot. The snapshot callback
 * passes the bitmap to a share method: email and Twitter go through the application's
 * m_MainActivity, and Facebook goes through the hosting ExpandedLivetileActivity. The cancel
 * button and a tap on the tile wrapper only dismiss the prompt, and with no map holder a share
 * icon also only dismisses it.
 */
package com.zendatro.weathercastermini.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.swarm.GoogleMapHolder;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.google.android.gms.maps.GoogleMap;

public class MapTileShareDialogFragment extends DialogFragment {
	
	private View mView;
	private GoogleMapHolder mMapHolder;
	private BeloPreferences mPrefs;
	private BeloApplication mApp;
	private ExpandedLivetileActivity mParentActivity;
	
	/**
	 * The no-argument constructor takes the application and its preferences from the static
	 * BeloApplication.applicationReference, so that reference must be set before this fragment is
	 * created.
	 */
	public MapTileShareDialogFragment()
	{
		mApp = BeloApplication.applicationReference;
		mPrefs = mApp.getPreferences();
	}
	
	public MapTileShareDialogFragment(GoogleMapHolder mapHolder)
	{
		this();
		mMapHolder = mapHolder;
	}

	/**
	 * Unlike the other constructors, this one does not chain to this(), and the preferences come
	 * from the caller instead of from the application.
	 */
	public MapTileShareDialogFragment(GoogleMapHolder mapHolder, BeloPreferences prefs, ExpandedLivetileActivity parentActivity) {
		mMapHolder = mapHolder;
		mPrefs = prefs;
		mApp = BeloApplication.applicationReference;
		mParentActivity = parentActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        mView = inflater.inflate(R.layout.share_tile_wrapper, container, false /* attachToRoot */);
        
        // The cast requires the host to be an ExpandedLivetileActivity. It replaces any activity
        // passed to the constructor, so the Facebook callback uses the actual host.
        ExpandedLivetileActivity activity = (ExpandedLivetileActivity) getActivity();
        mParentActivity = activity;
        
		Button cancelButton = mView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
		View.OnClickListener emailClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// dismiss runs before the snapshot request, and the strings are captured in final
				// locals first, so the callback does not read the fragment's resources.
				dismiss();
				Resources res = getResources();
				final String subject = res.getString(R.string.share_web_email_subject);
				final String body = res.getString(R.string.share_web_email_body);
				if(mMapHolder != null)
				{
					// snapshot returns at once, and the bitmap arrives later in onSnapshotReady,
					// which is where the share actually starts.
					mMapHolder.mMapView.getMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
						
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
				                BeloApplication app = mApp;
								app.m_MainActivity.shareViewViaEmail(subject, body, bitmap, true);
						}
					});
				}
			}
		};
        ImageView shareEmail = mView.findViewById(R.id.share_email);
        shareEmail.setOnClickListener(emailClickListener);

        View.OnClickListener faceBookClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				dismiss();
				Resources res = getResources();
				// When no station name is saved, the empty default is formatted into the Facebook
				// body.
				String stationName = mPrefs.getStringPref(BeloPreferences.PREF_KEY_STATION_NAME, "");
				final String body = res.getString(R.string.share_web_facebook_body, stationName);
				final String url = res.getString(R.string.share_app_url);
				if(mMapHolder != null)
				{
					mMapHolder.mMapView.getMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
						
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							mParentActivity.shareViewViaFacebook(body, bitmap, url, true);							
						}
					});
				}
			}
		};
        ImageView shareFacebook = mView.findViewById(R.id.share_facebook);
        shareFacebook.setOnClickListener(faceBookClickListener);

        View.OnClickListener twitterClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				dismiss();
				
				final String body = getResources().getString(R.string.share_web_twitter_body);
				
				if(mMapHolder != null)
				{
					mMapHolder.mMapView.getMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
						
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							mApp.m_MainActivity.shareViewViaTwitter(body, bitmap, true);
						}
					});
				}
			}
		};
        ImageView shareTwitter = mView.findViewById(R.id.share_twitter);
        shareTwitter.setOnClickListener(twitterClickListener);

		cancelButton = mView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        View wrapper = mView.findViewById(R.id.tile_wrapper);
        View.OnClickListener closeSharePrompt = new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View view) {
        		dismiss();
        	}
        };
        // Tapping anywhere on the wrapper around the tile closes the prompt, just as cancel does.
        wrapper.setOnClickListener(closeSharePrompt);

		return mView;
    }
	
	
}
