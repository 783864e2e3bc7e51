/*
 * Provides an empty placeholder live tile: both collapsed and expanded views are a bare
 * FrameLayout sized by mParams, and a refresh reports completion at once since there is no feed
 * data. mParams defaults to screen width and zero height in onAttach and can be replaced later
 * through setLayoutParams.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zendatro.weathercastermini.util.Debug;

public class DummyFragment extends LiveTileFragment {

	public static final String TAG = Debug.getTag(DummyFragment.class);

	private View mView;
	private ViewGroup.LayoutParams mParams;

	@Override
	public void cancelAsyncTasks() {
		// dummy fragment has no AsyncTask so nothing to cancel!!
	}

	@Override
	public void refreshFeedData() {
		super.refreshFeedData();
		finishedRefresh();// nothing to refresh so finished immediately
	}

	@Override
	public void extractDataFromFeeds() {
		// nothing to process
	}

	@Override
	public String getTileTag() {
		// Tile index 3 yields "3" followed by TAG, so tags differ per tile position.
		return String.valueOf(mTileIndex) + TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Zero height means the placeholder takes no vertical space; onAttach runs before either
		// view is created, so the views always receive these params.
		mParams = new ViewGroup.LayoutParams(mDisplayMetrics.widthPixels, 0);
	}

	@Override
	protected View onCreateCollapsedView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstance) {
		mView = new FrameLayout(getActivity());// trivial view for now
		mView.setLayoutParams(mParams);
		return mView;
	}

	@Override
	protected View onCreateExpandedView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstance) {
		mView = new FrameLayout(getActivity());// trivial view for now
		mView.setLayoutParams(mParams);
		return mView;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Cleared so setLayoutParams stops touching a destroyed view.
		mView = null;
	}
	
	public void setLayoutParams(ViewGroup.LayoutParams params){
		mParams = params;
		
		// Without a live view, the params are only stored and get applied when the next view is
		// created.
		if (mView != null){
			mView.setLayoutParams(mParams);
		}
	}
}
