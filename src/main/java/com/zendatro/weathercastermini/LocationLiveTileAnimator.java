package com.zendatro.weathercastermini;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.CMSTileInfo;
import com.zendatro.weathercastermini.fragment.livetile.LiveTileFactory;
import com.zendatro.weathercastermini.fragment.livetile.LiveTileFragment;
import com.zendatro.weathercastermini.fragment.livetile.MapLiveTile;
import com.zendatro.weathercastermini.shared.DataLayer;
import com.zendatro.weathercastermini.util.Debug;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * Class to handle the animations for the "live" tiles.
 */
public class LocationLiveTileAnimator {
  public static final String TAG = Debug.getTag(LocationLiveTileAnimator.class);
	
	/**
	 * This will be the LiveTile fragments that get shown.
	 */
	private LiveTileFragment [] mAttachedFragments;
	/**
	 * For some of the times when you have less than N attached fragments, you might
	 * want to know what the "real" fragment is, and get it re-attached
	 */
	private LiveTileFragment [] mRealFragments;
	/*
	 * We handle the creation ourselves, so we 
	 * need to associate our fragments with view IDs on the backing activity
	 */
	private static final int [] mFragmentViewIds = {
		R.id.location_fragment_0,
		R.id.location_fragment_1,
		R.id.location_fragment_2,
		R.id.location_fragment_3,
		R.id.location_fragment_4,
		R.id.location_fragment_5,
		R.id.location_fragment_6,
		R.id.location_fragment_7,
		R.id.location_fragment_8,
		R.id.location_fragment_9,
		R.id.location_fragment_10,
		R.id.location_fragment_11,
		R.id.location_fragment_12,
		R.id.location_fragment_13,
		R.id.location_fragment_14,
		R.id.location_fragment_15,
		R.id.location_fragment_16,
		R.id.location_fragment_17,
		R.id.location_fragment_18,
		R.id.location_fragment_19,
		R.id.location_fragment_20,
		R.id.location_fragment_21,
		R.id.location_fragment_22,
		R.id.location_fragment_23,
		R.id.location_fragment_24,
		R.id.location_fragment_25,
		R.id.location_fragment_26,
		R.id.location_fragment_27,
		R.id.location_fragment_28,
		R.id.location_fragment_29,
		R.id.location_fragment_30
	};
	
	private MainActivity mActivity;
	private AnimationHandler mHandler;
	/**
	 * -1 means the width has not been read yet.
	 */
	public float ScreenWidth = -1;
	private CreateAndLoadFragmentTask mCreateAndLoadTask;
	
	/**
	 * Delay between sliding in consecutive tiles.
	 */
	public static final long INTER_TILE_SLIDE_DELAY = 250;
	
	/**
	 * Both arrays share their indices with the view id table.
	 */
	public LocationLiveTileAnimator(MainActivity parent) {
		this.mActivity = parent;
		this.mAttachedFragments = new LiveTileFragment[mFragmentViewIds.length];
		this.mRealFragments = new LiveTileFragment[mFragmentViewIds.length];
	}
	
	/**
	 * Attaches the real fragment at the given index with a slide-in animation.
	 * 
	 * A map tile is not attached if another map tile is already attached.
	 */
	private void animateFragmentIn(int i, int posNeg) {
		// Any exception here, including the map-tile check, skips this tile and leaves its
		// attached slot unchanged; the handler chain still moves on to the next index.
		try {
			FragmentTransaction ft = this.mActivity.getSupportFragmentManager().beginTransaction();
			
			// Any value other than DIR_LEFT slides in from the right.
			if (posNeg == MainActivity.DIR_LEFT) {
				mRealFragments[i].mAnimationResource = R.anim.slide_left_in;
			} else {
				mRealFragments[i].mAnimationResource = R.anim.slide_right_in;
			}
			
			// The check runs before this tile is recorded as attached, so it only fails when a
			// different map tile already holds a slot; the throw stops the add.
			if (mRealFragments[i] instanceof MapLiveTile) {
				mapAlreadyAttached();
			}
			ft.add(mFragmentViewIds[i], mRealFragments[i]);
			
			ft.commit();
			// Runs the add synchronously so the fragment is attached and any failure surfaces
			// inside this try before the slot is recorded.
			this.mActivity.getSupportFragmentManager().executePendingTransactions();
			
			// ... so this goes after it!
			mAttachedFragments[i] = mRealFragments[i];
			
		} catch (Exception e) {
			// Failures while attaching a tile are ignored
		}
	}
	
