/*
 * Shows active tropical storms as a live tile: a collapsed card with a small map over the first
 * storm, and an expanded view where the user picks a storm, steps through its observed and
 * forecast track points, and sets the overlay opacity. A feed task loads storm data, and
 * onAsyncFeedTaskPostExecute passes it through extractDataFromFeeds into the track counters. It
 * then draws polylines, dots and a current-position icon on a MapView kept in a GoogleMapHolder
 * that comes from the application object. Two tile overlays, a forecast cone and an infrared
 * satellite layer, get PNG tiles from SwarmTileProvider, which reads bytes through the tile cache
 * and rewrites their alpha from the stored opacity preference. createMap must run before
 * takeOwnershipOfMap, because attaching and configuring both read the MapView.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloConstants;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.StormTrackPositionViewData;
import com.zendatro.weathercastermini.feeds.StormViewData;
import com.zendatro.weathercastermini.feeds.StormsData;
import com.zendatro.weathercastermini.feeds.StormsViewData;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.swarm.GoogleMapHolder;
import com.zendatro.weathercastermini.swarm.ValidProductTime;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.view.SIVerticalScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Live tile fragment that also listens for camera changes, so it can track the zoom of the
 * expanded map.
 */
public class HurricaneLiveTile extends LiveTileFragment implements GoogleMap.OnCameraChangeListener
{
	public static final String TAG = Debug.getTag(HurricaneLiveTile.class);
	/**
	 * Statute miles per hour in one knot; knotsToMPH multiplies by this and truncates the result.
	 */
	public static final double MPH_PER_KNOT = 1.1508;

	/* Member Vars */
	private GoogleMapHolder mHurricaneMapHolder;
	/**
	 * Raw storms element from the feed. onAsyncFeedTaskPostExecute sets it, and
	 * extractDataFromFeeds sets it back to null once it has been converted to view data.
	 */
	private StormsData mCurrentStormConditions;
    private StormsViewData mStormsData;
    /**
     * Storm shown in the expanded view; the track index and count fields below step through its
     * track lists.
     */
    private StormViewData mStorm;
	private SIVerticalScrollView mScrollView;
	private ViewGroup mScrollingMenuView;
    private View mMenuButtonView;
	private StormRadioGroup mStormRadioGroup;
    private OpacityBarChangeListener mOpacityChangeListener;
    private LoadTilesTask mTask;
    /**
     * Rounded camera zoom, updated only while the tile is expanded.
     */
    private int mCurrentZoom;
    /**
     * Latest valid time of each product after sorting; the tile overlay for that product is built
     * for this time.
     */
    private ValidProductTime mVisibleForecastConeTimestamp;
	private ValidProductTime mVisibleSatelliteTimestamp;
	private ImageButton previousTrackPositionButton;
	private ImageButton nextTrackPositionButton;
	/**
	 * Downloaded tile bytes keyed by tile URL. SwarmTileProvider and LoadTilesTask both use it. It
	 * is evicted when the map is taken over, when the radar is turned on and when the fragment is
	 * destroyed.
	 */
	private MapLiveTile.TileCache mTileCache = new MapLiveTile.TileCache(BeloConstants.PROPERTIES_DEFAULT_MAP_CACHE_SIZE);

	private ArrayList<ValidProductTime> mAvailableForecastConeTimestamps = new ArrayList<ValidProductTime>();
	private ArrayList<ValidProductTime> mAvailableSatelliteTimestamps = new ArrayList<ValidProductTime>();

    /**
     * Single marker for the selected track point. It is created on first use and moved after that;
     * cleanupViewsAndControls removes it.
     */
    private Marker mCurrentPointMarker = null;
	/**
	 * Number of storms in the last feed. Zero hides the collapsed tile and stops onResume from
	 * taking the map in the collapsed view.
	 */
	private int mStormCount = 0;
	private int mCurrentStormIndex = 0;
	/**
	 * True while the track stepper is on forecast points, where mForecastTrackIndex applies;
	 * otherwise mObservationTrackIndex applies.
	 */
	private boolean mShowingForecast = false;
	/**
	 * The observation index runs from 0 to mObservationTrackCount - 2. The last observation is
	 * drawn as the current-position icon, not as a dot.
	 */
	private int mObservationTrackIndex = 0;
	private int mForecastTrackIndex = 0;
	private int mObservationTrackCount = 0;
	private int mForecastTrackCount = 0;
	/**
	 * Bundle and parent saved in onCreateCollapsedView. The feed callback uses them to create the
	 * map and to hide the whole tile when there are no storms.
	 */
	private Bundle instanceState = null;
	private ViewGroup parentViewGroup = null;


	/**
	 * Sixteen compass points clockwise from north, each covering 22.5 degrees.
	 */
	private static String[] directions = {"N","NNE","NE","ENE","E","ESE","SE","SSE","S","SSW","SW","WSW","W","WNW","NW","NNW" };

	/**
	 * The feed task and tile task are cancelled in onPause instead.
	 */
	@Override
    public void cancelAsyncTasks() {
        // Do nothing
    }
    
	/**
	 * Utility method that generates the URL for the specified parameters.
	 * 
	 * @param xArg
	 *            The X tile coordinate.
	 * @param yArg
	 *            The Y tile coordinate.
	 * @param zArg
	 *            The Z tile coordinate.
	 * @return Returns the fully formed URL for this tile.
	 */
	private static String getTileUrlString(final int xArg, final int yArg, final int zArg, final String swarmProduct, final String swarmTime)
	{
        // The forecast cone uses a composite endpoint that takes the layer and time as query
        // parameters; every other product puts its name and time in the path. For x=3, y=5, z=4
        // both templates end in /4/3/5.png.
        String urlString;
	    if (swarmProduct.equalsIgnoreCase("tropfcstfan")) {
            urlString = "http://tiles.example/swarmweb/comptile/{TILE_Z_ARG}/{TILE_X_ARG}/{TILE_Y_ARG}.png?LAYERS=tropfcstfan&TIMES={validTime}";
        } else {
            urlString = "http://tiles.example/swarmweb/tile/{productName}/{validTime}/{TILE_Z_ARG}/{TILE_X_ARG}/{TILE_Y_ARG}.png"
                    .replace("{productName}",swarmProduct);
        }
        urlString = urlString.replace("{validTime}", swarmTime);
		urlString = urlString.replace("{TILE_Z_ARG}", String.valueOf(zArg));
		urlString = urlString.replace("{TILE_X_ARG}", String.valueOf(xArg));
		urlString = urlString.replace("{TILE_Y_ARG}", String.valueOf(yArg));

		return urlString;
	}
	
    @Override
    public String getTileTag()
    {
        return "HurricaneTile";
    }

