/*
 * Shows feed images as a live tile in two layouts: a collapsed mosaic of one to four cells, and an
 * expanded grid with a single-image view, a share dialog and an ad banner. refreshFeedData starts
 * an AsyncImageGalleryFeedTask that completes the tile's CMS data off the main thread and collects
 * RSS item elements up to a cap. The task streams each item to the grid adapter through progress
 * updates and, when it finishes, fills the mosaic if the tile is not expanded. Which layout is
 * inflated decides the cap: 20 when the expanded grid exists, otherwise the CMS image-count
 * attribute. In the grid, tapping a cell swaps to the single-image frame and rebinds the close
 * button so it returns to the grid. Thumbnails are rendered as small HTML pages in WebViews, while
 * the single view loads the link URL directly.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatro.weathercastermini.BeloAnalytics;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.activity.ExpandedLivetileActivity;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.fragment.ShareDialog;
import com.zendatro.weathercastermini.saxtypes.RSSChannelItemElement;
import com.zendatro.weathercastermini.util.AdUtil;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.StringUtils;
import com.zendatro.weathercastermini.util.TextViewUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryLiveTile extends LiveTileFragment implements OnClickListener {

	public static final String TAG = Debug.getTag(ImageGalleryLiveTile.class);

	/**
	 * Number of mosaic cells to fill in the collapsed tile. refreshFeedData sets it from the CMS
	 * image-count attribute, and setCollapsedViews reads it to pick the mosaic layout.
	 */
	protected int mCollapsedImageCount;
		
	/**
	 * Row n-1 holds the WebView ids for an n-image mosaic, with 0 in unused slots;
	 * setCollapsedViews reads VIEW_IDS[mCollapsedImageCount-1][i], so a count of 3 uses row 2 and
	 * its first three ids.
	 */
	protected static final int[][] VIEW_IDS = {
		{ R.id.imagegallery_mosiac_1of1, 0, 0, 0 },
		{ R.id.imagegallery_mosiac_1of2, R.id.imagegallery_mosiac_2of2, 0, 0 },
		{ R.id.imagegallery_mosiac_1of3, R.id.imagegallery_mosiac_2of3, R.id.imagegallery_mosiac_3of3, 0 },
		{ R.id.imagegallery_mosiac_1of4, R.id.imagegallery_mosiac_2of4, R.id.imagegallery_mosiac_3of4, R.id.imagegallery_mosiac_4of4 }
	};
	
	/**
	 * The current feed task; each refresh replaces it, and cancelAsyncTasks and onPause pass it
	 * through the inherited cancel helper.
	 */
	protected AsyncImageGalleryFeedTask mRSSTask;
	/**
	 * Created only for the expanded layout and set to null in onDestroyView; the feed task checks
	 * it before adding items, so the collapsed tile never gets adapter updates.
	 */
	protected ImageAdapter mImageAdapter;
	
	protected CloseTileListener mCloseTileListener = new CloseTileListener();
	protected ShareTileListener mShareTileListener = new ShareTileListener();
	
	public ImageGalleryLiveTile()
	{
		super();
	
	}

	@Override
	public void cancelAsyncTasks()
	{
		// The helper's return value is stored back into the field, so the field holds whatever the
		// helper leaves after cancelling.
		mRSSTask = (AsyncImageGalleryFeedTask) cancelAsyncTaskWithInterrupt(mRSSTask, true);	
	}
	
	@Override
	public String getTileTag()
	{
		return "ImageGalleryTile";
	}
	
	@SuppressLint("NewApi")
	@Override
	public void refreshFeedData()
	{
		super.refreshFeedData();
		
		// No task starts when no view has been inflated, because the view decides which layout and
		// cap apply.
		if( mView != null )
		{		
			// Only the expanded layout contains the grid view
			View mosiacGridView = mView.findViewById(R.id.imagegallery_expanded_gridview);
			
			if( mosiacGridView != null )
			{
				// The expanded grid lists up to 20 items whatever the CMS attribute says.
				mRSSTask = new AsyncImageGalleryFeedTask(this,20);
			}
			else
			{
				// The attribute is parsed with 2 as the default. A value outside 1 to 4 matches no
				// case in setCollapsedViews, so no mosaic container is shown for it.
				mCollapsedImageCount = StringUtils.parseWithDefault(mCMSData.getAttribute(CMSDataMember.KEY_ATTR_IMAGE_COUNT), 2);
				mRSSTask = new AsyncImageGalleryFeedTask(this,mCollapsedImageCount);
			}
			
			// From Honeycomb on, execute() runs tasks one at a time on a single background thread,
			// so the thread-pool executor lets this fetch run alongside other tasks; older
			// versions take the plain execute() path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mRSSTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCMSData);
			}
			else
			{
				mRSSTask.execute(mCMSData);
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
	}

	@Override
	protected View onCreateCollapsedView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.image_gallery_livetile, container, false);
		
		TextViewUtils.setText(mView, R.id.imagegallery_livetile_headertext, mHeader);
		
		// The header stays hidden and the spinner shows until onPostExecute fills the mosaic and
		// swaps them.
		mView.findViewById(R.id.imagegallery_livetile_headerframe).setVisibility(View.INVISIBLE);
		mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.VISIBLE);
		
		createPreviewImage();
		
		// A full-display-size overlay is added last, so it sits above the mosaic and routes taps
		// anywhere on the tile to this fragment's onClick, which defers to the parent's handling.
		LayoutParams params = new LayoutParams(mDisplayMetrics.widthPixels,mDisplayMetrics.heightPixels);
		FrameLayout clickWindow = new FrameLayout(this.getActivity());
		clickWindow.setLayoutParams(params);
		((ViewGroup)mView).addView(clickWindow);
		clickWindow.setOnClickListener(this);
		
		return mView;
	}
	
	@Override
	protected View onCreateExpandedView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.image_gallery_expanded, container, false);

		mImageAdapter = new ImageAdapter(this);
		
		((TextView) mView.findViewById(R.id.title)).setText(mHeader);
		mCloseTileListener = new CloseTileListener();
		
		((ImageButton) mView.findViewById(R.id.close_button)).setOnClickListener(mCloseTileListener);
		((ImageButton) mView.findViewById(R.id.share_button)).setOnClickListener(mShareTileListener);
		
		GridView gridview = (GridView) mView.findViewById(R.id.imagegallery_expanded_gridview);
		
		gridview.setAdapter(mImageAdapter);
		
		mView.findViewById(R.id.imagegallery_expanded_gridview).setVisibility(View.VISIBLE);
		
		final ViewGroup adContainerView = (ViewGroup)mView.findViewById(R.id.adview);		
		// When no ad view comes back, no ad is added and no ad listener is registered.
		PublisherAdView adView = AdUtil.createAdView(getActivity(), mCMSData.getAttribute(CMSDataMember.KEY_ATTR_AD_ID));

		if( adView != null )
		{
			RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(adLayoutParams);
			adContainerView.addView(adView);
		}

		if( adView != null )
		{
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed()
				{
					super.onAdClosed();
					Debug.Log.d( TAG, "Ad closed" );
				}
		
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					super.onAdFailedToLoad(errorCode);
					Debug.Log.d( TAG, "Failed to Load Ad" );
				}
		
				@Override
				public void onAdLeftApplication()
				{
					super.onAdLeftApplication();
					Debug.Log.d( TAG, "Ad Left Application" );
				}
		
				@Override
				public void onAdOpened()
				{
					super.onAdOpened();
					Debug.Log.d( TAG, "Ad Opened" );
				}
		
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					// The ad container is made visible only here, after an ad loads; the other
					// callbacks just log.
					adContainerView.setVisibility( View.VISIBLE );
		
				}
			} );
		}
		

		return mView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// With the adapter gone, a still-running task's onProgressUpdate skips adding items after
		// the view is destroyed.
		mImageAdapter = null;
		mView = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Every pause cancels the running fetch, so images stop arriving until another refresh
		// starts a new task.
		mRSSTask = (AsyncImageGalleryFeedTask) cancelAsyncTaskWithInterrupt(mRSSTask, true);
		clearCollapsedViews();
	}

	private void clearCollapsedViews()
	{
		
	}

	private void setCollapsedViews(List<String> imageUrls)
	{
		String imageUrl;
		
		// Returns quietly when no URLs were collected or the view is already gone.
		if( imageUrls == null || imageUrls.size() == 0
			|| mView == null )
		{
			return;
		}
		
		
		// Each case shows the matching mosaic container and loads the first N URLs into its cells.
		// A shorter list leaves the later cells empty, because getStringOrNull yields null for
		// missing indexes: a count of 4 with 2 URLs fills only 1of4 and 2of4.
		switch( mCollapsedImageCount )
		{
		case 1:
			mView.findViewById(R.id.imagegallery_mosiac1).setVisibility(View.VISIBLE);
			imageUrl = getStringOrNull(imageUrls,0);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][0]);
				// Each filled cell forwards its taps to the tile's onClick.
				imageView.setOnClickListener(this);
				this.applyFormatting(imageView, imageUrl);
			}
			
			break;
		case 2:
			mView.findViewById(R.id.imagegallery_mosiac2).setVisibility(View.VISIBLE);
			imageUrl = getStringOrNull(imageUrls,0);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][0]);
				imageView.setOnClickListener(this);				
				this.applyFormatting(imageView, imageUrl);
			}
			imageUrl = getStringOrNull(imageUrls,1);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][1]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			
			break;
		case 3:
			mView.findViewById(R.id.imagegallery_mosiac3).setVisibility(View.VISIBLE);
			imageUrl = getStringOrNull(imageUrls,0);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][0]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			imageUrl = getStringOrNull(imageUrls,1);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][1]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			imageUrl = getStringOrNull(imageUrls,2);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][2]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			
			break;
		case 4:
			mView.findViewById(R.id.imagegallery_mosiac4).setVisibility(View.VISIBLE);
			imageUrl = getStringOrNull(imageUrls,0);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][0]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			imageUrl = getStringOrNull(imageUrls,1);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][1]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			imageUrl = getStringOrNull(imageUrls,2);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][2]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			imageUrl = getStringOrNull(imageUrls,3);
			if( imageUrl != null )
			{
				final WebView imageView = (WebView) mView.findViewById(VIEW_IDS[mCollapsedImageCount-1][3]);
				imageView.setOnClickListener(this);					
				this.applyFormatting(imageView, imageUrl);
			}
			
			break;
		}
	}

	/**
	 * Returns null instead of throwing for an index past the end; a null stored in the list also
	 * comes back as null, and callers skip both cases alike.
	 */
	private static String getStringOrNull( List<String> list, int index )
	{
		String result = null;
		
		try
		{
			result = list.get(index);
		}
		catch( IndexOutOfBoundsException e )
		{
			
		}
		
		return result;
	}
	
	/**
	 * Bound to the close button while a single image is shown. It returns to the grid and puts the
	 * tile-closing listener back, so the next close press closes the tile.
	 */
	private static class ShrinkImageListener implements OnClickListener
	{
		private ImageGalleryLiveTile mFragment;
		
		public ShrinkImageListener(ImageGalleryLiveTile fragment)
		{
			super();
			mFragment = fragment;
		}

		@Override
		public void onClick(View v)
		{
			mFragment.mView.findViewById(R.id.imagegallery_expanded_single_frame).setVisibility(View.INVISIBLE);
			mFragment.mView.findViewById(R.id.imagegallery_expanded_gridview).setVisibility(View.VISIBLE);
			((ImageButton) mFragment.mView.findViewById(R.id.close_button)).setOnClickListener(mFragment.mCloseTileListener);
			
		}
		
	}
	
	/**
	 * Bound to each grid cell by ImageAdapter.getView, which stores the cell's RSS item as the
	 * view tag read below.
	 */
	private static class ExpandImageListener implements OnClickListener
	{
		private ImageGalleryLiveTile mFragment;
		
		public ExpandImageListener(ImageGalleryLiveTile fragment)
		{
			super();
			mFragment = fragment;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			final RSSChannelItemElement item = (RSSChannelItemElement) v.getTag();
			
			final String imageUrl;
			final String imageTitle;
			
			mFragment.mView.findViewById(R.id.imagegallery_expanded_gridview).setVisibility(View.INVISIBLE);
			final View frameLayout = mFragment.mView.findViewById(R.id.imagegallery_expanded_single_frame);
			final WebView expandedWebView = (WebView)frameLayout.findViewById(R.id.imagegallery_expanded_single);
			
			ViewGroup.LayoutParams params = expandedWebView.getLayoutParams();
			// The single view takes the full display width with a 3:4 height ratio: a 1080 px wide
			// display gives 1080 × 0.75 = 810 px of height.
			float aspectRatio = 3.0f/4.0f;
			float heightNew = (float)(mFragment.mDisplayMetrics.widthPixels) * aspectRatio;
			params.width = mFragment.mDisplayMetrics.widthPixels;
			params.height = (int)heightNew;
			expandedWebView.setLayoutParams(params);

			// Pinch zoom is enabled but the on-screen zoom buttons are hidden;
			// setDisplayZoomControls exists only from Honeycomb on.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				expandedWebView.getSettings().setBuiltInZoomControls(true);
				expandedWebView.getSettings().setDisplayZoomControls(false);
			}
			
			
			imageUrl = item.getElementText(RSSChannelItemElement.KEY_ELEM_LINK);
			imageTitle = item.getElementText(RSSChannelItemElement.KEY_ELEM_TITLE);

			// Unlike the grid thumbnails, the single view loads the link URL itself instead of
			// wrapping it in an HTML img page.
			applyFormattingExpanded(expandedWebView, imageUrl);
			
			((TextView)mFragment.mView.findViewById(R.id.imagegallery_expanded_single_title)).setText(imageTitle);

			ShrinkImageListener shrinkImageListener = new ShrinkImageListener(mFragment);
			// While the single image shows, the close button returns to the grid instead of
			// closing the tile.
			mFragment.mView.findViewById(R.id.close_button).setOnClickListener(shrinkImageListener);

			frameLayout.setTag(item);
			frameLayout.setVisibility(View.VISIBLE);

			BeloAnalytics.setCurrentScreenView(BeloAnalytics.SCREEN_GALLERY_SINGLE);

		}
		
	}
	
	@SuppressLint("NewApi")
	private static boolean applyFormattingExpanded(WebView webView,String imageURL )
	{
		boolean result = true;
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl(imageURL);
		webView.setScrollbarFadingEnabled(true);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollbarOverlay(false);
		
		return result;
	}
	
	
	/**
	 * A thumbnail page is mFormatBegin + escaped URL + mFormatEnd, which places the URL inside the
	 * img src attribute. The viewport allows zoom up to 5x, and the image fills the page width.
	 */
	private static final String mFormatBegin =	"<html>"+
		    "<head>"+
		    "<meta name='viewport' content='initial-scale=1.0,maximum-scale=5.0'/>"+
		    "</head>"+
		    "<body style=\"margin:0;width:100%; height:100%; padding:0;\" >"+
		    "<img id=\"image\" src=\"";

	private static final String mFormatEnd = "\" style=\"width:100%;max-height:100%;margin:auto;display:block;\" /></body></html>";
	
	/**
	 * Grid adapter that grows one item at a time as the feed task publishes progress; each add
	 * calls notifyDataSetChanged so the grid redraws.
	 */
	private class ImageAdapter extends BaseAdapter
	{
		private final ArrayList<IDataMember> mItems = new ArrayList<IDataMember>();
		private final ImageGalleryLiveTile mFragment;
		
		public ImageAdapter(ImageGalleryLiveTile fragment)
		{
			super();
			mFragment=fragment;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			View result = convertView;

			if (result == null)
			{
				// Recycled cells arrive as convertView; a new cell is inflated only when none is
				// offered.
				result = mActivity.getLayoutInflater().inflate(R.layout.image_gallery_item, parent, false);
			}
			
			RSSChannelItemElement item = (RSSChannelItemElement)getItem(position);
			
			String imageUrl = item.getElementText(RSSChannelItemElement.KEY_ELEM_LINK);
			String imageTitle = item.getElementText(RSSChannelItemElement.KEY_ELEM_TITLE);
			// A null title leaves the label text as it is.
			if( imageTitle != null )
			{
				((TextView) result.findViewById(R.id.imagegallery_item_label)).setText(imageTitle);
			}
			
			WebView webView = (WebView) result.findViewById(R.id.imagegallery_item_image);
			applyFormatting( webView, imageUrl );
			
			// A new expand listener is made on every bind. The item is stored as the cell's tag so
			// ExpandImageListener can read it back.
			OnClickListener listener = new ExpandImageListener(mFragment);
			result.setOnClickListener(listener);
			result.setTag(item);
			return result;
		}

		@Override
		public int getCount()
		{
			return mItems.size();
		}

		@Override
		public boolean isEmpty()
		{
			return mItems.size() == 0;
		}

		@Override
		public Object getItem(int position)
		{
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public void add(IDataMember member)
		{
			mItems.add(member);
			notifyDataSetChanged();
		}
	};

	/**
	 * Does the feed work for one refresh. The background step collects items, progress updates
	 * feed the grid on the main thread, and the final step fills the mosaic and reports the
	 * refresh as finished.
	 */
	protected final class AsyncImageGalleryFeedTask extends AsyncTask<CMSDataMember, IDataMember, Void>
	{
	    /**
	     * The weak reference lets the fragment be collected while the task runs; doInBackground
	     * checks it before doing any work.
	     */
	    private WeakReference<ImageGalleryLiveTile> mFragment;

		private CMSDataMember mCmsDataMember;
		private IDataMember mRssFeedInfo;
		private List<RSSChannelItemElement> mRSSImageElements = new ArrayList<RSSChannelItemElement>();
		private List<String> mImageUrls = new ArrayList<String>();

		private int mImageCount;

		public AsyncImageGalleryFeedTask(ImageGalleryLiveTile fragment, int imageCount)
		{
			mFragment = new WeakReference<ImageGalleryLiveTile>(fragment);
			mImageCount=imageCount;
		}

		@Override
		protected Void doInBackground(CMSDataMember... args)
		{
			List<IDataMember> elements;
			// Exactly one CMS argument is required. With anything else both lists stay empty and
			// the task just finishes.
			if( (args != null) && (args.length == 1) && (mFragment.get() != null) )
			{
				mCmsDataMember = args[0];
				
				// The tile's CMS data is completed on this background thread before its extended
				// channel data is read.
				mFragment.get().mFeedManager.completeCMSTile(mCmsDataMember);
				
				mRssFeedInfo = mCmsDataMember.getElement(CMSDataMember.KEY_ELEM_EXTENDED_CHANNEL_DATA);
				
				if( mRssFeedInfo != null )
				{
					elements = mRssFeedInfo.getAllElements();
					if( elements != null )
					{
						// The loop stops at the cap, the end of the elements, or cancellation, and
						// takes only elements named as RSS items. With a cap of 2 and elements
						// [other, item, item, item], index 0 is skipped, indexes 1 and 2 are
						// taken, and the loop ends.
						for( int inx = 0; (mImageUrls.size() < mImageCount) && (inx < elements.size()) && !isCancelled(); inx++ )
						{
							final IDataMember item = elements.get(inx);
							if( item.getElementName().equals(RSSChannelItemElement.ELEMENT_TAG) )
							{
								mRSSImageElements.add((RSSChannelItemElement)item);
								// Each item goes to onProgressUpdate on the main thread as soon as
								// it is found, before its URL is recorded for the mosaic.
								publishProgress(item);
								String url = item.getElementText(RSSChannelItemElement.KEY_ELEM_LINK); 
								mImageUrls.add(url);
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(IDataMember... values)
		{
			// Only the expanded grid has an adapter, so the collapsed tile ignores progress.
			if( mFragment.get().mImageAdapter != null )
			{
				mFragment.get().mImageAdapter.add(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The mosaic is filled only for a collapsed tile, which then shows its header and
			// hides the spinner; finishedRefresh runs in both cases.
			if( mView != null && !mFragment.get().isExpanded() )
			{
				mFragment.get().setCollapsedViews(mImageUrls);
	
				mView.findViewById(R.id.imagegallery_livetile_headerframe).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.loading_spinner_frame).setVisibility(View.GONE);
			}
			mFragment.get().finishedRefresh();
		}
	}
	
	/**
	 * Renders a thumbnail with a transparent background, a software layer from Honeycomb on, and
	 * an HTML page wrapping the URL. It returns false only when setting the layer type throws; the
	 * callers shown ignore the result.
	 */
	@SuppressLint("NewApi")
	private static boolean applyFormatting(WebView webView,String imageURL)
	{
		boolean result = true;
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			try
			{
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			catch( Exception e )
			{
				result = false;
			}
		}
		
		// htmlEncode escapes quotes and angle brackets so the URL stays inside the src attribute;
		// String.valueOf turns a null URL into the text "null".
		String str = mFormatBegin + TextUtils.htmlEncode(String.valueOf(imageURL)) + mFormatEnd;
		webView.loadDataWithBaseURL(null, str,"text/html", "utf-8", null);
		
		return result;
		
	}

	/**
	 * Opens a share dialog. Each share button dismisses it first, then shares the tile's current
	 * view with a message from string resources; email and Facebook messages include the station
	 * name from preferences.
	 */
	protected final class ShareTileListener implements OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			final ShareDialog dialog = new ShareDialog(mActivity);

			final Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);
			cancelButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			final ImageView emailButton  = (ImageView)dialog.findViewById(R.id.share_email);
			emailButton.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					Resources resources = getResources();
					final String subject = resources.getString(R.string.share_gallery_email_subject);
					final String stationName = mPrefs.getStringPref(BeloPreferences.PREF_KEY_STATION_NAME, "");
					final String messageBody = resources.getString(R.string.share_gallery_email_body, stationName);
					
					mApp.m_MainActivity.shareViewViaEmail(subject, messageBody, mView, true);
				}
			});
			
			final ImageView facebookButton = (ImageView)dialog.findViewById(R.id.share_facebook);
			facebookButton.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					Resources resources = getResources();
					final String stationName = mPrefs.getStringPref(BeloPreferences.PREF_KEY_STATION_NAME, "");
					final String messageBody = resources.getString(R.string.share_gallery_facebook_body, stationName);
					final String appUrl = resources.getString(R.string.share_app_url);

					final ExpandedLivetileActivity parentActivity = (ExpandedLivetileActivity)getActivity();
					// Facebook sharing goes through the hosting activity cast to
					// ExpandedLivetileActivity, while email and Twitter go through the app's main
					// activity.
					parentActivity.shareViewViaFacebook(messageBody, mView, appUrl, true);
				}
			});
			
			final ImageView twitterButton = (ImageView)dialog.findViewById(R.id.share_twitter);
			twitterButton.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					final String messageBody = getResources().getString(R.string.share_gallery_twitter_body);;
					mApp.m_MainActivity.shareViewViaTwitter(messageBody, mView, true);
				}
			});
			
			dialog.show();
			
			// The title view is looked up and styled only after show() has been called.
			final TextView dialogTitle = (TextView)dialog.findViewById(android.R.id.title);
			dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			dialogTitle.setTextSize(22.0f);
		}
	}

    @Override
    public void extractDataFromFeeds() {

    }

}