	/**
	 * Signals by throwing IllegalStateException rather than returning a value; callers must expect
	 * the exception.
	 */
	public void mapAlreadyAttached() {
		for (int inx=0; inx<mAttachedFragments.length; inx++) {
			if (mAttachedFragments[inx] instanceof MapLiveTile) {
				throw new IllegalStateException("Found the two map tiles");
			}
		}
	}
	
	/**
	 * The location passed in might be null.  If so, then we are going
	 * to use the 'cancel' context.  Hide the spinner.
	 * @param locationBundle
	 * @param posNeg
	 */
	public void animateLocationIn(Bundle locationBundle, int posNeg) {
		UserLocationEntry location = null;
		if (locationBundle != null) {
			location = UserLocationEntry.fromBundle(locationBundle);
		}
		
		// Data is requested only for a non-null location, before the tiles are rebuilt.
		askForServiceData(location, mActivity);
		
		animateLocationIn(location, posNeg);
	}
	
	/**
	 * Asks for the series of data.
	 */
	private void askForServiceData(UserLocationEntry location, Context context) {
		if (location == null) {return;}
		if (context == null) {return;}
		long zip = location.getZipcodeRowid();
		DataLayer.askForMegaFeed(zip, context);
		DataLayer.askForHourlySummary(zip, context);
	}
	
	public void animateLocationIn(UserLocationEntry location, int posNeg) {
		/*
		 * Since this is being called from multiple sources, cancel
		 * the previous state
		 */ 
		cancelPendingHandler();
		
		setupFragmentTask(location, posNeg);
	}
	
	private void cancelPendingHandler() {
		// mHandler is only created in initScreenAndViews, so that must run before any
		// animateLocationIn call.
		mHandler.removeMessages(AnimationHandler.MSG_ADD_TILE);
	}
	
	/**
	 * If the task is currently running.... cancel it
	 */ 
	public void setupFragmentTask(UserLocationEntry location, int posNeg) {
		if (mCreateAndLoadTask != null) {
			AsyncTask.Status status = mCreateAndLoadTask.getStatus();
			if (status.equals(AsyncTask.Status.RUNNING) || status.equals(AsyncTask.Status.PENDING)) {
				// A cancelled task's onPostExecute is not called, so an older location's tiles are
				// never installed over the new ones.
				mCreateAndLoadTask.cancel(true);
			}
		}
		mCreateAndLoadTask = new CreateAndLoadFragmentTask(this.mActivity, this, location, posNeg);
		mCreateAndLoadTask.execute(new Void[0]);
	}
	
