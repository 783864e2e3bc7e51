package com.zendatro.weathercastermini.net;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zendatro.weathercastermini.util.StreamToString;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * Loads the response bodies of a list of URLs in the background.
 */
public class AsyncTaskRESTLoader extends AsyncTaskLoader<AsyncTaskLoaderResult<List<String>>>
{
	public AsyncTaskRESTLoader(Context pContext)
	{
		super(pContext);
	}
	
	public void addURLs(List<String> pUris)
	{		
		mUrls = pUris;
	}
	
	
	public AsyncTaskLoaderResult<List<String>> loadInBackground()
	{
		AsyncTaskLoaderResult<List<String>> result = new AsyncTaskLoaderResult<List<String>>();
		List<String> dataList = null;
		
		try
		{			
			dataList = new ArrayList<String>();
			List<InputStream> mInputStreamList = new ArrayList<InputStream>();
			
			for(String url : mUrls)
			{				
				URL weatherUrl = new URL(url);
				HttpURLConnection httpURLConnection = (HttpURLConnection) weatherUrl.openConnection();
				try
				{
					InputStream input = new BufferedInputStream(httpURLConnection.getInputStream());
					mInputStreamList.add(input);
					String stringResponse = StreamToString.convert(input);
					dataList.add(stringResponse);
				}
				finally
				{
				    httpURLConnection.disconnect();
				}		
			}
		}
		catch (Exception e)
		{
			result.setException(e);
		}
		result.setData(dataList);
		return result;
	}
	
	/**
	 * Runs on the UI thread
	 */
	public void deliverResult(AsyncTaskLoaderResult<List<String>> pData)
	{		
		if(isReset())
		{			
			// An async query came in while the loader is reset
			return;
		}
		mData = pData;		
		super.deliverResult(pData);
	}
	protected void onStartLoading()
	{
		if(mData != null)
		{
			deliverResult(mData);
		}		
		if(takeContentChanged() || mData == null)
		{
			forceLoad();
		}
	}
	
	

	/**
	 * Must be called from the UI thread
	 */
	protected void onStopLoading()
	{		
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
	
	
	/**
	 * Must be called from the UI thread
	 */
	protected void onReset()
	{
		super.onReset();		
		// Ensure the loader is stopped
		onStopLoading();
		mData = null;
	}	
	private AsyncTaskLoaderResult<List<String>> mData;
	private List<String> mUrls;
}
