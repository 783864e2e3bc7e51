/*
 * Shows a titled dialog whose content comes from a fixed layout, with its size set in the
 * constructor.
 */
package com.zendatro.weathercastermini.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.zendatro.weathercastermini.R;

public class ShareDialog extends Dialog {

	public ShareDialog(Context context) {
		super(context);

		setTitle(R.string.share_screen);
		setContentView(R.layout.share_tile_dialog);

		Window dialogWindow = getWindow();
		// Fills the screen width while the height shrinks to fit the content.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

}