	/**
	 * Must run on UI thread
	 * @param posNeg 
	 */
	public void animateLocationOut(int posNeg) {
		int backstackCount = mActivity.getSupportFragmentManager().getBackStackEntryCount();
		while (backstackCount > 0) {
			Debug.Log.d(TAG, "Pop Backstack()");
			mActivity.getSupportFragmentManager().popBackStackImmediate();
			backstackCount--;
		}
		
		FragmentTransaction ft = this.mActivity.getSupportFragmentManager().beginTransaction();
		
		// Removes every fragment in the tile containers, not only live tiles; only live tiles get
		// onAnimateOut. The real fragments are kept.
		for (int inx = mFragmentViewIds.length-1; inx > -1; inx--) {
			Fragment frag = this.mActivity.getSupportFragmentManager().findFragmentById(mFragmentViewIds[inx]);
			if (frag instanceof LiveTileFragment) {
				LiveTileFragment tile = (LiveTileFragment)frag;
				tile.onAnimateOut();
			}
			if (frag != null) {
				ft.remove(frag);
				mAttachedFragments[inx] = null;
			}
		}
		// Allows the removal after state has been saved; the removal may then be lost on restore.
		ft.commitAllowingStateLoss();
		this.mActivity.getSupportFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Returns the number of non-null real fragments.
	 */
	public int getRealTileCount() {
		int realTileCount = 0;
		for (int inx = 0; inx < mRealFragments.length; inx++) {
			if (mRealFragments[inx] != null) {
				realTileCount++;
			}
		}
		return realTileCount;
	}
	
	public int getScreenHeight() {
		DisplayMetrics displaymetrics = mActivity.getResources().getDisplayMetrics();
		
		int height = displaymetrics.heightPixels;
		
		return height;
	}
	
	/**
	 * Returns the number of tile slots, attached or not.
	 */
	public int getTileCount() {
		// The slot count is the number of view ids, 31, whether or not a slot holds a tile.
		return mAttachedFragments == null ? 0 : mAttachedFragments.length;
	}
	
	/**
	 * Which tile fragment was tapped, judged by the vertical position only.
	 * 
	 * Iterate backwards along the top down
	 */
	public LiveTileFragment getTileTouched(int x, int y) {
		// On overlap the higher-indexed tile wins.
		for (int inx = mAttachedFragments.length-1; inx >= 0; inx--) {
			LiveTileFragment frag = mAttachedFragments[inx];
			if (frag == null || frag.getView() == null) {
				continue;
			}
			int[] locView = new int[2];
			
			frag.getView().getLocationOnScreen(locView);
			
			int left = locView[0];
			int top = locView[1];
			
			// Only y is tested, with strict bounds, so a touch exactly on a tile edge matches
			// neither neighbour.
			if (y > top && y < top + frag.getView().getHeight()) {
				return frag;
			}
		}
		return null;
	}
	
	public void initScreenAndViews(ViewGroup mainView) {
	  mHandler = new AnimationHandler(mActivity, this);
	}
	
	public void moveTilesOffScreen(int offset) {
	  for (int i=0; i<mAttachedFragments.length; i++) {
	    LiveTileFragment t = mAttachedFragments[i];
	    if (t != null) {
	      View v = t.getView();
	      if (v != null) {
		      // INVISIBLE keeps the view's layout space, unlike GONE.
		      t.getView().setVisibility(View.INVISIBLE);
		    } else {
		      Debug.Log.w(TAG, "moveTilesOffScreen()... encountered null view! index:"+i);
		    }
	    } else {
	      Debug.Log.w(TAG, "moveTilesOffScreen()... encountered null tile! index:"+i);
	    }
	  }
	}
	
	public void resetAllTiles() {
	  int screenWidth = getScreenWidth();
	  for (int i=0; i<mAttachedFragments.length; i++) {
	    LiveTileFragment t = mAttachedFragments[i];
	    if (t != null) {
	      View v = t.getView();
	      if (v != null) {
	        // Assumes the container uses MarginLayoutParams; any other type throws
	        // ClassCastException.
	        ViewGroup.LayoutParams lp = v.getLayoutParams();
	        ((ViewGroup.MarginLayoutParams)lp).setMargins(0,0,0,0);
          // resize the width
          lp.width = screenWidth;
          v.setLayoutParams(lp);
		    } else {
		      Debug.Log.w(TAG, "resetAllTiles()... encountered null view! index:"+i);
		    }
	    } else {
	      Debug.Log.w(TAG, "resetAllTiles()... encountered null tile! index:"+i);
	    }
	  }
	}
	
	public void setTileOffset(int x, LiveTileFragment tile) {
	  if (tile != null) {
      View v = tile.getView();
      if (v != null) {
        setViewOffset(x, v);
      } else {
        Debug.Log.w(TAG, "setOffset()... encountered null view!");
      }
    } else {
      Debug.Log.w(TAG, "setOffset()... encountered null tile!");
    }
	  setNeighboringOffset(x, tile);
	}
	
	public void setViewOffset(int x, View view) {
	  if (view != null) {
	    ViewGroup.LayoutParams lp = view.getLayoutParams();

	    // the offset is capped at half the screen width
	    float x_ratio = x / (float)getScreenWidth();
	    int new_x = x;
	    // Only positive offsets are capped. On a 1080 px screen x=700 gives ratio 0.648, so the
	    // margin becomes 540; x=-700 stays unchanged.
	    if (x_ratio > 0.5f) {
	      new_x = (int) (getScreenWidth() * 0.5f);
	    }
	    ((ViewGroup.MarginLayoutParams)lp).setMargins(new_x,0,0,0);
	    lp.width = getScreenWidth();
	    view.setLayoutParams(lp);
	  }
	}
	
	/**
	 * Sets neighboring tiles by x, damping the offset by a factor of 0.8 per tile
	 * in both directions away from the given tile.
	 */
	public void setNeighboringOffset(int x, LiveTileFragment tile) {
	  // Neighbours damp from the uncapped x. With x=100 the next tiles get 80, 64, 51 in each
	  // direction.
	  float simulated = x;
	  float originalSimulated = x;
	  
	  // If the tile is not attached the index is -1, so every slot gets a damped offset and the
	  // leftward pass does nothing.
	  int tileInx = getTileIndex(tile);
	  
	  int tileWidth = getScreenWidth();
	  for (int i=tileInx+1; i<mAttachedFragments.length; i++) {
	    // subsequent tiles sort of "slide in"
	    simulated *= .8f;
	    LiveTileFragment t = mAttachedFragments[i];
      if (t != null) {
        View v = t.getView();
        if (v != null) {
  	      ViewGroup.LayoutParams lp = v.getLayoutParams();
  	      ((ViewGroup.MarginLayoutParams)lp).setMargins((int) simulated,0,0,0);
          lp.width = tileWidth;
  	      v.setLayoutParams(lp);
  	    } else {
  	      Debug.Log.w(TAG, "setNeighboringOffset()... encountered null view! index:" + i);
  	    }
      } else {
        Debug.Log.w(TAG, "setNeighboringOffset()... encountered null tile! index:" + i);
      }
	  }
	  // Restored so the leftward pass damps from the original x, not from the rightward result.
	  simulated = originalSimulated;
	  for (int i=tileInx-1; i>=0; i--) {
      simulated *= .8f;
      LiveTileFragment t = mAttachedFragments[i];
      if (t != null) {
        View v = t.getView();
        if (v != null) {
          ViewGroup.LayoutParams lp = v.getLayoutParams();
          ((ViewGroup.MarginLayoutParams)lp).setMargins((int) simulated,0,0,0);
          lp.width = tileWidth;
          v.setLayoutParams(lp);
        } else {
          Debug.Log.w(TAG, "setNeighborOffset()... encountered null view! index:" + i);
        }
      } else {
        Debug.Log.w(TAG, "setNeighborOffset()... encountered null tile! index:" + i);
      }
    }
	}
	
	/**
	 * Looks up the index of the tile among the attached fragments, which can have gaps.
	 * @param tile
	 * @return the first matching index, or -1
	 */
	public int getTileIndex(LiveTileFragment tile) {
    for (int i=0; i<mAttachedFragments.length; i++) {
      LiveTileFragment t = mAttachedFragments[i];
      // Identity comparison; a null tile matches the first empty slot.
      if (t == tile) {
        return i;
      }
    }
    return -1;
	}
	
	/**
   * Returns the screen width, cached after the first lookup.
   *
   * @return
   */
  public int getScreenWidth() {
    // Read once and cached; later changes to the display width are not picked up.
    if (ScreenWidth == -1) {
      DisplayMetrics displaymetrics = mActivity.getResources().getDisplayMetrics();
      ScreenWidth = displaymetrics.widthPixels;
    }
    return (int) ScreenWidth;
  }
	
	/**
	 * Static with weak references so queued delayed messages do not keep the activity or animator
	 * alive.
	 */
	public static class AnimationHandler extends Handler {
		private final WeakReference<MainActivity> mActivity;
		private final WeakReference<LocationLiveTileAnimator> mAnimator;
		public AnimationHandler(MainActivity activity, LocationLiveTileAnimator animator) {
			mActivity = new WeakReference<MainActivity>(activity);
			mAnimator = new WeakReference<LocationLiveTileAnimator>(animator);
		}
		
		public static final int MSG_ADD_TILE = 2;

		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case MSG_ADD_TILE:
				handleAddTile(msg);
				break;
			default:
				break;
			}
		}
		
