/*
 * Fills one live-tile slot with a single ad banner inside a black frame as wide as the screen. The
 * tile loads no feed data, so a refresh reports completion at once and the data and click hooks do
 * nothing. The frame is built only on the first call and reused afterwards. Once an ad view
 * exists, the frame stays GONE until the ad listener reports a loaded ad. The tile has no expanded
 * form.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.Debug;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdLiveTile extends LiveTileFragment {
    
    public static final String TAG = Debug.getTag(AdLiveTile.class);
    
    /** The Ad View. */
    private PublisherAdView mAdView;
    
    @Override
    public void cancelAsyncTasks() {
        // nothing to do
    }
    
    @Override
    public void extractDataFromFeeds() {
        // nothing to do
    }
    
    @Override
    public String getTileTag() {
        return "AdTile";
    }
    
    @Override
    public void refreshFeedData() {
        // Nothing loads for this tile, so completion is reported straight after the base refresh.
        super.refreshFeedData();
        finishedRefresh();
    }
    
    @Override
    public void onClick(View view) {
        // nothing to do
    }
    
    @Override
    protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Create the view
        if (mView == null) {
            // wrapper view for Ad view
            mView = new FrameLayout(mActivity);
            
            // The width is the display width in pixels, and the height wraps to whatever the ad
            // view needs.
            LayoutParams params = new LayoutParams(mDisplayMetrics.widthPixels, LayoutParams.WRAP_CONTENT);
            mView.setLayoutParams(params);
            mView.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
            
            // Ad id comes from the cms data
            mAdView = AdUtil.createAdView(getActivity(), mCMSData.getAttribute(CMSDataMember.KEY_ATTR_AD_ID));
            // When no ad view is created, the frame is returned with no child and its default
            // visibility.
            if (mAdView != null) {
                
                // Apart from onAdLoaded, each callback only calls through to the base class and
                // logs the event.
                AdListener listener = new AdListener() {
                    
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Debug.Log.d(TAG, "Ad closed");
                    }
                    
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failed load only logs, so the frame stays GONE and leaves no empty
                        // black strip.
                        Debug.Log.d(TAG, "Failed to Load Ad");
                    }
                    
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Debug.Log.d(TAG, "Ad Left Application");
                    }
                    
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Debug.Log.d(TAG,"Ad Opened");
                    }
                    
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The frame is shown only here, once an ad has actually loaded.
                        mView.setVisibility(View.VISIBLE);
                    }
                };
                
                // The listener is attached before the view joins the frame, so it is in place
                // before the ad view is added.
                mAdView.setAdListener(listener);
                
                // Add it to the wrapper view, hidden until an ad loads
                if (mAdView != null) {
                    ((ViewGroup) mView).addView(mAdView);
                    // The frame starts hidden and waits for onAdLoaded to show it.
                    mView.setVisibility(View.GONE);
                }                
            }
        }
        
        // On later calls mView is already set, so the same frame is returned and no second ad view
        // is created.
        return mView;
    }
    
    @Override
    protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Any attempt to expand this tile fails immediately with an exception.
        throw new IllegalStateException("AdLiveTile has no expanded form of its own.");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
