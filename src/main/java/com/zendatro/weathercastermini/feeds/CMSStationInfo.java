package com.zendatro.weathercastermini.feeds;

import android.util.Pair;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.util.BeloUtils;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class implementing access to the Station Information feed.
 */
public class CMSStationInfo extends BaseDataMember implements IDataModelBase {
	/**
	 * Element tag and attribute keys of the feed.
	 */
	public static final String ELEMENT_TAG = "station_info";
	public static final String KEY_ATTR_LOADER = "loader_phone";
	public static final String KEY_ATTR_LOGO = "logo";
	public static final String KEY_ATTR_SYNDICATED = "syndicated";
	public static final String KEY_ATTR_CITY = "city";
	public static final String KEY_ATTR_MODIFIED = "modified";
	public static final String KEY_ATTR_CID = "cj_cid";
	public static final String KEY_ATTR_PID = "cj_pid";
	public static final String KEY_ATTR_NAME = "name";
	public static final String KEY_ATTR_WDT_OVERRIDE = "wdt_override_code";
	
	public static final String KEY_ELEM_SPONSOR = "sponsor";
	public static final String TAG = CMSStationInfo.class.getName();
	
	
	/**
	 * Reads a CMSStationInfo back from a byte array written by toByteArray().
	 * @param data
	 * @return the object, or null if it could not be read
	 */
	public static CMSStationInfo fromByteArray(byte[] data) {
		 ByteArrayInputStream bais = new ByteArrayInputStream(data);
		 CMSStationInfo result = null;
		 try {
			// Only the flag and update time are read by this class's readObject. A stream error or
			// an unknown class gives null.
			ObjectInputStream is = new ObjectInputStream(bais);
			result = (CMSStationInfo) is.readObject();
		 } catch (StreamCorruptedException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 } catch (ClassNotFoundException e) {
			 e.printStackTrace();
		 }
		 
		 return result;
	}
	
	/**
	 * Serial Version UID.
	 */ 
	private static final long serialVersionUID = -6390323103435616059L;
	
	/**
	 * Time stamp of last object update
	 */
	protected long mLastUpdateMilliseconds;
	
	/**
	 *	flag designating the last call to the parse() method failed or 
	 *  created no data to actually parse. 
	 */
	protected boolean mIsAvailable;
	
	/**
	 * FeedUpdateTask used to execute the Async model update tasks
	 */
	protected FeedUpdateTask mFeedUpdateTask = new FeedUpdateTask(this);

