/*
 * Wraps a UTF-8 text fetch from a URL in a Callable for an executor; the result is null when the
 * read fails, and getHttpOperation lets the caller check that attempt's status.
 */
package com.zendatro.weathercastermini.net;

import java.net.URL;
import java.util.concurrent.Callable;

public class HttpGETRequestForStringCallable implements Callable<String>
{
	public HttpGETRequestForStringCallable(final URL pFeed)
	{
		m_feedUrl = pFeed;
	}

	@Override
	public String call() throws Exception
	{
		m_httpOperation = new HttpOperation(m_feedUrl);
		m_result = m_httpOperation.loadResponseBody();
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
	private URL m_feedUrl;
	private HttpOperation m_httpOperation;
	private String m_result;
}
