package com.zendatro.weathercastermini.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A simple class to remove clutter from a handler to do queries.
 */
public class LocationHelper
{
	public static final String TAG = LocationHelper.class.getSimpleName();
	
	private BeloApplication m_app;
	/**
	 * LocationHelper constructor.
	 * 
	 * @param appContext A convenience application  
	 */
	public LocationHelper(BeloApplication appContext)
	{
		m_app = appContext;
	}
	
	/**
	 * Appends % for a LIKE prefix match, so "752" matches every ZIP code starting with 752. A % or
	 * _ in the input also acts as a wildcard.
	 */
	public List<DBLocationData> autoCompleteByZipcode(String zip_prefix)
	{
		return getLocationsByQuery(ZIP_QUERY_AUTOCOMPLETE, new String[]{zip_prefix + "%"});
	}
	
	/**
	 * Retrieve a list of locations by a query.
	 * 
	 * @param query The query to use.
	 *
	 * @param The location results.
	 */
	private List<DBLocationData> getLocationsByQuery(String query)
	{
		return getLocationsByQuery(query, null);

	}
	/**
	 * Retrieve a location by its Zipcode.
	 * 
	 * @param zipcode The Zipcode to look up.
	 * @return The location data for the Zipcode, or null if it is not in the database
	 */
	public DBLocationData getALocationByZipCode(String zipcode)
	{
		List<DBLocationData> results = getLocationsByQuery(ZIP_QUERY, new String[]{String.valueOf(zipcode)});
		return results.isEmpty() ? null : results.get(0);
	}
	
	/**
	 * Retrieve a list of all webcams in the database.
	 * 
	 * @return A list of Pair<String, String> values, first a webcam name, second a webcam url
	 */
	public List<Pair<String, String>> getAllWebCams()
	{
		return getWebcamsByQuery(WEBCAM_ALL_QUERY, null);
	}
	
	/**
	 * Retrieve a list of webcams by a query.
	 * 
	 * @param query The query to use.
	 * @param queryArgs The arguments to use with the query.
	 *
	 * @param The webcam results in Pair form, containing name and url.
	 */
	private List<Pair<String, String>> getWebcamsByQuery(String query, String[] queryArgs)
	{
		// Columns are read by name, so the query must select camname and url.
		List<Pair<String, String>> results = new ArrayList<Pair<String, String>>();
		
		if((null == query) || (query.equals("")))
		{
			return results;
		}
        
		DatabaseHelper dbHelper = getApp().getDatabaseHelper();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, queryArgs);
        
        while(cursor.moveToNext())
        {
        	Pair<String, String> toAdd 
        		= new Pair<String,String>(cursor.getString(cursor.getColumnIndex(WEBCAM_COL_NAME)), 
    									  cursor.getString(cursor.getColumnIndex(WEBCAM_COL_URL)));
        	results.add(toAdd);
        }
        
