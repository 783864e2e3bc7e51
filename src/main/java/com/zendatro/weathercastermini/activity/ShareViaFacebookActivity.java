/*
 * Lets the user write a message and post it to their Facebook account, with an optional photo
 * path, link and app icon. These come from intent extras or, for the photo and link, from saved
 * preferences. onCreate resolves those inputs and builds a downsampled, EXIF-rotated preview when
 * a photo path exists; otherwise it shows the body text as a link description. The TextWatcher
 * keeps the post button enabled only while the message is non-empty. post validates, shows a
 * spinner and sends an asynchronous Graph API request whose grCallback feeds messagePosted, which
 * toasts and finishes on success.
 */
package com.zendatro.weathercastermini.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.FacebookUtils;
import com.zendatro.weathercastermini.util.SIFileUtils;
import com.zendatro.weathercastermini.util.TextViewUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

public class ShareViaFacebookActivity extends Activity implements TextWatcher{
	private static final String TAG = Debug.getTag(ShareViaFacebookActivity.class);

	public static final String FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY = "FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY";
	public static final String FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY = "FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY";
	public static final String FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY = "FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY";
	public static final String FACEBOOK_SHARE_SHOW_ICON_EXTRA_KEY = "FACEBOOK_SHARE_SHOW_ICON_EXTRA_KEY";

	private EditText mMessageText;

	private BeloApplication mApp;

