/*
 * Fetches the contents of one URL over HttpURLConnection in one of four forms: a decoded
 * BitmapDrawable, raw bytes, a UTF-8 string, or a stream passed straight to an IDataModelBase
 * parser. When its inputs are non-null, each load method opens a new connection, stores it in
 * mHttpURLConnection, reads to the end and disconnects in a finally block. IOException and
 * OutOfMemoryError are logged and give a null result instead of propagating. The status methods
 * read from the last stored connection; before any load they report -1, false or null.
 */
package com.zendatro.weathercastermini.net;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zendatro.weathercastermini.feeds.FeedTraceTag;
import com.zendatro.weathercastermini.feeds.IDataModelBase;
import com.zendatro.weathercastermini.util.Debug;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;

public class HttpOperation
{
	public HttpOperation(final URL pUrl)
	{
		mUrl = pUrl;
	}
	
	/**
	 * @return the header fields of the last connection, or null if none was opened.
	 */
	public Map<String, List<String>> getHeadersFields()
	{
		return null != mHttpURLConnection ? mHttpURLConnection.getHeaderFields() : null;
	}

	/**
	 * Returns null both when no connection has been opened and when reading the message throws;
	 * the error is only logged.
	 */
	public String getResponseMessage()
	{
		String result = null;

		if(null != mHttpURLConnection)
		{
			try
			{
				result = mHttpURLConnection.getResponseMessage();
			}
			catch(IOException e)
			{
				Debug.Log.e(TAG, "Exception getting HttpOperation.responseMessage()... e: "
					+ e.getMessage() + " cause: " + e.getCause());
			}
		}
		return result;
	}

	/**
	 * Null options make BitmapFactory decode with its defaults.
	 */
	public BitmapDrawable loadBitmap(Resources pResources)
	{
		return loadBitmapWithOptions(pResources, null);
	}

	/**
	 * Loads a bitmap from the URL; run it off the UI thread.
	 * 
	 * @return the BitmapDrawable, or null.
	 */
	public BitmapDrawable loadBitmapWithOptions(Resources pResources, BitmapFactory.Options pOpts)
	{
		BitmapDrawable bitmapDrawable = null;
		// If either is missing, no connection is opened and the result is null.
		if((null != pResources) && (null != mUrl))
		{
			setThreadStatsTag(FeedTraceTag.BITMAPS.ordinal());
			try
			{
				mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
				try
				{
					InputStream urlInputStream = mHttpURLConnection.getInputStream();
					InputStream input = new BufferedInputStream(urlInputStream);
					// decodeStream returns null for data it cannot decode, so the returned
					// drawable can be non-null yet hold no bitmap.
					Bitmap bmp = BitmapFactory.decodeStream(input, null, pOpts);
					bitmapDrawable = new BitmapDrawable(pResources, bmp);
					input.close();
					urlInputStream.close();
				}
				finally
				{
					// The inner finally disconnects whether or not reading threw, before the outer
					// catch logs the error.
					mHttpURLConnection.disconnect();
				}
			}
			catch(IOException e)
			{
				Debug.Log.e(TAG,
					"Exception attempting to loadBitmapFromUrl()...e: " + e.getMessage() + " with cause:" + e.getCause());
				Debug.Log.e(TAG, "....URL causing exception:" + mUrl.toString());
			}
			catch(OutOfMemoryError oome)
			{
				// Catching the error turns an image too large to decode into a null result instead
				// of ending the thread.
				Debug.Log.e(TAG, "loadBitmap()....Choked on Bitmap:" + mUrl.toString());				
			}
			finally	
			{
				// Runs on every exit path, pairing with the tag set before the try.
				clearThreadStatsTag();
			}			
		}
		
		return bitmapDrawable;
	}

    @TargetApi(14)
    private static void setThreadStatsTag(final int pTag)
    {
    }

    @TargetApi(14)
    private static void clearThreadStatsTag()
    {
    }
	
	/**
	 * Reads the raw response bytes.
	 * 
	 * @return the bytes, or null.
	 */
	public byte[] loadByteArray()
	{
		byte[] rawData = null;
		if(null != mUrl)
		{
			final int assertedTag = FeedTraceTag.BYTES.ordinal();
			
			setThreadStatsTag(assertedTag);
			try
			{
				mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
				try
				{
					InputStream urlInputStream = mHttpURLConnection.getInputStream();
					InputStream inStream = new BufferedInputStream(urlInputStream);
					// Reads in chunks of at most 1024 bytes into a buffer that starts at 4096 and
					// grows. A 10,000-byte body takes at least ten reads, the last full-size pass
					// leaving 784 bytes, followed by a read that returns -1.
					byte[] buffer = new byte[1024];
					
					final ByteArrayBuffer bw = new ByteArrayBuffer(4096);
					
					for(;;)
					{
						int count = inStream.read(buffer);
						if(-1 == count)
						{
							break;
						}
						bw.append(buffer, 0, count);
					}
					inStream.close();
					urlInputStream.close();
					// Reached only after end of stream, so a read that throws partway leaves
					// rawData null instead of returning partial data.
					rawData = bw.toByteArray();
				}
				finally
				{
					mHttpURLConnection.disconnect();
				}
			}
			catch(IOException e)
			{
				Debug.Log.e(TAG,
					"Exception attempting to loadResponseBody()...e: " + e.getMessage() + " with cause:" + e.getCause());

			}
			catch(OutOfMemoryError oome)
			{
				Debug.Log.e(TAG, "loadByteArray()....Choked on stream:" + mUrl.toString());
			}
			finally	
			{
				clearThreadStatsTag();
			}
		}
		return rawData;
	}

