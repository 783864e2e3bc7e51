/*
 * Shows a dialog with no title that asks whether the app may use location, and records the answer.
 * Either button logs an analytics event, writes two boolean preferences through the application's
 * BeloPreferences, reports the outcome to the hosting MainActivity through onFinishedGpsDialog,
 * and dismisses the dialog. Accepting also starts BeloIntentService with an action that asks it to
 * register location updates. The host must be a MainActivity, because the cast fails before any
 * preference is written and then only the dismissal happens.
 */
package com.zendatro.weathercastermini.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;

public class GpsDialogFragment extends DialogFragment {
	public static final String TAG = Debug.getTag(GpsDialogFragment.class);
	
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, R.style.ThemeDialogCustom);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        mView = inflater.inflate(R.layout.gps_permit_usage_dialog, container, false /* attachToRoot */);
		Button acceptButton = mView.findViewById(R.id.dialog_yes);
		// Giving focus to the accept button makes it the first target for key input. If the
		// request fails, the failure is only logged and the dialog still works.
		if(!acceptButton.requestFocus()) Debug.Log.w(TAG, "Not able to get focus for accept button!");
        acceptButton.setOnClickListener(new AcceptButtonListener());
		Button rejectButton = mView.findViewById(R.id.dialog_no);
		rejectButton.setOnClickListener(new RejectButtonListener());
		return mView;
    }

	private class RejectButtonListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v) {
			
			// The user has made their choice -- send off an event making note of this...
			BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_GPS_DENIED);
			
			try {
				MainActivity activity = (MainActivity) getActivity();
				BeloApplication app = (BeloApplication)activity.getApplication();
				BeloPreferences prefs = app.getPreferences();
				// The permission-set flag is stored as true even on refusal, which records that
				// the question was answered. The updates-required flag is turned off.
				prefs.putBooleanPref(BeloPreferences.PREF_KEY_LOCATION_PERMISSION_SET, true);
				prefs.putBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED, false);
				activity.onFinishedGpsDialog(false);
			} catch (ClassCastException cce)
			{
				Debug.Log.e(TAG, "Class Cast Exception in GPS Dialog, are you attached to the MainActivity?");
			}
			
			
			// dismiss sits outside the try, so the dialog closes even when the cast to
			// MainActivity fails.
			dismiss();
		}
		
	}
	
	private class AcceptButtonListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			// The user has made their choice -- send off an event making note of this...
			BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_GPS_AUTHORIZED);
			
			try {
				// And we need to register the service
				MainActivity activity = (MainActivity) getActivity();
				BeloApplication app = (BeloApplication)activity.getApplication();
				BeloPreferences prefs = app.getPreferences();
				prefs.putBooleanPref(BeloPreferences.PREF_KEY_LOCATION_PERMISSION_SET, true);
				prefs.putBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED, true);
				// The action string is the only thing on this intent that identifies the request.
				// Changing its spelling here changes what the service receives.
				Intent newService = new Intent(getActivity(), BeloIntentService.class);
				newService.setAction("com.zendatro.weathercastermini.registerLocationUpates");
				getActivity().startService(newService);
				activity.onFinishedGpsDialog(true);
			} catch (ClassCastException cce)
			{
				Debug.Log.e(TAG, "Class Cast Exception in GPS Dialog, are you attached to the MainActivity?");
			}
			
			dismiss();
		}
		
	}
}
