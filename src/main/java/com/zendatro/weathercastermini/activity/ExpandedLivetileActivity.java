/*
 * Shows one live tile fragment full screen, taking it in onStart from ExpandedLivetileHolder,
 * whose get empties the holder, and finishing if no tile is waiting. onResume and onPause report
 * the tile's visibility to BeloAnalytics, and portrait is requested while a tile is set, because
 * isPermittedLandscape rejects every tile. Sharing turns a view or bitmap into a PNG, written on a
 * pool thread to a timestamped file under the public Pictures directory, then hands its path, body
 * text and link to ShareViaFacebookActivity. When Facebook is not logged in, the share arguments
 * are kept in fields and a login starts. onActivityResult replays the share once the login
 * succeeds.
 */
package com.zendatro.weathercastermini.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.fragment.livetile.ILiveTile;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.FacebookUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpandedLivetileActivity extends FragmentActivity {

	private static final String TAG = Debug.getTag(ExpandedLivetileActivity.class);

	protected BeloApplication mApp;

	/**
	 * The tile fragment shown here; onStart and onResume read the holder only while this is null,
	 * so once set it is not replaced.
	 */
	protected ILiveTile mTile;

    /**
     * Pending photo-share state: set from the arguments of shareViaFacebook when a login is
     * needed, and read by onActivityResult to replay that share afterwards.
     */
    protected boolean mWasTryingToShareViaFacebook = false;
    protected String mFacebookShareBody;
    protected Uri mFacebookShareImageUri;
    protected String mFacebookShareLink;
    protected boolean mFacebookShareDeleteImage = true;
    /**
     * Written by getOutputMediaFile from the external storage state on each call; the file path is
     * built whatever these hold.
     */
    protected boolean mExternalStorageAvailable = false;
    protected boolean mExternalStorageWriteable = false;

	private View mRootView;

	/**
	 * Selects the name prefix and extension in getOutputMediaFile; any other value makes it return
	 * null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// isPermittedLandscape returns false for any tile, so any change away from portrait while
		// a tile is set requests portrait again.
		if (Configuration.ORIENTATION_PORTRAIT != newConfig.orientation && null != mTile &&
				!isPermittedLandscape(mTile)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded first so FacebookUtils can process a login result before isLoggedIn is checked
		// below.
		FacebookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		if (FacebookUtils.getInstance().isLoggedIn() && mWasTryingToShareViaFacebook) {
			// Cleared before replaying, so a later activity result does not share the same content
			// a second time.
			mWasTryingToShareViaFacebook = false;
			shareViaFacebook(mFacebookShareBody, mFacebookShareImageUri, mFacebookShareLink, mFacebookShareDeleteImage);
		}
		if (FacebookUtils.getInstance().isLoggedIn() && mWasTryingToShareLinkViaFacebook) {
			mWasTryingToShareLinkViaFacebook = false;
			shareLinkViaFacebook(mFacebookLinkToShare);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (BeloApplication) getApplication();

		FacebookUtils.getInstance().onCreate(this);

		final Configuration c = new Configuration();
		c.setToDefaults();
		if (Configuration.ORIENTATION_PORTRAIT != c.orientation && null != mTile &&
				!isPermittedLandscape(mTile)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.fragment_frame);
		mRootView = findViewById(R.id.activity_fragment_frame);
	}

	/**
	 * Returns false for every tile, so no tile is allowed landscape.
	 */
	private static boolean isPermittedLandscape(ILiveTile t) {
    	return false;
    }

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with onResume: the Closed event and the cleared screen view balance the Expanded
		// event and the screen name set there.
		if (null != mTile) {
			BeloAnalytics.sendEasyTrackerEvent("(" + mTile.getTileTag() + ") Closed");
		}
		BeloAnalytics.setCurrentScreenView(null);
	}

    /**
     * Pending link share, kept apart from the photo-share fields so each kind is replayed by its
     * own branch in onActivityResult.
     */
    private boolean mWasTryingToShareLinkViaFacebook = false;
    private String mFacebookLinkToShare;
    public void shareLinkViaFacebook(String link) {
        // Sent on every call, including the replay from onActivityResult, so a share that needs a
        // login yields two events.
        BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_SHARE_APP_BY_FACEBOOK);

        // Check if we're logged in
        if (FacebookUtils.getInstance().isLoggedIn()) {
            Intent shareIntent = new Intent(ExpandedLivetileActivity.this, ShareViaFacebookActivity.class);

        	Resources resources = getResources();
            // For example, a sharing_link string "Check this" and link L give the body "Check this
            // L"; the raw link is also sent as its own extra.
            String textBody = resources.getString(R.string.sharing_link) + " " + link;

            shareIntent.putExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY, textBody);
            shareIntent.putExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY, link);
            startActivity(shareIntent);

        } else {
            mWasTryingToShareLinkViaFacebook = true;
            mFacebookLinkToShare = link;
            FacebookUtils.getInstance().logIn();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		final Configuration c = new Configuration();
		c.setToDefaults();
		if (Configuration.ORIENTATION_PORTRAIT != c.orientation && null != mTile &&
				!isPermittedLandscape(mTile)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// onStart has normally emptied the holder already, so this fetch only finds a tile placed
		// there after onStart ran.
		if (null == mTile) {
			mTile = ExpandedLivetileHolder.get();
		}

		if (null != mTile) {
			// Reloads the tile's data each time the activity returns to the foreground.
			mTile.refreshFeedData();
			BeloAnalytics.sendEasyTrackerEvent("(" + mTile.getTileTag() + ") Expanded");
			BeloAnalytics.setCurrentScreenView("/ExpandedTile/" + mTile.getTileTag());
		}
	}

    /**
     * Stores the login status in application preferences under PREF_KEY_IS_LOGGED_IN_FACEBOOK.
     */
    private void setIsLoggedInFacebook(boolean isLoggedIn) {
    	mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_FACEBOOK, isLoggedIn);
    }

	public void shareViaFacebook(String bodyText, Uri imageUri, String link, boolean deleteImageOnCompletion) {
        String body = bodyText;
        // The intent always carries a body: null becomes the empty string, while the pending field
        // below keeps the raw value, which is normalized again on replay.
        if( null == body ) {
            body = "";
        }

        // Check if we're logged in
        if (FacebookUtils.getInstance().isLoggedIn()) {
            Intent shareIntent = new Intent(ExpandedLivetileActivity.this, ShareViaFacebookActivity.class);
            shareIntent.putExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY, body);
            // The link extra is left out for null or empty links, so the receiver finds it absent
            // rather than empty.
            if( link != null && !link.isEmpty() ) {
                shareIntent.putExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY, link);
            }
            if( null != imageUri ) {
            	// Passes the encoded path of the file URI, such as one produced by
            	// shareViewGeneric, rather than the whole file URI string.
            	shareIntent.putExtra(ShareViaFacebookActivity.FACEBOOK_SHARE_IMAGE_FILEPATH_EXTRA_KEY, imageUri.getEncodedPath());
            }
            startActivity(shareIntent);

        } else {
            // Not logged in: the arguments are saved so onActivityResult can call this method
            // again with them when the login flow returns.
            mWasTryingToShareViaFacebook = true;
            mFacebookShareBody = bodyText;
            mFacebookShareImageUri = imageUri;
            mFacebookShareLink = link;
            mFacebookShareDeleteImage = deleteImageOnCompletion;
            FacebookUtils.getInstance().logIn();
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (null != mTile) {
			return; // back from a share or a login: the tile is already shown
		}

		// Get the unique object from the ExpandedLivetileHolder
		mTile = ExpandedLivetileHolder.get();

		// get empties the holder, so a tile can be taken only once; with nothing waiting the
		// activity closes instead of showing an empty frame.
		if (null == mTile) {
			Debug.Log.e(TAG, "Unable to ExpandedLivetile with null fragment.");
			this.finish();
		} else {
			// The tile must also be a Fragment, or this cast fails; it goes into the frame view
			// inflated in onCreate.
			getSupportFragmentManager().beginTransaction().add(R.id.activity_fragment_frame, (Fragment) mTile).commit();
		}
	}

	/**
	 * Snapshots a view through its drawing cache, temporarily enabling caching with a transparent
	 * cache background, then restores both settings.
	 */
	public static Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-zero background color is discarded so the rebuild uses the
		// transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}

		// A new bitmap is made from the cache before destroyDrawingCache releases the cache's
		// bitmap below.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Null gives null; otherwise returns Bitmap.createBitmap of the given bitmap, which the
	 * view-sharing task uses before writing.
	 */
	public static Bitmap getViewBitmap(Bitmap cacheBitmap) {

		if (cacheBitmap == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		return bitmap;
	}

	/**
	 * mTile must be set, since its tag names the analytics event; the URI passed on is null when
	 * writing failed, so the share then goes out without an image.
	 */
	public void shareViewViaFacebook(final String bodyText, final Bitmap bitmap, final String link, final boolean deleteImageOnCompletion) {
		BeloAnalytics.sendEasyTrackerEvent("(" + mTile.getTileTag() + ") Share via Facebook");
		shareViewGeneric(bodyText, bitmap, link, deleteImageOnCompletion, new MainActivity.BitmapReadyCallback() {

			@Override
			public void onBitmapReady(Uri imageUri) {
				shareViaFacebook(bodyText, imageUri, link, deleteImageOnCompletion);
			}
		});
	}

	public void shareViewGeneric(final String bodyText, final Bitmap shareBitmap, final String link, final boolean deleteImageOnCompletion, final MainActivity.BitmapReadyCallback callback) {
		// The file path is chosen on the calling thread; only compressing and writing run on the
		// thread pool.
		final File imageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);

		new AsyncTask<Void, Void, Uri>() {
			@Override
			protected Uri doInBackground(Void... facebookImageUriVoid) {
				Uri facebookImageUri = null;

				if (imageFile != null) {
					try {
						FileOutputStream fout = new FileOutputStream(imageFile);
						// PNG is lossless, so the quality argument of 100 does not change the
						// output.
						shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
						fout.flush();
						fout.close();

						// The URI is set only after a complete write, so any exception leaves it
						// null.
						facebookImageUri = Uri.fromFile(imageFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return facebookImageUri;
			}

			@Override
			protected void onPostExecute(Uri facebookImageUri) {
				super.onPostExecute(facebookImageUri);

				// Runs on the main thread and is called even when no file was written, with a null
				// URI.
				callback.onBitmapReady(facebookImageUri);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	
	}

	public void shareViewViaFacebook(final String bodyText, final View view, final String link, final boolean deleteImageOnCompletion) {
		// The ad view is hidden so it stays out of the snapshot, and it is shown again in
		// onPostExecute.
		final View ad = view.findViewById(R.id.ad);
		if (ad != null) {
			ad.setVisibility(View.GONE);
		}

		view.clearFocus();
		view.setPressed(false);

		final boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		final int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		// Captured on the main thread but kept until onPostExecute, since the background task
		// still reads this bitmap.
		final Bitmap cacheBitmap = view.getDrawingCache();

			new AsyncTask<Void, Void, Uri>() {
				@Override
				protected Uri doInBackground(Void... facebookImageUriVoid) {
					BeloAnalytics.sendEasyTrackerEvent("(" + mTile.getTileTag() + ") Share via Facebook");
					Uri facebookImageUri = null;
					if (view != null) {
						// Unlike shareViewGeneric, this method picks the file path on the pool
						// thread.
						File imageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
						if( null != imageFile && null != cacheBitmap ) {
							Bitmap bitmap = getViewBitmap(cacheBitmap);
							try {
								FileOutputStream fout = new FileOutputStream(imageFile);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
								fout.flush();
								fout.close();

								facebookImageUri = Uri.fromFile(imageFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}

					return facebookImageUri;
				}

				@Override
				protected void onPostExecute(Uri facebookImageUri) {
					super.onPostExecute(facebookImageUri);

					if (ad != null) {
						ad.setVisibility(View.VISIBLE);
					}

					// Cache settings are restored only here, after the background write, so the
					// captured bitmap is not destroyed while it is still in use.
					view.destroyDrawingCache();
					view.setWillNotCacheDrawing(willNotCache);
					view.setDrawingCacheBackgroundColor(color);

					// Shares even when the write failed, passing a null URI so no image extra is
					// added.
					shareViaFacebook(bodyText, facebookImageUri, link, deleteImageOnCompletion);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);


	}


	/** Create a File for saving an image or video */
	private File getOutputMediaFile(int type){
	    // The storage state only sets the two availability fields; it does not stop the path from
	    // being built below.
	    String externalStorageState = Environment.getExternalStorageState();
	    if(Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
	        // We can read and write the media
	    	mExternalStorageAvailable = true;
	    	mExternalStorageWriteable = true;
	    } else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)  ) {
	        // We can only read the media
	    	mExternalStorageAvailable = true;
	    	mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	    	//  to know is we can neither read nor write
	    	mExternalStorageAvailable = false;
	    	mExternalStorageWriteable = false;
	    }

	    Debug.Log.d(TAG, "externalStorageState: " + externalStorageState);

	    // Note, this will still return a non-null value even if we can't write to it
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), "WeatherCasterMini");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        // A failed mkdirs is the only directory problem that returns null; an existing
	        // directory is reused.
	        if (! mediaStorageDir.mkdirs()){
	            Debug.Log.d(TAG, "failed to create directory");
	            return null;
	        }
	    }
	    
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = null;
	    // Names use the current time to the second, so two calls within one second return the same
	    // path and the later write replaces the earlier file.
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4");
	    } else {
	        return null;
	    }

	    // Only the path is returned; the file itself is created by the FileOutputStream that
	    // writes to it.
	    return mediaFile;
	}

}
