/*
 * Holds one location record as string attributes keyed by the KEY_ATTR_ names. A record can be
 * filled from a database Cursor, a Parcel or a Bundle, and writeBundle sends it back out as a
 * Bundle. The no-argument constructor registers the ten attribute names in ATTRIBUTES. Every other
 * constructor calls it first and then fills ATTRIBUTE_VALUES, which the getters read back through
 * getAttribute. The feed-model overrides fetch nothing: update and lookup return this, both
 * refresh calls report true, and the parse and setElementName calls do nothing.
 */
package com.zendatro.weathercastermini.feeds;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;

import java.util.concurrent.TimeUnit;

import org.xml.sax.InputSource;

/**
 * Utility class representing a data row in the database.
 *
 */
public class DBLocationData extends BaseDataMember implements IDataMember, IDataModelBase {

    /**
     * Element name handed to the base constructor for every instance.
     */
    public static final String ELEMENT_TAG="db_location_data";

    /**
     * Attribute keys, used both as ATTRIBUTES entries and as Bundle keys; except for the zipcode,
     * they also double as Cursor column names.
     */
    public static final String KEY_ATTR_ROWID="rowid";
    public static final String KEY_ATTR_CITY="city";
    public static final String KEY_ATTR_STATE="state";
    public static final String KEY_ATTR_ZIPCODE="zipcode";
    public static final String KEY_ATTR_LATITUDE="latitude";
    public static final String KEY_ATTR_LONGITUDE="longitude";
    public static final String KEY_ATTR_OFFSET="offset";
    public static final String KEY_ATTR_TIMEZONE="timezone";
    public static final String KEY_ATTR_DST="DST";
    public static final String KEY_ATTR_STATION="station";

    /**
     * Registers the attribute names in a fixed order; the Cursor and Parcel constructors rely on
     * this through this() before they store any values.
     */
    public DBLocationData()
    {
        super(ELEMENT_TAG);
        ATTRIBUTES.add(KEY_ATTR_ROWID);
        ATTRIBUTES.add(KEY_ATTR_CITY);
        ATTRIBUTES.add(KEY_ATTR_STATE);
        ATTRIBUTES.add(KEY_ATTR_ZIPCODE);
        ATTRIBUTES.add(KEY_ATTR_LATITUDE);
        ATTRIBUTES.add(KEY_ATTR_LONGITUDE);
        ATTRIBUTES.add(KEY_ATTR_OFFSET);
        ATTRIBUTES.add(KEY_ATTR_TIMEZONE);
        ATTRIBUTES.add(KEY_ATTR_DST);
        ATTRIBUTES.add(KEY_ATTR_STATION);
    }

