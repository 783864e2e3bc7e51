/*
 * Gives weather live tiles a shared lifecycle, with each tile shown either collapsed or expanded
 * full screen. Tile settings arrive through setTileData and setLocation, or are restored from a
 * Bundle in onCreate, and onCreateView hands the layout to the subclass's collapsed or expanded
 * builder. Loading is tracked by mLoadStatus: refreshFeedData moves it to Started and loads the
 * cover image, subclasses call finishedRefresh to mark it Completed, and pausing before then marks
 * it Canceled so that onResume restarts it. A click on a completed, clickable tile clones it into
 * an expanded copy, which ExpandedLivetileActivity picks up from ExpandedLivetileHolder.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloConstants;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.activity.ExpandedLivetileHolder;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.net.ImageLoaderTask;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Base fragment for live tiles. Each tile can be shown either collapsed or
 * expanded.
 * 
 */
public abstract class LiveTileFragment extends Fragment implements ILiveTile {
	public static final String TAG = Debug.getTag(LiveTileFragment.class);

	protected AsyncLoadFeedTask mFeedTask;
	protected BeloApplication mApp;
	/**
	 * Set from the tile's clickable attribute. It is one of the conditions isClickable requires,
	 * and onClick forces it false on the expanded copy.
	 */
	protected boolean mClickable;
	protected UserLocationEntry mLocation;
	protected FeedManager mFeedManager;
	protected Activity mActivity;
	protected boolean mExpanded;
	protected View mLoadingSpinner;
	protected BeloPreferences mPrefs;
	protected DisplayMetrics mDisplayMetrics;
	protected CMSDataMember mCMSData;
	/**
	 * Animation resource played on fragment transitions; 0 means none, and when one is set, its
	 * end triggers refreshFeedData.
	 */
	public int mAnimationResource;
	protected int mTileIndex;
	protected ImageLoaderTask mImageLoader;
	protected String mCoverImageUri;
	protected Drawable mCoverDrawable;
	protected View mView;
	protected ImageView mCoverImage;
	/**
	 * Parsed from the tile-height attribute and left unchanged when that attribute is absent.
	 */
	protected int mTileHeight;
	protected String mAdId;
	protected String mHeader;

	/**
	 * INITIALIZED, STARTED, COMPLETED, CANCELED, ERROR
	 */
	public enum LoadStatus {
		Initialized,
		Started,
		Completed,
		Canceled,
		Error
	}

