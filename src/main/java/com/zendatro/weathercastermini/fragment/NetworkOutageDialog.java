/*
 * Shows a title-less, custom-styled network outage dialog whose one button closes it and then sets
 * the main activity's expandedTileGateOpen flag. The style is set in onCreate, before onCreateView
 * inflates the layout and wires the button.
 */
package com.zendatro.weathercastermini.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.Debug;

public class NetworkOutageDialog extends DialogFragment {
	public static final String TAG = Debug.getTag(SettingsChangeDialog.class);
	
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// setStyle only takes effect when called before the dialog is created, so it belongs here.
		setStyle(STYLE_NO_TITLE, R.style.ThemeDialogCustom);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        mView = inflater.inflate(R.layout.network_outage_dialog, container, false /* attachToRoot */);
		Button acceptButton = mView.findViewById(R.id.dialog_dismiss);
		// A failed focus request is only logged; the button still works.
		if(!acceptButton.requestFocus()) Debug.Log.w(TAG, "Not able to get focus for dismiss button!");
        acceptButton.setOnClickListener(new DismissButtonListener());
		return mView;
    }
	
	private class DismissButtonListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			dismiss();
			// Reached through the static application reference, so m_MainActivity must be non-null
			// here.
			BeloApplication.applicationReference.m_MainActivity.expandedTileGateOpen = true;
		}
		
	}

}