        if(cursor != null && !cursor.isClosed())
        {
        	cursor.close();
        	cursor = null;
        }
		return results;
	}
	
	/**
	 * Splits on commas. "Dallas" searches by city only, and "Dallas, TX" searches by city and
	 * state. "Dallas," also counts as city only, because split drops trailing empty parts. Three
	 * or more parts return null. An empty string gives one empty part, so every city matches.
	 */
	public List<DBLocationData> getAutoCompleteLocationsByCityAndState(String citystate)
	{
		if(null == citystate)
		{
			return null;
		}
		
		String[] cityState = citystate.split(",");
		
		if(cityState.length > 2 || 0 == cityState.length)
		{
			return null;
		}
		else if(1 == cityState.length)
		{
			return getLocationsByCityDescending(cityState[0].trim());
		}
		else
		{
			return getLocationsByCityDescending(cityState[0].trim(), cityState[1].trim());
		}
	}
	
	public List<DBLocationData> getLocationsByCityDescending(String pCity)
	{
		return getLocationsByQuery(ZIP_QUERY_BY_CITY_ONLY_DESC, new String[]{pCity + "%"});
	}
	
	/**
	 * 
	 * @param pCity The city name prefix
	 * @param pState The state
	 * @return
	 */
	public List<DBLocationData> getLocationsByCityDescending(String pCity, String pState)
	{
		return getLocationsByQuery(ZIP_QUERY_BY_CITY_DESC, new String[]{pCity + "%", String.valueOf(pState)});
	}
	
	/**
	 * A query further optimized for GeoboundingBox querying.
	 * 
	 * @param boundBox The GeoBoundingBox within which we retrieve Zipcode data 
	 * @return A list of location data, everything we can find within the GeoBoundingBox limits.
	 */
	public List<DBLocationData> getLocationsByDist(GeoUtils.GeoBoundingBox boundBox)
	{
		String query = String.format(Locale.US, ZIP_QUERY_BY_LAT_LON_DIST, 
									 boundBox.getLatMin(), 
									 boundBox.getLatMax(), 
								 	 boundBox.getLonMin(), 
								 	 boundBox.getLonMax());
		return getLocationsByQuery(query);
	}
	
	
	/**
	 * Exact city and state match; returns the row with the lowest ZIP code, or null.
	 */
	public DBLocationData getMetroLocationByCity(String city, String state)
	{
		String query = ZIP_QUERY_METRO_ZIP_BY_CITY;
		
		List<DBLocationData> metroResults = getLocationsByQuery(query, new String[]{city, state});
		if(metroResults.isEmpty())
		{
			return null;
		}
		
		DBLocationData firstResult = metroResults.get(0);
		
		Debug.Log.d(TAG, "Metro AutoComplete:"
					+ firstResult.getAttribute(ZIP_COL_CITY)
					+":"
				   + firstResult.getAttribute(ZIP_COL_STATE));
		
		return firstResult;
	}
	
	/**
	 * Retrieve a convenience reference to the Application contexts.
	 * 
	 * @return The m_app
	 */
	public BeloApplication getApp()
	{
		if(m_app == null)
		{
			m_app = BeloApplication.applicationReference;
		}
		
		return m_app;
	}
	
	/**
	 * Retrieve a list of locations by a query.
	 * This query can be passed an arguments array, hence guarding protect it from SQL injection!
	 * NOTE: This method *is* susceptible to SQLInjection if the query args are left NULL!
	 * 
	 * @param query The query to use.
	 * @param queryArgs The arguments to use with the query.
	 *
	 * @param The location results.
	 */
	private List<DBLocationData> getLocationsByQuery(String query, String[] queryArgs)
	{
		// Returns an immutable empty list for an empty query; otherwise the list is a new
		// ArrayList.
		if(TextUtils.isEmpty(query))
		{
			return Collections.emptyList();
		}
		
		List<DBLocationData> result = new ArrayList<DBLocationData>();
		
		if((getApp()==null) || (getApp().getDatabaseHelper()==null))
		{
			return result;
		}
		
		DatabaseHelper dbHelper = getApp().getDatabaseHelper();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
        Cursor cursor = null;
        
        try
        {
        	cursor = db.rawQuery(query, queryArgs);
        
	        while(cursor.moveToNext())
	        {
	        	result.add(new DBLocationData(cursor));
	        }
        }
        catch(IllegalStateException e)
        {
        	Debug.Log.e("LocationHelper","IllegalStateException, database likely closed.", e);
        }
        finally
        {
        	if(cursor != null)
        	{
        		cursor.close();
        		cursor = null;
        	}
        }
        
        return result;
	}
	
	public DBLocationData getLocationByZipcodeRowId(long zipcodeRowId)
	{
		// The row id is formatted with %d as an integer, so no bound arguments are needed.
		String query = String.format(Locale.US, ZIP_QUERY_BY_ROWID, zipcodeRowId);
		return getLocationsByQuery(query).get(0);
	}
	
	
	/**
	 * Retrieve a location by its Zipcode.
	 * 
	 * @param zipcode The Zipcode to look up.
	 * @return The location data for the Zipcode, or null if it is not in the database
	 */
	public DBLocationData getLocationByZipcode(String zipcode)
	{
		List<DBLocationData> results = getLocationsByQuery(ZIP_QUERY, new String[]{String.valueOf(zipcode)});
		return results.isEmpty() ? null : results.get(0);
	}
	
	public List<Pair<String, String>>  getWebCamUrlsForLocation(DBLocationData pLoc)
	{
		return getWebcamsByQuery(WEBCAM_STATION_LIMIT_QUERY,
				new String[]{String.valueOf(pLoc.getAttribute(ZIP_COL_STATION))});
	}
	
	
	private static final String ZIP_COL_CITY       = "city";
	private static final String ZIP_COL_STATE      = "state";
	
	private static final String ZIP_COL_STATION    = "station";
	
	private static final String WEBCAM_COL_NAME    = "camname";
	private static final String WEBCAM_COL_URL     = "url";
	
	/*
	* WEB CAM QUERIES
	*/
	
	// SELECT camname, url FROM webcams
	public static final String WEBCAM_ALL_QUERY = "SELECT "
											   + WEBCAM_COL_NAME + ", " 
											   + WEBCAM_COL_URL + " " 
											   + "FROM webcams";
	public static final String WEBCAM_STATION_QUERY = "SELECT "
												   + WEBCAM_COL_NAME + ", " 
												   + WEBCAM_COL_URL + " " 
												   + "FROM webcams "
												   + "WHERE station=?";
	
	// SELECT camname, url FROM webcams WHERE station=? LIMIT 6
	public static final String WEBCAM_STATION_LIMIT_QUERY  = WEBCAM_STATION_QUERY + " LIMIT 6";
	
	
	/*
	* ZIP DB QUERIES
	*/
	
	// latMin, latMax, lonMin, lonMax
	public static final String ZIP_QUERY_BY_LAT_LON_DIST = "SELECT rowid, * FROM zipcode WHERE latitude > %f "
														   +"AND latitude < %f "
														   +"AND longitude > %f "
														   +"AND longitude < %f";

	public static final String ZIP_QUERY_BY_ROWID = "SELECT rowid, * FROM zipcode WHERE rowid=%d LIMIT 1";
													   
	public static final String ZIP_QUERY = "SELECT rowid, * FROM zipcode WHERE zip=? LIMIT 1";
	
	public static final String ZIP_QUERY_AUTOCOMPLETE = "SELECT rowid, * FROM zipcode WHERE zip LIKE ?";
	
	public static final String ZIP_QUERY_BY_CITY_DESC = "SELECT min(zip), * FROM zipcode "
														+ "WHERE zipcode.city LIKE ? "
														+ "AND zipcode.state LIKE ? "
														+ "GROUP BY zipcode.city, zipcode.state  "
														+ "ORDER BY COUNT(zipcode.zip) DESC";
	
	public static final String ZIP_QUERY_BY_CITY_ONLY_DESC = "SELECT min(zip), * FROM zipcode "
															+ "WHERE zipcode.city LIKE ? "
															+ "GROUP BY zipcode.city, zipcode.state "
															+ "ORDER BY COUNT(zipcode.zip) DESC";
	
	
	public static final String ZIP_QUERY_METRO_ZIP_BY_CITY = "SELECT rowid, * FROM zipcode WHERE city = ? AND state = ? ORDER BY zip ASC LIMIT 1";
}
