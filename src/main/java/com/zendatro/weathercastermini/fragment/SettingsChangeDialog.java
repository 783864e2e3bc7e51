/*
 * Shows a prompt about the device location setting, and either button sends the user to the system
 * location settings screen. The accept and reject listeners both launch that screen through the
 * host activity with different request codes, so the activity can tell the two choices apart. Only
 * the reject path also writes false to the location-off preference. When a result reaches this
 * fragment, it closes itself and starts BeloIntentService with a location-registration action.
 */
package com.zendatro.weathercastermini.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;

public class SettingsChangeDialog extends DialogFragment {

	public static final String TAG = Debug.getTag(SettingsChangeDialog.class);
	
	private View mView;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog is dismissed before the service is started, so it does not stay on screen
		// while the service request is sent.
		dismiss();
		Intent intent = new Intent(getActivity(), BeloIntentService.class);
    	intent.setAction("com.zendatro.weathercastermini.registerLocationUpates");
    	getActivity().startService(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it is called before the dialog is built, which is
        // why it is done in onCreate. The title bar is removed and the custom theme supplies the
        // rest of the look.
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, R.style.ThemeDialogCustom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.gps_enable_in_settings, container, false);

		View v = (Button) mView.findViewById(R.id.dialog_yes);
		// Focus is put on the accept button so it starts as the default choice; a failure here is
		// only logged and the dialog still works.
		if (!v.requestFocus()) {
			Debug.Log.w(TAG, "Not able to get focus for accept button!");
		}
		v.setOnClickListener( new AcceptButtonListener() );

		v = (Button) mView.findViewById(R.id.dialog_no);
		v.setOnClickListener( new RejectButtonListener() );

		return mView;

	}

	private class RejectButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The preference is written before the settings screen is launched, so the stored
			// value is already false when the user returns.
			BeloPreferences.getInstance(v.getContext()).putBooleanPref(BeloPreferences.PREFS_KEY_LOCATION_OFF, false);
			try {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// GPS_DISABLED marks this as the reject path, while the accept path uses
				// GPS_SETTINGS for the same settings screen.
				getActivity().startActivityForResult(intent, MainActivity.GPS_DISABLED);
			}
			catch (ClassCastException cce) {
				Debug.Log.e(TAG, "Class Cast Exception in 'Settings Change' Dialog, are you attached to the MainActivity?");
			}
			// The dialog is dismissed whether or not the launch threw, so it never stays open
			// after a tap.
			dismiss();
		}		
	}
	
	private class AcceptButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivityForResult(intent, MainActivity.GPS_SETTINGS);
			}
			catch (ClassCastException cce) {
				Debug.Log.e(TAG, "Class Cast Exception in 'Settings Change' Dialog, are you attached to the MainActivity?");
			}
			dismiss();
		}
	}

}
