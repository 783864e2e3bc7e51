/*
 * Runs the app's main forecast screen: a splash loader that gives way to the main content, a
 * horizontally sliding side menu, and a row of location live tiles that the user swipes between.
 * Touches enter through dispatchTouchEvent, which calls onTouchUp on release and then feeds the
 * gesture detector. onDown picks the touched tile, onScroll drags it, and onFling or onTouchUp's
 * distance check call swipeToLocationRight/Left to step mCurrentLocation through the saved user
 * locations, with mGpsLocation as an extra slot before the first. A local broadcast receiver,
 * registered from onStart to onStop, records the nearest GPS location and reloads the current one.
 * The sharing methods write a view or bitmap to a picture file in the background and pass its Uri
 * to email or Twitter, logging in first when needed.
 */
package com.zendatro.weathercastermini.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.LocationLiveTileAnimator;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.amazon.AmazonClient;
import com.zendatro.weathercastermini.db.SharedPrefUtil;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.fragment.GpsDialogFragment;
import com.zendatro.weathercastermini.fragment.MenuFragment;
import com.zendatro.weathercastermini.fragment.NetworkOutageDialog;
import com.zendatro.weathercastermini.fragment.SettingsChangeDialog;
import com.zendatro.weathercastermini.fragment.livetile.HurricaneLiveTile;
import com.zendatro.weathercastermini.fragment.livetile.LiveTileFragment;
import com.zendatro.weathercastermini.fragment.livetile.MapLiveTile;
import com.zendatro.weathercastermini.notifications.QuickstartPreferences;
import com.zendatro.weathercastermini.notifications.RegisterInstanceIDService;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.BrandingUtils;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.FacebookUtils;
import com.zendatro.weathercastermini.util.TwitterUtils;
import com.zendatro.weathercastermini.view.MenuNavigationLayout;
import com.zendatro.weathercastermini.view.SIHorizontalScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own touch, gesture and double-tap listener. mGestureDetector, created in
 * configureViewListeners with this as listener, turns raw events into onDown, onScroll and onFling
 * calls, while dispatchTouchEvent handles the release separately through onTouchUp.
 */
