package com.zendatro.weathercastermini.fragment.livetile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloConstants;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.activity.MainActivity;
import com.zendatro.weathercastermini.db.FeedManager;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.fragment.MapTileShareDialogFragment;
import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.swarm.GoogleMapHolder;
import com.zendatro.weathercastermini.swarm.MapOverlayView;
import com.zendatro.weathercastermini.swarm.ValidProductTime;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.MapUtils;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.view.MapProductRadioGroup;
import com.zendatro.weathercastermini.view.SIVerticalScrollView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as the map's camera listener in configureMapView; onCameraChange recomputes the
 * rounded zoom used for every tile lookup and stops playback because the prefetched frames no
 * longer match the new view.
 */
public class MapLiveTile extends LiveTileFragment implements GoogleMap.OnCameraChangeListener {

    public static final String TAG = Debug.getTag(MapLiveTile.class);
    /**
     * The long delay is used before the first frame after startAnimation and again when the loop
     * wraps back to layer 0; the short delay separates every other pair of frames.
     */
    private static final long ANIMATION_TIME_INCREMENT_LONG  = 1000;
    private static final long ANIMATION_TIME_INCREMENT_SHORT = 500;

    ///////////////////////////////////////////////////////////////////////////
    // Helper Classes
    ///////////////////////////////////////////////////////////////////////////
    private static class RadarImageAnimationControl implements View.OnClickListener {

        /**
         * Each name reads as the current state followed by the icon to show:
         * CURRENT_STOP_SHOW_PLAY means playback is stopped and the button shows play,
         * CURRENT_PLAY_SHOW_STOP means playing with a stop icon.
         */
        public enum ControlIcon { CURRENT_STOP_SHOW_PLAY, CURRENT_PLAY_SHOW_STOP }

        private MapLiveTile     mFragment;
        private ImageButton     mView;
        private boolean         mIsPlaying;

        /**
         * The play button starts invisible; matchCurrentCheckedStatus makes it visible only for
         * the radar and satellite products.
         */
        public RadarImageAnimationControl(MapLiveTile fragment) {
            mFragment = fragment;
            mView = (ImageButton) mFragment.mView.findViewById(R.id.map_livetile_button_play);
            mView.setOnClickListener(this);
            mView.setVisibility(View.INVISIBLE);
            mIsPlaying = false;
        }

        /**
         * Called from cleanupViewsAndControls when the expanded view is destroyed, so the listener
         * and the view and fragment references are dropped together.
         */
        public void cleanup() {
            mView.setOnClickListener(null);
            mView = null;
            mFragment = null;
        }

