/*
 * Shows a sponsor tile. The collapsed form downloads the sponsor image from the tile data's
 * cover-image URL and shows it under an optional header. The expanded form loads the tile's
 * redirect URL in a WebView. setTileData must run before refreshFeedData and onResume, since it
 * stores both URLs. refreshFeedData cancels any running AsyncSponsorTask and starts a new one,
 * which fetches the bitmap off the main thread and then, on the main thread, calls setSponsorImage
 * and finishedRefresh; onPause cancels the task and recycles the bitmap held in mDrawable.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.util.Debug;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class SponsorLiveTile extends LiveTileFragment {
	
	
	/**
	 * onPause recycles this bitmap and clears the field; the load task keeps its own separate
	 * field of the same name.
	 */
	private BitmapDrawable mDrawable;
    /**
     * Null when no load is running; onPostExecute and the cancel helper reset it.
     */
    private AsyncSponsorTask mLoadTask;
	private String mImageUri;
    private String mRedirectUri;

	@Override
	public void cancelAsyncTasks() {
		mLoadTask = (AsyncSponsorTask) cancelAsyncTaskWithInterrupt(mLoadTask, true);
	}

	@Override
	public void extractDataFromFeeds() {
	}

    @Override
    public String getTileTag() {
        return "SponsorTile";
    }

    /**
     * Start the task to load the sponsor image
     */
    @SuppressLint("NewApi")
    @Override
    public void refreshFeedData() {
        super.refreshFeedData();

        // Any earlier task is cancelled before the new one replaces it, and a cancelled AsyncTask
        // runs onCancelled instead of onPostExecute, so an old download cannot overwrite a newer
        // image.
        mLoadTask = (AsyncSponsorTask) cancelAsyncTaskWithInterrupt(mLoadTask, true);
        
        // The task's constructor switches the views to the spinner, so mView must already exist.
        mLoadTask = new AsyncSponsorTask(this, mImageUri);
        
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this
        // download run beside other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			mLoadTask.execute();
		}
    }
    
    @Override
    public void setTileData(CMSDataMember tile) {
    	// Both URLs are read before super.setTileData; refreshFeedData uses mImageUri and onResume
    	// uses mRedirectUri.
    	mImageUri = tile.getAttribute(CMSDataMember.KEY_ATTR_COVER_IMAGE);
        mRedirectUri = tile.getAttribute(CMSDataMember.KEY_ATTR_REDIRECT);
    	super.setTileData(tile);
    }
    @Override
    protected View onCreateCollapsedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceData) {
    	// Starts in the loading state: content, image and header are INVISIBLE, which keeps their
    	// layout space, with the spinner visible until setSponsorImage swaps them.
    	mView = inflater.inflate(R.layout.sponsor_livetile, parent, false);
    	
    	mView.findViewById(R.id.sponsor_livetile_content).setVisibility(View.INVISIBLE);
    	mView.findViewById(R.id.sponsor_image).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.header).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
        
    	return mView;
    }

	@Override
	protected View onCreateExpandedView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceData) {
        // The web content is not loaded here; onResume loads mRedirectUri into the WebView.
        mView = inflater.inflate(R.layout.sponsor_livetile_expanded, parent, false);

        ((TextView)mView.findViewById(R.id.title)).setText(mHeader);
        ((ImageButton)mView.findViewById(R.id.close_button)).setOnClickListener(new CloseTileListener());
        ((ImageButton)mView.findViewById(R.id.share_button)).setOnClickListener(new ShareTileListener());

        return mView;
    }
	
    /**
     * The dialog offers only its cancel button here; nothing else is wired.
     */
    protected final class ShareTileListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        	
        	final ShareDialog dialog = new ShareDialog(mActivity);
        	Button dialogCancelButton = (Button)dialog.findViewById(R.id.cancel_button);
        	dialogCancelButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
        		
        	});
        	
        	dialog.show();
        
        	
        	TextView title = (TextView) dialog.findViewById(android.R.id.title);
        	title.setGravity(Gravity.CENTER_HORIZONTAL);
        	title.setTextSize(22);
        	
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // stop loading stuff.
        mLoadTask = (AsyncSponsorTask) cancelAsyncTaskWithInterrupt(mLoadTask, true);
        
        // recycle the bitmap.
        if (mDrawable != null) {
            // The bitmap is recycled to free its memory, and the field is nulled so it is not
            // recycled twice.
            mDrawable.getBitmap().recycle();
            mDrawable = null;
        }

        if(isExpanded()) {
            View web = mView.findViewById(R.id.sponsor_web_view);
            web.destroyDrawingCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // if we're expanded
        if(isExpanded()) {
            WebView web = (WebView) mView.findViewById(R.id.sponsor_web_view);
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(mRedirectUri);

        }
        else {
            // Collapsed: shows content and image and keeps the spinner visible; setSponsorImage
            // hides the spinner once a bitmap arrives.
            mView.findViewById(R.id.sponsor_livetile_content).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.sponsor_image).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Non-static, so it also touches the fragment's mView and mLoadTask directly; the fragment
     * itself is read through a WeakReference.
     */
    private class AsyncSponsorTask extends AsyncTask<Void,Void,Void> {

        private WeakReference<SponsorLiveTile> mFragment;
        private String mImageUri;
        private BitmapDrawable mDrawable;

        /**
         * Changes views in the constructor, so it must be created on the UI thread and after mView
         * exists.
         */
        public AsyncSponsorTask(SponsorLiveTile fragment, String url) {
            mFragment = new WeakReference<SponsorLiveTile>(fragment);
            mImageUri = url;
            
            mView.findViewById(R.id.sponsor_livetile_content).setVisibility(View.INVISIBLE);
        	mView.findViewById(R.id.sponsor_image).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
            	Debug.Log.d(TAG, "SPONSOR TILE IMAGE : "+mImageUri);
                URL url = new URL(mImageUri);
                HttpOperation operation = new HttpOperation(url);
                mDrawable = operation.loadBitmap(mFragment.get().getResources());
            } catch (MalformedURLException e) {
            	Debug.Log.d(TAG, "Malformed URL for Sponsor:"+mImageUri);
                e.printStackTrace();
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, and only when the task was not cancelled.
            super.onPostExecute(result);
            
            if(mDrawable != null) {
                setSponsorImage(mDrawable);
            }

            // Clears the fragment's field, marking that no load is running.
            mLoadTask = null;

            // tell the fragment we're done.
            mFragment.get().finishedRefresh();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // onPostExecute will not run after a cancel, so a bitmap fetched before the cancel is
            // recycled here.
            if(mDrawable != null) {
                mDrawable.getBitmap().recycle();
            }
        }
        
    }
    
    /**
     * Hides the spinner and shows content and image; the header is made visible only for a
     * non-empty mHeader, though its text is set either way.
     */
    private void setSponsorImage(BitmapDrawable drawable){
    	mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.INVISIBLE);
    	mView.findViewById(R.id.sponsor_livetile_content).setVisibility(View.VISIBLE);
    	mView.findViewById(R.id.sponsor_image).setVisibility(View.VISIBLE);
    	if(!(mHeader == null || mHeader.isEmpty())){
            mView.findViewById(R.id.header).setVisibility(View.VISIBLE);
            
        }
    	((TextView)mView.findViewById(R.id.header)).setText(mHeader);
    	final ImageView image = (ImageView)mView.findViewById(R.id.sponsor_image);
    	image.setImageDrawable(drawable);
        Debug.Log.d(TAG, "bitmap " + drawable.getBounds().width() + "x"
                + drawable.getBounds().height());
    }
    
}