    @Override
    public void refreshFeedData()
    {
        super.refreshFeedData();

        // Any feed load still running is cancelled first, so only one task delivers results. The
        // new task requests the storms element, which onAsyncFeedTaskPostExecute reads back under
        // the same key.
        mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
        mFeedTask = new AsyncLoadFeedTask(this);
        mFeedTask.execute(TreeHeadDataMember.KEY_ELEM_STORMS_DATA);
    }

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Only the expanded map tracks zoom. Adding 0.5 before the int cast rounds positive zooms
		// half up: 6.5 becomes 7 and 6.4 becomes 6.
		if (mExpanded) {
            // Round the float value to the nearest int
            mCurrentZoom = (int)(cameraPosition.zoom + 0.5f);
        }
	}

    /**
     * Switches the expanded view to one storm. It resets the stepper, puts the storm name on the
     * menu handle, recentres the map on the storm's current position at the current zoom, and
     * shows details for the last usable observation. An index at or past the storm count is
     * ignored and the current storm stays.
     */
    public void changeToStormAtIndex(int index) {
        if (index < mStormsData.storms.size()) {
	        mCurrentStormIndex = index;
            mStorm = mStormsData.storms.get(index);
			mShowingForecast = false;
			mForecastTrackCount = mStorm.mForecastTrack.size();
			mForecastTrackIndex = 0;
			mObservationTrackCount = mStorm.mObservationTrack.size();
			// With 6 observations the stepper starts at index 4, the newest dot; with 0 or 1
			// observations it starts at 0.
			if (mObservationTrackCount > 1) {
				mObservationTrackIndex = mObservationTrackCount - 2;
			} else {
				mObservationTrackIndex = 0;
			}

            TextView menuTitle = (TextView)mView.findViewById(R.id.hurricane_livetile_storms_handle_title);
            menuTitle.setText(mStorm.mName);

			StormTrackPositionViewData currentStormTrackPositionViewData = mStorm.getCurrentStormPositionViewData();
			StormTrackPositionViewData lastUseableObservationStormPositionViewData = mStorm.getLastUseableObservationStormPositionViewData();

			moveMapToLocation(
						new LatLng(currentStormTrackPositionViewData.mLatitude,currentStormTrackPositionViewData.mLongitude),
						-1,  // no change in zoom
						false
 					);
            showSelectedPointMarker(
						new LatLng(lastUseableObservationStormPositionViewData.mLatitude,lastUseableObservationStormPositionViewData.mLongitude)
					);
			updateStormDetails(lastUseableObservationStormPositionViewData);
        } 
    }

    /**
     * A negative zoomLevel keeps the camera's current zoom, so callers pass -1 to recentre without
     * zooming. animate chooses a smooth camera animation over an instant jump.
     */
    private void moveMapToLocation(LatLng location, float zoomLevel, boolean animate) 
   	{
		float newZoomLevel = zoomLevel;
		if (zoomLevel < 0) {
			newZoomLevel = mHurricaneMapHolder.mMapView.getMap().getCameraPosition().zoom;
		}
		CameraPosition cp = CameraPosition.fromLatLngZoom(location, newZoomLevel);
		if (animate) {
            mHurricaneMapHolder.mMapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        } else {
            mHurricaneMapHolder.mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    /**
     * Only one marker is used: the first call adds it, centred on the point, and later calls just
     * move it.
     */
    private void showSelectedPointMarker(LatLng location) 
	{

		if (mCurrentPointMarker == null) {
            mCurrentPointMarker = mHurricaneMapHolder.mMapView.getMap().addMarker(
                new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_selected_dot))
			);
        } else {
			mCurrentPointMarker.setPosition(location);

        }
    }

	/**
	 * Fills the detail labels from one track point. Hurricanes show their category and other
	 * stages go through stageToDescription. Wind, gust and forward speeds are converted from knots
	 * with knotsToMPH, and pressure is shown in millibars.
	 */
	private void updateStormDetails(StormTrackPositionViewData trackPosition) {

		
		
		TextView label = (TextView)mView.findViewById(R.id.hurricane_livetile_stage);
        if (trackPosition.mStage != null && trackPosition.mStage.equalsIgnoreCase("HU")) {
            label.setText("Hurricane - Cat " + trackPosition.mCategory);
        } else {
			label.setText(stageToDescription(trackPosition.mStage));
		}
		
		label = (TextView)mView.findViewById(R.id.hurricane_livetile_track_time_and_date);
		// The time is formatted in UTC with the US locale as hour:minutes AM/PM, then
		// month/day/year. A missing time shows --.
		String format = "h:mm aa, MM/d/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (trackPosition.mDateTimeUTC != null) {
			label.setText(sdf.format(trackPosition.mDateTimeUTC));
		} else {
			label.setText("--");
		}
		
		TextView label1 = (TextView)mView.findViewById(R.id.hurricane_livetile_wind_speed);
		label1.setText(knotsToMPH(trackPosition.mWindSpeedKnots) + " mph");

		TextView label2 = (TextView)mView.findViewById(R.id.hurricane_livetile_gusts_speed);
		label2.setText(knotsToMPH(trackPosition.mGustKnots) + " mph");
		
		label = (TextView)mView.findViewById(R.id.hurricane_livetile_heading);
		// When forward speed is 0, heading and speed are both shown as --.
		if (trackPosition.mSpeedKnots == 0) {
			label.setText("--");
		} else {
			label.setText(headingToCompassDirection(trackPosition.mHeading) + "  " + knotsToMPH(trackPosition.mSpeedKnots) + " mph");
		}
		
		label = (TextView)mView.findViewById(R.id.hurricane_livetile_pressure);
		label.setText(trackPosition.mPressure + " mb");

		
	}

	/**
	 * Only TD and TS get names here. Null gives an empty label, and any other code, HU included,
	 * gives Investigate; updateStormDetails handles HU before it calls this.
	 */
	public String stageToDescription(String stage) {

		String description;
		if (stage == null) {
			description = "";
		} else {
			if (stage.equalsIgnoreCase("TD")) {
				description = "Tropical Depression";
			} else {
				if (stage.equalsIgnoreCase("TS")) {
					description = "Tropical Storm";
				} else {
					description = "Investigate";	
				}
			}
		}

		return description;
		
	}


	
	
	/**
	 * Tests directions 1 to 15 in order and takes the first sector whose truncated bounds hold the
	 * heading. For 90, sector 4 spans 78 to 101, so the result is E. A heading outside every
	 * tested sector, such as 5, 350 or a negative value, falls back to index 0, N. On a shared
	 * edge the lower sector wins: 33 ends NNE and starts NE, and the result is NNE.
	 */
	public  String headingToCompassDirection(int heading) {
        int ind = 0;
    	
		float degreesPerDir = (360.0f/directions.length);

		for (int i = 1; i < directions.length; i++) {
			int left = (int)((i) * degreesPerDir - degreesPerDir/2.0f);
			int right = (int)((i) * degreesPerDir + degreesPerDir/2.0f);
			if (heading >= left && heading <= right) {
				ind = i; 
				break;
			}
		}

		return directions[ind];
	}

    /**
     * Truncates toward zero: 100 knots is 115.08 mph, returned as 115.
     */
    public int knotsToMPH(double knots) {
        return (int)(MPH_PER_KNOT * knots);
    }

    @Override
    protected void onAsyncFeedTaskPostExecute(final IDataMember result) 
    {
        Debug.Log.d(TAG, "onAsyncFeedTaskPostExecute()... Feed Loading has completed");

        // Takes the storms element out of the feed result. extractDataFromFeeds converts it and
        // then drops the reference.
        mCurrentStormConditions = (StormsData)result.getElement(TreeHeadDataMember.KEY_ELEM_STORMS_DATA);

        extractDataFromFeeds();

        // The views may be gone if the fragment lost them while the feed loaded; the data above is
        // still extracted either way.
        if (mView != null && getActivity() != null) 
        {
            if (mExpanded) 
            {
                refreshExpandedView();
            } 
            else 
            {
	    		// no hurricane alerts are present. Hide Tile from user
	    		if (mStormCount == 0) {
					// Hides the parent container, not just this view. onDestroyView makes the
					// parent visible again.
					parentViewGroup.setVisibility(View.GONE);
	    		} else  {
					if (parentViewGroup.getVisibility() == View.GONE) {
						parentViewGroup.setVisibility(View.VISIBLE);
					}
					// Update the title text
					((TextView)mView.findViewById(R.id.header)).setText(mHeader);
		            // The header is made visible only when it has more than one character.
		            if (mHeader.length() > 1) {
		                ((TextView)mView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
		            }
					// Order matters here: the MapView must exist before takeOwnershipOfMap
					// attaches and configures it, and the storm markers are drawn after that.
					refreshCollapsedView();
		            createMap(instanceState);
		            takeOwnershipOfMap();
		            showStormsOnMap(false);
				}
            }
        }

        // Done
        mFeedTask = null;
        // mFeedTask is cleared and finishedRefresh is called whether or not any views were
        // updated.
        finishedRefresh();
    }

    @Override
    public void extractDataFromFeeds() 
    {
        try 
        {
        	// If mCurrentStormConditions is null or conversion throws, the exception is logged and
        	// all previous view state is kept.
        	mStormsData = mCurrentStormConditions.getViewData();

        	if(mStormsData == null || mStormsData.storms == null || mStormsData.storms.size() <= 0) {
				mStormCount = 0;
        	} else if(mStormsData.storms.size() != mStormCount) {
				mStormCount = mStormsData.storms.size();
				mCurrentStormIndex = 0;
			}

			if(mStormCount > 0) {
				StormViewData currentStorm = mStormsData.storms.get(mCurrentStormIndex);
                mObservationTrackCount = currentStorm.mObservationTrack.size();
                mForecastTrackCount = currentStorm.mForecastTrack.size();
				// Limits the observation index to the newest dot position: with 5 observations, an
				// index of 4 becomes 3.
				if (mObservationTrackIndex >= mObservationTrackCount - 1) {
					mObservationTrackIndex = mObservationTrackCount - 2;
				}
				// The forecast index goes back to 0 when it is greater than the forecast count.
				if (mForecastTrackIndex > mForecastTrackCount) {
					mForecastTrackIndex = 0;
				}
			}

            mCurrentStormConditions = null;


        } 
        catch (Exception e) 
        {
            Debug.Log.e(TAG, "Error parsing the Storms data");
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the storm radio buttons and lets the scroll view re-measure. It then selects storm
     * 0 by calling the check listener directly with a null group, which skips the click sound.
     */
    private void refreshExpandedView() 
    {
		if (mView != null && mStormsData != null) 
		{
            mStormRadioGroup.refreshStormButtons();
            mScrollView.updateDimensions();
            mStormRadioGroup.onCheckedChanged(null, 0);
		}
    }

    /**
     * Shows the loading spinner until storm data exists, then the content. The first storm's name
     * is shown only when no cover image is set.
     */
    protected void refreshCollapsedView() 
    {
		if (mView != null)
		{
			if (mStormsData == null) 
			{
				mView.findViewById(R.id.hurricane_livetile_content_frame).setVisibility(View.GONE);
				mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
			} 
			else 
			{
				mView.findViewById(R.id.hurricane_livetile_content_frame).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.GONE);

				mStormCount = mStormsData.storms.size();

				TextView stormNameLabel = (TextView)mView.findViewById(R.id.hurricane_title_storm_0);
				if (mStormCount > 0 && mCoverImageUri == null) {
					StormViewData stormViewData = mStormsData.storms.get(0);
					stormNameLabel.setVisibility(View.VISIBLE);
					stormNameLabel.setText(stormViewData.mName); 
				} else {
                    stormNameLabel.setVisibility(View.INVISIBLE);
				}

				
			}
		}
    }

    /**
     * Creates the MapView once per holder and passes the saved state to its onCreate; later calls
     * leave the existing view alone.
     */
    public void createMap(Bundle savedInstanceState) 
	{
		if (mHurricaneMapHolder.mMapView == null) 
		{
			mHurricaneMapHolder.mMapView = new MapView(getActivity());
			mHurricaneMapHolder.mMapView.onCreate(savedInstanceState);
		}
	}

	/**
	 * Prepares the holder's map for this fragment. It drops cached overlay tiles and downloaded
	 * bytes so they are fetched again, runs the MapView through onPause and onResume, and moves it
	 * into this fragment's root view. It then reapplies the map settings and camera listener, and
	 * rebuilds the overlays if the product times are marked dirty.
	 */
	public void takeOwnershipOfMap() 
	{
		if (mHurricaneMapHolder.mNonAnimatedOverlay != null) 
		{
			mHurricaneMapHolder.mNonAnimatedOverlay.clearTileCache();
		}
		if (mHurricaneMapHolder.mMapView != null) 
		{
			if (mTileCache != null) 
			{
				mTileCache.evictAll();
			}
			mHurricaneMapHolder.mMapView.onPause();
			mHurricaneMapHolder.mMapView.onResume();
		}
		attachToParent((ViewGroup) mView);
		configureMapView(mHurricaneMapHolder);
		setupProductTimes(mHurricaneMapHolder, true);
	}

	/**
	 * Detaches the map from any earlier parent first. It is inserted at child index 0 so it draws
	 * beneath the tile's other views, and it is stretched to fill the parent.
	 */
	public void attachToParent(final ViewGroup parentView) {
		detachFromParent();
		if (mHurricaneMapHolder.mMapView.getParent() == null) {
			parentView.addView(mHurricaneMapHolder.mMapView, 0);
			ViewGroup.LayoutParams params = mHurricaneMapHolder.mMapView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mHurricaneMapHolder.mMapView.setLayoutParams(params);
		}
	}

	/**
	 * The camera listener is removed here and set again by configureMapView on the next attach, so
	 * only the fragment that owns the map receives camera changes.
	 */
	public void detachFromParent() {
		if (mHurricaneMapHolder.mMapView.getParent() != null) {
			ViewGroup parentView = (ViewGroup) mHurricaneMapHolder.mMapView.getParent();
			parentView.removeView(mHurricaneMapHolder.mMapView);
			mHurricaneMapHolder.mMapView.getMap().setOnCameraChangeListener(null);
		}
	}

	/**
	 * Turns off rotation and tilt so the map stays flat and north-up, hides the compass and zoom
	 * buttons, and registers this fragment for camera changes.
	 */
	private void configureMapView(GoogleMapHolder holder) 
	{
		GoogleMap map = mHurricaneMapHolder.mMapView.getMap();
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
		map.setOnCameraChangeListener(this);
	}

	/**
	 * Runs only when the holder's product is dirty. For each of the two products it reads the
	 * valid times from the swarm feed, sorts them with ValidProductTime.mComparator, takes the
	 * last one and adds a tile overlay for it. The dirty flag is cleared only when the satellite
	 * product is present, so without that entry the next call tries again.
	 */
	private void setupProductTimes(GoogleMapHolder holder, boolean allTimes) 
	{
		if (!holder.productDirty) 
		{
			Debug.Log.d(TAG, "Tile Product is not dirty!");
			return;
		}
		IDataMember swarmInfo = mApp.getFeedManager().getSwarmFeed();

		// The lists are cleared first so repeated rebuilds do not collect duplicate times.
		mAvailableForecastConeTimestamps.clear();
		mAvailableSatelliteTimestamps.clear();

		IDataMember productObject = swarmInfo.getElement("tropfcstfan");

		if (productObject != null) 
		{
			List<IDataMember> validTimes = productObject.getAllElements();
			int count = validTimes.size();

			Debug.Log.d(TAG, "New Product Attempt");
			if (validTimes != null && count > 0) 
			{
				for (int inx = 0; inx < count; inx++) 
				{
					IDataMember timeElement = validTimes.get(inx);
					String timeString = timeElement.getElementText();
					// This field is overwritten on every pass; only the value picked after sorting
					// is used.
					mVisibleForecastConeTimestamp = new ValidProductTime(timeString);
					mAvailableForecastConeTimestamps.add(mVisibleForecastConeTimestamp);
				}
				Collections.sort(mAvailableForecastConeTimestamps, ValidProductTime.mComparator);
				mVisibleForecastConeTimestamp = mAvailableForecastConeTimestamps.get(mAvailableForecastConeTimestamps.size() - 1);
				setupForecastConeTileProvider(mVisibleForecastConeTimestamp);
			}
		}

		productObject = swarmInfo.getElement("irsatellitegrid");
		if (productObject != null) 
		{

			List<IDataMember> validTimes = productObject.getAllElements();
			int count = validTimes.size();

			Debug.Log.d(TAG, "New Product Attempt");
			if (validTimes != null && count > 0) 
			{
				for (int inx = 0; inx < count; inx++) 
				{
					IDataMember timeElement = validTimes.get(inx);
					String timeString = timeElement.getElementText();
					mVisibleSatelliteTimestamp = new ValidProductTime(timeString);
					mAvailableSatelliteTimestamps.add(mVisibleSatelliteTimestamp);
				}
				Collections.sort(mAvailableSatelliteTimestamps, ValidProductTime.mComparator);
				mVisibleSatelliteTimestamp = mAvailableSatelliteTimestamps.get(mAvailableSatelliteTimestamps.size() - 1);
				setupSatelliteTileProvider(mVisibleSatelliteTimestamp);
			}
			holder.productDirty = false;
		}
	}

	/**
	 * The cone overlay sits at zIndex 0, beneath the satellite overlay at zIndex 1. Its handle is
	 * not stored, so the opacity bar and turnOnStaticRadar act on the satellite overlay alone.
	 */
	private void setupForecastConeTileProvider(final ValidProductTime mostRecent) 
	{
		final SwarmTileProvider forecastConeProvider = new SwarmTileProvider(
                this,
                "tropfcstfan",
                mostRecent.toString());
		final TileOverlayOptions forecastConeOverlayOptions = new TileOverlayOptions();
		forecastConeOverlayOptions.tileProvider(forecastConeProvider);
		forecastConeOverlayOptions.visible(true);
		forecastConeOverlayOptions.zIndex(0);

		mHurricaneMapHolder.mMapView.getMap().addTileOverlay(forecastConeOverlayOptions);
	}

	private void setupSatelliteTileProvider(final ValidProductTime mostRecent) 
	{
		final SwarmTileProvider satRadarProvider = new SwarmTileProvider(
                this,
				"irsatellitegrid",
				mostRecent.toString());
		final TileOverlayOptions satRadarOverlayOptions = new TileOverlayOptions();
		satRadarOverlayOptions.tileProvider(satRadarProvider);
		satRadarOverlayOptions.visible(true);
		satRadarOverlayOptions.zIndex(1);

		// Kept in the holder so that takeOwnershipOfMap, turnOnStaticRadar and the opacity bar can
		// clear or show it.
		mHurricaneMapHolder.mNonAnimatedOverlay = mHurricaneMapHolder.mMapView.getMap().addTileOverlay(satRadarOverlayOptions);
		mHurricaneMapHolder.mNonAnimatedOverlay.setVisible(true);
	}

    /**
     * Draws every storm once per holder: white observation and forecast polylines, a
     * stage-coloured dot for each observation but the last and for each forecast point, and a
     * larger stage icon at the last observation. Drawing is skipped when the holder already has
     * polylines or markers, and only when drawing happens is the first storm selected and the
     * stepper set. Afterwards the expanded view centres on the selected storm at zoom 3, and the
     * collapsed view moves to the first storm.
     */
    private void showStormsOnMap(boolean animate) {
		
		mShowingForecast = false;
		mObservationTrackIndex = 0;
		mForecastTrackIndex = 0;
		mObservationTrackCount = 0;
		mForecastTrackCount = 0;

		Double lat = 0.0;
		Double lon = 0.0;
		
        if (mStormsData != null) {
            //Minimize recreation of polylines/markers on subsequent punches
        	if (mHurricaneMapHolder.polylines.isEmpty() && mHurricaneMapHolder.markers.isEmpty()) {
	            for (int i = 0; i < mStormsData.storms.size(); i++) {
	                StormViewData stormViewData = mStormsData.storms.get(i);

	                mForecastTrackCount = stormViewData.mForecastTrack.size();
					mForecastTrackIndex = 0;
                    mObservationTrackCount = stormViewData.mObservationTrack.size();
                    // These per-storm index values are overwritten when the first storm is
                    // selected after the loop.
                    if (stormViewData.mObservationTrack.size() > 1) {
						mObservationTrackIndex = mObservationTrackCount - 2;
					}

	                mHurricaneMapHolder.addPolyline(new PolylineOptions()
				        .addAll(stormViewData.mObservationPositions)
				        .width(2)
				        .color(0xFFFFFFFF));

					mHurricaneMapHolder.addPolyline(new PolylineOptions()
				        .addAll(stormViewData.mForecastPositions)
				        .width(2)
				        .color(0xFFFFFFFF));

				    // Place observation dots over the track
				    for(int j = 0; j < ((stormViewData.mObservationTrack.size())-1); j++) {
					    // The loop stops before the last observation, which gets the
					    // current-position icon instead of a dot. A point whose stage is null or
					    // not TD, TS or HU gets no dot.
					    StormTrackPositionViewData stormTrackPositionViewData = stormViewData.mObservationTrack.get(j);

					    LatLng trackLatLng = new LatLng(stormTrackPositionViewData.mLatitude,
					    	stormTrackPositionViewData.mLongitude);

					    if (stormTrackPositionViewData.mStage != null && stormTrackPositionViewData.mStage
						    .equalsIgnoreCase("TD")) {
					    	// Dots use a vertical anchor of 0.39 rather than the centre; the
					    	// current-position icons below are centred.
					    	mHurricaneMapHolder.addMarker(new MarkerOptions()
              				    .anchor(0.5f, 0.39f)
              				    .position(trackLatLng)
               				    .icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_tropical_depression_dot)));
					    }else {
					    	if (stormTrackPositionViewData.mStage != null && stormTrackPositionViewData.mStage
						    	.equalsIgnoreCase("TS")) {
						    	mHurricaneMapHolder.addMarker(new MarkerOptions()
               				        .anchor(0.5f, 0.39f)
               					    .position(trackLatLng)
               					    .icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_tropical_storm_dot)));

						    } else {
							    if (stormTrackPositionViewData.mStage != null && stormTrackPositionViewData.mStage
								        .equalsIgnoreCase("HU")) {
								        mHurricaneMapHolder.addMarker(new MarkerOptions()
               				            .anchor(0.5f, 0.39f)
                           				.position(trackLatLng)
               					        .icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_hurricane_dot)));
                            }
                        }
                    }
                }

				// Place forecast dots over the track
				Iterator<StormTrackPositionViewData> trackItor = stormViewData.mForecastTrack.iterator();
				// Every forecast point gets a dot, using the same stage-to-image mapping as the
				// observations.
				while (trackItor.hasNext()) {
					StormTrackPositionViewData stormTrackPositionViewData = trackItor.next();

					LatLng trackLatLng = new LatLng(stormTrackPositionViewData.mLatitude,
						stormTrackPositionViewData.mLongitude);

					if (stormTrackPositionViewData.mStage != null && stormTrackPositionViewData.mStage
						.equalsIgnoreCase("TD")) {
						mHurricaneMapHolder.addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.39f)
                            .position(trackLatLng)
               			    .icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_tropical_depression_dot)));

					}else {
						if (stormTrackPositionViewData.mStage != null && stormTrackPositionViewData.mStage
							.equalsIgnoreCase("TS")) {

							mHurricaneMapHolder.addMarker(new MarkerOptions()
                  				.anchor(0.5f, 0.39f)
                  				.position(trackLatLng)
                  				.icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_tropical_storm_dot)));

						}else {
							if (stormTrackPositionViewData.mStage != null && stormTrackPositionViewData.mStage
								.equalsIgnoreCase("HU")) {

								mHurricaneMapHolder.addMarker(new MarkerOptions()
                     				.anchor(0.5f, 0.39f)
                     				.position(trackLatLng)
                      				.icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_hurricane_dot)));
                            }
                        }
                    }
                }



 	    
    		   		// The last observation is the storm's current position, so this get needs at
    		   		// least one observation. A null or unknown stage gets the undefined icon.
    		   		StormTrackPositionViewData currentStormTrackPositionViewData = stormViewData.mObservationTrack.get(mObservationTrackCount-1);

                    lat = currentStormTrackPositionViewData.mLatitude;
			  		lon = currentStormTrackPositionViewData.mLongitude;
			 	 	LatLng stormLatLng = new LatLng(lat, lon);
			   
			 	  	if (currentStormTrackPositionViewData.mStage != null && currentStormTrackPositionViewData.mStage
			         	.equalsIgnoreCase("TD")) {
			             mHurricaneMapHolder.addMarker(new MarkerOptions()
  				         	.anchor(0.5f, 0.5f)
  				         	.position(stormLatLng)
          				 	.icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_tropical_depression_icon)));

         	  		} else {
                		if (currentStormTrackPositionViewData.mStage != null && currentStormTrackPositionViewData.mStage
                    	 	.equalsIgnoreCase("TS")) {

                    	 	mHurricaneMapHolder.addMarker(new MarkerOptions()
              				    .anchor(0.5f, 0.5f)
              				    .position(stormLatLng)
          					 	.icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_tropical_storm_icon)));

                 	 	} else {
                     		if (currentStormTrackPositionViewData.mStage != null && currentStormTrackPositionViewData.mStage
                       		  .equalsIgnoreCase("HU")) {

                       		  	mHurricaneMapHolder.addMarker(new MarkerOptions()
              				    	.anchor(0.5f, 0.5f)
              				    	.position(stormLatLng)
          					      	.icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_hurricane_icon)));
                     		} else {
                        		mHurricaneMapHolder.addMarker(new MarkerOptions()
              				       	.anchor(0.5f, 0.5f)
              					   	.position(stormLatLng)
              					   	.icon(BitmapDescriptorFactory.fromResource(R.drawable.storm_undefined_icon)));
                     		}
                 		}
             		}

                }
				// The first storm becomes the selection, with the stepper on its newest dot, the
				// same as changeToStormAtIndex does.
				mCurrentStormIndex = 0;
				mStorm = mStormsData.storms.get(0);
				mShowingForecast = false;
				mForecastTrackCount = mStorm.mForecastTrack.size();
				mForecastTrackIndex = 0;
				mObservationTrackCount = mStorm.mObservationTrack.size();
				if (mObservationTrackCount > 1) {
					mObservationTrackIndex = mObservationTrackCount - 2;
				} else {
					mObservationTrackIndex = 0;
				}

            }

            // The expanded view uses the selected storm's current position for the camera and its
            // last usable observation for the marker and details.
            if (isExpanded()) {
				StormTrackPositionViewData currentStormPositionViewData = mStorm.getCurrentStormPositionViewData();
				StormTrackPositionViewData lastUseableObservationStormPositionViewData = mStorm.getLastUseableObservationStormPositionViewData();
				
				moveMapToLocation(
							new LatLng(currentStormPositionViewData.mLatitude,currentStormPositionViewData.mLongitude), 
							3, 
							animate
					);
                showSelectedPointMarker(
							new LatLng(lastUseableObservationStormPositionViewData.mLatitude,lastUseableObservationStormPositionViewData.mLongitude)
					);
				updateStormDetails(lastUseableObservationStormPositionViewData);
            } else {
                repositionOverFirstStorm();
            }
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Debug.Log.d(TAG, "onCreate()..." + debugHelper());
		// MapsInitializer runs before any map objects such as BitmapDescriptorFactory are used.
		// The map holder is fetched from the application object, not created here.
		MapsInitializer.initialize(this.getActivity());

		// Get local reference to GoogleMapHolder
		mHurricaneMapHolder = mApp.getHurricaneMapHolder();
	}

    public String debugHelper() 
	{
		String state = (isExpanded() ? "Expanded" : "Collapsed") + " ";
		return state + toString();
	}

    @Override
    protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 	
	{
		Debug.Log.d(TAG, "onCreateCollapsedView()..." + debugHelper());
		// The bundle and parent are kept for the feed callback, which creates the map and may hide
		// the parent. The collapsed view builds no map here; that waits for storm data.
		instanceState = savedInstanceState;
		parentViewGroup = parent;
		mView = (FrameLayout) inflater.inflate(R.layout.hurricane_livetile, parent, false);

        // Create Preview Image if it hasn't been created already (happens once)
        createPreviewImage();

		((TextView)mView.findViewById(R.id.header)).setText(mHeader);
		refreshCollapsedView();
		return mView;
	}

    @Override
    protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
 	{
		Debug.Log.d(TAG, "onCreateExpandedView()..." + debugHelper());
		mView = (RelativeLayout) inflater.inflate(R.layout.hurricane_livetile_expanded, parent, false);
		// Unlike the collapsed path, the expanded layout creates the map view straight away.
		createMap(savedInstanceState);

        ((ImageButton)mView.findViewById(R.id.close_button)).setOnClickListener(new LiveTileFragment.CloseTileListener());
        ((ImageButton)mView.findViewById(R.id.share_button)).setOnClickListener(new LiveTileFragment.ShareTileListener());

        mScrollView = (SIVerticalScrollView) mView.findViewById(R.id.hurricane_livetile_vertical_scroll_view);
        mScrollingMenuView = (ViewGroup) inflater.inflate(R.layout.hurricane_livetile_view_radiogroup, null);
        mMenuButtonView =  (ViewGroup) inflater.inflate(R.layout.hurricane_livetile_scrollmenu, null);
        // Tapping the title on the handle opens or closes the storm list.
        mMenuButtonView.findViewById(R.id.hurricane_livetile_storms_handle_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollView.toggleScrollView();
            }
        });
        View transparent = new TextView(getActivity());
        transparent.setBackgroundColor(getResources().getColor(R.color.transparent));
        DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
        transparent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dispMetrics.heightPixels));

        // The scroll view gets three children in this order: the storm list, the handle with the
        // storm title, and a transparent spacer as tall as the screen. initViews is told to scroll
        // to index 1, the handle.
        View[] children = {mScrollingMenuView, mMenuButtonView, transparent};
        int scrollToViewIdx = 1;

        mScrollView.initViews(children, scrollToViewIdx);

		// Both helpers look up their widgets inside mView, so they must be created after
		// inflation.
		mStormRadioGroup = new StormRadioGroup(this);
        mOpacityChangeListener = new OpacityBarChangeListener(this);

		previousTrackPositionButton = ((ImageButton)mView.findViewById(R.id.hurricane_livetile_previous_storm_button));

		previousTrackPositionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				moveToPreviousTrackPosition();
            }
        });
		
		nextTrackPositionButton = ((ImageButton)mView.findViewById(R.id.hurricane_livetile_next_storm_button));

		nextTrackPositionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				moveToNextTrackPosition();

            }
        });

        // Ad
        if(!StringUtils.isNullOrEmpty(mAdId)) 
		{
            // Ads are set up only when an ad id is configured. The ad view is built from the CMS
            // ad id attribute and centred horizontally in the ad frame.
            final ViewGroup adContainerView = (ViewGroup) mView.findViewById(R.id.hurricane_livetile_ad_frame);
			final PublisherAdView adView = AdUtil.createAdView(getActivity(),
                    mCMSData.getAttribute(CMSDataMember.KEY_ATTR_AD_ID));
			if (adView != null) 
			{
				// Setup ad
				RelativeLayout.LayoutParams adLayoutParams =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.setLayoutParams(adLayoutParams);

				// Add to frame
                adContainerView.addView(adView);
			}

            // Setup Ad Listener to track opens and closes
            if (adView != null) {
                adView.setAdListener(new AdListener() 
				{
					@Override
					public void onAdClosed() 
					{
						super.onAdClosed();
						Debug.Log.d(TAG, "Ad closed");
					}

					@Override
					public void onAdFailedToLoad(int error) 
					{
						super.onAdFailedToLoad(error);
						Debug.Log.d(TAG, "Failed to Load Ad");
					}

					@Override
					public void onAdLeftApplication() 
					{
						super.onAdLeftApplication();
						Debug.Log.d(TAG, "Ad Left Application");
					}

					@Override
					public void onAdOpened()
					{
						super.onAdOpened();
						Debug.Log.d(TAG, "Ad Opened");
					}

					@Override
					public void onAdLoaded()
					{
						super.onAdLoaded();
		                // The ad frame is shown only after an ad has loaded.
		                adContainerView.setVisibility(View.VISIBLE);
					}
				});
            }
		}

		// Builds the overlays if the product times are dirty, then makes the satellite overlay
		// visible.
		setupProductTimes(mHurricaneMapHolder, true);
		turnOnStaticRadar();
		BeloAnalytics.trackPageView("/androidHurricaneTile");

		return mView;
	}
	
	/**
	 * Steps backward through forecast points. From forecast index 0 it returns to the newest
	 * observation dot at count - 2, and at observation index 0 it does nothing. With 5
	 * observations and 3 forecast points, going back from forecast 0 lands on observation 3.
	 */
	private void moveToPreviousTrackPosition() {
        
	    if (mShowingForecast) {
			if (mForecastTrackIndex > 0) {
	        	mForecastTrackIndex--;
			} else {
				mShowingForecast = false;
				mObservationTrackIndex = mObservationTrackCount - 2;
			}
	    	updateTracker();
		} else {
        	if (mObservationTrackIndex > 0) {
            	mObservationTrackIndex--;
	    		updateTracker();
 	    	}
		}
    }

    /**
     * Animates the map to the selected point at the current zoom, moves the selection marker there
     * and refreshes the details.
     */
    private void updateTracker() {
	    StormTrackPositionViewData trackPosition;
	    if (mShowingForecast) {
        	trackPosition = mStorm.mForecastTrack.get(mForecastTrackIndex);
	    } else {
        	trackPosition = mStorm.mObservationTrack.get(mObservationTrackIndex);
		}
		
	    LatLng location = new LatLng(trackPosition.mLatitude,trackPosition.mLongitude);
	    
		moveMapToLocation(location, -1, true);
        showSelectedPointMarker(location);
		updateStormDetails(trackPosition);

    }

    /**
     * Steps forward through the observation dots up to index count - 2, then into the forecast
     * from index 0 if there are forecast points, and stops at the last one. With 5 observations
     * and 3 forecast points the order is observations 0 to 3, then forecasts 0 to 2.
     */
    private void moveToNextTrackPosition() {

	    if (mShowingForecast) {
	    	if (mForecastTrackIndex < (mForecastTrackCount - 1)) {
			    mForecastTrackIndex++;
				updateTracker();
	    	} 		
	    } else {
	    	if (mObservationTrackIndex < (mObservationTrackCount - 2)) {
                mObservationTrackIndex++;
		    	updateTracker();
	    	} else {
				if (mForecastTrackCount > 0) {
                	mShowingForecast = true;
					mForecastTrackIndex = 0;
				    updateTracker();
				}
			}
	    }
    }

    /**
     * Evicts the downloaded bytes so tiles are fetched again, and shows the satellite overlay if
     * one exists.
     */
    public void turnOnStaticRadar() {
        Debug.Log.d(TAG, "turnOnStaticRadar()");
        mTileCache.evictAll();
        if (mHurricaneMapHolder.mNonAnimatedOverlay != null) {
            mHurricaneMapHolder.mNonAnimatedOverlay.setVisible(true);
        }
    }


    @Override
	public void onDestroy() 
	{
		Debug.Log.d(TAG, "onDestroy()..." + debugHelper());
		super.onDestroy();
		if (mTileCache != null) {
			mTileCache.evictAll();
		}
	}

	@Override
	public void onDestroyView() 
	{
		Debug.Log.d(TAG, "onDestroyView()..." + debugHelper());
		// Restores the parent's visibility, which the feed callback sets to GONE when there are no
		// storms.
		if (parentViewGroup != null) {
			parentViewGroup.setVisibility(View.VISIBLE);
		}
		cleanupViewsAndControls();
		super.onDestroyView();
	}

    /**
     * Removes the selection marker from the map and detaches the helper listeners from their
     * widgets, dropping their references to views and to this fragment.
     */
    private void cleanupViewsAndControls() 
	{
        if (mCurrentPointMarker != null) {
            mCurrentPointMarker.remove();
            mCurrentPointMarker = null;
        }
        if (mStormRadioGroup != null) {
            mStormRadioGroup.cleanup();
            mStormRadioGroup = null;
        }
        if (mOpacityChangeListener != null)
        {
            mOpacityChangeListener.cleanup();
            mOpacityChangeListener = null;
        }
        if (mScrollView != null) {
            mScrollView.cleanup();
            mScrollView = null;
        }
        if (mScrollingMenuView != null) {
            mScrollingMenuView = null;
        }
    }

	@Override
	public void onPause() 
	{
		Debug.Log.d(TAG, "onPause()..." + debugHelper());
		super.onPause();
		
		// Cancels the feed load with interrupt, and any tile prefetch task that is still running.
		mFeedTask = (AsyncLoadFeedTask) cancelAsyncTaskWithInterrupt(mFeedTask, true);
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		mTask = null;
	}

	@Override
	public void onResume() 
	{
		Debug.Log.d(TAG, "onResume()..." + debugHelper());
		// The expanded view takes the map after 100 ms, through a Handler created on the main
		// thread. The collapsed view takes it at once and recentres, but only when there are
		// storms.
		if (isExpanded()) 
		{
			// Take ownership of the map after a short delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	takeOwnershipOfMap();
			    }
			}, 100);
		}
		else if (mStormCount > 0)
		{
			takeOwnershipOfMap();
			repositionOverFirstStorm();
		}

		super.onResume();
	}

    /**
     * Needs at least one storm. Moves without animation to the first storm's current position at
     * zoom 3 and removes the selection marker from the map.
     */
    private void repositionOverFirstStorm() {
		StormTrackPositionViewData stormTrackPositionViewData = mStormsData.storms.get(0).getCurrentStormPositionViewData();
		if (stormTrackPositionViewData != null) {
			LatLng stormLatLng = new LatLng(stormTrackPositionViewData.mLatitude, stormTrackPositionViewData.mLongitude);
			moveMapToLocation(stormLatLng, 3, false);
            if (mCurrentPointMarker != null) {
                mCurrentPointMarker.remove();
            }
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		Debug.Log.d(TAG, "onSaveInstanceState()..." + debugHelper());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Supplies 256x256 PNG tiles for one product at one valid time. It reads tile bytes from the
	 * fragment's tile cache and rewrites their alpha before returning them.
	 */
	private static class SwarmTileProvider implements TileProvider 
    {
		private static final int TILE_WIDTH = 256;
		private static final int TILE_HEIGHT = 256;

		private final HurricaneLiveTile mFragment;
		private final String mSwarmProduct;
		private final String mSwarmTime;

		public SwarmTileProvider(final HurricaneLiveTile fragment, final String tileProduct, final String validSwarmTime) 
		{
			// Every argument is required, so a bad call fails when the provider is built rather
			// than while tiles load.
			if (fragment == null || tileProduct == null || validSwarmTime == null) 
			{
				throw new InvalidParameterException("Must provide non-null values for all arguments!");
			}
			mFragment = fragment;
			mSwarmProduct = tileProduct;
			mSwarmTime = validSwarmTime;
		}

		public String getSwarmTime() 
		{
			return mSwarmTime;
		}

		private Bitmap adjustOpacity(final Bitmap bitmap, final int opacity) 
		{
			// The level comes from the stored opacity percentage, not from the opacity argument. A
			// stored value of 60 scales to 153 through integer division.
			int newOpacity = (mFragment.mPrefs.getIntPref(BeloPreferences.PREF_KEY_DEFAULT_OPACITY,
									BeloConstants.PROPERTIES_DEFAULT_MAP_OPACITY) * 255) / 100;
			Bitmap mutableBitmap;
			Debug.Log.d(TAG, "Changing opacit to : " + newOpacity);
			// For satellite tiles, filling with an alpha-only colour in DST_IN mode multiplies
			// each pixel's existing alpha by newOpacity/255. With newOpacity 153, a pixel with
			// alpha 200 ends at about 120.
			if (mSwarmProduct.equalsIgnoreCase("irsatellitegrid")) 
			{
                mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(mutableBitmap);

                // Prepare Opacity
                int color = (newOpacity & 0xFF) << 24;
                canvas.drawColor(color, PorterDuff.Mode.DST_IN);
            }
            else
            {
    			// For other products, every pixel that is not fully transparent keeps its RGB and
    			// gets alpha set to newOpacity; transparent pixels stay 0, the array default. With
    			// newOpacity 153, 0xFF336699 becomes 0x99336699.
    			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    			for (int i = 0; i < pixels.length; i++) 
    			{
    				int oldPixel = bitmap.getPixel(i % bitmap.getWidth(), i / bitmap.getWidth());
    				int alpha = (oldPixel >> 24) & 0xFF;
    				if (alpha > 0) 
    				{
    					int red = (oldPixel >> 16) & 0xFF;
    					int green = (oldPixel >> 8) & 0xFF;
    					int blue = (oldPixel >> 0) & 0xFF;
    					int newPixel = ((newOpacity << 24) | (red << 16) | (green << 8) | blue);
    					pixels[i] = newPixel;
    				}
    			}
    			mutableBitmap = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
			return mutableBitmap;
		}

		@Override
		public Tile getTile(final int xArg, final int yArg, final int zArg) 
		{
			Tile tile = null;

			final String urlString = HurricaneLiveTile.getTileUrlString(xArg, yArg, zArg, mSwarmProduct, mSwarmTime);
			// downloadImage is called before get. get can still return null, and then no tile is
			// produced.
			mFragment.mTileCache.downloadImage(urlString);
			byte[] result = mFragment.mTileCache.get(urlString);
			if (result != null) 
			{
				final Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
				final Bitmap mutableBmp = adjustOpacity(bmp, 255);
				// The decoded bitmap is recycled once its adjusted copy exists, and the copy is
				// recycled after PNG encoding.
				bmp.recycle();

				// Convert back to byte array
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 does not change the output.
				mutableBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				mutableBmp.recycle();

				result = baos.toByteArray();
				if (result != null) 
				{
					tile = new Tile(TILE_WIDTH, TILE_HEIGHT, result);
				}
			}
			return tile;
		}
	}

    /**
     * Connects the opacity seek bar to the stored opacity preference that the tile providers read.
     */
    private static class OpacityBarChangeListener implements SeekBar.OnSeekBarChangeListener 
	{
        private HurricaneLiveTile mFragment;
        private SeekBar mView;
		private int mCurrentValue;

        public OpacityBarChangeListener(HurricaneLiveTile fragment) 
		{
			mFragment = fragment;

			mView = (SeekBar)mFragment.mView.findViewById(R.id.hurricane_livetile_seekbar);
			// The listener is attached before setProgress, so restoring a stored value that
			// differs from the bar's current progress also fires onProgressChanged.
			mView.setOnSeekBarChangeListener(this);

			final BeloApplication app = (BeloApplication) mFragment.getActivity().getApplication();
			int startValue = app.getPreferences().getIntPref(
										BeloPreferences.PREF_KEY_DEFAULT_OPACITY,
										BeloConstants.PROPERTIES_DEFAULT_MAP_OPACITY);
			mView.setProgress(startValue);
        }

		public void cleanup() 
		{
			mView.setOnSeekBarChangeListener(null);
			mView = null;
			mFragment = null;
		}

		@Override
		public void onProgressChanged(SeekBar slider, int opacity, boolean fromUser) 
		{
			// Clears the satellite overlay's tile cache so the map requests its tiles again, and
			// stores the new percentage where adjustOpacity reads it. This runs on every change,
			// including changes not made by the user.
			mCurrentValue = opacity;
			final GoogleMapHolder holder = mFragment.mHurricaneMapHolder;
			if (holder.mNonAnimatedOverlay != null) {
				// Clear the tile cache (all frames)
				Debug.Log.d(TAG, "Clear provider's tile cache");
				holder.mNonAnimatedOverlay.clearTileCache();
			}

			final BeloApplication app = (BeloApplication) mFragment.getActivity().getApplication();
			app.getPreferences().putIntPref(BeloPreferences.PREF_KEY_DEFAULT_OPACITY, opacity);
			Debug.Log.d(TAG, "Opacity Bar changed:" + opacity);
			BeloAnalytics.sendEasyTrackerEvent("Radar Tile", "Map Layer opacity changed");
		}

		@Override
		public void onStartTrackingTouch(SeekBar slider) 
		{
			Debug.Log.d(TAG, "Opacity Bar onStart()");
		}

		@Override
		public void onStopTrackingTouch(SeekBar slider) 
		{
			Debug.Log.d(TAG, "Opacity Bar onStop()");
		}

		public int getCurrentOpacityScaled() 
		{
			// Converts the last percentage to the range 0 to 255: 50 gives 127.
			return (mCurrentValue * 255) / 100;
		}
    }

    /**
     * Keeps one radio button per storm and sets each button's id to its storm index, so a checked
     * id can go straight to changeToStormAtIndex.
     */
    private static class StormRadioGroup implements RadioGroup.OnCheckedChangeListener
    {
        private HurricaneLiveTile mFragment;
        private RadioGroup mView;

        public StormRadioGroup(final HurricaneLiveTile tile)
        {
            mFragment = tile;

            mView = (RadioGroup) mFragment.mView.findViewById(R.id.hurricane_livetile_storm_menu);
            mView.setOnCheckedChangeListener(this);
        }

        public void cleanup()
        {
            mView.setOnCheckedChangeListener(null);
            mView = null;
            mFragment = null;
        }

        public void refreshStormButtons()
        {
            if (mFragment.mStormsData != null)
            {
                int numberOfStorms = mFragment.mStormsData.storms.size();
                // All buttons but the first are removed. The first, from the layout, is reused for
                // storm 0, and one button is inflated for each further storm. Each new button is
                // added last, so the last child is always the one just added.
                mView.removeViews(1, mView.getChildCount() - 1);
                for (int i = 0; i < numberOfStorms; i++)
                {
                    StormViewData currentStorm = mFragment.mStormsData.storms.get(i);

                    if (i > 0)
                    {
                        View.inflate(mFragment.mActivity, R.layout.hurricane_livetile_storm_menu_item, mView);
                    }

                    RadioButton radioButton = (RadioButton)mView.getChildAt(mView.getChildCount() - 1);
                    radioButton.setId(i);
                    radioButton.setText(currentStorm.mName);
                }
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // A null group means a programmatic selection from refreshExpandedView, which plays no
            // click sound.
            if (group != null) {
                group.playSoundEffect(SoundEffectConstants.CLICK);
            }
            // The storm list is closed before the storm changes.
            final SIVerticalScrollView sv = (SIVerticalScrollView) mFragment.mView.findViewById(R.id.hurricane_livetile_vertical_scroll_view);
            sv.closeScrollView();

            mFragment.changeToStormAtIndex(checkedId);
        }
    }

    /**
     * Downloads a list of tile URLs into the tile cache in the background and stops early when
     * cancelled; onPause cancels it.
     */
    private class LoadTilesTask extends AsyncTask<String, Integer, Void>
    {
        @Override
        protected void onPreExecute() 
		{
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) 
		{
			final int count = params.length;
			for (int inx = 0; inx < count && !isCancelled(); inx++) 
			{
				try
				{
					mTileCache.downloadImage(params[inx]);
				    // Update the progress bar
				    int progress = (inx + 1) * 100 / count;
				    publishProgress(progress);
			    }
			    catch (NullPointerException e)
			    {
			    	// A null pointer on one URL is logged and the loop goes on to the next URL.
			    	Debug.Log.e(TAG, "Null Pointer Exception while attempting to access mTileCache");
			    	e.printStackTrace();
			    }
			}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) 
		{
            super.onPostExecute(result);
            Debug.Log.d(TAG, "POST DOWNLOAD : CACHE COUNT: " + mTileCache.size());
        }

        @Override
        protected void onProgressUpdate(Integer... values)
		{
            super.onProgressUpdate(values);
        }
    }
}