        /**
         * Toggles purely on mIsPlaying; setAnimationControl does the actual state change and sends
         * its own analytics event in addition to the one here.
         */
        @Override
        public void onClick(View v) {

            v.playSoundEffect(SoundEffectConstants.CLICK);
            if (mIsPlaying) {
                setAnimationControl(ControlIcon.CURRENT_STOP_SHOW_PLAY);
                BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_MAP_TILE_STOP_ANIM);
            } else {
                setAnimationControl(ControlIcon.CURRENT_PLAY_SHOW_STOP);
                BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_MAP_TILE_PLAY_ANIM);
            }
        }



        /**
         * Stopping evicts the frame cache, hides progress and stops the handler, which switches
         * back to the static overlay. Starting does not start the handler directly: it launches a
         * prefetch, and LoadTilesTask.onPostExecute starts the animation only if mIsPlaying is
         * still true when downloads finish.
         */
        public void setAnimationControl(ControlIcon icon) {
            switch (icon) {
                case CURRENT_STOP_SHOW_PLAY:
                    mIsPlaying = false;
                    // Every prefetched frame is discarded here, so the next play downloads all
                    // tile and time combinations again.
                    mFragment.mTileCache.evictAll();
                    mView.setImageResource(R.drawable.button_phone_map_play_up);
                    mFragment.mAnimationProgress.setVisibility(false);
                    mFragment.mHandler.stopAnimation();
                    BeloAnalytics.sendEasyTrackerEvent("Radar Tile", "Stop Animated Radar");
                    break;
                case CURRENT_PLAY_SHOW_STOP:
                    mIsPlaying = true;
                    mView.setImageResource(R.drawable.button_phone_map_stop_up);
                    mFragment.mAnimationProgress.setVisibility(true);
                    mFragment.asyncTilesetRequest();
                    BeloAnalytics.sendEasyTrackerEvent("Radar Tile", "Play Animated Radar");
                    break;
                default:
                    // Do nothing
            }
        }

        /**
         * Returns whether the button was visible before the change. Hiding it also hides the
         * progress bar and age text, so products without animation never leave stale progress on
         * screen.
         */
        public boolean setVisiblity(boolean current) {

            boolean result = mView.getVisibility() == View.VISIBLE ? true : false;
            mView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
            if (!current) {
                mFragment.mAnimationProgress.setVisibility(false);
            }

            return result;
        }


        public boolean isPlaying() {
            return mIsPlaying;
        }
    }

    /**
     * Wraps the animation progress bar and the feed-age text, which are always shown and hidden
     * together.
     */
    private static class RadarImageAnimationProgress {

        private MapLiveTile mFragment;
        private ProgressBar mView;
        private TextView    mText;

        public RadarImageAnimationProgress(MapLiveTile fragment) {
            mFragment = fragment;
            mView = (ProgressBar) mFragment.mView.findViewById(R.id.map_livetile_animation_progress);
            mView.setVisibility(View.INVISIBLE);
            mText = (TextView) mFragment.mView.findViewById(R.id.map_livetile_feed_age);
            mText.setVisibility(View.INVISIBLE);
        }

        public void cleanup() {
            mView = null;
            mFragment = null;
        }

        /**
         * Callers pass a null message together with 0 when resetting; during playback the message
         * is the frame's timespan text and during prefetch it is "Downloading".
         */
        public void setProgress(int value, String message) {
            mView.setProgress(value);
            mText.setText(message);
        }

        /**
         * Sets the visibility of the progress bar, and returns its old visibility state
         */
        public boolean setVisibility(boolean current) {
            // Reads the bar's visibility only; the text view is assumed to be in the same state
            // because both are set together below.
            boolean result = mView.getVisibility() == View.VISIBLE ? true : false;

            mView.setVisibility( current ? View.VISIBLE : View.INVISIBLE);
            mText.setVisibility( current ? View.VISIBLE : View.INVISIBLE);

            return result;
        }
    }

    /**
     * Translates the checked product button into the holder's product name, the menu title, the
     * legend and whether the play button is offered.
     */
    private static class RadarImageRadioGroup implements RadioGroup.OnCheckedChangeListener {

        private MapLiveTile mFragment;
        private MapProductRadioGroup mView;

        /**
         * Runs after mAnimationControl and mAnimationProgress exist, because
         * matchCurrentCheckedStatus calls setVisiblity on the animation control, which can touch
         * the progress helper.
         */
        public RadarImageRadioGroup(MapLiveTile tile) {
            mFragment = tile;
            mView = (MapProductRadioGroup) mFragment.mView.findViewById(R.id.map_livetile_radar_menu);
            mView.setOnCheckedChangeListener(this);
            GoogleMapHolder holder = mFragment.mMapHolder;

            // Set the default product name on initialization if needed!
            if(holder.mProduct != null)
                mView.setDefaultProductName(holder.mProduct);

            // We need to make sure that all the settings (like title text) are set
            // according to the current settings
            matchCurrentCheckedStatus();

        }

        public void cleanup() {
            mView.setOnCheckedChangeListener(null);
            mView = null;
            mFragment = null;
        }

        /**
         * Returns true only for radar and satellite, the products that support animation. For a
         * checked id outside the five listed, holder.mProduct, the title, the legend and the dirty
         * flag are all left as they were and false is returned. For a listed id, setLegendVisible
         * also marks the product dirty so the next setupProductTimes rebuilds timestamps and the
         * static overlay.
         */
        public boolean matchCurrentCheckedStatus() {

            int checkedId = mView.getCheckedRadioButtonId();
            TextView menuTitle = (TextView) mFragment.mView.findViewById(R.id.map_livetile_radar_handle_title);
            // Base variable for what kind of (animated or not) requests should be used
            boolean loadAllTimes = false;
            GoogleMapHolder holder = mFragment.mMapHolder;

            switch (checkedId) {
                case R.id.map_livetile_button_radar:
                    holder.mProduct = "lowaltradarcontours";
                    menuTitle.setText(R.string.map_livetile_menu_radar);
                    mFragment.mAnimationControl.setVisiblity(true);
                    setLegendVisible(R.id.radarLegend);
                    loadAllTimes = true;
                    BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAP_RADAR);
                    break;
                case R.id.map_livetile_button_satellite:
                    holder.mProduct = "irsatellitegrid";
                    menuTitle.setText(R.string.map_livetile_menu_satellite);
                    mFragment.mAnimationControl.setVisiblity(true);
                    setLegendVisible(R.id.satelliteLegend);
                    loadAllTimes = true;
                    BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAP_SATELLITE);
                    break;
                case R.id.map_livetile_button_precipitation:
                    holder.mProduct = "qpe24hrgrid";
                    menuTitle.setText(R.string.map_livetile_menu_precipitation);
                    mFragment.mAnimationControl.setVisiblity(false);
                    setLegendVisible(R.id.precipitationLegend);
                    loadAllTimes = false;
                    BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAP_PRECIP);
                    break;
                case R.id.map_livetile_button_temperature:
                    holder.mProduct = "sfctempcontours";
                    menuTitle.setText(R.string.map_livetile_menu_temperature);
                    mFragment.mAnimationControl.setVisiblity(false);
                    setLegendVisible(R.id.temperatureLegend);
                    loadAllTimes = false;
                    BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAP_TEMPERATURE);
                    break;
                case R.id.map_livetile_button_humidity:
                    holder.mProduct = "sfcrhcontours";
                    menuTitle.setText(R.string.map_livetile_menu_humidity);
                    mFragment.mAnimationControl.setVisiblity(false);
                    setLegendVisible(R.id.humidityLegend);
                    loadAllTimes = false;
                    BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_MAP_HUMIDITY);
                    break;
            }

            return loadAllTimes;
        }

        /**
         * Order matters: matchCurrentCheckedStatus first writes the new product and sets
         * productDirty, playback is stopped while the old frames are still cached, and only then
         * does setupProductTimes replace the timestamp list and the static overlay for the new
         * product.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Get the new product type, and tell all requests what it is
            boolean loadAllTimes = this.matchCurrentCheckedStatus();


            if(mFragment.mAnimationControl.isPlaying()) {
                mFragment.mAnimationControl.setAnimationControl(RadarImageAnimationControl.ControlIcon.CURRENT_STOP_SHOW_PLAY);
            }

            GoogleMapHolder holder = mFragment.mMapHolder;

            group.playSoundEffect(SoundEffectConstants.CLICK);
            if(holder.mProduct != null) {
                mFragment.setupProductTimes(holder, loadAllTimes);
            }

            // setAnimationControl above already stops the handler when playback was on; this
            // catches an animation still marked active while the control is not in the playing
            // state.
            if(mFragment.mHandler.isAnimating()) {
                mFragment.mHandler.stopAnimation();
            }

            // Collapses the sliding product menu once a selection has been made.
            SIVerticalScrollView sv = (SIVerticalScrollView) mFragment.mView.findViewById(R.id.map_livetile_vertical_scroll_view);
            sv.closeScrollView();
        }


        /**
         * Marks the product dirty, hides all five legends, then shows only the requested one; an
         * id outside the five leaves every legend hidden. For temperature, the unit label follows
         * the display preference, defaulting to Fahrenheit when the preference was never stored.
         */
        public void setLegendVisible(int legendId) {

            mFragment.mMapHolder.productDirty = true;

            mFragment.mView.findViewById(R.id.humidityLegend).setVisibility(View.GONE);
            mFragment.mView.findViewById(R.id.precipitationLegend).setVisibility(View.GONE);
            mFragment.mView.findViewById(R.id.radarLegend).setVisibility(View.GONE);
            mFragment.mView.findViewById(R.id.satelliteLegend).setVisibility(View.GONE);
            mFragment.mView.findViewById(R.id.temperatureLegend).setVisibility(View.GONE);

            switch (legendId) {
                case R.id.humidityLegend:
                case R.id.precipitationLegend:
                case R.id.radarLegend:
                case R.id.satelliteLegend:
                case R.id.temperatureLegend:
                    mFragment.mView.findViewById(legendId).setVisibility(View.VISIBLE);
                    break;
            }

            if (R.id.temperatureLegend == legendId) {
                boolean isFarenheit = mFragment.mPrefs.getBooleanPref(BeloPreferences.PREF_KEY_DISPLAY_IS_FARENHEIT, true);
                if (isFarenheit) {
                    mFragment.mView.findViewById(R.id.temperatureLegendDegreesF).setVisibility(View.VISIBLE);
                    mFragment.mView.findViewById(R.id.temperatureLegendDegreesC).setVisibility(View.INVISIBLE);
                } else {
                    mFragment.mView.findViewById(R.id.temperatureLegendDegreesF).setVisibility(View.INVISIBLE);
                    mFragment.mView.findViewById(R.id.temperatureLegendDegreesC).setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Stores the opacity as a percentage in preferences; getCurrentOpacityScaled and
     * SwarmTileProvider.adjustOpacity both convert it to a 0..255 alpha with the same *255/100
     * formula.
     */
    private static class OpacityBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private MapLiveTile mFragment;
        private SeekBar mView;
        private int mCurrentValue;

        public OpacityBarChangeListener(MapLiveTile fragment) {
            mFragment = fragment;
            mView = (SeekBar) mFragment.mView.findViewById(R.id.map_livetile_seekbar);
            mView.setOnSeekBarChangeListener(this);

            // Update the view according to the current opacity setting of the map
            BeloApplication app = (BeloApplication) mFragment.getActivity().getApplication();
            // The saved opacity survives restarts and falls back to the app-wide default when none
            // was stored.
            int startValue = app.getPreferences().getIntPref(BeloPreferences.PREF_KEY_DEFAULT_OPACITY, BeloConstants.PROPERTIES_DEFAULT_MAP_OPACITY);
            mView.setProgress(startValue);

            mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_MAP_TILE_OPACITY);
                }
            });
        }

        public void cleanup() {
            mView.setOnSeekBarChangeListener(null);
            mView = null;
            mFragment = null;
        }

        /**
         * SwarmTileProvider reads the opacity preference on every getTile call, so clearing the
         * overlay's tile cache and saving the new value below is what makes re-requested tiles
         * appear at the new opacity.
         */
        @Override
        public void onProgressChanged(SeekBar slider, int opacity, boolean fromUser) {
            mCurrentValue = opacity;
            GoogleMapHolder holder = mFragment.mMapHolder;
            if(holder.mNonAnimatedOverlay != null) {
                // Need to clear then entire tile providers cache and force it to get
                // re-downloaded so we can reapply it at the correct opacity
                Debug.Log.d(TAG, "Clear provider's tile cache");
                // Only the static overlay is refreshed; animated frames are drawn by
                // MapOverlayView from the separate byte cache.
                holder.mNonAnimatedOverlay.clearTileCache();
            }

            // Set the new opacity as the SharedPreference value for Next boot
            BeloApplication app = (BeloApplication) mFragment.getActivity().getApplication();
            app.getPreferences().putIntPref(BeloPreferences.PREF_KEY_DEFAULT_OPACITY, opacity);

            Debug.Log.d(TAG, "Opacity Bar changed:" + opacity);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Debug.Log.d(TAG, "Opacity Bar onStart()");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Debug.Log.d(TAG, "Opacity Bar onStop()");
        }

        public int getCurrentOpacityScaled() {
            // Integer arithmetic truncates: a value of 50 gives 50 * 255 / 100 = 12750 / 100 =
            // 127, and 100 gives exactly 255.
            return mCurrentValue * 255 / 100;
        }
    }



    /**
     * Re-centres the shared map on the current location's stored latitude and longitude at zoom 8.
     */
    private static class TeleportHomeButton implements View.OnClickListener {

        private MapLiveTile mFragment;
        private ImageButton mView;

        public TeleportHomeButton(MapLiveTile fragment) {
            mFragment = fragment;
            mView = (ImageButton) mFragment.mView.findViewById(R.id.map_livetile_button_home);
            mView.setOnClickListener(this);
        }

        public void cleanup() {
            mView.setOnClickListener(null);
            mView = null;
            mFragment = null;
        }

        /**
         * If the feed manager has no location row for this zipcode, the click only plays the sound
         * and the camera stays where it is.
         */
        @Override
        public void onClick(View v) {
            v.playSoundEffect(SoundEffectConstants.CLICK);

            IDataMember dbLocationRow = mFragment.mFeedManager.getModelFeed(mFragment.mLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
            if(dbLocationRow != null) {
                double lat = Double.valueOf(dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_LATITUDE));
                double lon = Double.valueOf(dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_LONGITUDE));
                CameraPosition cp = CameraPosition.fromLatLngZoom(new LatLng(lat, lon), 8.0f);

                GoogleMap map = mFragment.mMapHolder.mMapView.getMap();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

                BeloAnalytics.sendEasyTrackerEvent(BeloAnalytics.ACTION_MAP_TILE_RECENTER);
            }
        }
    }

    /**
     * An inner class rather than static because it reads the fragment's map holder and
     * preferences; the cast requires the host activity to be an ExpandedLivetileActivity.
     */
    protected final class ShareTileListener implements View.OnClickListener {

        /**
         * A new dialog fragment is built on every click and shown without a tag.
         */
        @Override
        public void onClick(View view) {

            // Create and open the Share Function fragment...
            MapTileShareDialogFragment shareFn = new MapTileShareDialogFragment(mMapHolder, mPrefs, (ExpandedLivetileActivity) getActivity());
            shareFn.show(getFragmentManager(), null);
        }
    }

    /**
     * Drives playback by posting MSG_ANIMATE to itself, with arg1 carrying the index of the layer
     * to show next. It is created in onCreate on the calling thread's looper and keeps only a weak
     * reference to the fragment.
     */
    private static class AnimationHandler extends Handler {

        public static final int MSG_ANIMATE = 1;

        private boolean mAnimationActive;
        private final WeakReference<MapLiveTile> mFragment;

        public AnimationHandler(MapLiveTile fragment) {
            super();
            mFragment = new WeakReference<MapLiveTile>(fragment);
        }

        public boolean isAnimating() {
            return mAnimationActive;
        }

        /**
         * The mAnimationActive guard makes a second start a no-op. Starting swaps the static
         * overlay for the animated one and schedules layer 0 after the long delay.
         */
        public void startAnimation() {
            if(!mAnimationActive) {
                mAnimationActive = true;
                mFragment.get().turnOnAnimatedRadar();
                mFragment.get().mAnimationProgress.setProgress(0, null);
                Message toSend = this.obtainMessage(MSG_ANIMATE, 0, 0);
                if(!this.sendMessageDelayed(toSend, ANIMATION_TIME_INCREMENT_LONG)) {
                    Debug.Log.d(TAG, "Sending Animation Start message failed!");
                }
            }
        }

        /**
         * Removing pending MSG_ANIMATE messages ensures no queued frame runs after the switch back
         * to the static overlay.
         */
        public void stopAnimation() {
            if(mAnimationActive) {
                mAnimationActive = false;
                mFragment.get().turnOnStaticRadar();
                mFragment.get().mAnimationProgress.setProgress(0, null);
                this.removeMessages(MSG_ANIMATE);
            }
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ANIMATE:
                    this.doAnimation(msg.arg1);
                    break;
                default:
                    break;
            }
        }

        /**
         * Does nothing once stopped or once the fragment has been collected. Progress is (layer +
         * 1) * 100 / count: with 4 timestamps, layer 0 shows 25, layer 1 shows 50 and layer 3
         * shows 100. At least one timestamp must be present, since layerCount is the divisor.
         */
        private void doAnimation(int activeLayer) {

            if(mAnimationActive && mFragment.get() != null) {

                Debug.Log.d(TAG, "Animating layer:" + activeLayer);

                // mAvailableTimestamps is sorted oldest first by setupProductTimes, so the loop
                // plays forward in time.
                int layerCount = mFragment.get().mAvailableTimestamps.size();
                int progress = (activeLayer + 1) * 100 / layerCount;
                GoogleMapHolder holder = mFragment.get().mMapHolder;

                // Update the layer timestamp
                mFragment.get().mVisibleTimestamp = mFragment.get().mAvailableTimestamps.get(activeLayer);

                // Update the progress view
                mFragment.get().mAnimationProgress.setProgress(progress, mFragment.get().mVisibleTimestamp.timespanMinutes());

                // Draws the visible region's tiles for the current timestamp from the TileCache
                // handed to the overlay in onCreateExpandedView; tiles that were not prefetched
                // are absent from that cache.
                mFragment.get().mAnimatedOverlay.drawScreenTiles(
                        mFragment.get().mVisibleTimestamp.toString(),
                        holder.mProduct,
                        mFragment.get().getVisibleTiles(holder.mMapView.getMap().getProjection(), mFragment.get().mCurrentZoom),
                        mFragment.get().mCurrentZoom,
                        holder.mMapView.getMap().getProjection());

                // The next frame is queued only while the control is still playing, so pressing
                // stop ends the loop after the current frame even without stopAnimation.
                if (mFragment.get().mAnimationControl.isPlaying()) {

                    // Wraps to the first layer: with 4 layers, after layer 3 the next is (3 + 1) %
                    // 4 = 0 and the long delay gives a pause at the end of the loop.
                    int nextLayer = (activeLayer + 1) % layerCount;

                    // Set the time between animation repeats (on the closing of the loop)
                    long delay = nextLayer == 0 ? ANIMATION_TIME_INCREMENT_LONG : ANIMATION_TIME_INCREMENT_SHORT;
                    this.sendMessageDelayed(this.obtainMessage(MSG_ANIMATE, nextLayer, 0), delay);
                }
            }
        }
    }

    /**
     * Prefetches the given tile URLs sequentially in the background into mTileCache, reporting
     * percent progress and checking for cancellation between downloads.
     */
    private class LoadTilesTask extends AsyncTask<String, Integer, Void> {
        /**
         * Stops any running animation before downloads begin and resets the progress bar to zero.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mAnimationControl.isPlaying()) {
                mHandler.stopAnimation();
            }

            mAnimationProgress.setProgress(0, null);
        }

        /**
         * URLs already in the cache are skipped inside downloadImage, so each download still
         * advances the progress count. With 10 URLs, finishing the third publishes 3 * 100 / 10 =
         * 30.
         */
        @Override
        protected Void doInBackground(String... params) {
            int count = params.length;

            for (int inx = 0; inx < count && !isCancelled(); inx++) {
                try {
                    mTileCache.downloadImage(params[inx]);
                    int progress = (inx + 1) * 100 / count;
                    publishProgress(progress);
                } catch (NullPointerException e) {
                    Debug.Log.e(TAG, "Null Pointer Exception while attempting to access mTileCache");
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a task cancelled in onPause or
         * replaced by asyncTilesetRequest never starts the animation.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mAnimationControl.isPlaying()) {
               mHandler.startAnimation();
            }

            Debug.Log.d(TAG, "POST DOWNLOAD : CACHE COUNT: " + mTileCache.size());
        }

        /**
         * Shows percent progress with a "Downloading" label while frames are fetched.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mAnimationProgress != null && values != null && values.length > 0) {
                mAnimationProgress.setProgress(values[0], "Downloading");
            }
        }
    }


    private ViewGroup mScrollingMenuView;
    /**
     * The frame being shown: setupProductTimes sets it to the newest time and doAnimation advances
     * it through the list.
     */
    private ValidProductTime mVisibleTimestamp;
    /**
     * Filled and sorted by setupProductTimes; emptied when a dirty product is reloaded.
     */
    private ArrayList<ValidProductTime> mAvailableTimestamps = new ArrayList<ValidProductTime>();
    private MapOverlayView mAnimatedOverlay;
    private View mLoadingMsg;
    /**
     * Hides the loading message when the map finishes rendering; onCameraChange shows the message
     * and registers this callback again.
     */
    private final GoogleMap.OnMapLoadedCallback mHideLoadingMsg = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {

            if (mLoadingMsg != null) {
                mLoadingMsg.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The camera zoom rounded to the nearest whole level, used to choose tiles for prefetch and
     * drawing; zero until the first camera change.
     */
    private int mCurrentZoom;

    private AnimationHandler mHandler;
    /**
     * Holds downloaded tile bytes keyed by URL and is shared by the static tile provider, the
     * prefetch task and the animated overlay. LruCache counts entries here because sizeOf is not
     * overridden, so the constant is a maximum number of tiles.
     */
    private TileCache mTileCache = new TileCache(BeloConstants.PROPERTIES_DEFAULT_MAP_CACHE_SIZE);
    private View mMenuButtonView;
    private SIVerticalScrollView mScrollView;


    private RadarImageRadioGroup mRadarImageRadioGroup;
    private RadarImageAnimationControl mAnimationControl;
    private TeleportHomeButton mTeleportHomeListener;
    private RadarImageAnimationProgress mAnimationProgress;
    private OpacityBarChangeListener mOpacityChangeListener;

    // MapHolder that is the reference to the MapView and current state of the map
    private GoogleMapHolder mMapHolder;
    /**
     * The current prefetch; asyncTilesetRequest cancels and replaces it and onPause cancels it and
     * clears the field.
     */
    private LoadTilesTask mTask;

    @Override
    public String getTileTag() {
        return "MapTile";
    }

    /**
     * An LruCache that downloads a URL's bytes on demand; a failed or non-200 response stores
     * nothing, so a following get returns null.
     */
    public static class TileCache extends LruCache<String, byte[]> {

        public static final String TAG = TileCache.class.getName();

        public TileCache(int maxSize){
            super(maxSize);
        }

        /**
         * Skips the network when the URL is already cached. Because the check and the put are
         * separate steps, two threads asking for the same URL can each download it, with the later
         * put replacing the earlier.
         */
        public void downloadImage(String url) {
            if (get(url) == null) {

                // Not cached... do network request
                HttpOperation httpOperation = new HttpOperation(getTileUrl(url));

                byte[] tile = httpOperation.loadByteArray();
                if (tile != null && httpOperation.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    synchronized (this) {
                        put(url, tile);
                    }
                }
            }
        }

        /**
         * Returns null when the string is not a valid URL, after printing the stack trace.
         */
        private URL getTileUrl(String urlString) {
            URL result = null;
            try {
                result = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    /**
     * Debounces tile clicks using a timestamp stored on the MainActivity host: a click at t is
     * accepted, one at t+300 ms is ignored, and one at t+600 ms is accepted because more than 500
     * ms have passed.
     */
    @Override
    public void onClick(View v) {

        MainActivity activity = ((MainActivity) getActivity());

        Date lastOnClickTime = activity.getLastOnClickTime();
        Date currentTime = Calendar.getInstance().getTime();
        if (lastOnClickTime == null || (currentTime.getTime() - lastOnClickTime.getTime() > 500)) {
            super.onClick(v);
            activity.setLastOnClickTime(currentTime);
        }
    }

    /**
     * Only the expanded tile reacts. The animated overlay is hidden because its drawn tiles belong
     * to the old camera. Rounding adds 0.5 before truncating: zoom 8.4 becomes 8 and zoom 8.6
     * becomes 9.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        if (mExpanded) {
            mLoadingMsg.setVisibility(View.VISIBLE);
            // the map reports loaded once per callback set: set it again to hide the message
            mMapHolder.mMapView.getMap().setOnMapLoadedCallback(mHideLoadingMsg);
            mAnimatedOverlay.setVisibility(View.INVISIBLE);

            // Set the current zoom according to the camera position, since we won't necessarily
            // know which zoom level we are at when attempting tile request logic
            mCurrentZoom = (int) (cameraPosition.zoom + 0.5f);

            // A camera move invalidates the prefetched frames, so playback is reset to stopped;
            // pressing play again prefetches for the new view.
            if(mAnimationControl.isPlaying()) {
                mAnimationControl.setAnimationControl(RadarImageAnimationControl.ControlIcon.CURRENT_STOP_SHOW_PLAY);
            }
        }
    }

    /**
     * Cancels any running prefetch with interrupt before starting a new one. The URL set covers
     * every visible tile for every available timestamp, so 6 tiles and 10 timestamps give 60 URLs,
     * with duplicates removed by the HashSet.
     */
    private void asyncTilesetRequest() {

        this.cancelAsyncTaskWithInterrupt(mTask, true);
        mTask = new LoadTilesTask();
        Set<String> urlsNeeded = getVisibleTileUrls(mMapHolder.mMapView.getMap().getProjection(), mCurrentZoom);
        String[] args = new String[urlsNeeded.size()];
        urlsNeeded.toArray(args);
        mTask.execute(args);
    }

    /**
     * Builds every tile and time URL with the same string builder as SwarmTileProvider, so
     * prefetched entries are found later under identical cache keys.
     */
    private Set<String> getVisibleTileUrls(Projection projection, int zoom) {
        Set<String> allVisibleTileUrls = new HashSet<String>();
        Set<MapUtils.TMSCoordinate> coordinates = getVisibleTiles(projection, zoom);

        for (MapUtils.TMSCoordinate element : coordinates) {
            for (ValidProductTime timeStamp : mAvailableTimestamps) {
                String url = getTileUrlString(element.tileX, element.tileY, mCurrentZoom, mMapHolder.mProduct, timeStamp.toString());
                if (url != null) {
                    allVisibleTileUrls.add(url);
                }
            }
        }

        return allVisibleTileUrls;
    }

    /**
     * Uses the far-left and near-right corners as the top-left and bottom-right of the view, which
     * holds because configureMapView disables tilt and rotation.
     */
    private Set<MapUtils.TMSCoordinate> getVisibleTiles(Projection projection, int zoom) {

        final VisibleRegion visibleRegion = projection.getVisibleRegion();
        LatLng topLeft = visibleRegion.farLeft;
        LatLng botRight = visibleRegion.nearRight;

        return MapUtils.getTilesForLatLonBounds(topLeft, botRight, zoom);
    }


    /**
     * Fills the path template in the order product, valid time, zoom, x, y. It is static and
     * shared by the tile provider and the prefetch, so both produce the same cache key for the
     * same tile and time.
     */
    public static String getTileUrlString(int xArg, int yArg, int zArg, String swarmProduct, String swarmTime) {
        String urlString = "http://swarm-tiles.example/swarmweb/tile/{productName}/{validTime}/{TILE_Z_ARG}/{TILE_X_ARG}/{TILE_Y_ARG}.png".replace("{productName}", swarmProduct);
        urlString = urlString.replace("{validTime}", swarmTime);
        urlString = urlString.replace("{TILE_Z_ARG}", String.valueOf(zArg));
        urlString = urlString.replace("{TILE_X_ARG}", String.valueOf(xArg));
        urlString = urlString.replace("{TILE_Y_ARG}", String.valueOf(yArg));
        return urlString;
    }

    /**
     * The map holder comes from the application so that the MapView, product choice and overlay
     * survive across tile instances. The animation handler is created here rather than with a
     * view, so onPause can always call it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.Log.d(TAG, "onCreate()..." + debugHelper());

        // This must be called before any MapViews or MapFragments are initialized!!!
        MapsInitializer.initialize(getActivity());

        mMapHolder = mApp.getMapHolder();
        mHandler = new AnimationHandler(this);
    }

    /**
     * Prefixes the fragment's toString with its expanded or collapsed state for log lines.
     */
    public String debugHelper() {
        String state = (isExpanded()) ? "Expanded" : "Collapsed";
        state += " ";
        return state + toString();
    }

    /**
     * The collapsed view only ensures the shared MapView exists; no control helpers are created,
     * which is why onPause, cleanupViewsAndControls and turnOnStaticRadar check them for null.
     */
    @Override
    protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Debug.Log.d(TAG, "onCreateCollapsedView()..." + debugHelper());
        mView = inflater.inflate(R.layout.map_livetile_collapsed, parent, false);
        createMap(savedInstanceState);
        return mView;
    }


    @Override
    public void onAnimateOut() {
        super.onAnimateOut();
        if (mView != null) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The MapView is created once with the application context and stored in the holder, so the
     * saved state passed here is used only on that first creation.
     */
    public void createMap(Bundle savedInstanceState) {
        // If the map view does not exist, we are going to create it, and keep it for use throughout the app life
        if (mMapHolder.mMapView == null) {

            mMapHolder.mMapView = new MapView(mApp);
            mMapHolder.mMapView.onCreate(savedInstanceState);
        }
    }

    /**
     * The control helpers are created in a fixed order: animation control and progress before the
     * radio group, whose constructor uses both, and all of them after mView is inflated, since
     * each looks up its view from it.
     */
    @Override
    protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Debug.Log.d(TAG, "onCreateExpandedView()..." + debugHelper());
        mView = inflater.inflate(R.layout.map_livetile_expanded, parent, false);
        createMap(savedInstanceState);

        ((ImageButton) mView.findViewById(R.id.close_button)).setOnClickListener(new CloseTileListener());
        ((ImageButton) mView.findViewById(R.id.share_button)).setOnClickListener(new ShareTileListener());

        // Switch back to the static radar whenever the map is dragged
        mView.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the touch unconsumed so it still reaches the map. Switching
            // overlays here does not change mIsPlaying or clear the handler's active flag.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        turnOnStaticRadar();
                        break;

                }
                return false;
            }
         });

        mScrollView = (SIVerticalScrollView) mView.findViewById(R.id.map_livetile_vertical_scroll_view);

        // These are inflated without a parent because initViews places them inside the vertical
        // scroll view.
        mScrollingMenuView = (ViewGroup) inflater.inflate(R.layout.map_livetile_view_radiogroup, null);
        mMenuButtonView = inflater.inflate(R.layout.map_livetile_scrollmenu, null);
        mLoadingMsg = mView.findViewById(R.id.loading_msg);

        mMenuButtonView.findViewById(R.id.map_livetile_radar_handle_title).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mScrollView.toggleScrollView();
            }
        });

        // Create the View precisely the size of the screen at the expected bottom of the screen
        // when the menu handle/title bar is all that is shown.
        final View transparent = new TextView(this.getActivity());
        // The spacer is exactly one screen tall, taken from the display metrics.
        transparent.setBackgroundColor(getResources().getColor(R.color.transparent));

        DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
        transparent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dispMetrics.heightPixels));

        View[] children = {mScrollingMenuView, mMenuButtonView, transparent};
        // Index 1 is mMenuButtonView in the children array passed to initViews.
        final int scrollToViewIdx = 1;
        mScrollView.initViews(children, scrollToViewIdx);

        // Extract other views
        mAnimationControl = new RadarImageAnimationControl(this);
        mAnimationProgress = new RadarImageAnimationProgress(this);
        mRadarImageRadioGroup = new RadarImageRadioGroup(this);
        mOpacityChangeListener = new OpacityBarChangeListener(this);
        mTeleportHomeListener = new TeleportHomeButton(this);



        // Passing false here has no effect on what loads; setupProductTimes rebuilds only when the
        // holder's product is marked dirty.
        this.setupProductTimes(mMapHolder, false);

        // Load an ad into this frame?
        if(!StringUtils.isNullOrEmpty(mAdId) && !mAdId.equals("null")) {

            // An ad is added only when an ad id is set and is not the literal text "null", and
            // only if AdUtil returns a view.
            ViewGroup adContainerView = (ViewGroup) mView.findViewById(R.id.map_livetile_ad_frame);
            PublisherAdView adView = AdUtil.createAdView(getActivity(), mAdId);

            if (adView != null) {
                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adView.setLayoutParams(adLayoutParams);
                adContainerView.addView(adView);
            }
        }


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mAnimatedOverlay = new MapOverlayView(getActivity());
        mAnimatedOverlay.setLayoutParams(params);
        // The overlay used for animation frames is the one declared in the expanded layout.
        mAnimatedOverlay = (MapOverlayView) mView.findViewById(R.id.map_livetile_overlay_view);

        mAnimatedOverlay.setVisibility(View.INVISIBLE);

        // The cache is emptied and then handed to the overlay, so the overlay draws from the same
        // instance the prefetch fills.
        mTileCache.evictAll();
        mAnimatedOverlay.setTileCache(mTileCache);
        mLoadingMsg.setVisibility(View.VISIBLE);
        // Every expanded view starts in static mode with the animated overlay and progress hidden.
        turnOnStaticRadar();

        BeloAnalytics.trackPageView("/androidMap");

        return mView;
    }


    /**
     * Safe to call before or after the expanded controls exist because each field is null-checked.
     * Evicting the cache also discards bytes cached by SwarmTileProvider, so static tiles are
     * fetched again when next requested.
     */
    public void turnOnStaticRadar() {
        Debug.Log.d(TAG, "turnOnStaticRadar()");
        mTileCache.evictAll();
        if (mMapHolder != null && mMapHolder.mNonAnimatedOverlay != null) {
            mMapHolder.mNonAnimatedOverlay.setVisible(true);
        }

        if (mAnimatedOverlay != null) {
            mAnimatedOverlay.setVisibility(View.INVISIBLE);
        }

        if (mAnimationProgress != null) {
            mAnimationProgress.setVisibility(false);
        }
    }

    /**
     * Unlike turnOnStaticRadar this has no null checks: it needs an existing static overlay and
     * the expanded view's overlay and progress helper.
     */
    public void turnOnAnimatedRadar() {
        Debug.Log.d(TAG, "turnOnAnimatedRadar()");
        mMapHolder.mNonAnimatedOverlay.setVisible(false);
        mAnimatedOverlay.setVisibility(View.VISIBLE);
        mAnimationProgress.setVisibility(true);
    }

    /**
     * Empties the shared tile cache and releases the animated overlay when the fragment itself is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        Debug.Log.d(TAG, "onDestroy()..." + debugHelper());
        super.onDestroy();

        if(mTileCache != null) {
            mTileCache.evictAll();
        }

        if (mAnimatedOverlay != null) {
            mAnimatedOverlay.cleanup();
            mAnimatedOverlay = null;
        }
    }

    /**
     * Helpers are released before the superclass tears down the view.
     */
    @Override
    public void onDestroyView() {
        Debug.Log.d(TAG, "onDestroyView()..." + debugHelper());

        cleanupViewsAndControls();
        super.onDestroyView();
    }

    /**
     * Each helper drops its listener and references, and fields are cleared so later null checks
     * see the expanded controls as gone.
     */
    private void cleanupViewsAndControls() {
        if (mAnimationControl != null) {
            mAnimationControl.cleanup();
            mAnimationControl = null;
        }

        if (mAnimationProgress != null) {
            mAnimationProgress.cleanup();
            mAnimationProgress = null;
        }

        if (mRadarImageRadioGroup != null) {
            mRadarImageRadioGroup.cleanup();
            mRadarImageRadioGroup = null;
        }

        if (mOpacityChangeListener != null) {
            mOpacityChangeListener.cleanup();
            mOpacityChangeListener = null;
        }

        if (mTeleportHomeListener != null) {
            mTeleportHomeListener.cleanup();
            mTeleportHomeListener = null;
        }

        if (mScrollView != null) {
            mScrollView.cleanup();
            mScrollView = null;
        }

        if (mScrollingMenuView != null) {
            mScrollingMenuView = null;
        }
    }



    /**
     * Stops animation, resets the play control to stopped (which also evicts frames) and cancels
     * any prefetch with interrupt; the task field is cleared in every case.
     */
    @Override
    public void onPause() {
        Debug.Log.d(TAG, "onPause()..." + debugHelper());
        super.onPause();

        mHandler.stopAnimation();

        if(mAnimationControl != null) {
            mAnimationControl.setAnimationControl(RadarImageAnimationControl.ControlIcon.CURRENT_STOP_SHOW_PLAY);
        }

        if ((mTask != null) && !mTask.isCancelled()) {
            mTask.cancel(true);
        }

        mTask = null;
    }

    /**
     * The shared map is claimed before the superclass resume runs.
     */
    @Override
    public void onResume() {
        Debug.Log.d(TAG, "onResume()..." + debugHelper());

        takeOwnershipOfMap();
        super.onResume();

    }


    /**
     * No feed data of its own is fetched, so the refresh is reported finished right after the
     * superclass refresh.
     */
    @Override
    public void refreshFeedData() {
        super.refreshFeedData();

        finishedRefresh();
    }

    @Override
    public void extractDataFromFeeds() {
    }

    @Override
    public void cancelAsyncTasks() {
    }

    /**
     * The one MapView is moved between tile instances. This clears both caches, attaches the view
     * under this tile, cycles pause and resume on it, then reconfigures the map and rebuilds
     * product times, which happens only when the product is dirty.
     */
    public void takeOwnershipOfMap() {

        // Clear the non-animated overlay cache so it does not use up extra memory
        if(mMapHolder.mNonAnimatedOverlay != null) {
            // Dropping the overlay's cached tiles makes them be requested again, so they pass
            // through getTile with the current opacity.
            mMapHolder.mNonAnimatedOverlay.clearTileCache();
        }

        if (mMapHolder.mMapView != null) {
            if (mTileCache != null) {
                mTileCache.evictAll();
            }

            this.attachToParent((ViewGroup) mView);

            // The Map is attached to a window
            mMapHolder.mMapView.onPause();
            mMapHolder.mMapView.onResume();
        }

        configureMapView(mMapHolder);
        setupProductTimes(mMapHolder, true);
    }

    /**
     * Any previous parent is detached first. The map goes in at index 0 so the tile's own controls
     * are drawn above it, and it is then stretched to fill the parent.
     */
    public void attachToParent(ViewGroup parentView) {

        // Make sure we are not attached elsewhere
        detachFromParent();
        if (mMapHolder.mMapView.getParent() == null) {
            parentView.addView(mMapHolder.mMapView, 0);
            ViewGroup.LayoutParams params = mMapHolder.mMapView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mMapHolder.mMapView.setLayoutParams(params);
        }
    }

    /**
     * Detaching also clears the camera listener so the previous owner stops receiving camera
     * changes; configureMapView registers the new owner.
     */
    public void detachFromParent() {
        if (mMapHolder.mMapView.getParent() != null) {
            ViewGroup parentView = (ViewGroup) mMapHolder.mMapView.getParent();
            parentView.removeView(mMapHolder.mMapView);
            mMapHolder.mMapView.getMap().setOnCameraChangeListener(null);
        }
    }

    /**
     * Requires a location row for the current zipcode and throws IllegalStateException without
     * one. It sets a hybrid map with no compass, zoom controls, rotation or tilt, registers this
     * fragment for camera changes and the loaded callback, animates to zoom 9 and places a flag
     * marker at the location.
     */
    private void configureMapView(GoogleMapHolder holder) {

        FeedManager feedManager = mApp.getFeedManager();
        IDataMember dbRow = feedManager.getModelFeed(mLocation.getZipcodeRowid(), TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
        if (dbRow == null) {
            throw new IllegalStateException("Feed Manager returned null for dbRow... Major Error!");
        }

        Double lat = Double.parseDouble(dbRow.getAttribute(DBLocationData.KEY_ATTR_LATITUDE));
        Double lon = Double.parseDouble(dbRow.getAttribute(DBLocationData.KEY_ATTR_LONGITUDE));

        LatLng location = new LatLng(lat, lon);
        GoogleMap map = holder.mMapView.getMap();

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setOnCameraChangeListener(this);
        map.setOnMapLoadedCallback(mHideLoadingMsg);

        CameraPosition cp = CameraPosition.fromLatLngZoom(location, 9.0f);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        // The anchor puts the point 10% across the flag icon at its bottom edge on the location.
        map.addMarker(new MarkerOptions().anchor(0.1f, 1.0f).position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_flag)));
    }



    /**
     * Rebuilds only when the holder's product is dirty. Each child of the swarm feed element named
     * after the product becomes a ValidProductTime, the list is sorted, and the newest time drives
     * a new static overlay. The dirty flag is cleared only when the product element exists, so a
     * missing product is retried on the next call.
     */
    private void setupProductTimes(GoogleMapHolder holding, boolean allTimes) {

        if (!holding.productDirty) {
            Debug.Log.d(TAG, "Tile Product is not dirty!");
        } else {
            IDataMember swarmInfo = mApp.getFeedManager().getSwarmFeed();
            // The list is emptied before the product is looked up, so a missing product or one
            // with no times leaves no timestamps to animate.
            mAvailableTimestamps.clear();
            IDataMember productObject = swarmInfo.getElement(holding.mProduct);

            if(productObject != null) {
                List<IDataMember> validTimes = productObject.getAllElements();
                int count = validTimes.size();

                Debug.Log.d(TAG, "New Product Attempt");
                IDataMember timeElement;
                String timeString;

                if (validTimes != null && count > 0) {

                    for (int inx = 0; inx < count; inx++) {
                        timeElement = validTimes.get(inx);
                        timeString = timeElement.getElementText();
                        mVisibleTimestamp = new ValidProductTime(timeString);
                        mAvailableTimestamps.add(mVisibleTimestamp);
                    }

                    // Sorting puts the newest time last, and the animation plays from index 0
                    // upward.
                    Collections.sort(mAvailableTimestamps, ValidProductTime.mComparator);

                    // The last time in the list should be the most recent...
                    mVisibleTimestamp = mAvailableTimestamps.get(mAvailableTimestamps.size() - 1);
                    this.setupDefaultTileProvider(mVisibleTimestamp);
                }

                holding.productDirty = false;
            }
        }
    }

    /**
     * A provider is fixed to one product and time when created, so each change replaces the whole
     * overlay, and removing the old one first keeps a single static overlay on the map.
     */
    private void setupDefaultTileProvider(ValidProductTime mostRecent) {

        if(mMapHolder.mNonAnimatedOverlay != null) {
            mMapHolder.mNonAnimatedOverlay.remove();
            mMapHolder.mNonAnimatedOverlay = null;
        }

        SwarmTileProvider tileProvider = new SwarmTileProvider(this, mMapHolder.mProduct, mostRecent.toString());

        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(tileProvider);
        options.visible(true);
        mMapHolder.mNonAnimatedOverlay = mMapHolder.mMapView.getMap().addTileOverlay(options);
        mMapHolder.mNonAnimatedOverlay.setVisible(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.Log.d(TAG, "onSaveInstanceState()..." + debugHelper());
        super.onSaveInstanceState(outState);
    }

    /**
     * Serves static tiles to the map's tile overlay. Each request downloads synchronously through
     * the fragment's shared cache, then re-encodes the image with the stored opacity applied.
     */
    private static class SwarmTileProvider implements TileProvider {

        private static final int TILE_WIDTH = 256;
        private static final int TILE_HEIGHT = 256;

        private final MapLiveTile mFragment;
        private final String mSwarmProduct;
        private final String mSwarmTime;

        /**
         * All three arguments are required; a null in any of them throws
         * InvalidParameterException.
         */
        public SwarmTileProvider(MapLiveTile fragment, String tileProduct, String validSwarmTime) {
            if (fragment == null || tileProduct == null || validSwarmTime == null) {
                throw new InvalidParameterException("Must provide non-null values for all arguments!");
            }

            mFragment = fragment;
            mSwarmProduct = tileProduct;
            mSwarmTime = validSwarmTime;
        }


        public String getSwarmTime() {
            return mSwarmTime;
        }

        /**
         * The satellite product scales existing alpha: DST_IN with a colour of alpha A multiplies
         * each pixel's alpha by A/255, so a preference of 60 gives A = 153, turning alpha 255 into
         * 153 and 128 into about 77. Other products replace the alpha of each non-transparent
         * pixel: with a preference of 40, A = 102 = 0x66, so 0xFF336699 becomes 0x66336699.
         */
        private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {

            //Dynamically get the new opacity
            int newOpacity = mFragment.mPrefs.getIntPref(BeloPreferences.PREF_KEY_DEFAULT_OPACITY, BeloConstants.PROPERTIES_DEFAULT_MAP_OPACITY);

            // Convert opacity from 1 to 100 to 1 to 255
            newOpacity = (newOpacity * 255) / 100;

            // The stored percentage is read again on every tile, which is why an opacity change
            // takes effect once the overlay's tiles are re-requested.
            Debug.Log.d(TAG, "Changing opacit to : " + newOpacity);
            Bitmap adjusted = null;

            if (mSwarmProduct.equalsIgnoreCase("irsatellitegrid")) {

                adjusted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(adjusted);

                // Scale the alpha of the whole tile by the new opacity
                newOpacity &= 0xFF;

                // Only the alpha byte is set, and DST_IN uses only the source alpha, so the tile's
                // colours are kept.
                int color = (newOpacity << 24);
                canvas.drawColor(color, PorterDuff.Mode.DST_IN);
            }
            else {
                // Replace the alpha of every non-transparent pixel with the new opacity
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                // Pixels that start fully transparent keep the array's initial zero, which is
                // fully transparent black.
                int r, g, b, originalPixel;

                for (int inx = 0; inx < pixels.length; inx++) {

                    // Maps the flat index to coordinates: with a width of 256, index 300 is x =
                    // 300 % 256 = 44 and y = 300 / 256 = 1.
                    originalPixel = bitmap.getPixel(inx % bitmap.getWidth(), inx / bitmap.getWidth());

                    int alpha = (originalPixel >> 24) & 0xFF;
                    if (alpha > 0) {
                        r = (originalPixel >> 16) & 0xFF;
                        g = (originalPixel >> 8) & 0xFF;
                        b = (originalPixel >> 0) & 0xFF;
                        pixels[inx] = (newOpacity << 24) | (r << 16) | (g << 8) | (b << 0); // Replace entire pixel
                    }
                }

                adjusted = Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            return adjusted;
        }

        /**
         * Returns null when the download failed or returned no bytes. The returned tile is always
         * declared 256 by 256, whatever size the decoded image has.
         */
        @Override
        public Tile getTile(int xArg, int yArg, int zArg) {

            Tile tile = null;
            // Built exactly like the prefetch URLs, so tiles already prefetched for this product
            // and time are served from the cache without another request.
            String urlString = getTileUrlString(xArg, yArg, zArg, mSwarmProduct, mSwarmTime);

            mFragment.mTileCache.downloadImage(urlString);
            byte[] result = mFragment.mTileCache.get(urlString);

            if (result != null) {

                // Both opacity paths return a new bitmap, so the decoded original can be recycled
                // straight after the adjusted copy exists.
                Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);

                // The opacity argument is ignored; the stored preference is used instead
                Bitmap mutableBmp = adjustOpacity(bmp, 255);

                // Now we have the bmp mutated, we need to convert it into a byte array
                bmp.recycle();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Tile expects encoded image bytes, so the adjusted bitmap is compressed back to
                // PNG before being wrapped.
                mutableBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                mutableBmp.recycle();

                result = baos.toByteArray();
                if (result != null) {
                    tile = new Tile(TILE_WIDTH, TILE_HEIGHT, result);
                }
            }
            return tile;
        }
    }
}
