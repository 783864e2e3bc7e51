/*
 * Shows one video item from a content feed as a live tile, either collapsed with a preview image,
 * title and text, or expanded with a playable video. refreshFeedData starts a background task that
 * completes the tile's feed data, picks the link, image and video URLs out of the first item, and
 * downloads the preview bitmap. When the task finishes on the UI thread, setCommonViewElements
 * fills whichever layout mView holds. In the expanded layout a MediaPlayer is built on the
 * SurfaceView, and this class is its listener and the MediaController's control. onPause and
 * onDestroy cancel the task, release the player and reset the playback flags.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.ExtendedChannelData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.saxtypes.ContentElement;
import com.zendatro.weathercastermini.saxtypes.RSSChannelItemElement;
import com.zendatro.weathercastermini.saxtypes.ThumbnailElement;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.util.TextViewUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The MediaPlayer, the SurfaceHolder and the MediaController all call back into this one object,
 * so these callbacks share the fields below.
 */
public class VideoLiveTile extends LiveTileFragment implements
        MediaPlayer.OnBufferingUpdateListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener,
        MediaController.MediaPlayerControl, View.OnTouchListener {

    /**
     * Created only in the expanded layout, and only when a video URL exists; null otherwise and
     * after releaseMediaPlayer, which is why every control method checks it.
     */
    protected MediaPlayer mMediaPlayer;
    /**
     * Item description and title captured by setContentBody; mTitle is reused in the share texts.
     */
    protected String mBody;
    protected String mTitle;
    /**
     * Created in onCreate, so it is bound to that thread's looper; runnables posted from the
     * player callbacks run there. It is set to null in onDestroy.
     */
    protected Handler mHandler;
    protected SurfaceView mSurfaceView;
    protected IDataMember mRssFeedData;
    /**
     * Null until the task parses a usable item, and also when the feed has no first content entry;
     * while it is null, setCommonViewElements leaves the spinner showing.
     */
    protected VideoFeedData mFeedDataHolder;
    /**
     * At most one refresh task is kept; starting a refresh or pausing cancels the previous one
     * first.
     */
    protected AsyncVideoFeedTask mExtrasTask;
    /**
     * Loaded in the background; it also decides the surface view's height and background, and
     * stays null when there is no image URL, the URL is malformed or the fragment was detached.
     */
    protected BitmapDrawable mPreviewImage;
    protected MediaController mMediaController;
    protected SurfaceHolder mSurfaceHolder;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Last percentage from 0 to 100 reported by onBufferingUpdate, handed to the controller's
     * progress bar.
     */
    protected int mVideoBufferPercent;
    /**
     * Both flags must be true before the controller is enabled and shown; doCleanUp clears both.
     */
    protected boolean mIsVideoReadyToBePlayed;
    protected boolean mIsVideoSizeKnown;

    /**
     * Holds what parseImageUrls found for one item; either URL can stay null.
     */
    private static class VideoFeedData {
        public String mLink;
        public String mImageUrl;
        public String mVideoUrl;

        public VideoFeedData( String link )
        {
            mLink = link;
        }
    }

    @Override
    public String getTileTag() {
        return "VideoTile";
    }

    @Override
    public void extractDataFromFeeds() {
        // Most of the data comes in during the background task
    }

    /*
     * lifecycle methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any player callback posts to it.
        mHandler = new Handler();
    }

    @Override
    protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.Log.d(TAG, "onCreateCollapsedView()...");
        mView = inflater.inflate(R.layout.video_livetile, container, false);
        createPreviewImage();

        // Hide the image cover since we're loading images and video all from the RSS feed
        mView.findViewById(R.id.video_livetile_headerframe).setVisibility(View.INVISIBLE);
        // Starts in the loading state; the task's onPostExecute swaps in the content.
        setInitialViewElements(mView);
        return mView;
    }

    /**
     * Puts either layout into its loading state, picking the branch by the root view's id. The
     * spinner is shown, content and error message are hidden, and mHeader becomes the title.
     */
    private void setInitialViewElements(View v){

        // Let's bring up the spinners, fellas
        v.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);

        if(R.id.video_livetile_expanded == v.getId()) {
            // Hide the media/text content
            v.findViewById(R.id.video_livetile_expanded_error_message).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.video_livetile_expanded_content_frame).setVisibility(View.INVISIBLE);
            TextView tv = (TextView) v.findViewById(R.id.title);
            // Set the title of the expanded livetile activity
            tv.setText(mHeader);
        } else {
            // Hide the media/text content
            v.findViewById(R.id.video_livetile_collapsed_content_frame).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.video_livetile_error_message).setVisibility(View.INVISIBLE);
            // Set the title on the header image of the collapsed tile
            TextViewUtils.setText(v, R.id.video_livetile_headertext, mHeader);
        }
    }

    @Override
    protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.Log.d(TAG, "onCreateExpandedView()...");
        mView = inflater.inflate(R.layout.video_livetile_expanded, container, false);
        setInitialViewElements( mView );
        // Counts a page view each time the expanded layout is built.
        BeloAnalytics.trackPageView("/androidVideoTile");
        createAd();

        return mView;
    }

    /**
     * A banner is added only when mAdId is set; null, empty or the literal text "null" skip it.
     * The container's visibility is left as the layout set it until the first ad loads, when the
     * listener makes it visible.
     */
    public void createAd() {
        if (!StringUtils.isNullOrEmpty(mAdId) && !mAdId.equals("null")) {
            PublisherAdView adView = AdUtil.createAdView(getActivity(), mAdId);
            adView.setId(R.id.ad);

            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.setLayoutParams(adLayoutParams);

            final View adViewContainer = mView.findViewById(R.id.adview);
            ((ViewGroup)adViewContainer).addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adViewContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Same teardown as onPause, and then the handler is dropped as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        doCleanUp();
        mHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not run onPostExecute, so the views of a paused tile are not
        // filled later.
        mExtrasTask = (AsyncVideoFeedTask)cancelAsyncTaskWithInterrupt(mExtrasTask, true);
        releaseMediaPlayer();
        doCleanUp();
    }

    /**
     * Loads the feed item and preview image off the UI thread, then fills the views back on it.
     */
    protected final class AsyncVideoFeedTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; mCMSData is completed by the feed manager before
            // anything is read from it.
            mFeedManager.completeCMSTile(mCMSData);

            // Pull out the RSS data then put it in a general VideoFeedData object for class use
            mRssFeedData = mCMSData.getElement(CMSDataMember.KEY_ELEM_EXTENDED_CHANNEL_DATA);
            // Null here means no item to show; the image download below is then skipped.
            mFeedDataHolder = parseImageUrls(mRssFeedData);

            // If we can get an image URL, create the BitmapDrawable for the preview image
            if(mFeedDataHolder != null) {
                String urlString = mFeedDataHolder.mImageUrl;
                try {
                    if (urlString != null) {
                        URL previewImageUrl = new URL(mFeedDataHolder.mImageUrl);
                        HttpOperation getPreviewOp = new HttpOperation(previewImageUrl);
                        // A fragment's getResources throws IllegalStateException once it is
                        // detached; in that case the bitmap download is skipped.
                        Resources resources = null;
                        try {
                            resources = getResources();
                        } catch(IllegalStateException e)
                        {
                            Debug.Log.e(TAG, "doinBackground: no longer attached to activity.");
                        }
                        if(resources != null)
                            mPreviewImage = getPreviewOp.loadBitmap(resources);
                    }

                } catch (MalformedURLException e) {
                    Debug.Log.e(TAG, "Error attempting to parse VideoLiveTile preview image URL: " + mFeedDataHolder.mImageUrl);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so views can be touched here.
            setCommonViewElements(mView);
            finishedRefresh();
        }
    }

    /**
     * Nulling the field makes repeated calls do nothing after the first.
     */
    private void releaseMediaPlayer() {
        Debug.Log.d(TAG, "releaseMediaPlayer()...");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Resets size and readiness, so a new player must report both again before the controller is
     * shown.
     */
    private void doCleanUp() {
        Debug.Log.d(TAG, "doCleanup()...");
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Reads the first two item.content entries and item.thumbnail. Each content entry fills
     * mImageUrl or mVideoUrl by its medium attribute, a later match overwrites an earlier one, and
     * any other medium is ignored. Example: content[0] video, content[1] image and a thumbnail
     * give mVideoUrl from content[0] and mImageUrl from the thumbnail, since the thumbnail is
     * applied last.
     */
    private VideoFeedData parseImageUrls( IDataMember rssFeedElement )
    {
        VideoFeedData result = null;
        if( rssFeedElement == null )
        {
            Debug.Log.d(TAG, "parseImageUrls()...null parameter!");
            result = null;
        }
        else
        {
            IDataMember thumbnail;
            IDataMember mediumArg0;
            IDataMember mediumArg1;

            mediumArg0 = rssFeedElement.getElement("item.content[0]");
            mediumArg1 = rssFeedElement.getElement("item.content[1]");
            thumbnail = rssFeedElement.getElement("item.thumbnail");
            String link = rssFeedElement.getElementText("item.link");

            result = new VideoFeedData(link);
            // Without a first content entry the whole item is dropped, even if a link or thumbnail
            // exists.
            if( mediumArg0 == null )
            {
                Debug.Log.e(TAG, "parseImageUrls()... Bad feed again, prob. KXYZ in Springfield");
                result = null;
            } else {
                if("image".equals(mediumArg0.getAttribute(ContentElement.KEY_ATTR_MEDIUM)))
                {
                    result.mImageUrl = mediumArg0.getAttribute(ContentElement.KEY_ATTR_URL);
                }
                else if( "video".equals(mediumArg0.getAttribute(ContentElement.KEY_ATTR_MEDIUM )) )
                {
                    result.mVideoUrl = mediumArg0.getAttribute(ContentElement.KEY_ATTR_URL);
                }

                if( mediumArg1 != null )
                {
                    if("image".equals(mediumArg1.getAttribute(ContentElement.KEY_ATTR_MEDIUM)))
                    {
                        result.mImageUrl = mediumArg1.getAttribute(ContentElement.KEY_ATTR_URL);
                    }
                    else if( "video".equals(mediumArg1.getAttribute(ContentElement.KEY_ATTR_MEDIUM)) )
                    {
                        result.mVideoUrl = mediumArg1.getAttribute(ContentElement.KEY_ATTR_URL);
                    }
                }

                // A thumbnail URL replaces any image URL taken from the content entries.
                if(thumbnail != null)
                    result.mImageUrl = thumbnail.getAttribute(ThumbnailElement.KEY_ATTR_URL);
            }
        }
        return result;
    }

    /**
     * Called from onPostExecute with mView. With no parsed data, neither branch changes anything,
     * so the loading state stays. The collapsed branch shows the preview image and text; the
     * expanded branch also builds the surface, the player and the close and share buttons.
     */
    private void setCommonViewElements(View v)
    {
        Debug.Log.d(TAG, "setCommonViewElements()...");
        if (R.id.video_livetile_collapsed == v.getId()) {
            if(mFeedDataHolder != null)
            {
                // On load finish, set up item view
                v.findViewById(R.id.loading_spinner_frame).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.video_livetile_collapsed_content_frame).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.video_livetile_headerframe).setVisibility(View.VISIBLE);

                // Set the preview image
                if (mPreviewImage != null) {
                    ImageView iv = (ImageView) v.findViewById(R.id.video_livetile_content_frame_placeholder);
                    iv.setImageDrawable(mPreviewImage);
                }
                // Set the title and body text
                setContentBody( mCMSData, v );
            }
        } else  if(mFeedDataHolder != null) {
            // On load finish, set up item view
            v.findViewById(R.id.loading_spinner_frame).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.video_livetile_expanded_content_frame).setVisibility(View.VISIBLE);

            // Set title and body text
            setContentBody( mCMSData, v );

            // Must come before setupMediaPlayerUri, because it stores the mSurfaceHolder that the
            // player is built on and registers the surface callbacks.
            setupSurfaceView(v, mPreviewImage);
            setupMediaPlayerUri();
            // The preview image stands in as the surface's background until start() clears it.
            if (mPreviewImage != null)
                setSurfaceBackground(v, mPreviewImage);

            ImageButton button = (ImageButton)v.findViewById(R.id.close_button);
            button.setOnClickListener(new CloseTileListener());

            button = (ImageButton)v.findViewById(R.id.share_button);
            button.setOnClickListener(new ShareTileListener());
        }
    }

    /**
     * Reads the item's title and description into mTitle and mBody, then writes them into the
     * collapsed or expanded text views by the root view's id; any other root only updates the
     * fields.
     */
    private void setContentBody( CMSDataMember cmsData, View v )
    {
        Debug.Log.d(TAG, "setContentBody()...");

        IDataMember rssInfo = cmsData.getElement(CMSDataMember.KEY_ELEM_EXTENDED_CHANNEL_DATA);
        if (rssInfo != null) {
            IDataMember itemInfo = rssInfo.getElement(ExtendedChannelData.KEY_ELEM_CHANNEL_ITEM);
            if (itemInfo != null) {
                mTitle = itemInfo.getElementText(RSSChannelItemElement.KEY_ELEM_TITLE);
                mBody = itemInfo.getElementText(RSSChannelItemElement.KEY_ELEM_DESCRIPTION);

                if(R.id.video_livetile_collapsed == v.getId())
                {
                    TextView title = (TextView) v.findViewById(R.id.video_livetile_collapsed_title_text);
                    title.setText(itemInfo.getElementText(RSSChannelItemElement.KEY_ELEM_TITLE));
                    CharSequence body = stripHtml(itemInfo.getElementText(RSSChannelItemElement.KEY_ELEM_DESCRIPTION));
                    TextViewUtils.setText(v, R.id.video_livetile_collapsed_body_text, body);
                } else if ( R.id.video_livetile_expanded == v.getId())
                {
                    TextView title = (TextView) v.findViewById(R.id.video_livetile_expanded_title_text);
                    title.setText(itemInfo.getElementText(RSSChannelItemElement.KEY_ELEM_TITLE));
                    CharSequence body = stripHtml(itemInfo.getElementText(RSSChannelItemElement.KEY_ELEM_DESCRIPTION));
                    TextViewUtils.setText(v, R.id.video_livetile_expanded_body_text, body);
                }
            }
        }
    }

    public CharSequence stripHtml(String description) {
        // Replace object replacement characters left by embedded images with spaces
        Spanned output = Html.fromHtml(description);
        description = output.toString();
        description = description.replace('\uFFFC', ' ');
        return description.trim();
    }

    /**
     * Without a preview image the surface is collapsed to 0 by 0 and no holder callback is added.
     * Otherwise its height follows the image's aspect ratio at the measured width: a 600 px wide
     * view and a 400 by 300 image give 600 * 0.75 = 450 px. A view not yet measured has width 0,
     * which yields a height of 0.
     */
    private void setupSurfaceView(View v, BitmapDrawable previewImage){
        Debug.Log.d(TAG, "setSurfaceView()...");
        LinearLayout.LayoutParams layoutParams;
        if (previewImage == null) {
            mSurfaceView = (SurfaceView) v.findViewById(R.id.video_livetile_surfaceview);
            layoutParams = new LinearLayout.LayoutParams(0, 0);
            mSurfaceView.setLayoutParams(layoutParams);
        } else {
            mSurfaceView = (SurfaceView) v.findViewById(R.id.video_livetile_surfaceview);
            int widthOfSurfaceView = mSurfaceView.getMeasuredWidth();
            float widthToHeightRatio = (float) previewImage.getIntrinsicHeight() / previewImage.getIntrinsicWidth();
            int heightToSetSurfaceView = (int) (widthOfSurfaceView * widthToHeightRatio);
            layoutParams = new LinearLayout.LayoutParams(widthOfSurfaceView, heightToSetSurfaceView);
            mSurfaceView.setLayoutParams(layoutParams);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
        }
    }

    private void setupMediaPlayerUri(){
        Debug.Log.d(TAG, "setupMediaPlayerUri()...");
        Activity activityContext = getActivity();
        // No video URL, or a detached fragment, hides the surface instead.
        if(mFeedDataHolder.mVideoUrl != null && activityContext != null) {
            try {
                Uri videoUri = Uri.parse(mFeedDataHolder.mVideoUrl);
                // The player is built on the holder and the listeners below are registered;
                // surfaceCreated attaches the display again if the surface appears later.
                mMediaPlayer = MediaPlayer.create(activityContext, videoUri, mSurfaceHolder);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaController = new MediaController(getActivity());
                mMediaController.setMediaPlayer(this);
                View surfaceViewLayout = mView.findViewById(R.id.video_livetile_surfaceview);
                // Touches on the surface bring the controller back through onTouch.
                surfaceViewLayout.setOnTouchListener(this);

                mMediaController.setAnchorView(surfaceViewLayout);

                mMediaPlayer.prepareAsync();
            } catch( Exception ex ) {
                if (ex instanceof IllegalArgumentException) {
                    Debug.Log.e(TAG, "IllegalArgumentException:"+ ex.getMessage() + " Caused by:" + ex.getCause());
                } else if (ex instanceof SecurityException) {
                    Debug.Log.e(TAG, "SecurityException:"+ ex.getMessage() + " Caused by:" + ex.getCause());
                } else if (ex instanceof IllegalStateException) {
                    Debug.Log.e(TAG, "IllegalStateException:"+ ex.getMessage() + " Caused by:" + ex.getCause());
                }
            }
        } else {
            mView.findViewById(R.id.video_livetile_surfaceview).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * setBackground exists from API 16; older versions take setBackgroundDrawable. Passing null
     * clears the background.
     */
    @SuppressLint("NewApi")
    private void setSurfaceBackground(View v, Drawable previewImage){
        SurfaceView sv = (SurfaceView) v.findViewById(R.id.video_livetile_surfaceview);
        if (android.os.Build.VERSION.SDK_INT >15)
            sv.setBackground(previewImage);
        else
            sv.setBackgroundDrawable(previewImage);
    }

    /*
     * Methods Implemented to Satisfy Interfaces
     */
    @Override
    public void start() {
        // Clears the preview image from the surface's background so it no longer covers the video.
        setSurfaceBackground(mView, null);
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Returns 0 without a player, so the controller shows no progress.
        return (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (mMediaPlayer != null) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        return mVideoBufferPercent;
    }

    @Override
    public boolean canPause() {
        // All three controller buttons are always offered, whatever the stream supports.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder s, int i, int x, int y) {
        Debug.Log.d(TAG, "surfaceChanged()... Height:"+y+" Width:"+x);
    }

    @Override
    public void surfaceCreated(SurfaceHolder s) {
        Debug.Log.d(TAG, "surfaceCreated()...");
        // The player can exist before the surface does, so the display is attached here once the
        // surface is ready.
        mSurfaceHolder = s;
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(mSurfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Debug.Log.d(TAG, "surfaceDestroyed()...");
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Debug.Log.d(TAG, "onBufferingUpdate percent:" + percent);
        // Read back through getBufferPercentage when the controller draws its progress.
        mVideoBufferPercent = percent;
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Debug.Log.e(TAG, "Received ErrorMessage:" + what + " with extra:" + extra);
        // Returning false tells MediaPlayer the error wasn't handled, so it goes on to its
        // completion listener, which this class never sets.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        Debug.Log.d(TAG, "onPrepared()...");
        // Readiness is set first, so the check only waits on the size; whichever of onPrepared and
        // onVideoSizeChanged arrives last posts the controller.
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            // Posted through mHandler, so the controller is changed on the handler's thread.
            mHandler.post(new Runnable() {
                public void run() {
                    mMediaController.setEnabled(true);
                    mMediaController.show();
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true consumes the touch after showing the controller.
        mMediaController.show();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int mediaplayerWidth, int mediaplayerHeight) {
        Debug.Log.v(TAG, "onVideoSizeChanged()...");
        // A width or height of 0 means the size isn't known yet; it is logged and the size flag
        // stays false.
        if (mediaplayerWidth != 0 && mediaplayerHeight != 0) {
            mIsVideoSizeKnown = true;

            // finding the correct draw-able way
            int surfaceView_Width = mSurfaceView.getWidth();
            int surfaceView_Height = mSurfaceView.getHeight();

            // Scale factors from video to view; the smaller one decides which side fills the view.
            float ratio_width = (float)surfaceView_Width/mediaplayerWidth;
            float ratio_height = (float)surfaceView_Height/mediaplayerHeight;
            float aspectratio = (float)mediaplayerWidth/mediaplayerHeight;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();

            // Example: a 600 by 450 view and 640 by 360 video give 0.9375 against 1.25, so the
            // else branch makes it 600 wide and 600 / 1.78 = 337 high. A 320 by 480 video gives
            // 1.875 against 0.9375, so this branch makes it 450 * 0.667 = 300 wide and 450 high.
            if (ratio_width > ratio_height){
                layoutParams.width = (int) (surfaceView_Height * aspectratio);
                layoutParams.height =  surfaceView_Height;
            }else{
                layoutParams.width = surfaceView_Width;
                layoutParams.height = (int) (surfaceView_Width / aspectratio);
            }
            mSurfaceView.setLayoutParams(layoutParams);

            if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mMediaController.setEnabled(true);
                        mMediaController.show();
                    }
                });
            }
        } else {
            Debug.Log.e(TAG,"invalid video width("+ mediaplayerWidth + ") or height("+ mediaplayerHeight + ")");
        }
    }

    /*
     * classes
     */
    protected final class ShareTileListener implements View.OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            // Show the share dialog
            final ShareDialog dialog = new ShareDialog(mActivity);

            Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ImageView shareViaEmail = (ImageView) dialog.findViewById(R.id.share_email);
            shareViaEmail.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    String pageLink = "";
                    // An item without a link shares an empty link rather than null.
                    if (mFeedDataHolder != null && mFeedDataHolder.mLink != null) {
                        pageLink = mFeedDataHolder.mLink;
                    }
                    final Resources resources = getResources();
                    String subject = resources.getString(R.string.share_localcast_email_subject);
                    // The email body is formatted from the title and link.
                    String msg = resources.getString(R.string.share_localcast_email_body, mTitle, pageLink);
                    mApp.m_MainActivity.shareLinkViaEmail(subject, msg);
                }
            });

            ImageView shareViaFacebook = (ImageView) dialog.findViewById(R.id.share_facebook);
            shareViaFacebook.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    String pageLink = "";
                    if (mFeedDataHolder != null && mFeedDataHolder.mLink != null) {
                        pageLink = mFeedDataHolder.mLink;
                    }
                    ((ExpandedLivetileActivity)getActivity()).shareLinkViaFacebook(pageLink);
                }
            });

            ImageView shareViaTwitter = (ImageView) dialog.findViewById(R.id.share_twitter);
            shareViaTwitter.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    String pageLink = "";
                    if (mFeedDataHolder != null && mFeedDataHolder.mLink != null) {
                        pageLink = mFeedDataHolder.mLink;
                    }
                    Resources resources = getResources();
                    // The tweet is the title and link separated by one space.
                    String tweet = mTitle + " " + pageLink;
                    mApp.m_MainActivity.shareLinkViaTwitter(tweet);
                }
            });

            dialog.show();
            // The dialog's own title is centred and set to 22 sp once the dialog is showing.
            TextView title = (TextView) dialog.findViewById(android.R.id.title);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTextSize(22);
        }
    }
    @Override
    public void cancelAsyncTasks() {
        // Same cancellation as onPause, without releasing the player.
        mExtrasTask = (AsyncVideoFeedTask)cancelAsyncTaskWithInterrupt(mExtrasTask, true);
    }

    @Override
    @SuppressLint("NewApi")
    public void refreshFeedData() {
        // The previous task is cancelled before a new one is made, so its results never reach the
        // views.
        super.refreshFeedData();
        mExtrasTask = (AsyncVideoFeedTask)cancelAsyncTaskWithInterrupt(mExtrasTask, true);
        mExtrasTask = new AsyncVideoFeedTask();
        // From Honeycomb, execute() runs AsyncTasks one at a time; the thread pool lets this load
        // run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mExtrasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            mExtrasTask.execute();
        }
    }

    @Override
    public void setImageCover () {
        super.setImageCover();
        // The header frame hidden in onCreateCollapsedView is shown again with the cover.
        mView.findViewById(R.id.video_livetile_headerframe).setVisibility(View.VISIBLE);
    }
}