	/**
	 * Load state machine: Initialized or Canceled go to Started in refreshFeedData,
	 * finishedRefresh sets Completed, and onPause turns any state other than Completed into
	 * Canceled.
	 */
	protected LoadStatus mLoadStatus = LoadStatus.Initialized;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-read because the new configuration may change screen size and density.
		mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
	}

	@Override
	public int getTileIndex() {
		return mTileIndex;
	}

	@Override
	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	@Override
	public void setLocation(UserLocationEntry location) {
		mLocation = location;
	}

	@Override
	public void setTileData(CMSDataMember tileData) {
		mCMSData = tileData;
		mHeader = mCMSData.getAttribute(CMSDataMember.KEY_ATTR_HEADER);
		mAdId = mCMSData.getAttribute(CMSDataMember.KEY_ATTR_AD_ID);
		mCoverImageUri = mCMSData.getAttribute(CMSDataMember.KEY_ATTR_COVER_IMAGE);
		String clickable = mCMSData.getAttribute(CMSDataMember.KEY_ATTR_CLICKABLE);
		// Only a present attribute that parses as "true", in any letter case, makes the tile
		// clickable; null or any other text leaves it false.
		mClickable = null != clickable && Boolean.parseBoolean(clickable);
		String tileHeightStr = tileData.getAttribute(CMSDataMember.KEY_ATTR_TILE_HEIGHT);
		// A missing height keeps the previous mTileHeight, while a non-numeric value makes
		// parseInt throw NumberFormatException.
		if (null != tileHeightStr)
			mTileHeight = Integer.parseInt(tileHeightStr);
	}

	@Override
	public void setTileIndex(int index) {
		mTileIndex = index;
	}

	@Override
	public void onClick(View view) {
		if (isClickable()) {
			try {
				Debug.Log.d(TAG, "TILE CLICKED");

				// The expanded copy is built through the concrete subclass's first public
				// constructor, which must take no arguments; a constructor needing arguments makes
				// newInstance throw IllegalArgumentException, which is logged below.
				Constructor<?> ctor = getClass().getConstructors()[0];
				// Closing the gate and stamping flingGateID with the current time make isClickable
				// refuse further taps until the gate reopens and at least 100 ms have passed, so a
				// double tap opens one expanded tile.
				BeloApplication.applicationReference.m_MainActivity.expandedTileGateOpen = false;
				MainActivity.flingGateID = SystemClock.uptimeMillis();
				LiveTileFragment fragment = (LiveTileFragment) ctor.newInstance();
				fragment.setLocation(mLocation);
				fragment.setTileData(mCMSData);
				fragment.setExpanded(true);
				// The expanded copy must not expand again when clicked.
				fragment.mClickable = false;
				BeloAnalytics.sendEasyTrackerEvent(
						this.getClass().getName(), "TileTapped: " + this.getClass().getName() + " Expanded");

				// The expanded activity picks the tile up from the holder.
				ExpandedLivetileHolder.set(fragment);

				startActivity(new Intent(mActivity, ExpandedLivetileActivity.class));
			} catch (java.lang.InstantiationException e) {
				Debug.Log.e(TAG, "Unable to expand livetile.", e);
			} catch (IllegalAccessException e) {
				Debug.Log.e(TAG, "Unable to expand livetile.", e);
			} catch (IllegalArgumentException e) {
				Debug.Log.e(TAG, "Unable to expand livetile.", e);
			} catch (InvocationTargetException e) {
				Debug.Log.e(TAG, "Unable to expand livetile.", e);
			}
		} else {
			Debug.Log.w(TAG, "onClick called while not clickable.");
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		/*
		 * Subclasses override this method to receive notification of
		 * preference changes
		 */
	}

	/**
	 * Cancels only a task that exists and isn't already cancelled. It always returns null, so a
	 * caller can clear its field in one statement, e.g. task = cancelAsyncTaskWithInterrupt(task,
	 * true).
	 */
	public AsyncTask cancelAsyncTaskWithInterrupt(AsyncTask asyncTask, boolean mayInterruptIfRunning) {
		if (null != asyncTask && !asyncTask.isCancelled()) {
			asyncTask.cancel(mayInterruptIfRunning);
		}
		return null;
	}

	/**
	 * Needs mView already inflated. Without a cover URI the image view is hidden; otherwise any
	 * drawable already loaded is shown.
	 */
	protected void createPreviewImage() {
		mCoverImage = (ImageView) mView.findViewById(R.id.cover_image);
		if (null == mCoverImageUri) {
			mCoverImage.setVisibility(View.GONE);
		} else {
			setImageCover();
		}
	}

	/**
	 * Does nothing until both the view and the drawable exist, so it is called both after view
	 * creation and from the image loader callback, and whichever comes last shows the image.
	 */
	public void setImageCover() {
		if (null != mCoverImage && null != mCoverDrawable) {
			mCoverImage.setImageDrawable(mCoverDrawable);
		}
	}

	/**
	 * Marks the tile's load as completed, so that pausing does not cancel it.
	 * 
	 */
	public void finishedRefresh() {
		Debug.Log.d(TAG, toString() + " finished refresh");
		mLoadStatus = LoadStatus.Completed;
	}

	public boolean isClickable() {
		// Every condition must hold: the main activity exists with its menu hidden, at least 100
		// ms have passed since onClick stamped flingGateID (stamp 5000 and now 5080 give 80, which
		// refuses), the expanded-tile gate is open, the tile is clickable, and its load is
		// Completed.
		return (BeloApplication.applicationReference != null
				&& BeloApplication.applicationReference.m_MainActivity != null
				&& BeloApplication.applicationReference.m_MainActivity.isMenuHidden()
				&& (Math.abs(MainActivity.flingGateID - SystemClock.uptimeMillis()) >= 100)
				&& BeloApplication.applicationReference.m_MainActivity.expandedTileGateOpen
				&& mClickable && (LoadStatus.Completed == mLoadStatus));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onAsyncFeedTaskPostExecute(IDataMember headNode) {}

	protected void onAsyncFeedTaskPreExecute() {}

	protected void onAsyncFeedTaskProgressUpdate(Integer... progress) {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mApp = (BeloApplication) mActivity.getApplication();
		mPrefs = mApp.getPreferences();
		mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
		mFeedManager = mApp.getFeedManager();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Saved state takes priority over the fragment arguments. If both are null, the fields set
		// earlier through setLocation and setTileData are kept, as with the expanded copy from
		// onClick.
		if (null != bundle)
			pullBundleData(bundle);
		else
			pullBundleData(getArguments());
		// Every tile except DummyFragment must have a location by this point.
		if (null == mLocation && !(this instanceof DummyFragment)) {
			throw new IllegalStateException(
					"Unable to create live tile without CMSData and location set.");
		}
	}

	private void pullBundleData(Bundle bundle) {
		// Each key is optional, and an absent key leaves its field as it was.
		if (null != bundle) {
			if (bundle.containsKey("BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY")) {
				mLocation = UserLocationEntry
						.fromBundle(bundle
								.getBundle("BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY"));
			}
			if (bundle.containsKey("BELO_EXTRA_BUNDLE_CMS_TILE_INDEX")) {
				mTileIndex = bundle.getInt("BELO_EXTRA_BUNDLE_CMS_TILE_INDEX");
			}
			if (bundle.containsKey("BELO_EXTRA_BUNDLE_CMS_TILE_DATA")) {
				mCMSData = CMSDataMember.fromBundle(bundle
						.getBundle("BELO_EXTRA_BUNDLE_CMS_TILE_DATA"));
			}
			if (bundle.containsKey("BELO_EXTRA_BUNDLE_CMS_TILE_EXPANDED")) {
				mExpanded = bundle.getBoolean("BELO_EXTRA_BUNDLE_CMS_TILE_EXPANDED");
			}
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = null;
		// With no resource set, null is returned and no custom animation runs; with one,
		// refreshFeedData starts only once the animation ends.
		if (0 != mAnimationResource) {
			anim = AnimationUtils.loadAnimation(getActivity(), mAnimationResource);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					Debug.Log.d(TAG, "Animation ended.");
					refreshFeedData();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					Debug.Log.d(TAG, "Animation repeating.");
				}

				@Override
				public void onAnimationStart(Animation animation) {
					Debug.Log.d(TAG, "Animation started.");
				}
			});
		}
		return anim;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The builder is chosen by mExpanded, so setExpanded or the restored bundle flag must be
		// applied before the view is created.
		View view;
		if (isExpanded()) {
			view = onCreateExpandedView(inflater, container, savedInstanceState);
		} else {
			view = onCreateCollapsedView(inflater, container, savedInstanceState);
		}
		return view;
	}

	public void onAnimateOut() {}

	@Override
	public boolean isExpanded() {
		return mExpanded;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The pending cover load is cancelled here so it does not outlive the view it would
		// update.
		if (null != mImageLoader) {
			mImageLoader.cancel(true);
			mImageLoader = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any state except Completed, including Error, becomes Canceled. For example: Started,
		// then pause gives Canceled, then resume calls refreshFeedData and it is Started again.
		if (!(LoadStatus.Completed == mLoadStatus)) {
			Debug.Log.d(TAG, toString() + " canceled loading due to pause");
			mLoadStatus = LoadStatus.Canceled;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a Canceled load is restarted; the other branch only logs.
		if (LoadStatus.Canceled == mLoadStatus) {
			Debug.Log.d(TAG, toString() + " restarted loading");
			refreshFeedData();
		} else if (LoadStatus.Error != mLoadStatus && LoadStatus.Completed == mLoadStatus) {
			Debug.Log.d(TAG, toString() + " did nothing, because it was already complete");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void refreshFeedData() {
		// Started and Completed are left as they are, so a repeated refresh does not reset a
		// completed tile; completion comes only from finishedRefresh.
		if (LoadStatus.Initialized == mLoadStatus || LoadStatus.Canceled == mLoadStatus) {
			Debug.Log.d(TAG, toString() + " started loading");
			mLoadStatus = LoadStatus.Started;
		}

		// Only collapsed tiles with a cover URI load an image, and this reads mView, so the view
		// must already exist.
		if (!isExpanded() && null != mCoverImageUri) { // Don't load for
														// expanded tiles
			View header = mView.findViewById(R.id.header);
			if (null != header) {
				header.setVisibility(View.INVISIBLE);
			}
			// Any earlier cover load is cancelled first, so only the newest result arrives.
			cancelAsyncTaskWithInterrupt(mImageLoader, true);
			mImageLoader = new ImageLoaderTask(getResources(),
					new ImageLoaderTask.ILoadedImageResult() {
						@Override
						public void processLoadedImages(Map<String, BitmapDrawable> loadedImages) {
							// The result map is keyed by URI; a missing entry leaves
							// mCoverDrawable null, and then setImageCover does nothing.
							mCoverDrawable = loadedImages.get(mCoverImageUri);
							setImageCover();
							if (null != mLoadingSpinner) {
								mLoadingSpinner.setVisibility(View.INVISIBLE);
							}
							mImageLoader = null;
						}
					});
			// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
			// executor lets cover loads run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mImageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCoverImageUri);
			} else {
				mImageLoader.execute(mCoverImageUri);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		packBundleData(outState);
	}

	private void packBundleData(Bundle bundle) {
		// Writes the same four keys that pullBundleData reads; DummyFragment is skipped because it
		// need not have a location or tile data.
		if (null != bundle && !(this instanceof DummyFragment)) {
			bundle.putBundle("BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY",
					mLocation.writeBundle());
			bundle.putInt("BELO_EXTRA_BUNDLE_CMS_TILE_INDEX", mTileIndex);
			bundle.putBundle("BELO_EXTRA_BUNDLE_CMS_TILE_DATA", mCMSData.writeBundle());
			bundle.putBoolean("BELO_EXTRA_BUNDLE_CMS_TILE_EXPANDED", mExpanded);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means onSharedPreferenceChanged fires only
		// while the fragment is started.
		mApp.getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		mApp.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoadingSpinner = view.findViewById(R.id.loading_spinner_frame);
		if (null != mLoadingSpinner) {
			// The spinner starts visible and is hidden by the cover image callback in
			// refreshFeedData.
			mLoadingSpinner.setVisibility(View.VISIBLE);
		}
		if (mClickable) {
			// Map and hurricane tiles don't get the whole-view click listener.
			if (!(this instanceof MapLiveTile) && !(this instanceof HurricaneLiveTile))
				view.setOnClickListener(this);
		}
	}

	protected boolean requiredFeedLoaded(String feedElemKey) {
		// The maximum feed age comes from preferences, with a built-in default, and the feed
		// manager uses it to judge freshness for this location's zip code row.
		long maxAge = mApp.getPreferences().getLongPref(BeloPreferences.PREF_KEY_MAX_FEED_AGE,
				BeloConstants.PREF_DEFAULT_MAX_FEED_AGE);
		return mFeedManager.hasFreshModelFeed(mLocation.getZipcodeRowid(), feedElemKey, maxAge);
	}

	protected abstract View onCreateCollapsedView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract View onCreateExpandedView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	/**
	 * This class makes sure that LiveTile types will load the data they need
	 * before attempting to extract the results from the full feed.
	 * 
	 * 
	 */
	protected final class AsyncLoadFeedTask extends AsyncTask<String, Integer, IDataMember> {
		/**
		 * Held weakly so a running task does not keep a destroyed fragment in memory.
		 */
		private final WeakReference<LiveTileFragment> mFragment;

		public AsyncLoadFeedTask(LiveTileFragment fragment) {
			mFragment = new WeakReference<LiveTileFragment>(fragment);
		}

		@Override
		protected IDataMember doInBackground(String... feedElems) {
			IDataMember headNode = null;
			// Null or empty arguments, or a fragment already collected, skip loading and yield
			// null.
			if (null != feedElems && feedElems.length != 0 && null != mFragment.get()) {
				FeedManager feedManager = mFragment.get().mApp.getFeedManager();
				long zipRowId = mFragment.get().mLocation.getZipcodeRowid();
				int i = 0;
				for (String feedElem : feedElems) {
					// Each element is fetched in turn, with progress published as (done, total),
					// e.g. three elements give (1,3), (2,3), (3,3); cancellation between fetches
					// returns null without reading the head node.
					if (!isCancelled()) {
						feedManager.getModelFeed(zipRowId, feedElem);
						i++;
						publishProgress(i, feedElems.length);
					} else {
						return null;
					}
				}
				headNode = feedManager.getHeadNode(zipRowId);
			}
			return headNode;
		}

		@Override
		protected void onPostExecute(IDataMember headNode) {
			super.onPostExecute(headNode);

			// The fetched head node, which may be null, is passed to the subclass hook on the UI
			// thread.
			mFragment.get().onAsyncFeedTaskPostExecute(headNode);
		}
	}

	// Convenience class
	protected final class ShareTileListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final ShareDialog dialog = new ShareDialog(mActivity);
			// Only the cancel button is wired here; MessageLiveTile declares its own listener that
			// also wires the share targets.
			Button cancelButton = ((Button) dialog.findViewById(R.id.cancel_button));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// The title is centered and enlarged once the dialog is showing.
			TextView textView = (TextView) dialog.findViewById(android.R.id.title);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextSize(22.0F);
		}
	}

	protected final class CloseTileListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The back press closes the expanded screen, and the analytics event is labelled with
			// the subclass's tile tag.
			getActivity().onBackPressed();
			BeloAnalytics.sendEasyTrackerEvent("(" + getTileTag() + ") Closed");
		}
	}
}