    /**
     * Each column is looked up by name, and a column the cursor lacks gives a default instead of
     * an error, so partial projections are accepted.
     */
    public DBLocationData(Cursor cursor)
    {
        this();
        // The row id is read as a long and stored as its decimal text; if the column is missing
        // the stored value is "-1". The other missing columns below become "".
        ATTRIBUTE_VALUES.put(KEY_ATTR_ROWID,Long.toString((-1!=cursor.getColumnIndex(KEY_ATTR_ROWID))?cursor.getLong(cursor.getColumnIndex(KEY_ATTR_ROWID)):-1));
        ATTRIBUTE_VALUES.put(KEY_ATTR_CITY,(-1!=cursor.getColumnIndex(KEY_ATTR_CITY))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_CITY)):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_STATE,(-1!=cursor.getColumnIndex(KEY_ATTR_STATE))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_STATE)):"");
        // The zipcode attribute comes from a column named "zip", not from KEY_ATTR_ZIPCODE.
        ATTRIBUTE_VALUES.put(KEY_ATTR_ZIPCODE,(-1!=cursor.getColumnIndex("zip"))?cursor.getString(cursor.getColumnIndex("zip")):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_LATITUDE,(-1!=cursor.getColumnIndex(KEY_ATTR_LATITUDE))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_LATITUDE)):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_LONGITUDE,(-1!=cursor.getColumnIndex(KEY_ATTR_LONGITUDE))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_LONGITUDE)):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_OFFSET,(-1!=cursor.getColumnIndex(KEY_ATTR_OFFSET))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_OFFSET)):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_TIMEZONE,(-1!=cursor.getColumnIndex(KEY_ATTR_TIMEZONE))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_TIMEZONE)):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_DST,(-1!=cursor.getColumnIndex(KEY_ATTR_DST))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_DST)):"");
        ATTRIBUTE_VALUES.put(KEY_ATTR_STATION,(-1!=cursor.getColumnIndex(KEY_ATTR_STATION))?cursor.getString(cursor.getColumnIndex(KEY_ATTR_STATION)):"");
    }

    /**
     * Parcel strings are read by position, so these ten reads set the expected layout. Swapping
     * two lines would put each value in the other's attribute.
     */
    public DBLocationData(Parcel parcel)
    {
        this();
        putAttributeNotNull(KEY_ATTR_ROWID,parcel.readString());
        putAttributeNotNull(KEY_ATTR_CITY,parcel.readString());
        putAttributeNotNull(KEY_ATTR_STATE,parcel.readString());
        putAttributeNotNull(KEY_ATTR_ZIPCODE,parcel.readString());
        putAttributeNotNull(KEY_ATTR_LATITUDE,parcel.readString());
        putAttributeNotNull(KEY_ATTR_LONGITUDE,parcel.readString());
        putAttributeNotNull(KEY_ATTR_OFFSET,parcel.readString());
        putAttributeNotNull(KEY_ATTR_TIMEZONE,parcel.readString());
        putAttributeNotNull(KEY_ATTR_DST,parcel.readString());
        putAttributeNotNull(KEY_ATTR_STATION,parcel.readString());
    }

    /**
     * Bundle.getString returns null for an absent key, and that null is passed straight to put.
     * The Cursor constructor, by contrast, stores "" for missing data.
     */
    public static DBLocationData fromBundle(Bundle bundle)
    {
        DBLocationData locationData = new DBLocationData();
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_CITY,bundle.getString(KEY_ATTR_CITY));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_DST,bundle.getString(KEY_ATTR_DST));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_LATITUDE,bundle.getString(KEY_ATTR_LATITUDE));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_LONGITUDE,bundle.getString(KEY_ATTR_LONGITUDE));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_OFFSET,bundle.getString(KEY_ATTR_OFFSET));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_ROWID,bundle.getString(KEY_ATTR_ROWID));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_STATE,bundle.getString(KEY_ATTR_STATE));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_STATION,bundle.getString(KEY_ATTR_STATION));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_TIMEZONE,bundle.getString(KEY_ATTR_TIMEZONE));
        locationData.ATTRIBUTE_VALUES.put(KEY_ATTR_ZIPCODE,bundle.getString(KEY_ATTR_ZIPCODE));
        return locationData;
    }

    /**
     * No remote feed exists for a stored row, so an update just returns this same object.
     */
    @Override
    public IDataMember updateModelFeed(IDataMember callableParameter) {
        return this;
    }

    /**
     * Refresh always reports success without doing any work; the age limit, delay and unit are
     * ignored.
     */
    @Override
    public boolean refreshModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
        return true;
    }

    @Override
    public boolean refreshModelFeedDelayed(IDataMember callableParameter, long maxAgeMilliseconds, long delay, TimeUnit unit) {
        return true;
    }

    @Override
    public IDataMember getCurrentModelFeed(IDataMember callableParameter, long maxAgeMilliseconds) {
        return this;
    }

    /**
     * Returns the current clock on every call, so the record always looks freshly updated to age
     * checks.
     */
    @Override
    public long getLastUpdateTime() {
        return System.currentTimeMillis();
    }

    /**
     * No trace tag is kept for this type.
     */
    @Override
    public FeedTraceTag getFeedTraceTag() {
        return null;
    }
    /**
     * Gives this class for any element key.
     */
    @Override
    public Class<? extends IDataMember> getElementType(String elemKey)
    {
        return DBLocationData.class;
    }

    /**
     * The element name stays the one set in the constructor.
     */
    @Override
    public void setElementName(String pValue) {

    }

    /**
     * The String and InputSource parse overloads both leave the attributes unchanged.
     */
    @Override
    public void parse(String pData) {

    }

    @Override
    public void parse(InputSource is) {

    }

    /**
     * Always reports unavailable, whatever attributes are held.
     */
    @Override
    public boolean isAvailable()
    {
        return false;
    }

    /**
     * Builds a leading newline, then one "key : value" line per stored key, then a trailing
     * newline. For example, a sole city of Denver gives "\ncity : Denver\n\n". Line order follows
     * the map's keySet iteration.
     */
    @Override
    public String toPrettyString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        for(String key : ATTRIBUTE_VALUES.keySet())
        {
            sb.append(key);
            sb.append(" : ");
            sb.append(ATTRIBUTE_VALUES.get(key));
            sb.append("\n");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Each getter returns the stored string for its key through the base class's getAttribute.
     */
    public String getCity()
    {
        return getAttribute(KEY_ATTR_CITY);
    }

    public String getDst()
    {
        return getAttribute(KEY_ATTR_DST);
    }

    public String getLatitude()
    {
        return getAttribute(KEY_ATTR_LATITUDE);
    }

    public String getLongitude()
    {
        return getAttribute(KEY_ATTR_LONGITUDE);
    }

    public String getOffset()
    {
        return getAttribute(KEY_ATTR_OFFSET);
    }

    public String getRowId()
    {
        return getAttribute(KEY_ATTR_ROWID);
    }

    public String getState()
    {
        return getAttribute(KEY_ATTR_STATE);
    }

    public String getStation()
    {
        return getAttribute(KEY_ATTR_STATION);
    }

    public String getTimeZone()
    {
        return getAttribute(KEY_ATTR_TIMEZONE);
    }

    public String getZipcode()
    {
        return getAttribute(KEY_ATTR_ZIPCODE);
    }

    /**
     * Writes the same ten keys that fromBundle reads, so fromBundle(writeBundle()) carries every
     * value across under the same key. This includes the zipcode, which a Cursor would have read
     * from "zip".
     */
    public Bundle writeBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ATTR_CITY,ATTRIBUTE_VALUES.get(KEY_ATTR_CITY));
        bundle.putString(KEY_ATTR_DST,ATTRIBUTE_VALUES.get(KEY_ATTR_DST));
        bundle.putString(KEY_ATTR_LATITUDE,ATTRIBUTE_VALUES.get(KEY_ATTR_LATITUDE));
        bundle.putString(KEY_ATTR_LONGITUDE,ATTRIBUTE_VALUES.get(KEY_ATTR_LONGITUDE));
        bundle.putString(KEY_ATTR_OFFSET,ATTRIBUTE_VALUES.get(KEY_ATTR_OFFSET));
        bundle.putString(KEY_ATTR_ROWID,ATTRIBUTE_VALUES.get(KEY_ATTR_ROWID));
        bundle.putString(KEY_ATTR_STATE,ATTRIBUTE_VALUES.get(KEY_ATTR_STATE));
        bundle.putString(KEY_ATTR_STATION,ATTRIBUTE_VALUES.get(KEY_ATTR_STATION));
        bundle.putString(KEY_ATTR_TIMEZONE,ATTRIBUTE_VALUES.get(KEY_ATTR_TIMEZONE));
        bundle.putString(KEY_ATTR_ZIPCODE,ATTRIBUTE_VALUES.get(KEY_ATTR_ZIPCODE));
        return bundle;
    }
}
