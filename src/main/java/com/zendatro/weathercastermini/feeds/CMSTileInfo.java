/*
 * Builds the tile list for a location from a JSON feed fetched by zip code, and uses a fixed set
 * of default tiles when there is no zip code, the request fails or the JSON does not parse. parse
 * walks the "tiles" array, turns each object into a CMSDataMember through its factory and appends
 * (name, member) pairs to ELEMENT_VALUES, setting the availability flag and timestamp only if the
 * whole array was read. updateModelFeed drives the fetch, the parse and the fallback, while the
 * refresh and cached-feed calls are handed to a FeedUpdateTask bound to this instance. Custom
 * serialization writes only the availability flag and the last-update time, and rebuilds the
 * transient task on read.
 */
package com.zendatro.weathercastermini.feeds;

import android.util.Pair;

import com.zendatro.weathercastermini.net.HttpOperation;
import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class CMSTileInfo extends BaseDataMember implements IDataModelBase, IDataMember
{
    public static final String                  TAG                                 = CMSTileInfo.class.getSimpleName();
    
    /**
     * Used both as this model's element name and as the JSON key of the tile array read in parse.
     */
    public static final String                  ELEMENT_TAG                         = "tiles";
    /**
     * Default ad ids wrap a path between this prefix and the suffix below, so tile id T gives
     * "/7604/T_global".
     */
    private static final String                 NON_BELO_AD_ID_PREFIX               = "/7604/";
    private static final String                 NON_BELO_AD_ID_SUFFIX               = "_global";
    /**
     * Bytes from toByteArray can be read back by fromByteArray only while this value stays the
     * same.
     */
    private static final long                   serialVersionUID                    = 1173725104303953057L;

    /**
     * writeObject does not write this field and field initializers do not run on deserialization,
     * so an instance rebuilt by fromByteArray has it false.
     */
    protected boolean                           mDebugSpew                          = true;
    
    /**
     * Set only by a parse that gets through the whole tile array without a JSONException, and
     * written out by writeObject.
     */
    protected boolean                           mIsAvailable;
    /**
     * Transient, so it is rebuilt in both the constructor and readObject instead of being
     * serialized.
     */
    protected transient FeedUpdateTask          mFeedUpdateTask;
    /**
     * Holds System.currentTimeMillis() from the last successful parse, or 0 if none.
     */
    protected long                              mLastUpdateMilliseconds;
    
    public CMSTileInfo()
    {
        super(ELEMENT_TAG);
        
        // The task keeps a reference to this instance so its refresh and cache calls can act on
        // this model.
        mFeedUpdateTask = new FeedUpdateTask(this);
        
        // Maps each of the twelve tile names to CMSDataMember in the child-element table.
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_MAP, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_CONDITIONS, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_SEVEN_DAY, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_HOURLY, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_HURRICANE, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_IMAGE_GALLERY, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_WEB, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_MESSAGE, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_SPONSOR, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_AD, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_VIDEO, CMSDataMember.class);
        CHILD_ELEMENTS.put(CMSDataMember.TILE_NAME_ALERT, CMSDataMember.class);
    }
    
    @Override
    public void setElementName(String name)
    {
        return; // do nothing. element name is same for all versions of this class
    }
    
    @Override
    public boolean isAvailable()
    {
        return mIsAvailable;
    }
    
    @Override
    public Class<? extends DefaultHandler> getTypeHandler()
    {
        // No SAX handler exists, which matches parse(InputSource) rejecting XML input.
        return null;
    }
    
    @Override
    public void parse(String value)
    {
        mIsAvailable = false; // must be true for any valid model
        
        try
        {
            // Throws JSONException on malformed text or a missing "tiles" array, so the flag stays
            // false and updateModelFeed can throw away any tiles already appended.
            JSONObject tileset = new JSONObject(value);
            
            JSONArray tiles = tileset.getJSONArray(ELEMENT_TAG);
            for (int inx = 0; inx < tiles.length(); inx++)
            {
                JSONObject jsonTile = tiles.getJSONObject(inx);
                // The factory may return null for an entry, which is skipped without failing the
                // parse.
                CMSDataMember element = CMSDataMember.createCMSDataMember(jsonTile);
                
                if (element != null)
                {
                    Pair<String, IDataMember> p = new Pair<String, IDataMember>(element.getElementName(), element);
                    // Pairs are appended, keyed by the member's own element name, and nothing
                    // already in ELEMENT_VALUES is removed here.
                    ELEMENT_VALUES.add(p);
                }
            }
            
            mIsAvailable = true; // must be true for any valid model
            mLastUpdateMilliseconds = System.currentTimeMillis();
        }
        catch (JSONException e)
        {
            Debug.Log.e(TAG, "JSONException while parsing CMSWeather feed", e);
        }
    }
    
    @Override
    public void parse(InputSource value)
    {
        // JSON is the only input format this model takes.
        throw new UnsupportedOperationException("Not supported for JSON objects yet");
    }
    
    @Override
    public String toPrettyString()
    {
        return null;
    }
    
    /**
     * @fn updateModelFeed(IDataMember)
     * @brief This function takes a DB location row and
     * loads the tile set for its zip code, falling back on the default tiles if it fails
     */
    @Override
    public IDataMember updateModelFeed(IDataMember dbLocationRow)
    {
        // The zip code is the only part of the location row used to build the request.
        String zipCode = dbLocationRow.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
        
        if ((zipCode != null) && !zipCode.equals(""))
        {
            URL tilesetURL = null;
            try
            {
                String urlString = "http://tiles.example/api/v2/station/{ZIP_ARG}/".replace("{ZIP_ARG}", zipCode);
                tilesetURL = new URL(urlString);
            }
            catch (MalformedURLException e)
            {
                addDefaultTiles();
            }
            
            HttpOperation tilesetHttpOp = new HttpOperation(tilesetURL);
            // The body is loaded before the status is checked, and a non-200 status or a null body
            // both lead to the default tiles.
            String tileFeedResponse = tilesetHttpOp.loadResponseBody();
            if ((HttpURLConnection.HTTP_OK == tilesetHttpOp.getResponseCode()) && (tileFeedResponse != null))
            {
                parse(tileFeedResponse);
            }
            else
            {
                Debug.Log.e(TAG, "HTTP error while pulling CMSTileInfo. Returning default feed");
                addDefaultTiles();
            }
            
            if (!isAvailable()) // partially filled model so reset model & add default
            {
                Debug.Log.e(TAG, "Error while parsing CMSTileInfo, clearing partial data and returning default feed");
                // Clearing first keeps tiles left by a partial parse from being mixed in with the
                // defaults.
                clearAll();
                addDefaultTiles();
            }
        }
        else
        {
            // Without a zip code no request is made and only the defaults are added.
            addDefaultTiles();
        }
        
        // The model is filled in place and returns itself, so callers get this same instance.
        return this;
    }
    
    @Override
    public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds)
    {
        // How old the data may be before a refresh is needed is decided by FeedUpdateTask, using
        // maxAgeMilliseconds and getLastUpdateTime.
        return mFeedUpdateTask.refreshModelFeed(callableParameter, maxAgeMilliseconds);
    }
    
    @Override
    public boolean refreshModelFeedDelayed(IDataMember callableParameter, long maxAgeMilliseconds, long delay, TimeUnit unit)
    {
        return mFeedUpdateTask.refreshModelFeedDelayed(callableParameter, maxAgeMilliseconds, delay, unit);
    }
    
    @Override
    public IDataMember getCurrentModelFeed(IDataMember dbLocationRow, long maxAgeMilliseconds)
    {
        return mFeedUpdateTask.getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
    }
    
    @Override
    public long getLastUpdateTime()
    {
        return mLastUpdateMilliseconds;
    }
    
    @Override
    public FeedTraceTag getFeedTraceTag()
    {
        return FeedTraceTag.CMS_TILES;
    }
    
    /**
     * Appends five tiles in this order: map, conditions, hourly, ad and seven-day, each with an ad
     * id, a clickable flag, a header and an id. The map and conditions ad ids come from
     * generateDefaultAdId with the tile name, while the other three use a fixed path, so hourly
     * gets "/7604/WeatherCasterApp/hourly_global". Existing entries are not cleared, so callers
     * clear first when they need only the defaults.
     */
    private void addDefaultTiles()
    {
        IDataMember map = new CMSDataMember(CMSDataMember.CMSTileType.MAP);
        map.storeAttribute(CMSDataMember.KEY_ATTR_AD_ID, generateDefaultAdId(CMSDataMember.TILE_NAME_MAP));
        map.storeAttribute(CMSDataMember.KEY_ATTR_CLICKABLE, "true");
        map.storeAttribute(CMSDataMember.KEY_ATTR_HEADER, "Interactive Radar");
        map.storeAttribute(CMSDataMember.KEY_ATTR_ID, CMSDataMember.TILE_NAME_MAP);
        ELEMENT_VALUES.add(new Pair<String, IDataMember>(CMSDataMember.TILE_NAME_MAP, map));
        
        IDataMember current = new CMSDataMember(CMSDataMember.CMSTileType.CONDITIONS);
        current.storeAttribute(CMSDataMember.KEY_ATTR_AD_ID, generateDefaultAdId(CMSDataMember.TILE_NAME_CONDITIONS));
        current.storeAttribute(CMSDataMember.KEY_ATTR_CLICKABLE, "true");
        current.storeAttribute(CMSDataMember.KEY_ATTR_HEADER, "Current Conditions");
        current.storeAttribute(CMSDataMember.KEY_ATTR_ID, CMSDataMember.TILE_NAME_CONDITIONS);
        ELEMENT_VALUES.add(new Pair<String, IDataMember>(CMSDataMember.TILE_NAME_CONDITIONS, current));
        
        IDataMember hourly = new CMSDataMember(CMSDataMember.CMSTileType.HOURLY);
        hourly.storeAttribute(CMSDataMember.KEY_ATTR_AD_ID, NON_BELO_AD_ID_PREFIX + "WeatherCasterApp/hourly" + NON_BELO_AD_ID_SUFFIX);
        hourly.storeAttribute(CMSDataMember.KEY_ATTR_CLICKABLE, "true");
        hourly.storeAttribute(CMSDataMember.KEY_ATTR_HEADER, "Hourly");
        hourly.storeAttribute(CMSDataMember.KEY_ATTR_ID, CMSDataMember.TILE_NAME_HOURLY);
        ELEMENT_VALUES.add(new Pair<String, IDataMember>(CMSDataMember.TILE_NAME_HOURLY, hourly));
        
        IDataMember ad = new CMSDataMember(CMSDataMember.CMSTileType.AD);
        ad.storeAttribute(CMSDataMember.KEY_ATTR_AD_ID, NON_BELO_AD_ID_PREFIX + "WeatherCasterApp/ad" + NON_BELO_AD_ID_SUFFIX);
        ad.storeAttribute(CMSDataMember.KEY_ATTR_CLICKABLE, "true");
        // The ad tile has an empty header.
        ad.storeAttribute(CMSDataMember.KEY_ATTR_HEADER, "");
        ad.storeAttribute(CMSDataMember.KEY_ATTR_ID, CMSDataMember.TILE_NAME_AD);
        ELEMENT_VALUES.add(new Pair<String, IDataMember>(CMSDataMember.TILE_NAME_AD, ad));
        
        IDataMember sevenday = new CMSDataMember(CMSDataMember.CMSTileType.SEVEN_DAY);
        sevenday.storeAttribute(CMSDataMember.KEY_ATTR_AD_ID, NON_BELO_AD_ID_PREFIX + "WeatherCasterApp/seven-day" + NON_BELO_AD_ID_SUFFIX);
        sevenday.storeAttribute(CMSDataMember.KEY_ATTR_CLICKABLE, "true");
        sevenday.storeAttribute(CMSDataMember.KEY_ATTR_HEADER, "7-day Forecast");
        sevenday.storeAttribute(CMSDataMember.KEY_ATTR_ID, CMSDataMember.TILE_NAME_SEVEN_DAY);
        ELEMENT_VALUES.add(new Pair<String, IDataMember>(CMSDataMember.TILE_NAME_SEVEN_DAY, sevenday));
    }
    
    /**
     * For tile id "map" this returns "/7604/map_global".
     */
    private static String generateDefaultAdId(String tileId)
    {
        return NON_BELO_AD_ID_PREFIX + tileId + NON_BELO_AD_ID_SUFFIX;
    }
    
    private void readObject(ObjectInputStream in)
    {
        // Deserialization does not run this class's constructor, so the transient task must be
        // recreated here or it would be null.
        mFeedUpdateTask = new FeedUpdateTask(this);
        try
        {
            // Reads must follow the order writeObject uses: the boolean first, then the long.
            mIsAvailable = in.readBoolean();
            mLastUpdateMilliseconds = in.readLong();
        }
        catch (IOException e)
        {
            // The error is only logged, so the fields keep their deserialization defaults of false
            // and 0.
            Debug.Log.e(TAG, "IO Error while deserializing object!");
        }
    }
    
    /**
     * Serializes this object through writeObject into memory. On an IOException the trace is
     * printed and whatever bytes were already written are returned, possibly none.
     */
    public byte[] toByteArray()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out;
        try
        {
            // The stream constructor writes the serialization header before writeObject runs.
            out = new ObjectOutputStream(baos);
            out.writeObject(this);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return baos.toByteArray();
        
    }
    
    /**
     * Returns null if the bytes are corrupt, the stream fails or the class cannot be found, since
     * those exceptions are caught and printed.
     */
    public static CMSTileInfo fromByteArray(byte[] buffer)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream in;
        CMSTileInfo retObj = null;
        {
            try
            {
                in = new ObjectInputStream(bais);
                // readObject on the stream calls this class's private readObject, which restores
                // the flag and timestamp and rebuilds the update task.
                retObj = (CMSTileInfo) in.readObject();
            }
            catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        
        return retObj;
    }
    
    /**
     * Writes only the availability flag and the last-update time, in the order readObject reads
     * them. defaultWriteObject is not called, so no other field of this class is written by this
     * method.
     */
    private void writeObject(ObjectOutputStream out)
    {
        try
        {
            out.writeBoolean(mIsAvailable);
            out.writeLong(mLastUpdateMilliseconds);
        }
        catch (IOException e)
        {
            Debug.Log.d(TAG, "IO Error while serializing object!");
            e.printStackTrace();
        }
    }
}