	/**
	 * Non-null after onCreate means a photo post; set from the extra first, then the preference.
	 */
	private String mImageFilePath = null;
	private String linkText = null;
	/**
	 * Chooses between the me/photos and me/feed requests in postFacebook.
	 */
	private boolean mHasAttachment = false;
	private boolean mPostFailed = false;
	private Button mPostButton;
	private CountDownLatch mLatch;
	/**
	 * Holds whichever dialog is showing, either the empty-message alert or the progress spinner;
	 * dismissDialog nulls it so repeat calls do nothing.
	 */
	private Dialog mDialog;
	private boolean mIsShowAppIcon = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs after every edit so the post button tracks the current text length.
		updatePostButton();
	}

	public void cancel(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		EditText messageBox = (EditText) findViewById(R.id.message_text);
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before leaving so it does not stay over the previous screen.
		inputManager.hideSoftInputFromWindow(messageBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onBackPressed();

		finish();
		overridePendingTransition(R.anim.hold_still, R.anim.slide_down_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_via_facebook);

		mApp = (BeloApplication)getApplication();
		FacebookUtils.getInstance().onCreate(this);

		String messageText = null;
		Intent intent = getIntent();
		if (intent.hasExtra(FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY)) {
			messageText = intent.getExtras().getString(FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY);
		}
		if (intent.hasExtra(FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY)) {
			linkText = intent.getExtras().getString(FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY);
		}
		// The preference is read only when the extra is absent or holds null.
		if (linkText == null) {
			BeloPreferences prefs = mApp.getPreferences();
			linkText = prefs.getStringPref(BeloPreferences.PREF_KEY_FACEBOOK_SHARE_LINK_TEXT, null);
		}
        ImageView shareIcon = (ImageView) findViewById(R.id.link_icon);
		// The icon is shown only when the extra exists and is true; otherwise the view is removed
		// from the layout.
		if (intent.hasExtra(FACEBOOK_SHARE_SHOW_ICON_EXTRA_KEY) && intent.getBooleanExtra(FACEBOOK_SHARE_SHOW_ICON_EXTRA_KEY, false) ) {
			mIsShowAppIcon = true;
            shareIcon.setImageResource(R.drawable.ic_launcher);
		} else {
            shareIcon.setVisibility(View.GONE);
        }
		if (intent.hasExtra(FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY)) {
			mImageFilePath = intent.getExtras().getString(FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY);
		}
		if (mImageFilePath == null) {
			BeloPreferences prefs = mApp.getPreferences();
			mImageFilePath = prefs.getStringPref(BeloPreferences.PREF_KEY_FACEBOOK_SHARE_IMAGE_FILEPATH, null);
		}
		mMessageText = (EditText) findViewById(R.id.message_text);
		mMessageText.addTextChangedListener(this);
		mPostButton = (Button)findViewById(R.id.post_photo_button);
		ImageView preview = (ImageView) findViewById(R.id.photo_preview);
		if (mImageFilePath != null) {
			mHasAttachment = true;
			int targetW = preview.getWidth();
			int targetH = preview.getHeight();
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
			// returns no bitmap.
			bmOptions.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(mImageFilePath, bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;
			// Fixed downsampling for the preview
			int scaleFactor = 8;
			// Must be cleared before the second decode, or it would again return no pixels.
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(mImageFilePath);
			} catch (IOException e) {
				e.printStackTrace();
				// If EXIF cannot be read, onCreate returns here and the preview gets no bitmap.
				return;
			}

			// A missing orientation tag defaults to normal, which keeps the zero rotation set
			// below.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
			int imageLength = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

			Debug.Log.d(TAG, "exifOrientation: " + exifOrientation + ", imageWidth: " + imageWidth + ", imageLength: " + imageLength);


			Matrix matrix = new Matrix();
			matrix.setRotate(0);

			// ROTATE_270 maps to -90, the same turn as 270 clockwise; flips and other values keep
			// the identity rotation.
			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			}



			bitmap = BitmapFactory.decodeFile(mImageFilePath, bmOptions);
			if (bitmap != null) {
				// Applies the rotation while copying; a 500x375 bitmap rotated 90 degrees comes
				// out 375x500.
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);



				preview.setImageBitmap(rotatedBitmap);
			}

		} else {
			preview.setVisibility(View.GONE);
			// Text-only share: the body text goes into the link description and the message box
			// keeps half its layout height, for example 200 px becomes 100.
			if (messageText != null) {
				TextView tv = (TextView) findViewById(R.id.link_description);
				tv.setText(messageText);
                EditText et = (EditText) findViewById(R.id.message_text);
                ViewGroup.LayoutParams layoutParams = et.getLayoutParams();
                int initialHeight = layoutParams.height;
                layoutParams.height = initialHeight / 2;
                et.setLayoutParams(layoutParams);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving the activity's window.
		dismissDialog();
	}
	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		BeloAnalytics.setCurrentScreenView(null);
	}
	private void onPostingCompleted() {
		dismissDialog();
		// Leaves only when no error was recorded, so after a failure the user stays on the screen.
		if (!mPostFailed) {
			returnHome();
		}
	}
	private void returnHome() {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();

		BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAKE_POST);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Only when leaving for good: the preview bitmap is still needed if the activity is merely
		// stopped and comes back.
		if (isFinishing()) {
			ImageView preview = (ImageView) findViewById(R.id.photo_preview);
			BitmapDrawable drawable = (BitmapDrawable) preview.getDrawable();
			if (drawable != null) {
				drawable.getBitmap().recycle();
				// Clearing the image stops the view from drawing the recycled bitmap.
				preview.setImageBitmap(null);
			}
		}
	}

	GraphRequest.Callback grCallback = new GraphRequest.Callback() {

		@Override
		public void onCompleted(GraphResponse response) {
			// An error sets the failure flag and passes the SDK error text on; null tells
			// messagePosted the post succeeded.
			if (response.getError() != null) {
				mPostFailed = true;
				messagePosted("Unable to post to Facebook: " + response.getError().getErrorMessage());
			} else {
				messagePosted(null);
			}
		}
	};

	public void post(View v) {
		// The event is sent on every tap, before the text is checked.
		BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_APP_BY_FACEBOOK);
		// Disabling the tapped button at once blocks a second post while this one is in flight.
		v.setEnabled(false);
		if (TextViewUtils.editTextIsEmpty(mMessageText)) {
			// Not cancelable, so only OK closes it; OK then re-enables the button through
			// updatePostButton.
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.description).setMessage(R.string.post_error_no_message).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog();
					updatePostButton();
				}
			}).show();
		} else {
			String postMessage = mMessageText.getText().toString();
			// Indeterminate spinner stored in mDialog so messagePosted or onDestroy can dismiss
			// it.
			mDialog = ProgressDialog.show(this, getText(R.string.spinner_title), null, true);
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(mMessageText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			LinkedList<Long> attachedBugIds = new LinkedList<Long>();
			postFacebook(postMessage, linkText);
		}
	}
	/**
	 * Photo posts send the file bytes as picture with the message as caption to me/photos; text
	 * posts send the message to me/feed; link is added to either when set.
	 */
	private void postFacebook(String postMessage, String link) {

		Bundle b = new Bundle();
		GraphRequest gr;
		if (mHasAttachment) {
			File f = new File(mImageFilePath);
			f.setReadOnly();
			byte[] picArray = SIFileUtils.fileToByteArray(f);
			b.putByteArray("picture", picArray);
			b.putString("caption", postMessage);

			// The request is built with a null graph object; its fields come from the Bundle
			// passed to setParameters below.
			gr = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
					"me/photos", null, grCallback);
		} else {
			b.putString("message", postMessage);
			gr = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
					"me/feed", null, grCallback);
		}

		if (link != null) {
			b.putString("link", link);
		}
		gr.setParameters(b);
		// Returns at once; grCallback runs when the response arrives.
		gr.executeAsync();
	}
	/**
	 * Called from grCallback; both toasts go through runOnUiThread so they show on the main thread
	 * whichever thread delivers the response.
	 */
	private void messagePosted(final String errorMessage) {
		dismissDialog();
		if (errorMessage != null) {
			mPostFailed = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShareViaFacebookActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShareViaFacebookActivity.this,
							getString(R.string.post_sent), Toast.LENGTH_LONG).show();
				}
			});
			// Finishes right after queuing the success toast, which still shows on the screen
			// underneath.
			returnHome();
		}
	}
	private void updatePostButton() {
		// Enabled whenever the text has at least one character; whitespace counts here.
		mPostButton.setEnabled(mMessageText.getText().length() > 0);
	}
}
