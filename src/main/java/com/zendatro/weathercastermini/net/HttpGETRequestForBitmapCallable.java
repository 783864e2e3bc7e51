/*
 * Wraps a bitmap fetch from a URL in a Callable so an executor can run it off the calling thread,
 * decoding against the given Resources.
 */
package com.zendatro.weathercastermini.net;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.net.URL;
import java.util.concurrent.Callable;

public class HttpGETRequestForBitmapCallable implements Callable<BitmapDrawable>
{
	public HttpGETRequestForBitmapCallable(final URL pFeed, final Resources pResources)
	{
		m_feedUrl = pFeed;
		m_resources = pResources;
	}

	@Override
	public BitmapDrawable call() throws Exception
	{
		// Each call builds a fresh HttpOperation, so getHttpOperation reports on the latest call;
		// I/O failures give a null result here instead of an exception.
		m_httpOperation = new HttpOperation(m_feedUrl);
		m_result = m_httpOperation.loadBitmap(m_resources);
		return m_result;
	}
	
	/**
	 * @return the HttpOperation created by the last call, or null.
	 */

	public HttpOperation getHttpOperation()
	{
		return m_httpOperation;
	}

	public static final String TAG = HttpGETRequestForStringCallable.class.getName();
	private final URL m_feedUrl;
	private Resources m_resources;
	private HttpOperation m_httpOperation;
	private BitmapDrawable m_result;
}