	/**
	 * Reads the response body as UTF-8.
	 * 
	 * @return the body, or null.
	 */
	public String loadResponseBody()
	{
		String response = null;
		// A null URL returns null without touching the connection field.
		if(null != mUrl)
		{
			setThreadStatsTag(FeedTraceTag.STRING.ordinal());
			try
			{
				mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
				try
				{
					InputStream inStream = new BufferedInputStream(mHttpURLConnection.getInputStream());
					// The reader decodes UTF-8 itself, so multi-byte characters split across
					// underlying reads are put back together; the 1024 buffer below counts
					// characters, not bytes.
					InputStreamReader reader = new InputStreamReader(inStream, UTF8_ENCODING);

					char[] buffer = new char[1024];

					final CharArrayWriter cw = new CharArrayWriter();

					for(;;)
					{
						int count = reader.read(buffer);
						if(-1 == count)
						{
							break;
						}
						cw.write(buffer, 0, count);
					}
					reader.close();
					inStream.close();
					// An empty body gives an empty string, so null from this method always means a
					// missing URL or a caught failure.
					response = cw.toString();
				}
				finally
				{
					mHttpURLConnection.disconnect();

				}
			}
			catch(IOException e)
			{
				Debug.Log.e(TAG,
					"Exception attempting to loadResponseBody()...e: " + e.getMessage() + " with cause:" + e.getCause());
			}
			catch(OutOfMemoryError oome)
			{
				Debug.Log.e(TAG, "loadResponseBody()....Choked on:" + mUrl.toString());
			}

			finally	
			{
				clearThreadStatsTag();
			}
			
		}
		return response;
	}
	
	
	/**
	 * Pipes the URL InputStream directly to the parser.
	 */	
	public void pipeResponseToParser(IDataModelBase pBaseMember)
	{
		// If either argument is null nothing happens; the method returns nothing, so callers must
		// check getResponseCode to see whether a fetch took place.
		if(null != mUrl && null != pBaseMember)
		{
			// The trace tag comes from the model, not from a fixed FeedTraceTag as in the other
			// loaders.
			setThreadStatsTag(pBaseMember.getFeedTraceTag().ordinal());
			try
			{
				mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
				try
				{
					InputStream urlInputStream = new BufferedInputStream(mHttpURLConnection.getInputStream());				
					InputSource inputSource = new InputSource(urlInputStream);
					// The parser reads straight from the network stream, so the whole body is
					// never held in memory as a string.
					pBaseMember.parse(inputSource);
					urlInputStream.close();
				}
				finally
				{
					mHttpURLConnection.disconnect();
				}
			}
			catch(IOException e)
			{
				Debug.Log.e(TAG,
					"Exception attempting to loadResponseBody()...e: " + e.getMessage() + " with cause:" + e.getCause());
			}
			catch(OutOfMemoryError oome)
			{
				Debug.Log.e(TAG, "loadResponseBody()....Choked on:" + mUrl.toString());
			}
				
			finally	
			{
				clearThreadStatsTag();
			}
		}
	}

	public boolean succeeded()
	{
		// Only 200 counts as success; other 2xx codes, and the -1 returned when there is no
		// connection, give false.
		return HttpURLConnection.HTTP_OK == getResponseCode();
	}

	public int getResponseCode()
	{
		// -1 is the sentinel for both no connection yet and a failed status read.
		int result = -1;
		if(null != mHttpURLConnection)
		{
			try
			{
				result = mHttpURLConnection.getResponseCode();
			}
			catch(IOException e)
			{
				Debug.Log.e(TAG, "Exception getting HttpOperation.responseCode()... e: "
					+ e.getMessage() + " cause: " + e.getCause());
			}
		}
		return result;
	}

	public static final String TAG = HttpOperation.class.getName();
	/**
	 * Charset name passed to InputStreamReader in loadResponseBody.
	 */
	public static final String UTF8_ENCODING = "utf-8";
	public static final int BUFFER_PADDING = 100;
	private URL mUrl;
	private HttpURLConnection mHttpURLConnection;
}
