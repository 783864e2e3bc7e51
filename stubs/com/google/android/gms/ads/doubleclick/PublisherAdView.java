// Stand-in for Google Play services ads' PublisherAdView: no ad is served here, so every load reports no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    /** Error code: the ad server answered without an ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSizes(AdSize... adSizes) { }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Answers later on the main thread, as the network would, that no ad came. */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