		private void handleAddTile(Message msg) {
			if (mAnimator.get() == null || mActivity.get() == null) {
				return;
			}
			final LocationLiveTileAnimator animator = mAnimator.get();
			
			int count = animator.getRealTileCount();
			final int i = msg.arg1;
			final int posNeg = msg.arg2;
			
			// Tiles are attached while the index is below the real tile count, which assumes the
			// real fragments fill slots from 0 with no gaps.
			if (count > i) {
				mActivity.get().runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	animator.animateFragmentIn(i, posNeg);
	                }
	            });
				
				// Each message schedules the next index. With 3 real tiles, tiles go in at 0, 250
				// and 500 ms and main content shows at 750 ms.
				Message nextMsg = obtainMessage(MSG_ADD_TILE, i+1, posNeg);
				sendMessageDelayed(nextMsg, INTER_TILE_SLIDE_DELAY);
			} else {
				// show main content once all tiles have slid in
				mActivity.get().showMainContent(Calendar.getInstance().getTime());
			}
		}
	};
	
	/**
	 * Creates and loads the fragments for the location.  When the fragments are fully loaded, 
	 * the tiles get slid in one after another.
	 * 
	 * Goes out and gets a "feed manager", which supplies the list of CMS tiles for
	 * that rowid.
	 */
	public class CreateAndLoadFragmentTask extends AsyncTask<Void, Void, Void> {
		
		
		private WeakReference<MainActivity> mActivity;
		private WeakReference<LocationLiveTileAnimator> mAnimator;
		private UserLocationEntry mLocation;
		private List<LiveTileFragment> mFragments;
		private int mDirection;
		
		public CreateAndLoadFragmentTask(MainActivity activity, LocationLiveTileAnimator animator, UserLocationEntry location, int dir) {
			mActivity = new WeakReference<MainActivity>(activity);
			mAnimator = new WeakReference<LocationLiveTileAnimator>(animator);
			mLocation = location;
			mDirection = dir;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, which animateLocationOut requires.
			if (mAnimator.get() != null) {
				// Remove the currently attached tiles
				LocationLiveTileAnimator.this.animateLocationOut(mDirection);
			}
			if (mLocation != null) {
				mActivity.get().showLocationSpinner(true, mLocation);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (mActivity.get() != null) {
				BeloApplication app = (BeloApplication) mActivity.get().getApplication();
				FeedManager fm = app.getFeedManager();
				
				// Without a location the fragment list stays null; onPostExecute then skips the
				// slot loop.
				if (mLocation != null) {
					long rowId = mLocation.getZipcodeRowid();
					CMSTileInfo tileset = fm.getCMSFeedForZipcodeRowId(rowId);
					mFragments = LiveTileFactory.getLiveTiles(app, mLocation, tileset);
				} 
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			
			if (mAnimator.get() != null) {
				mActivity.get().showLocationSpinner(false, null);
				// With a null location no tiles are installed and no slide-in starts; only the
				// spinner is hidden.
				if (mLocation != null) {
					// All slots are written, clearing leftovers from a previous location; tiles
					// beyond the slot count are dropped.
					for (int inx=0; inx<LocationLiveTileAnimator.mFragmentViewIds.length; inx++) {
						if (mAnimator.get() != null) {
							if (inx < mFragments.size()) {
								mAnimator.get().mRealFragments[inx] = mFragments.get(inx);
							} else {
								mAnimator.get().mRealFragments[inx] = null;
							}
						}
					}

					AnimationHandler handler = mAnimator.get().mHandler;
					// Starts the slide-in chain at index 0 with the direction carried in arg2.
					Message msg = handler.obtainMessage(AnimationHandler.MSG_ADD_TILE, 0, mDirection);
					handler.sendMessage(msg);
				}
			}
		}
	}
}
