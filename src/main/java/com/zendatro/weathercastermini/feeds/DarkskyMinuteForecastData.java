/*
 * Holds one entry of the minutely "data" array as five string attributes. Unlike the classes that
 * rely on the base class alone, it reads its own JSONObject in parse. parse walks the registered
 * keys and copies each one the object carries into ATTRIBUTE_VALUES, where the getters read it
 * back.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.util.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class DarkskyMinuteForecastData extends BaseDataMember implements IDataMember {

    /**
     * Log tag for the parse-failure messages below.
     */
    public static final String TAG=Debug.getTag(DarkskyMinuteForecastData.class);

    /**
     * This shares the "data" tag with DarkskyDayConditionsData; the parent's mapping, not the tag,
     * selects this class.
     */
    public static final String ELEMENT_TAG="data";

    public static final String KEY_ATTR_PRECIP_INTENSITY="precipIntensity";
    public static final String KEY_ATTR_PRECIP_INTENSITY_ERROR="precipIntensityError";
    public static final String KEY_ATTR_PRECIP_PROBABILITY="precipProbability";
    public static final String KEY_ATTR_PRECIP_TYPE="precipType";
    public static final String KEY_ATTR_TIME="time";

    private static final long serialVersionUID=-6625623870594338438L;

    public DarkskyMinuteForecastData()
    {
        super(ELEMENT_TAG);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_INTENSITY);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_INTENSITY_ERROR);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_PROBABILITY);
        ATTRIBUTES.add(KEY_ATTR_PRECIP_TYPE);
        ATTRIBUTES.add(KEY_ATTR_TIME);
    }

    public String getPrecipIntensity()
    {
        return getAttribute(KEY_ATTR_PRECIP_INTENSITY);
    }

    public String getPrecipIntensityError()
    {
        return getAttribute(KEY_ATTR_PRECIP_INTENSITY_ERROR);
    }

    public String getPrecipProbability()
    {
        return getAttribute(KEY_ATTR_PRECIP_PROBABILITY);
    }

    public String getPrecipType()
    {
        return getAttribute(KEY_ATTR_PRECIP_TYPE);
    }

    public String getTime()
    {
        return getAttribute(KEY_ATTR_TIME);
    }

    public void parse(JSONObject pData)
    {
        // Only registered keys are read, so extra JSON fields are ignored. A key missing from
        // pData gets no put, and whatever value it already had remains.
        for(String key:ATTRIBUTES)
        {
            if(pData.has(key))
            {
                try {
                    // The value is stored as the String that getString returns. On JSONException
                    // only this key is logged and skipped, and the loop goes on with the rest.
                    ATTRIBUTE_VALUES.put(key,pData.getString(key));
                } catch (JSONException e) {
                    Debug.Log.e(TAG,"Failed parse of DarkskyMinuteForcastData:"+key);
                }
            }
        }
    }
}
