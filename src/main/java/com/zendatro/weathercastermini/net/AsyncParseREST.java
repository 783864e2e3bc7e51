/*
 * Parses a response body that has already been fetched into one of four feed data models on a
 * background thread, choosing the model from the type string given to the constructor. The body
 * must be the first argument to execute. doInBackground builds the model and calls its string
 * parse. onPostExecute then runs on the UI thread, passes control to the optional completion
 * handler and drops the activity reference. The handler is the place to read getDataModel, because
 * the model is only filled in after the background step.
 */
package com.zendatro.weathercastermini.net;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.zendatro.weathercastermini.feeds.CurrentWeatherData;
import com.zendatro.weathercastermini.feeds.DarkskyWeatherData;
import com.zendatro.weathercastermini.feeds.HourlyForecastData;
import com.zendatro.weathercastermini.feeds.IDataModelBase;
import com.zendatro.weathercastermini.feeds.SevenDayForecastData;

public class AsyncParseREST extends AsyncTask<String, Void, Void>
{
	/**
	 * Held only until onPostExecute finishes, so getContext returns null once the task has
	 * completed.
	 */
	private FragmentActivity mContext;
	private IDataModelBase mDataModel;
	/**
	 * Must exactly match one of the four literals below, including case; any other value,
	 * including null, leaves mDataModel null and nothing is parsed.
	 */
	private String mDataModelType;
	@Override
	protected Void doInBackground(String... config)
	{
		
		// Calling equals on the literal lets a null type fall through the chain without an
		// exception.
		if("hourlyForecast".equals(mDataModelType))
		{
			mDataModel = new HourlyForecastData();
		}
		else if("currentConditions".equals(mDataModelType))
		{
			mDataModel = new CurrentWeatherData();		
		}
		else if("worldForecast".equals(mDataModelType))
		{
			mDataModel = new SevenDayForecastData();					
		}	
		else if("darkskyBriefForecast".equals(mDataModelType))
		{
			mDataModel = new DarkskyWeatherData();	
		}	
		
		
		
		//Note: config[0] holds the response body to parse.
		if(mDataModel != null)
		{
			mDataModel.parse(config[0]);
		}
		
		return null;
	}
	public FragmentActivity getContext()
	{
		return mContext;
	}

	/**
	 * Null before the background step runs, and also when the type string matched no model.
	 */
	public IDataModelBase getDataModel()
	{
		return mDataModel;
	}
	
	
	
	private OnCompleteAsyncParseREST mOnCompleteAsyncParseREST;
	public interface OnCompleteAsyncParseREST 
	{
		void onPostExecute(Void pResult);
	}
	
	public OnCompleteAsyncParseREST getOnCompleteAsyncParseRESTHandler()
	{
		return mOnCompleteAsyncParseREST;
	}
	/**
	 * The handler must be set before the task finishes, because onPostExecute looks it up only at
	 * that moment.
	 */
	public OnCompleteAsyncParseREST setOnCompleteAsyncParseRESTHandler(OnCompleteAsyncParseREST pValue)
	{
		mOnCompleteAsyncParseREST = pValue;
		return mOnCompleteAsyncParseREST;
	}
	

	@Override
    protected void onPostExecute(final Void pResult)
    {	
		if(mOnCompleteAsyncParseREST != null)
		{
			mOnCompleteAsyncParseREST.onPostExecute(pResult);
		}
		// Cleared after the handler runs, so the handler can still call getContext.
		mContext = null;//clear memory.
    }
	
	public AsyncParseREST(FragmentActivity pContext, String pDataModelType)
	{
		mContext = pContext;	
		mDataModelType = pDataModelType;
	}
}