public class MainActivity extends FragmentActivity implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    /**
     * A movement counts as horizontal when its x part is more than twice its y part. onFling
     * applies this to velocities: for example, 900 px/s across and 400 px/s down gives 900 > 800,
     * so the fling is horizontal. onScroll applies it to scroll distances.
     */
    public static final int HORIZONTAL_RATIO = 2;
    /**
     * Minimum horizontal travel, in pixels, before a fling or a released drag changes location.
     * onTouchUp compares firstTouchedX minus the release x against +200 and -200, and onFling
     * compares the absolute x difference of its two events with it.
     */
    public static final int MIN_HORIZONTAL_LEN = 200;
    /**
     * Lower bound, in milliseconds from the stored splash start, used by showMainContent. A splash
     * that started 500 ms ago gets a further 1500 ms delay before the content is revealed.
     */
    public static final int MIN_LOADER_TIME = 2000;
    /**
     * Upper bound, in milliseconds, used by tryAnimateInitial. A splash that started 1200 ms ago
     * waits 3800 ms more, and one that started 6000 ms ago waits 0 ms.
     */
    public static final int MAX_LOADER_TIME = 5000;

    /**
     * Request codes are dispatched by the switch in onActivityResult, so each value must stay
     * distinct from the others: 21, 1, 2 and 3.
     */
    public static final int EMAIL_REQUEST_CODE = 21;
    private static final int SELECT_PICTURE = 1;
    public static final int GPS_SETTINGS = 2;
    public static final int GPS_DISABLED = 3;

    /**
     * Direction codes passed to LocationLiveTileAnimator.animateLocationIn and animateLocationOut.
     * Right is used when moving forward through the list, and left when moving back or reloading.
     */
    public static final int DIR_LEFT = 0;
    public static final int DIR_RIGHT = 1;

    private static final String TAG = Debug.getTag(MainActivity.class);

    /**
     * Holds the down time of the last gesture that changed location, or -1. onTouchUp and onFling
     * both skip any event whose down time lies within 100 ms of it, so one finger release cannot
     * trigger two swipes. The field is static, so every instance of the activity shares it.
     */
    public static long flingGateID = -1;
    
    private static final boolean isLoaded = false;

    /**
     * Gate for postPhoto and showNetworkDialog: each acts only while it is true and then closes
     * it. onResume and onActivityResult reopen it, and onPause closes it.
     */
    public boolean expandedTileGateOpen = true;

    /**
     * Media type codes for getOutputMediaFile, which returns null for any other value.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Target of a camera capture, set by postPhoto before the chooser starts. When the camera
     * returns, onActivityResult sends mCameraImageFilePath to PostPhotoActivity, because the
     * camera writes to this file and not into the result Intent.
     */
    private Uri               mCameraImageFileUri = null;
    private String            mCameraImageFilePath = null;
    private File mCameraImageFile = null;

    /**
     * Recorded by each getOutputMediaFile call from the external storage state. postPhoto reads
     * them to choose the error message when no file could be made.
     */
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWriteable = false;

    private SIHorizontalScrollView mScrollView;
    public MenuNavigationLayout mNavView;

    /**
     * Lays out, offsets and animates the location tiles. It is built in onCreate before
     * configureView, which calls initScreenAndViews on it and then tryAnimateInitial.
     */
    private LocationLiveTileAnimator mAnimator;
    /**
     * Location supplied by GPS. Only the broadcast receiver assigns it, and only when the nearest
     * row id differs from the last one. Left swipes treat it as a slot before index 0 of the saved
     * locations.
     */
    private UserLocationEntry mGpsLocation;
    /**
     * Location whose tiles are showing. Null means the add-location view is showing instead. Only
     * setCurrentLocation assigns it.
     */
    private UserLocationEntry mCurrentLocation;

    public MenuFragment mMenuFragment;

    private ViewGroup mMainView;
    private FrameLayout mBlackOut;

    private GestureDetectorCompat mGestureDetector;

    private GpsDialogFragment mGpsDialog;
    private SettingsChangeDialog mSettingsChangeDialog;

    private View mLocationView;
    private View mMenuButtonView;
    private View mPostPhotoButtonView;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * onCreate adds the two actions this filter matches. onStart registers m_broadcastReceiver
     * with m_broadcastManager using it, and onStop unregisters the receiver from the same manager.
     */
    private final IntentFilter m_filter = new IntentFilter();
    private LocalBroadcastReceiver m_broadcastReceiver;
    private LocalBroadcastManager m_broadcastManager;
    private BeloApplication mApp;

    /**
     * Flags for a share that is waiting on a login. Each is set before the login starts and
     * cleared by the code that resumes the share, either onActivityResult for Facebook or the
     * login callback for Twitter, so the share runs once after login.
     */
    private boolean mWasTryingToShareAppViaFacebook = false;
    private boolean mWasTryingToShareAppViaTwitter = false;
    private boolean mWasTryingToShareViaTwitter = false;
    /**
     * Arguments for shareViaTwitter saved across a login, so that the login callback can call
     * shareViaTwitter again with the same body, image and delete flag.
     */
    private String mTwitterShareBody;
    private Uri mTwitterShareImageUri;
    private boolean mTwitterShareDeleteImage = true;

    /**
     * Time of the last accepted menu-button click. The click listener ignores clicks that come 500
     * ms or less after it.
     */
    private Date mLastOnClickTime;

    /**
     * Tile under the finger, chosen in onDown and cleared in onTouchUp. The first touch
     * coordinates are kept so that onTouchUp can measure how far the finger moved between press
     * and release.
     */
    public LiveTileFragment touchedTile;
    public float firstTouchedX;
    public float firstTouchedY;

    /**
     * Splash and sponsor drawables. They are kept until cleanLoaderAssetsUp detaches them from
     * their ImageViews and recycles their bitmaps.
     */
    private BitmapDrawable mLoaderImage;
    private BitmapDrawable mSponsorImage;

    /**
     * Set by the first showMainContentDelayed call. After that, every later request, including
     * those from showMainContent and tryAnimateInitial, only logs, so the reveal is scheduled once
     * for each activity instance.
     */
    private boolean mIsMainContentVisiblilityRequested = false;
    private boolean mIsScrollViewOpen = false;

    /**
     * Handles the nearest GPS location and current location refresh broadcasts.
     */
    private static class LocalBroadcastReceiver extends BroadcastReceiver 
    {
        /**
         * The receiver is a static nested class, so it reaches the activity's fields and methods
         * through this explicit reference.
         */
        private final MainActivity mActivity;
        public LocalBroadcastReceiver( MainActivity activity ) 
        {
            mActivity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) 
        {
           // The nearest-row broadcast carries the database row id of the nearest zip code. The
           // default of -1 marks a missing extra, and in that case the broadcast is ignored.
           if (intent.getAction().equals("com.zendatro.weathercastermini.nearestRowIdLocated")) 
           {
              long zipcodeRowId = intent.getLongExtra("BELO_EXTRA_BUNDLE_DB_ROWID", -1);
              if(-1 != zipcodeRowId )
              {
                  BeloApplication app = (BeloApplication) mActivity.getApplication();
                  
                  // Points the application's m_MainActivity at this activity, as onCreate also
                  // does, so that code reaching the activity through the application gets this
                  // instance.
                  app.m_MainActivity = mActivity;
                  BeloPreferences prefs = app.getPreferences();
                  
                  // Builds a UserLocationEntry from the feed manager's location data for the row
                  // and flags it as GPS-provided. showLocationSpinner uses that flag to add a "
                  // (GPS)" suffix, and swipeToLocationLeft uses it when choosing where to go.
                  DBLocationData locationData = (DBLocationData) app.getFeedManager().getModelFeed( zipcodeRowId, TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA ); 
                  UserLocationEntry currentGpsLocation = new UserLocationEntry( locationData );
                  currentGpsLocation.setGpsProvided(true);
                  
                  UserLocationEntry lastGpsLocation = mActivity.mGpsLocation;
                  // Only act when the GPS location has changed
                  if( lastGpsLocation == null || lastGpsLocation.getZipcodeRowid() != currentGpsLocation.getZipcodeRowid() ) 
                  {
                      mActivity.mGpsLocation = currentGpsLocation;
                      app.setGpsLocation(currentGpsLocation);
                      
                      // Runs only the first time a GPS location arrives: the location is added to
                      // the menu, shown, and PREF_KEY_GPS_HOME_SET is stored as true. Later
                      // changes only update mGpsLocation and the application's copy.
                      if( prefs.getBooleanPref( BeloPreferences.PREF_KEY_GPS_HOME_SET, false ) == false )
                      {
                          mActivity.mMenuFragment.addUserLocationEntry( currentGpsLocation );
                          // tryAnimateInitial changes views and animates tiles, so it is posted to
                          // the UI thread instead of running directly from onReceive.
                          mActivity.runOnUiThread(new Runnable() 
                          {
                              @Override
                              public void run() 
                              {
                                  mActivity.tryAnimateInitial();
                              }
                          });
                          prefs.putBooleanPref( BeloPreferences.PREF_KEY_GPS_HOME_SET, true );
                      }
                  }
              }
              
           }
           else if (intent.getAction().equals("com.zendatro.weathercastermini.refreshCurrentLocation"))
           {
               // Sent by onResume after a long pause. refreshCurrentIndex then clears and reloads
               // the current saved location's feeds.
               mActivity.runOnUiThread(new Runnable() 
               {
                   @Override
                   public void run() 
                   {
                       mActivity.refreshCurrentIndex();
                   
                   }
               });
           }
        }
    }   
    
    /**
     * Every release goes to onTouchUp before the gesture detector sees it. This order lets
     * onTouchUp set flingGateID first, so the onFling that the detector raises for the same
     * ACTION_UP is skipped. When the detector reports the event consumed, super is not called and
     * child views do not receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_UP) 
        {
           onTouchUp(ev);
        }

        return !mGestureDetector.onTouchEvent(ev) ? super.dispatchTouchEvent(ev) : true;
    }


    
    /**
     * Asks for portrait again on every configuration change, so the screen does not stay in
     * another orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)  
    {
       super.onConfigurationChanged(newConfig);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } 

   
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return false;
    }

    /**
     * Picks a tile only when the touch is outside the header buttons. For example, with a menu
     * button 120 px wide, the post button starting at x 600 and a nav height of 150, the limit is
     * y 250. A touch at (650, 200) selects no tile, but one at (650, 300) does. Returning false
     * leaves the down event for the views through super.dispatchTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent e) 
    {
        int menuButtonViewWidth = mMenuButtonView.getMeasuredWidth();
        int[] hack = new int[2];
        mPostPhotoButtonView.getLocationOnScreen(hack);
        int addLocationButtonStartingXPos = hack[0];
        int btnHeight = mNavView.getMeasuredHeight() + 100;

        if( ( e.getX() > menuButtonViewWidth && e.getX() < addLocationButtonStartingXPos ) || e.getY() > btnHeight )
        {
            touchedTile = mAnimator.getTileTouched( (int)e.getX(), (int)e.getY());
        }
        
        firstTouchedX = e.getX();
        firstTouchedY = e.getY();
        
        Debug.Log.d(TAG, "onDown() ");
        
        return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e) 
    {
        Debug.Log.d(TAG, "onShowPress()");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
        Debug.Log.d(TAG, "onSingleTapUp()");
        
        
        return false;
    }

    
    /**
     * While the menu is hidden, drags the visible add-location view, or else the touched tile,
     * after a 25 px dead zone. A 100 px drag to the right gives diff -100 and an offset of
     * -(-100+25) = 75, and a 100 px drag to the left gives -75. A tile follows a rightward drag
     * only when canMoveLeft allows it.
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) 
    {
        View locView = getAddLocationView();
        

        /* make sure menu is hidden before moving the view */
        if ( isMenuHidden() ) 
        {
            float diff = event1.getX() - event2.getX();
            if( Math.abs( diff ) > 25 ) 
            {
                if( locView.getVisibility() == View.VISIBLE ) 
                {
                    if( diff < 0 ) 
                    {
                        mAnimator.setViewOffset( -(int)(diff+25), locView);
                    } 
                    else 
                    {
                        mAnimator.setViewOffset( -(int)(diff-25), locView);
                    }
                } 
                else if( touchedTile != null ) 
                {
                    if( diff < 0 ) 
                    {
                        if( canMoveLeft() ) 
                        {
                            mAnimator.setTileOffset( -(int)(diff+25), touchedTile);
                        }
                    } 
                    else 
                    {
                        mAnimator.setTileOffset( -(int)(diff-25), touchedTile);
                    }
                }
            }
        }
        
        mScrollView.setVisibility( View.GONE );
        mScrollView.setVisibility( View.VISIBLE );
        
        // The return value is true only when the menu is open, the scroll is mostly vertical, and
        // either event's x lies past the scroll view's right pixel offset. dispatchTouchEvent then
        // treats the event as consumed.
        int scrollWidth = mScrollView.getRightPixelOffset( 0 );
        // Uses signed distances. For distanceX 5 and distanceY 20, 5 * 2 = 10 < 20, so the scroll
        // counts as vertical.
        boolean scrolledVertically = ( distanceX * HORIZONTAL_RATIO ) < distanceY;
        
        return ( !isMenuHidden() && 
                scrolledVertically && 
                !isMenuHidden() &&
                ( (event1.getX() > (scrollWidth - event1.getXPrecision()) ) ||
                        (event2.getX() > (scrollWidth - event2.getXPrecision()))  )   ); 

    }
    
    @Override
    public void onLongPress(MotionEvent e) 
    {
        Debug.Log.d(TAG, "onLongPress()");
    }
    
    /**
     * A horizontal fling longer than MIN_HORIZONTAL_LEN changes location. A leftward fling moves
     * forward, and a rightward one moves back, or opens the menu when there is nothing to move
     * back to.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
        boolean flingHandled = false;
        
        int xVelocity = Math.abs( (int)velocityX );
        int yVelocity = Math.abs( (int)velocityY );
        int xDiff = (int)Math.abs( e2.getX() - e1.getX() );
        int yDiff = (int)Math.abs( e2.getY() - e1.getY() );        
        
        boolean flingInitiallyHorizontal = xVelocity > HORIZONTAL_RATIO * yVelocity;
        boolean negativeVelocity = velocityX < 0;
        boolean flingLengthOverMinimum = xDiff > MIN_HORIZONTAL_LEN;
    
        // With the gate at -1, any real down time passes. When the fling acts, the gate takes this
        // gesture's down time. When it does not, the gate resets to -1 so the next gesture is not
        // blocked by an old value.
        boolean shouldActOnFling = Math.abs( flingGateID - e1.getDownTime() ) >= 100 && Math.abs( flingGateID - e2.getDownTime() ) >= 100;
       
        if( shouldActOnFling )
        {
            flingGateID = e2.getDownTime();
         
            // A negative velocityX means the finger moved left. For example, velocityX -1500,
            // velocityY 300 and xDiff 250 give 1500 > 600 and 250 > 200, so swipeToLocationRight
            // runs.
            if( flingInitiallyHorizontal && flingLengthOverMinimum && negativeVelocity )
            {
                Debug.Log.d(TAG, "SWIPE TO RIGHT");
                flingHandled = true;
                swipeToLocationRight(); 
            }
            else if( flingInitiallyHorizontal && flingLengthOverMinimum && !negativeVelocity )
            {
                // A rightward fling is reported as handled even when it only opens the menu.
                flingHandled = true;
                
                if( canMoveLeft() )
                {
                    Debug.Log.d(TAG, "SWIPE TO LEFT");
                    swipeToLocationLeft(); 
                }
                else
                {
                    openSlidingView();
                }
            }
        }
        else 
        {
            flingGateID = -1;
        }
        
        return flingHandled;
    }
    
    /**
     * Touch listener for mMainView. Passing the event to Activity.onTouchEvent feeds it to the
     * gesture detector through the override below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        Debug.Log.d( TAG, "received onTouch " + event.getAction() );
        return super.onTouchEvent(event);
    }
    
    public boolean canMoveRight()
    {
        return true;
    }
    
    /**
     * Looks up the feed data for the GPS location's row, or returns null when no GPS location has
     * arrived.
     */
    public DBLocationData getGpsDBLocation() 
    {
        return ( mGpsLocation == null ? null : (DBLocationData)mApp.getFeedManager().getModelFeed( mGpsLocation.getZipcodeRowid(), 
                                                                         TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA ) );
    }

    /**
     * The home location is index 0 of the saved user locations. An empty list gives null.
     */
    public DBLocationData getHomeDBLocation() 
    {
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        return locations.size() > 0 ? (DBLocationData)mApp.getFeedManager().getModelFeed( locations.get( 0 ).getZipcodeRowid(), 
                TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA ) : null;
    }
    
    public UserLocationEntry getHomeLocation() 
    {
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        return locations.size() > 0 ? locations.get( 0 ) : null;
    }

    private Uri getOutputMediaFileUri( int type ) 
    {
        return Uri.fromFile( getOutputMediaFile(type) );
    }

    /** Create a File for saving an image or video */
    public File getOutputMediaFile( int type)
    {
        File mediaFile = null;
        
        {
            // The storage flags are updated before any later step can fail, so postPhoto can
            // explain a null result. The file is placed under Pictures/WeatherCasterMini and named
            // IMG_ or VID_ plus a yyyyMMdd_HHmmss stamp, so two calls within the same second give
            // the same path. The method returns null when the directory cannot be created or the
            // type is not a known code.
            String state = Environment.getExternalStorageState();
            if( Environment.MEDIA_MOUNTED.equals( state ) ) 
            {
                mExternalStorageWriteable = mExternalStorageAvailable = true;
            } 
            else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) 
            {
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } 
            else 
            {
                mExternalStorageWriteable = mExternalStorageAvailable = false;
            }
            
            Debug.Log.d(TAG, "externalStorageState: "+state );
        }
        
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "WeatherCasterMini");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Debug.Log.d(TAG, "failed to create directory");
                return mediaFile;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
        
    public boolean isGpsProvided()
    {
        // Needs a non-null mCurrentLocation, which is null while the add-location view is showing.
        return mCurrentLocation.isGpsProvided();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Facebook gets the result first so that a finished login is seen by isLoggedIn. Any share
        // left waiting for that login then resumes once, because the flag is cleared before
        // shareAppViaFacebook is called again.
        FacebookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        // postPhoto closes the gate before it starts the chooser, and returning from any activity
        // started for a result opens it again.
        expandedTileGateOpen = true;
        if( FacebookUtils.getInstance().isLoggedIn() && mWasTryingToShareAppViaFacebook )
        {
            mWasTryingToShareAppViaFacebook = false;
            shareAppViaFacebook();
        }

        switch (requestCode)
        {
            case SELECT_PICTURE:
                {
                    if (resultCode == RESULT_OK)
                    {
                        String path = "";

                        // A camera pick returns either no Intent or one with the capture action.
                        // In both cases the image is in the file that postPhoto passed as
                        // EXTRA_OUTPUT, so the stored path is used.
                        boolean isCamera = (data == null) || 
                                           ((data != null) && (data.getAction() != null) &&
                                            data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));

                        if (isCamera)
                        {
                            Uri selectedImgUri = mCameraImageFileUri;
                            
                            /* start post photo activity with original photo path */
                            startActivity( new Intent( this, PostPhotoActivity.class )
                                                    .putExtra( PostPhotoActivity.IMAGE_FILEPATH_EXTRA_KEY, mCameraImageFilePath ) );
                        }
                        else
                        {
                            // A gallery pick returns the image Uri in the Intent data. getFilePath
                            // turns it into a file path. A null Uri starts nothing.
                            Uri selectedImgUri = (data == null) ? null : data.getData();

                            if (selectedImgUri != null)
                            {
                                /* get filepath for photo, start new photo activity */
                                path = getFilePath(data, selectedImgUri);
                                startActivity(new Intent(this, PostPhotoActivity.class)
                                        .putExtra(PostPhotoActivity.IMAGE_FILEPATH_EXTRA_KEY, path));
                            }
                        }
                    }
                    break;
                }
            case GPS_SETTINGS:
            {
                {
                    // On return from the location settings screen, asks BeloIntentService to
                    // register for location updates.
                    Intent msgIntent = new Intent(this, BeloIntentService.class);
                    msgIntent.setAction("com.zendatro.weathercastermini.registerLocationUpates");
                    startService(msgIntent);
                }
                break;
            }
            case GPS_DISABLED:
            {
                // Reveals the main content using how long the splash has been showing.
                showMainContent(Calendar.getInstance().getTime());
            }
            case EMAIL_REQUEST_CODE: 
            {
                // Keeps the soft keyboard hidden when the user comes back from the mail app.
                getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
                break;
            }
        }
    }

    public String getFilePath(Intent data, Uri selectedImgUri)
    {
        // File Uris give their path directly. Content Uris are looked up in MediaStore's DATA
        // column. Any other scheme, a null cursor or an empty cursor gives the empty string.
        String path = "";
        String scheme = selectedImgUri.getScheme();
        if (scheme.equals("file"))
        {
            path = selectedImgUri.getPath();
        }
        else if (scheme.equals("content"))
        {
            String[] proj =
            {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = getContentResolver().query(selectedImgUri, proj, null, null, null);
            if (cursor == null || cursor.getCount() == 0)
            {
                return path;
            }
            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
        }

        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // mApp is set first because nearly every later step reads the feed manager or preferences
        // through it. mAnimator must exist before configureView runs.
        mApp = (BeloApplication) getApplication();
        mApp.m_MainActivity = this;

        FacebookUtils.getInstance().onCreate(this);

        mAnimator = new LocationLiveTileAnimator(this);
        
        // The actions are added here, but the receiver is registered only in onStart, so no
        // broadcast is handled before then.
        m_filter.addAction("com.zendatro.weathercastermini.nearestRowIdLocated");
        m_filter.addAction("com.zendatro.weathercastermini.refreshCurrentLocation");
       
        m_broadcastManager = LocalBroadcastManager.getInstance( mApp );
        m_broadcastReceiver = new LocalBroadcastReceiver( this );
        
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        
        mMenuFragment = new MenuFragment();
        // The menu fragment is committed and its transaction run at once, so that configureView's
        // tryAnimateInitial can call mMenuFragment.setCurrentLocation on an attached fragment.
        // Exceptions from running the pending transactions are ignored.
        getSupportFragmentManager().beginTransaction().add( R.id.main_activity_menu_layout, mMenuFragment ).commit();
        try
        {
            getSupportFragmentManager().executePendingTransactions();
        }
        catch(Exception e )
        {
            /* ignored */
        }
        
        setIsLoggedInTwitter( TwitterUtils.isLoggedIn(this) );
        setIsLoggedInFacebook( FacebookUtils.getInstance().isLoggedIn() );
        
        
        // The instance ID registration service starts only when Play Services is available.
        // checkPlayServices may instead show a repair dialog or finish the activity.
        if (checkPlayServices())
        {
            Intent intent = new Intent(this, RegisterInstanceIDService.class);
            startService(intent);
        }

        configureView();

        // Runs after configureView, so the home-location subscription uses the same saved list
        // that the tiles were built from.
        setupHomeLocationAndStationSubscription();
        
        // Puts the add-location view at zero horizontal offset, the same resting position that
        // onTouchUp restores.
        mAnimator.setViewOffset(0, getAddLocationView());
        
        if ("http://cdn.example/".equalsIgnoreCase("http://cdn.example/"))
            Log.d("======>", "V2 API Live");
    }

    private void setupHomeLocationAndStationSubscription(){

        // Index 0 of the saved locations is the home location. Nothing is subscribed when the list
        // is empty or the feed manager has no location data for the home row.
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        UserLocationEntry homeLocation = null;

        if (locations.size() > 0)
        {
            homeLocation = locations.get(0);

            DBLocationData dbLocationData = (DBLocationData) mApp.getFeedManager().getModelFeed(homeLocation.getZipcodeRowid(),
                TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
            if (dbLocationData != null)
            {
                // Subscribe to the home location's zip code
                AmazonClient.subscribe(dbLocationData.getZipcode(), getBaseContext());

                // Subscribe to the topics related to the home location data
                AmazonClient.subscribe(dbLocationData, getBaseContext());
            }
        }
    }

    private void setIsLoggedInTwitter( boolean isLoggedIn )
    {
        // The login state is stored in preferences so that other screens can read it without
        // asking the Twitter helper.
        mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_TWITTER, isLoggedIn);
    }

    private void configureView()
    {
        // Sets the layout and fills the splash and sponsor ImageViews when branding images exist.
        // Those views are hidden later by showMainContentDelayed.
        setContentView(R.layout.main_activity_frame);

        /* configure loader background */
        mLoaderImage = BrandingUtils.getLoaderImage(getApplication());
        if (mLoaderImage != null)
        {
            ImageView v = (ImageView) findViewById(R.id.splash_background_image);
            v.setImageDrawable(mLoaderImage);
        }

        /* configure sponsor image */
        mSponsorImage = BrandingUtils.getSponsorImage(getApplication());
        if (mSponsorImage != null)
        {
            ImageView v = (ImageView) findViewById(R.id.splash_background_sponsor_image);
            v.setImageDrawable(mSponsorImage);
        }

        mMainView = (ViewGroup) findViewById(R.id.main_activity_parent_view);
        // The main view's touches go to onTouch, which feeds the gesture detector.
        mMainView.setOnTouchListener(this);

        // configureHorizontalScroll must run before configureViewListeners, because the menu
        // button listener is attached to mMenuButtonView, which is found inside the inflated
        // location layout.
        configureHorizontalScroll();
        configureViewListeners();

        mAnimator.initScreenAndViews(mMainView);

        /* mark the map area as a transparent region of the main view */
        ViewGroup mapZone = (ViewGroup) mMainView.findViewById(R.id.location_fragment_0);
        // Marks the map fragment's area as a transparent region of the main view.
        mMainView.requestTransparentRegion(mapZone);

        // Starts the first location animation and schedules the splash reveal. mNavView is
        // assigned only after it, and onDown and onTouchUp read it later.
        tryAnimateInitial();

        mNavView = (MenuNavigationLayout) findViewById(R.id.navigation_layout);
    }

    private void configureHorizontalScroll()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from( this );

        // The scroll view gets two screen-sized pages: a transparent placeholder at index 0 and
        // the location layout at index 1. The value 1 passed as idx is the location layout's
        // position in that array.
        mScrollView = (SIHorizontalScrollView) findViewById(R.id.main_activity_sihorizontal_scroll);
        
        mLocationView = inflater.inflate(R.layout.main_activity_location_layout, null);

        mLocationView.setLayoutParams( new ViewGroup.LayoutParams( metrics.widthPixels, metrics.heightPixels ) );

        // Both buttons are looked up inside the inflated location layout. onDown uses their
        // positions to keep taps on them from selecting a tile.
        mMenuButtonView = mLocationView.findViewById(R.id.navigation_layout_menu_button);
        mPostPhotoButtonView = mLocationView.findViewById(R.id.navigation_layout_post_button);
                
        View black_view = new TextView(this);
        
        black_view.setLayoutParams( new ViewGroup.LayoutParams( metrics.widthPixels, metrics.heightPixels ) );
        black_view.setBackgroundColor( getResources().getColor( R.color.transparent ) );
        
        View[] views = new View[] { black_view, mLocationView };
        int idx = 1;
        
        mScrollView.initViews(views, idx, R.id.navigation_layout_menu_button);

    }

    private void configureViewListeners()
    {
        ImageButton addLocationBtn = (ImageButton) findViewById(R.id.main_activity_add_location_button);
        
        // The add-location button reaches the activity through
        // BeloApplication.applicationReference.m_MainActivity, opens the slider, then shows the
        // menu fragment's keyboard.
        addLocationBtn.setOnClickListener(
        new View.OnClickListener() 
        {
            public void onClick( View v ) 
            {
                BeloApplication.applicationReference.m_MainActivity.openSlidingView();
                BeloApplication.applicationReference.m_MainActivity.mMenuFragment.showKeyboard();
                BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_ADD_LOCATION );
            }
        });

        mMenuButtonView.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Date now = Calendar.getInstance().getTime();
                    long nowInMS = now.getTime();
                    
                    // Debounce example: a click at 1000 ms is accepted, one at 1300 ms (300 ms
                    // later) is ignored, and one at 1600 ms (600 ms after the last accepted click)
                    // toggles the view. The analytics event is chosen before toggling, so the home
                    // position means the panel is about to open.
                    if( mLastOnClickTime == null ||
                            (nowInMS - mLastOnClickTime.getTime()) > 500 ) /* gate against onclick cascades < 500 milliseconds in length */
                    {
                        mLastOnClickTime = now;
 
                                                
                        if( mScrollView.isInHomePosn() )
                        {
                            BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SIDE_PANEL_OPENED_VIA_MENU );
                        }
                        else
                        {
                            BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SIDE_PANEL_CLOSED_VIA_MENU );
                        }
                        toggleSlidingView();
                    }
                    
                }
            });
        
        // dispatchTouchEvent and onTouchEvent both use this detector, so it is created during
        // onCreate through configureView.
        mGestureDetector = new GestureDetectorCompat( this, this );
    }
    
    public void openSlidingView()
    {
        // Opening the menu records the side panel as the current analytics screen.
        // closeSlidingView sets the forecast screen back.
        mScrollView.openScrollView();
        BeloAnalytics.setCurrentScreenView( BeloAnalytics.SCREEN_SIDE_PANEL );
        mIsScrollViewOpen = true;
    }
    
    public void toggleSlidingView()
    {
        // The scroll view's home position means the menu is hidden, so the toggle opens it from
        // there and closes it otherwise.
        if( mScrollView.isInHomePosn() )
        {
            openSlidingView();
        }
        else
        {
            closeSlidingView();
        }
    }
        
    public void tryAnimateInitial()
    {
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();

        /* Splash should be shown for specified amount of time */
        Long startTime = SharedPrefUtil.getSplashLoaderStartTime(getApplicationContext());
        // Wait time derivation: a stored start 1200 ms ago gives a difference of 1200 and a wait
        // of 3800 ms. A difference of 6000 ms, or a negative one, gives 0. No stored start gives a
        // difference of 0 and so the full 5000 ms wait.
        long currentTimeDiffs = (startTime != null) ? (Calendar.getInstance().getTimeInMillis() - startTime) : 0;
        long waitTime = (currentTimeDiffs >= 0 && currentTimeDiffs < MAX_LOADER_TIME) ? (MAX_LOADER_TIME - currentTimeDiffs) : 0;

        // The reveal is scheduled only on the first call. Later calls from the receiver or
        // swipeToLocationLeft do not change its timing.
        showMainContentDelayed(waitTime);

        int locCount = locations.size();
        // Shows the first saved location. If there are none, it shows the GPS location. If neither
        // exists, it shows the add-location view with the spinner hidden.
        if (locCount > 0)
        {
            showAddLocation(false);

            setCurrentLocation(locations.get(0));
            mAnimator.animateLocationIn(getCurrentLocation().writeBundle(), DIR_RIGHT );
        }
        else if (locCount == 0 && mGpsLocation != null)
        {
            showAddLocation(false);

            setCurrentLocation(mGpsLocation);
            mAnimator.animateLocationIn(getCurrentLocation().writeBundle(), DIR_RIGHT );
        }
        else
        {
            showAddLocation(true);
            showLocationSpinner(false, null);
        }
    }

    /* wait at delay time between splash initialization and maximum splash initialization wait time */
    public void showMainContent(Date currentTime)
    {
        Long startTime = SharedPrefUtil.getSplashLoaderStartTime(getApplicationContext());

        // With a stored start and time, the delay is MIN_LOADER_TIME minus the elapsed time, never
        // below 0. A start 500 ms ago gives 1500 ms, and 2500 ms ago gives 0. A missing start or
        // time counts as 1000 ms elapsed and so gives a 1000 ms delay.
        long timeDiff = ((startTime != null) && (currentTime != null)) ? (currentTime.getTime() - startTime) : 1000;
        boolean isTimeDiffPositive = timeDiff > 0;
        long timeDelay = (isTimeDiffPositive && (MIN_LOADER_TIME - timeDiff) > 0) ? (MIN_LOADER_TIME - timeDiff) : 0;

        showMainContentDelayed(timeDelay);
    }

    /* show main content after the provided amount of time.  Hides loader image. */
    private void showMainContentDelayed(long millisecondsDelay)
    {
        /* show the main content after "millisecondsDelay" */
        if (!mIsMainContentVisiblilityRequested)
        {

            // The flag is set before the Runnable is posted, so calls made while the reveal is
            // pending only log. The flag is never reset.
            final Handler handler = new Handler(getMainLooper());

            mIsMainContentVisiblilityRequested = true;

            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    View sponsorImage = findViewById(R.id.fl_sponsor_image);
                    View loaderImage = findViewById(R.id.splash_background_image);
                    View mainContent = findViewById(R.id.main_activity_parent_view);

                    // The splash views are hidden and the main content shown before their bitmaps
                    // are recycled, so the recycled bitmaps are no longer on screen.
                    sponsorImage.setVisibility(View.INVISIBLE);
                    loaderImage.setVisibility(View.INVISIBLE);
                    mainContent.setVisibility(View.VISIBLE);

                    Debug.Log.d(TAG, "Showed content, no cleaning up loader assets");

                    cleanLoaderAssetsUp();
                }
            }, millisecondsDelay);
        }
        else
        {
            Debug.Log.d("TimeTest", "Main Content Show has already been requested");
        }
    }

    public View getAddLocationView()
    {
        // The frame is looked up on each call rather than cached, so callers get it from the
        // current mMainView.
        return mMainView.findViewById(R.id.main_activity_add_location_frame);
    }

    @Override
    protected void onDestroy() 
    {
        Debug.Log.d(TAG, "ON DESTROY MAIN ACTIVITY!");
        
        super.onDestroy();
        
        if (mNavView != null)
        {
            // mNavView is set at the end of configureView, so it is null if that method did not
            // reach its last line.
            mNavView.onDestroy();
        }
        
        mApp.onTerminate();
        
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        
        finish();
    }

    public void onFinishedGpsDialog( boolean turnOnGps ) 
    {
        // Agreeing to turn on GPS shows the location spinner and runs the provider checks again.
        // Declining reveals the main content and shows the add-location view. In both cases the
        // dialog reference is dropped.
        if( turnOnGps ) 
        {
            showAddLocation( false );
            showLocationSpinner( true, null );
            
            locationProviderChecks();
        } 
        else 
        {
            showMainContent(Calendar.getInstance().getTime());
            showAddLocation( true );

        }
        mGpsDialog = null;
    }
    
    private void locationProviderChecks()
    {
        BeloPreferences prefs = mApp.getPreferences();

        // The permission dialog and the settings dialog below are independent checks, so one call
        // can show both. onStart runs these checks on every start.
        if (!prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_PERMISSION_SET, false))
        {
            mGpsDialog = new GpsDialogFragment();
            FragmentManager fm = getSupportFragmentManager();

            mGpsDialog.show(fm, "approve_gps");
        }

        if (prefs.getBooleanPref(BeloPreferences.PREF_KEY_LOCATION_UPDATES_REQUIRED, false))
        {

            LocationManager locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isGpsProviderEnabled = false;
            boolean isNetworkProviderEnabled = false;

            // A SecurityException or an unknown provider returns before location updates are
            // enabled.
            try {
                isGpsProviderEnabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkProviderEnabled = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException ex)
            {
                Debug.Log.e(TAG, "locationProviderChecks()... We don't have permission to access location provider?");
                ex.printStackTrace();

                return;
            }
            catch (IllegalArgumentException ex)
            {
                Debug.Log.e(TAG, "locationProviderChecks()... No such provider?");
                ex.printStackTrace();

                return;
            }

            // askUser defaults to true, so the settings dialog appears unless
            // PREFS_KEY_LOCATION_OFF was stored as false. When either provider is on, or the user
            // opted out, location updates are enabled.
            boolean askUser = BeloPreferences.getInstance( this.getBaseContext() ).getBooleanPref( BeloPreferences.PREFS_KEY_LOCATION_OFF, true );

            if (!isNetworkProviderEnabled && !isGpsProviderEnabled && askUser )
            {
                mSettingsChangeDialog = new SettingsChangeDialog();
                FragmentManager fm = getSupportFragmentManager();

                mSettingsChangeDialog.show(fm, "go_to_settings");
            }
            else
            {
                mApp.enableLocationUpdates();
            }
        }

    }

    @Override
    protected void onPause() {
        // The registration receiver is unregistered here and registered again in onResume when it
        // exists.
        LocalBroadcastManager.getInstance( this ).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();
        expandedTileGateOpen = false;
        
        // Stores the pause time so that onResume can tell how long the screen was away.
        mApp.getPreferences().putLongPref( BeloPreferences.PREF_KEY_PAUSE_TIME, System.currentTimeMillis() );
        
        BeloAnalytics.setCurrentScreenView( null );
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        expandedTileGateOpen = true;
        
        // Hides the dark overlay that onTouchUp shows when a map or hurricane tile is opened.
        if( mBlackOut != null ) 
        {
            mBlackOut.setVisibility( FrameLayout.INVISIBLE );
        }
              
        // A missing pause time defaults to now, which never triggers a refresh. A pause time more
        // than 300000 ms old sends refreshCurrentLocation. The receiver is registered in onStart,
        // which runs before onResume, so it receives that broadcast.
        long pauseTime = mApp.getPreferences().getLongPref( BeloPreferences.PREF_KEY_PAUSE_TIME, System.currentTimeMillis() );
        if( pauseTime + 300000 < System.currentTimeMillis() ) 
        {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( mApp );
            Intent i = new Intent( mApp, MainActivity.class );
            i.setAction("com.zendatro.weathercastermini.refreshCurrentLocation");
            broadcastManager.sendBroadcast(i);
        }
        
        BeloAnalytics.setCurrentScreenView( BeloAnalytics.SCREEN_FORECAST );

        if (mRegistrationBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setIsLoggedInFacebook( boolean isLoggedIn )
    {
        mApp.getPreferences().putBooleanPref(BeloPreferences.PREF_KEY_IS_LOGGED_IN_FACEBOOK, isLoggedIn);
    }

    public void shareAppViaFacebook()
    {
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_APP_BY_FACEBOOK );
        
        // When not logged in, the flag is set and login starts. onActivityResult finishes the
        // share once Facebook reports a login.
        if( FacebookUtils.getInstance().isLoggedIn() )
        {
            Intent i = new Intent( this, ShareViaFacebookActivity.class );
            String body = getResources().getString(R.string.facebook_share_desc);
            i.putExtra( ShareViaFacebookActivity.FACEBOOK_SHARE_BODY_TEXT_EXTRA_KEY, body );
            i.putExtra( ShareViaFacebookActivity.FACEBOOK_SHARE_SHOW_ICON_EXTRA_KEY, true );
            i.putExtra( ShareViaFacebookActivity.FACEBOOK_SHARE_LINK_TEXT_EXTRA_KEY, "www.shareapp.example" );
            startActivity( i );
            overridePendingTransition();
        }
        else
        {
            mWasTryingToShareAppViaFacebook = true;
            FacebookUtils.getInstance().logIn();
        }
    }

    public void shareLinkViaTwitter( final String body )
    {
        // Like shareAppViaTwitter, but with the given body. The login callback stores the new
        // login state and retries with the same body once, because the flag is cleared before the
        // retry.
        if( TwitterUtils.isLoggedIn(this) )
        {
            Intent i = new Intent( this, ShareViaTwitterActivity.class );
            getResources();
            i.putExtra( ShareViaTwitterActivity.TWITTER_SHARE_BODY_TEXT_EXTRA_KEY, body );
            startActivity( i );
            overridePendingTransition();
        }
        else
        {
            mWasTryingToShareAppViaTwitter = true;
            
            TwitterUtils.logIn( this, new Runnable() 
            {
                @Override
                public void run() 
                {
                    boolean isLoggedIn = TwitterUtils.isLoggedIn( MainActivity.this );
                    setIsLoggedInTwitter( isLoggedIn );
                    
                    if( mWasTryingToShareAppViaTwitter )
                    {
                        mWasTryingToShareAppViaTwitter = false;
                        shareLinkViaTwitter( body );
                    }
                }
            });
        }
    }

    private void overridePendingTransition()
    {
        // Keeps this screen still while the share screen slides out to the right.
        overridePendingTransition( R.anim.hold_still, R.anim.slide_right_out );
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Location and network checks run on every start. The receiver is registered after them,
        // which is before onResume's refresh broadcast.
        locationProviderChecks();
        networkChecks();

        m_broadcastManager.registerReceiver( m_broadcastReceiver, m_filter );
    }
    
    private void networkChecks()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // No active network, or one that is not connected, brings up the outage dialog.
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        if( info == null || !info.isConnected() ) 
        {
           showNetworkDialog();
        }
    }
    
    public void showNetworkDialog() 
    {
        // The gate lets only one outage dialog appear until onResume or onActivityResult opens it
        // again.
        if( expandedTileGateOpen ) 
        {
            Debug.Log.d( TAG, "Network is down - Showing Dialog");
            NetworkOutageDialog outage = new NetworkOutageDialog();
            FragmentManager fragMan = getSupportFragmentManager();
            outage.show( fragMan, "network_outage" );
            expandedTileGateOpen = false;
        }        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Matches the registration in onStart, so no broadcast is handled while the activity is
        // stopped.
        m_broadcastManager.unregisterReceiver( m_broadcastReceiver );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Debug.Log.d(TAG, "received onTouchEvent() " + event.getAction());
        // The detector also gets events that reach the activity without being consumed by a view,
        // such as those passed on by onTouch.
        mGestureDetector.onTouchEvent( event );  
        return super.onTouchEvent(event);
    }
    
    public void onTouchUp( MotionEvent evt ) 
    {
        
        // make sure it isn't from swipe locations
        if (Math.abs(flingGateID - evt.getDownTime()) >= 100)
        {
            float totalDistanceFromStart = 0;
            
            if( isMenuHidden() ) 
            {
                // With no saved locations, there is nothing to swipe to, so the dragged views snap
                // back.
                if( getLocationsCount() == 0 ) 
                {
                    mAnimator.setViewOffset( 0, getAddLocationView() );
                    mAnimator.resetAllTiles();
                }
                else 
                {
                    // Positive distance means the finger moved left. For example, first x 500 and
                    // release x 200 give 300 > 200, so the tiles move off to -1500 and the next
                    // location is shown. A release at 800 gives -300, which moves back to the
                    // previous location.
                    totalDistanceFromStart = firstTouchedX - evt.getX();
                    
                    if( totalDistanceFromStart > MIN_HORIZONTAL_LEN ) 
                    {
                        mAnimator.moveTilesOffScreen(-1500);
                        mAnimator.setViewOffset(  0, getAddLocationView() );
                        
                        swipeToLocationRight();
                        
                        Debug.Log.d(TAG, "SWIPE TO RIGHT 2");
                        flingGateID = evt.getDownTime();
                    } 
                    else if( totalDistanceFromStart < -MIN_HORIZONTAL_LEN ) 
                    {
                        // Moving back is allowed when there is a previous location or when the
                        // add-location view is showing.
                        if( canMoveLeft() ||
                                getAddLocationView().getVisibility() == View.VISIBLE )
                        {
                            mAnimator.setViewOffset(  1500, getAddLocationView() );
                            mAnimator.moveTilesOffScreen( 1500 );
                            swipeToLocationLeft();
                    
                            Debug.Log.d(TAG, "SWIPE TO LEFT 2");
                            flingGateID = evt.getDownTime();
                        }
                    }
                    else 
                    {
                        // A release within 200 px of the start snaps views back. It then checks
                        // for a tap on a map or hurricane tile.
                        mAnimator.setViewOffset( 0, getAddLocationView() );
                        mAnimator.resetAllTiles();
                        
                        if(touchedTile instanceof MapLiveTile || touchedTile instanceof HurricaneLiveTile) {
                            totalDistanceFromStart = firstTouchedY - evt.getY();
                            
                            int headerHeight = mNavView.getMeasuredHeight();
                            // The tap must fall below 1.2 times the header height, for example 180
                            // px for a 150 px header, and the finger must have moved no more than
                            // 15 px vertically.
                            int xMeasureY = headerHeight + (int)((float)headerHeight*0.2F);
                                
                            if( evt.getY() > xMeasureY && Math.abs(totalDistanceFromStart) <= 15) {
                                
                                // The dark overlay is created once, sized to the screen with alpha
                                // 175, and reused. A clickable tile shows it and receives the
                                // click, and onResume hides it again.
                                if( mBlackOut == null ) {
                                    mBlackOut = new FrameLayout( this );
                                    mMainView.addView( mBlackOut );
                                    ViewGroup.LayoutParams params = mBlackOut.getLayoutParams();
                                    params.height = mAnimator.getScreenHeight();
                                    params.width = mAnimator.getScreenWidth();
                                    mBlackOut.setLayoutParams( params );
                                    mBlackOut.setBackgroundColor( Color.argb( 175, 0, 0, 0) );
                                }
                                
                                if( touchedTile.isClickable() ) 
                                {
                                    mBlackOut.setVisibility( FrameLayout.VISIBLE );
                                    touchedTile.onClick( touchedTile.getView() );
                                } 
                                else 
                                {
                                    mBlackOut.setVisibility(FrameLayout.INVISIBLE);
                                }
                                
                            }
                        }
                    }
                }
            }
            
            touchedTile = null;
        }
    }
    
    public int getLocationsCount() 
    {
        // Counts the saved user locations held by the application's feed manager.
        BeloApplication app = (BeloApplication) getApplication();
        List<UserLocationEntry> locations = app.getFeedManager().getUserLocations();
        return locations.size();
    }
    
    public void swipeToLocationRight()
    {
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        
        // With the menu open, a leftward swipe only closes the menu.
        if (!isMenuHidden() )
        {
            Debug.Log.d(TAG, "Closing Menu due to a swipe left" );
            closeSlidingView();
            BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SIDE_PANEL_CLOSED_VIA_DRAG );
        }
        else
        {
            // With no current location or no saved locations, shows the add-location view. When a
            // location was showing, the tiles are animated out first using a null bundle.
            if (getCurrentLocation()==null || locations.size() == 0 )
            {       
                if( getCurrentLocation()!=null )
                {
                    setCurrentLocation(null);
                    mAnimator.animateLocationIn( (Bundle) null, DIR_RIGHT );
                }
                
                showAddLocation(true);

                setCurrentLocation(null);
            }
            else
            {
                // Forward order is the GPS location, then saved index 0, 1 and so on, and then the
                // add-location view. For example, with 3 saved locations, index 1 moves to 2 and
                // index 2 moves to the add-location view. A current location that is not in the
                // list, such as the GPS entry, moves to index 0.
                int currentIndex = locations.indexOf( getCurrentLocation() );

                if( -1 == currentIndex )
                {
                    if (locations.size() > 0)
                    {
                        showAddLocation(false);

                        setCurrentLocation(locations.get(0));
                        mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_RIGHT );
                        
                        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_FORECAST_SWIPE_LOCATION );
                    }
                    else
                    {
                        showAddLocation(true);
                        setCurrentLocation(null);
                        mAnimator.animateLocationIn( (Bundle) null, DIR_RIGHT );
                    }
                }
                else if( locations.size() - 1 > currentIndex )
                {
                    showAddLocation(false);

                    setCurrentLocation(locations.get(currentIndex + 1));
                    mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_RIGHT );
                    
                    BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_FORECAST_SWIPE_LOCATION );
                }
                else
                {
                    showAddLocation(true);
                    
                    setCurrentLocation(null);
                    mAnimator.animateLocationIn((Bundle) null, DIR_RIGHT);
                }
                
            }
        }
    }
    
    public boolean isMenuHidden()
    {
        // The scroll view's home position means the location page is showing and the menu is
        // hidden.
        return mScrollView.isInHomePosn();
    }
    
    public void closeSlidingView() 
    {
        // The menu's keyboard is hidden before the panel closes, so it does not stay up over the
        // forecast.
        mMenuFragment.hideKeyboard();
        mScrollView.closeScrollView();
        mIsScrollViewOpen = false;
        
        BeloAnalytics.setCurrentScreenView( BeloAnalytics.SCREEN_FORECAST );
    }
    
    public UserLocationEntry getCurrentLocation()
    {
        return mCurrentLocation;
    }

    private void showAddLocation(boolean isShow)
    {
        if (isShow)
        {
            ((TextView) mMainView.findViewById(R.id.main_activity_location_name)).setText( null );
        }

        mMainView.findViewById(R.id.main_activity_add_location_frame).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCurrentLocation(UserLocationEntry loc)
    {
        mCurrentLocation = loc;

        // A null location is not passed to the menu fragment, so the menu keeps its last current
        // location.
        if( mCurrentLocation != null ) 
        {
            mMenuFragment.setCurrentLocation(mCurrentLocation);
        }
    }

    public boolean canMoveLeft()
    {
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        // True when a previous saved location exists, when the add-location view is showing and a
        // GPS location is known, or at index 0 when the GPS row differs from it. For example, [A,
        // B] with B current gives true, and A current with a GPS row equal to A's gives false.
        int currentIndex = locations.indexOf(getCurrentLocation());

        return currentIndex > 0 || 
               ( getCurrentLocation() == null && mGpsLocation != null ) ||
               ( currentIndex == 0 && mGpsLocation != null && (mGpsLocation.getZipcodeRowid() != getCurrentLocation().getZipcodeRowid()));
    }

    public void swipeToLocationLeft()
    {
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        if( isMenuHidden() )
        {
            // From the add-location view, moves back to the last saved location. With no saved
            // locations it moves to the GPS location, and with no GPS location either it closes
            // the slider.
            if (getCurrentLocation()==null)
            {
                if (locations.size() > 0 )
                {
                    showAddLocation(false);

                    setCurrentLocation(locations.get(locations.size() - 1));
                    mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_LEFT );
                    
                    BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_FORECAST_SWIPE_LOCATION );
                }
                else
                {
                    if( mGpsLocation != null )
                    {
                        showAddLocation(false);

                        setCurrentLocation(mGpsLocation);
                        mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_LEFT );
                        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_FORECAST_SWIPE_LOCATION );
                    }
                    else
                    {
                        closeSlidingView();
                        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SIDE_PANEL_CLOSED_VIA_DRAG );
                    }
                }
            }
            else
            {
                int currentIndex = locations.indexOf(getCurrentLocation());
                
                // GPS-provided entries are not stepped back from here, even at an index above 0.
                // They fall through to the last branch.
                if( currentIndex > 0 && !getCurrentLocation().isGpsProvided() )
                {
                    showAddLocation(false);

                    setCurrentLocation(locations.get(currentIndex - 1));
                    mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_LEFT );
                }
                else if( currentIndex == 0)
                {
                    // At index 0, moves to the GPS location when it is a different row. Otherwise
                    // there is nothing before it, so the menu opens.
                    if( mGpsLocation != null && getCurrentLocation().getZipcodeRowid() != mGpsLocation.getZipcodeRowid() )
                    {
                        showAddLocation(false);

                        setCurrentLocation(mGpsLocation);
                        mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_LEFT );
                    }
                    else
                    {   
                        openSlidingView();
                        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SIDE_PANEL_OPENED_VIA_DRAG );
                    }
                }
                else
                {
                    // Current locations that are not in the list, or GPS-provided entries past
                    // index 0, reset to the initial location and open the menu.
                    tryAnimateInitial();
                    openSlidingView();
                    BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SIDE_PANEL_OPENED_VIA_DRAG );
                }
            }
        }
    }
    
    public void postPhoto(View view) 
    {
        // The gate stays closed until onActivityResult or onResume opens it, so repeated taps
        // cannot stack choosers.
        if( expandedTileGateOpen ) 
        {
            expandedTileGateOpen = false;
            
            mCameraImageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            
            Log.d( "WeatherCasterMini, postPhoto", "mCameraImageFile: " + mCameraImageFile );
            
            if( mCameraImageFile != null )
            {
                mCameraImageFilePath = mCameraImageFile.getAbsolutePath();
                mCameraImageFileUri = Uri.fromFile(mCameraImageFile);
                
                // collect all camera intents
                List<Intent> intents = new ArrayList<Intent>();

                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra( MediaStore.EXTRA_OUTPUT, mCameraImageFileUri );
                intents.add(captureIntent);

                Intent photo_intent = new Intent();
                photo_intent.setType("image/*");
                photo_intent.setAction(Intent.ACTION_GET_CONTENT);

                // build intent chooser
                Intent chooserIntent = Intent.createChooser(photo_intent, "Select Source");

                // add our intents at beginning of list
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));

                BeloPreferences prefs = mApp.getPreferences();
                // The camera file path is also stored in preferences under
                // PREF_KEY_PHOTO_FILE_PATH.
                prefs.putStringPref(BeloPreferences.PREF_KEY_PHOTO_FILE_PATH, mCameraImageFilePath);

                startActivityForResult(chooserIntent, SELECT_PICTURE);
            }
            else
            {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.post_photo_error);
                // With no file, the message follows the flags set by getOutputMediaFile: storage
                // unavailable, mounted read-only, or writable with some other failure.
                if (mExternalStorageAvailable)
                {
                    if (mExternalStorageWriteable)
                    {
                        b.setMessage(R.string.post_photo_error_unknown);
                    }
                    else
                    {
                        b.setMessage(R.string.post_photo_error_read_only);
                    }
                }
                else
                {
                    b.setMessage(R.string.post_photo_error_unavailable);
                }
                b.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog a = b.create();
                a.show();
            }
        }     
    }

    void postedToTwitter(final String errorMessage)
    {
        // Either way, the toast is posted to the UI thread, showing the error message or a success
        // message.
        if (errorMessage != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MainActivity.this, "Posted to Twitter", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void refreshCurrentIndex() 
    {
        // Reloads only a current location found in the saved list: its cached feeds are cleared,
        // then it is animated out and back in. A GPS location that is not in the list is left as
        // it is.
        List<UserLocationEntry> locations = mApp.getFeedManager().getUserLocations();
        int currentIndex = locations.indexOf( getCurrentLocation() );
        if( -1 != currentIndex )
        {
            mApp.getFeedManager().clearFeeds( getCurrentLocation() );
            mAnimator.animateLocationOut( DIR_LEFT );
            mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_LEFT );
        }  
    }

    public void cleanLoaderAssetsUp()
    {
        // Each drawable is detached from its ImageView before its bitmap is recycled, and the
        // field is set to null afterwards, so a second call does nothing.
        if (mLoaderImage != null)
        {
            ImageView v = (ImageView) findViewById(R.id.splash_background_image);
            v.setImageDrawable(null);
            mLoaderImage.getBitmap().recycle();
            mLoaderImage = null;

            Debug.Log.d(TAG, "Splash Background cleaned up!");
        }

        if (mSponsorImage != null)
        {
            ImageView v = (ImageView) findViewById(R.id.splash_background_sponsor_image);
            v.setImageDrawable(null);
            mSponsorImage.getBitmap().recycle();
            mSponsorImage = null;

            Debug.Log.d(TAG, "Sponsor image cleaned up!");
        }
    }
    
    public void refreshLocationView() 
    {
        // Shows the add-location view and clears the location name.
        showAddLocation(true);
    }
    
    public void shareAppViaEmail()
    {
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_APP_BY_EMAIL );
        
        // Subject and body come from string resources. No image is attached.
        Resources res = getResources();
        String subject = res.getString(R.string.share_app_email_subject);
        String emailBody = res.getString(R.string.share_app_email_body);
        shareViaEmail(subject, emailBody, null, true);
    }

    public void shareLinkViaEmail( String subject, String body )
    {
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_APP_BY_EMAIL );
        
        // Shares with the given subject and body and no image.
        Resources res = getResources();
        shareViaEmail( subject, body, null, true );
    }
    
    public void shareAppViaTwitter()
    {
        // When not logged in, the login callback stores the new login state and calls this method
        // again once.
        if( TwitterUtils.isLoggedIn(this) )
        {
            Intent i = new Intent( this, ShareViaTwitterActivity.class );
            String body = getResources().getString(R.string.share_app_twitter_body);
            i.putExtra( ShareViaTwitterActivity.TWITTER_SHARE_BODY_TEXT_EXTRA_KEY, body );          
            startActivity( i );
            overridePendingTransition();
        }
        else
        {
            mWasTryingToShareAppViaTwitter = true;
            
            TwitterUtils.logIn( this, new Runnable() 
            {
                @Override
                public void run() 
                {
                    boolean isLoggedIn = TwitterUtils.isLoggedIn( MainActivity.this );
                    setIsLoggedInTwitter( isLoggedIn );
                    
                    if( mWasTryingToShareAppViaTwitter )
                    {
                        mWasTryingToShareAppViaTwitter = false;
                        shareAppViaTwitter();
                    }
                }
            });
        }
    }
    
    /**
     * Receives the Uri of the written image file, or null when none could be written. The shown
     * callers call it from onPostExecute, on the UI thread.
     */
    public static interface BitmapReadyCallback
    {
        public void onBitmapReady(Uri bitmapUri);
    }

    public void shareViewViaEmail( final String subject, final String emailBody, final View view, final boolean isTemporary )
    {
        // Writes the view's drawing cache to a picture file, then sends it by email through
        // shareViaEmail.
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_SCREEN_EMAIL_TAPPED );
        shareGeneric( emailBody, view, isTemporary, new BitmapReadyCallback() 
        {
            @Override
            public void onBitmapReady(final Uri uri) 
            {
                MainActivity.this.shareViaEmail( subject, emailBody, uri, isTemporary );
            }
        });
    }
    public void shareViaEmail( final String subject, final String emailBody, final Uri imagePath, final boolean deleteImage )
    {
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_APP_BY_EMAIL );
        
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        // A null subject becomes "No subject" and a null body becomes empty. The image is attached
        // only when a Uri exists.
        String finalSubject = subject != null ? subject : "No subject";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, finalSubject);

        String finalBody = emailBody != null ?  emailBody : "";
        emailIntent.putExtra(Intent.EXTRA_TEXT, finalBody);

        if (imagePath != null)
        {
            emailIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        }

        // Started for a result so that onActivityResult's EMAIL_REQUEST_CODE case hides the
        // keyboard when the user comes back.
        startActivityForResult(emailIntent, EMAIL_REQUEST_CODE);
    }
    
    /*
     * Captures the view and shares it via Twitter
     */
    public void shareViewViaTwitter( final String body, final View view, final boolean isTemporary )
    {
        // Writes the view's drawing cache to a picture file, then shares it through
        // shareViaTwitter.
        shareGeneric( body, view, isTemporary, new BitmapReadyCallback()
        {
            @Override
            public void onBitmapReady(final Uri imagePath)
            {
                MainActivity.this.shareViaTwitter( body, imagePath, isTemporary );
            }
        });
    }
    
    /*
     * Captures the view's drawing cache into an image file, then passes the file's Uri to the callback.
     */
    public void shareGeneric( final String body, final View view, final boolean isTemporary, final BitmapReadyCallback callback )
    {
        // The view is prepared on the UI thread: the ad child is hidden, focus and pressed state
        // are cleared, caching is forced on and the cache background is set to 0. A cache built
        // with a non-zero background color is destroyed first so that it is rebuilt with the new
        // one.
        final View ad = view.findViewById( R.id.ad );
        
        if( ad != null )
        {
            ad.setVisibility( View.INVISIBLE );
        }
        
        view.clearFocus();
        view.setPressed( false );
        
        final boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing( false );
        
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor( 0 );
        
        if( color != 0 )
        {
            view.destroyDrawingCache();
        }
        
        view.buildDrawingCache();
        
        // The cached bitmap is written in the background. The cache is destroyed only in
        // onPostExecute, so the bitmap stays available while it is being written.
        final Bitmap cacheBitmap = view.getDrawingCache();       
        final int finalColor = color;
                
        new AsyncTask<Void, Void, Uri>()
        {
            @Override
            protected Uri doInBackground( Void... params )
            {
                Uri bitmapPath = null;
                
                if( view != null )
                {                         
                    File imageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);

                    if( imageFile != null && cacheBitmap != null )
                    {
                        Bitmap imageBitmap = ExpandedLivetileActivity.getViewBitmap( cacheBitmap );
                        bitmapPath = getImageUri( bitmapPath, imageFile, imageBitmap );
                    }
                }

                return bitmapPath;
            }

            @Override
            protected void onPostExecute( Uri result ) 
            {
                super.onPostExecute( result );
                
                // Restores the view's earlier caching setting, background color and ad visibility
                // before calling the callback with the file Uri or null.
                view.destroyDrawingCache();
                view.setWillNotCacheDrawing( willNotCache );
                view.setDrawingCacheBackgroundColor( finalColor );
                
                if( ad != null )
                {
                    ad.setVisibility( View.VISIBLE );
                }

                callback.onBitmapReady( result );
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
    }

    private Uri getImageUri(Uri result, File imageFile, Bitmap imageBitmap)
    {
        FileOutputStream fout;
        try
        {
            // Writes the bitmap as PNG, a lossless format, so the quality value 100 has no effect.
            // On success it returns the file's Uri. On a file or I/O error it returns the result
            // that was passed in, which is null from shareGeneric.
            fout    = new FileOutputStream(imageFile);
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
            result  = Uri.fromFile( imageFile );
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    public void shareViaTwitter( final String body, final Uri imagePath, final boolean deleteImageOnCompletion )
    {
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_APP_BY_TWITTER );
        
        // A null body becomes empty. The image goes to the share screen as the Uri's encoded path.
        final String finalBody = body != null ?  body : ""; 
               
        /* share directly if already logged in */
        if (TwitterUtils.isLoggedIn(this))
        {
            Intent i = new Intent(this, ShareViaTwitterActivity.class);
            i.putExtra(ShareViaTwitterActivity.TWITTER_SHARE_BODY_TEXT_EXTRA_KEY, finalBody);
            
            if( imagePath != null)
            {
                i.putExtra(ShareViaTwitterActivity.TWITTER_SHARE_IMAGE_FILEPATH_EXTRA_KEY, imagePath.getEncodedPath() );
            }
            
            startActivity(i);
        }
        else
        {
            // The raw arguments are saved before login. The callback replays them once, clearing
            // the flag first, and finalBody is worked out again on that call.
            mWasTryingToShareViaTwitter = true;
            mTwitterShareBody = body;
            mTwitterShareImageUri = imagePath;
            mTwitterShareDeleteImage = deleteImageOnCompletion;
            
            
            TwitterUtils.logIn( this, new Runnable() 
            {
                @Override
                public void run() 
                {
                    boolean isLoggedIn = TwitterUtils.isLoggedIn( MainActivity.this );
                    setIsLoggedInTwitter( isLoggedIn );
                    
                    if( mWasTryingToShareViaTwitter )
                    {
                        mWasTryingToShareViaTwitter = false;
                        shareViaTwitter( mTwitterShareBody, mTwitterShareImageUri, mTwitterShareDeleteImage );
                    }
                }
            });
        }
    }
    
    public void tryAnimateEmpty() 
    {
        // Animates the current tiles out. It then shows the GPS location if one is known, or else
        // the add-location view with the spinner hidden.
        if( mGpsLocation != null )
        {
            mAnimator.animateLocationOut( DIR_LEFT );
            
            showAddLocation(false);
            
            setCurrentLocation(mGpsLocation);
            mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_RIGHT );
        }
        else
        {
            mAnimator.animateLocationOut( DIR_LEFT );
            
            showAddLocation(true);
            showLocationSpinner(false, null);
        }
    }
        
    public void showLocationSpinner( boolean showSpin, UserLocationEntry loc )
    {
        List<UserLocationEntry> locList = mApp.getFeedManager().getUserLocations();
        // Shows or hides the progress frame. When it is shown, the city name is set, with " (GPS)"
        // added for GPS-provided entries, and the dots are rebuilt.
        mMainView.findViewById( R.id.main_activity_location_progress_frame )
            .setVisibility( showSpin ? View.VISIBLE : View.GONE );
        
        if( showSpin )
        {
            TextView cityTxt = (TextView) mMainView.findViewById(R.id.main_activity_location_name);            
            
            if( loc != null )
            {
                cityTxt.setText( loc.isGpsProvided() ? loc.getCityName() + " (GPS)" : loc.getCityName() );
            }
            else
            {
                cityTxt.setText( null );
            }
            
            LinearLayout locationCountLayout = (LinearLayout) mMainView.findViewById(R.id.main_activity_location_count);
            locationCountLayout.removeAllViewsInLayout();

            int count = locList.size();
            for( int inx = 0; inx < count; ++inx )
            {
                ImageView dot = new ImageView(this);
                
                // One dot per saved location, compared by reference with the current location. For
                // example, 3 locations with index 1 current give off, on, off, while a GPS entry
                // outside the list gives all off. Equal weights split the row's width evenly.
                if( getCurrentLocation() == locList.get( inx ) )
                {
                    dot.setImageResource(R.drawable.image_location_dot_on);
                }
                else
                {
                    dot.setImageResource(R.drawable.image_location_dot_off);
                }
                
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 );
                layoutParams.setMargins( 5, 5, 5, 5 );
                dot.setLayoutParams( layoutParams );
                
                locationCountLayout.addView( dot );
            }
        }
    }
    
    public void tryAnimateToIndex( int index ) 
    {
        List<UserLocationEntry> locList = mApp.getFeedManager().getUserLocations();
        int count = locList.size();
        
        // An index outside the saved list is ignored. For example, with 3 locations, index 3 does
        // nothing.
        if( index < count && index >= 0 ) 
        {
            setCurrentLocation( locList.get( index ) );
            
            showAddLocation( false );
            mAnimator.animateLocationIn( getCurrentLocation().writeBundle(), DIR_LEFT );
        }
        
    }
    
    public void setLastOnClickTime( Date lastOnClickTime ) {
        this.mLastOnClickTime = lastOnClickTime;
    }
    
    public Date getLastOnClickTime() {
        return mLastOnClickTime;
    }
    
    public void shareViewViaEmail(final String subject, final String emailBody, final Bitmap shareBitmap, final boolean isTemporary)
    {
        // Writes the given bitmap to a picture file, then sends it by email through shareViaEmail.
        BeloAnalytics.sendEasyTrackerEvent( BeloAnalytics.ACTION_SHARE_SCREEN_EMAIL_TAPPED );
        
        shareViewGeneric( shareBitmap, new BitmapReadyCallback()
        {
            @Override
            public void onBitmapReady(Uri bitmapPath)
            {
                shareViaEmail(subject, emailBody, bitmapPath, isTemporary);
            }
        });
    }
    
    public void shareViewViaTwitter(final String body, final Bitmap shareBitmap, final boolean isTemporary)
    {
        // Writes the given bitmap to a picture file, then shares it through shareViaTwitter.
        shareViewGeneric( shareBitmap, new BitmapReadyCallback()
        {
            @Override
            public void onBitmapReady(Uri bitmapPath)
            {
                shareViaTwitter(body, bitmapPath, isTemporary);
            }
        });
    }
    
    /**
     * Writes the bitmap to an image file in the background and passes the file's Uri to the callback.
     */
    public void shareViewGeneric(final Bitmap shareBitmap, final BitmapReadyCallback callback)
    {       
        // The file is chosen on the UI thread before the task starts. A null file or a write error
        // gives the callback null.
        final File imageFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);

        new AsyncTask<Void, Void, Uri>()
        {
            @Override
            protected Uri doInBackground(Void... params)
            {
                Uri bitmapPath = null;

                if (imageFile != null)
                {
                    FileOutputStream fout;

                    try
                    {
                        fout = new FileOutputStream(imageFile);
                        shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();

                        bitmapPath = Uri.fromFile(imageFile);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                return bitmapPath;
            }

            @Override
            protected void onPostExecute(Uri result)
            {
                super.onPostExecute(result);

                callback.onBitmapReady(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    
    private boolean checkPlayServices()
    {
        // When Play Services is missing, a fixable problem shows the system repair dialog, and an
        // unfixable one finishes the activity. Both cases return false, so onCreate does not start
        // RegisterInstanceIDService.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else
            {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
