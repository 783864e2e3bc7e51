/*
 * Pairs a loaded value with the exception that stopped it; getSuccess depends only on whether an
 * exception was set, not on the data.
 */
package com.zendatro.weathercastermini.net;

public class AsyncTaskLoaderResult<T>
{

	public T getData()
	{
		return mData;
	}

	public Exception getException()
	{
		return mException;
	}

	public boolean getSuccess()
	{
		return null == mException;
	}

	public void setData(T pData)
	{
		mData = pData;
	}

	public void setException(Exception pException)
	{
		mException = pException;
	}

	private T mData = null;
	private Exception mException = null;
}