	public CMSStationInfo(){
		super(ELEMENT_TAG);
		
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_LOADER);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_LOGO);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_SYNDICATED);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_CITY);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_MODIFIED);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_CID);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_PID);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_MODIFIED);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_NAME);
		ATTRIBUTES.add(CMSStationInfo.KEY_ATTR_WDT_OVERRIDE);
		
		CHILD_ELEMENTS.put(KEY_ELEM_SPONSOR, CMSSponsorInfo.class);
	}
	
	@Override
	public Class<? extends DefaultHandler> getTypeHandler() {
		return null;
	}


	@Override
	public boolean isAvailable() {
		return this.mIsAvailable;
	}


	@Override
	public void setElementName(String pValue) {
	}


	@Override
	public void parse(String pData) {
		// Cleared first so that a JSONException anywhere below leaves the feed marked unavailable.
		mIsAvailable = false;
		
		try {
			JSONObject jsonObject = (JSONObject) new JSONTokener(pData).nextValue();
			// fill the attribute values map with every known key present in the JSON.
			Iterator<String> tagItor = ATTRIBUTES.iterator();
			// Earlier values are not cleared, so a key missing from this response keeps the value
			// from the previous parse.
			while(tagItor.hasNext()) {
				String key = tagItor.next();
				if( jsonObject.has(key)) {
					ATTRIBUTE_VALUES.put(key, jsonObject.getString(key));
				}
			}
			
			Iterator<String> objectItor = CHILD_ELEMENTS.keySet().iterator();
			while( objectItor.hasNext()){
				String key = objectItor.next();
				
				if( jsonObject.has(key)) {
					// Each CHILD_ELEMENTS class must implement IJsonDataMember and have a public
					// no-argument constructor. Otherwise the error is logged, that child is
					// skipped and parsing goes on.
					Class<? extends IJsonDataMember> toCreate = 
						(Class<? extends IJsonDataMember>) CHILD_ELEMENTS.get(key);
					try {
						// Child types are created through their no-argument constructor.
						IJsonDataMember obj = toCreate.getConstructor().newInstance();
						// If the value under the key is not a JSON object, getJSONObject throws
						// JSONException, which ends the whole parse with the feed unavailable. A
						// child whose own parse returns false is not added.
						if(obj.parse(jsonObject.getJSONObject(key))){
							ELEMENT_VALUES.add(new Pair<String,IDataMember>(key,obj));
						}
					} catch (IllegalArgumentException e) {
						Debug.Log.e(TAG, "Error Creating instance of class for:"+key);
						e.printStackTrace();
					} catch (InstantiationException e) {
						Debug.Log.e(TAG, "Error Creating instance of class for:"+key);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						Debug.Log.e(TAG, "Error Creating instance of class for:"+key);
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						Debug.Log.e(TAG, "Error Creating instance of class for:"+key);
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						Debug.Log.e(TAG, "Error Creating instance of class for:"+key);
						e.printStackTrace();
					}
				}
			}
			
			// Reached only when no JSONException was thrown, so the time marks the last successful
			// parse.
			mIsAvailable = true;
			this.mLastUpdateMilliseconds = System.currentTimeMillis();
		} catch (JSONException e) {
			Debug.Log.e( TAG, "JSONException while parsing CMSWeather feed", e);
		}
	}


	@Override
	public void parse(InputSource inputSource) {
		throw new UnsupportedOperationException("Not supported for JSON objects yet");
	}

	
	/**
	 * Station info feed does not have an XML variant, so this returns null.
	 */
	@Override
	public String toPrettyString() {
		return null;
	}

	/**
	 * Loads the station info for the row's zip code and stores the station's override
	 *  code so that the Conditions feed can show the right data. 
	 */
	@Override
	public IDataMember updateModelFeed(IDataMember dbLocationRow) {
		String zipCode = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
		URL stationInfoURL;
		
		try {
			// The zip code fills the path, e.g. "75201" gives ".../station/75201/".
			String urlString = ("http://station-api.example/api/v2/station/{ZIP_ARG}/")
							.replace("{ZIP_ARG}", zipCode);
			stationInfoURL = new URL(urlString);
		} catch (MalformedURLException e) {
			// A malformed URL returns this unchanged, without a request.
			return this;
		}
		 
		HttpOperation stationInfoHttpOp = new HttpOperation(stationInfoURL);
		String stationInfoResponse = stationInfoHttpOp.loadResponseBody();
		
		// On a non-200 code or a null body nothing is parsed, and attributes from an earlier parse
		// stay in place.
		if( HttpURLConnection.HTTP_OK == stationInfoHttpOp.getResponseCode() 
								&& stationInfoResponse != null) {
			parse(stationInfoResponse);
		}
		
		// This runs even when no new data was parsed, so an override code from an earlier parse is
		// stored again.
		String wdtOverrideCode = getAttribute(CMSStationInfo.KEY_ATTR_WDT_OVERRIDE);
		String stationID = getAttribute(CMSStationInfo.KEY_ATTR_NAME);
		// An absent or empty override code stores nothing.
		if( wdtOverrideCode != null && !wdtOverrideCode.isEmpty()) {
			BeloUtils.putOverrideCode(stationID, wdtOverrideCode);
		}
		return this;
	}


	/**
	 * Asynchronously request an update to the feed. 
	 */
	@Override
	public boolean refreshModelFeed(IDataMember callableParameter,
			long maxAgeMilliseconds) {
		return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
	}

	/**
	 * Asynchronously request an update to the feed after a specified delay. 
	 */
	@Override
	public boolean refreshModelFeedDelayed(IDataMember callableParameter,
			long maxAgeMilliseconds, long delay, TimeUnit unit) {
		return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, 
				maxAgeMilliseconds, delay, unit);
	}

	/**
	 * Request the most recently parsed data from the object, handled by the
	 *   FeedUpdateTask with the given maximum age.
	 */
	@Override
	public IDataMember getCurrentModelFeed(IDataMember dbLocationRow,
			long maxAgeMilliseconds) {
		return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
	}

	
	/**
	 * Accessor of the mLastUpdateMilliseconds field
	 */
	@Override
	public long getLastUpdateTime() {
		return mLastUpdateMilliseconds;
	}

	@Override
	public FeedTraceTag getFeedTraceTag() {
		return FeedTraceTag.CMS_STATION;
	}
	
	/**
	 * Reads the availability flag and update time from the OIS. 
	 * @param i ObjectInputStream to read from.
	 */
	private void readObject( ObjectInputStream i) {
		// Field initializers do not run during deserialization, so the update task is rebuilt
		// here; without it the refresh and current-feed calls would use a null task.
		mFeedUpdateTask = new FeedUpdateTask(this);
		try {
			// The order must match writeObject: boolean first, then long. On an IO error, fields
			// not yet read keep their defaults, false and 0.
			this.mIsAvailable = i.readBoolean();
			this.mLastUpdateMilliseconds = i.readLong();
		 } catch (IOException e) {
			 Debug.Log.e(TAG, "IO Error while deserializing object!");
		 } 
	}
	
	/**
	 * Streams 'this' out to a byte array.
	 * @return
	 */
	public byte[] toByteArray() {
		// On an IOException the error is printed and the bytes written so far are returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			ObjectOutputStream os = new ObjectOutputStream(baos);
			os.writeObject(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
	/**
	 * Writes the availability flag and update time to the OutputStream.
	 * @param o OutputStream to write to
	 */
	private void writeObject( ObjectOutputStream o) {
		
		try {
			// Only these two values are written by this class; keep the order in step with
			// readObject.
			o.writeBoolean(this.mIsAvailable);
			o.writeLong(this.mLastUpdateMilliseconds);
		 } catch (IOException e) {
			 Debug.Log.d(TAG, "IO Error while serializing object!");
			 e.printStackTrace();
		 } 
	}
}
