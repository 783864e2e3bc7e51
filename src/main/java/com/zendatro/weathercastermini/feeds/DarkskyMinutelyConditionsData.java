/*
 * Models the "minutely" block as two string attributes plus a list of per-minute children, each a
 * DarkskyMinuteForecastData. parse fills the attributes first and then builds one child per
 * element of the "data" array. Each child parses its own object and is appended to ELEMENT_VALUES
 * with the "data" key. getMinuteByMinuteConditions reads the children back as typed objects.
 */
package com.zendatro.weathercastermini.feeds;

import android.util.Pair;

import com.zendatro.weathercastermini.util.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarkskyMinutelyConditionsData extends BaseDataMember implements IDataMember {

    public static final String ELEMENT_TAG="minutely";

    public static final String KEY_ATTR_ICON="icon";
    public static final String KEY_ATTR_SUMMARY="summary";

    public static final String KEY_ELEM_DATA="data";

    private static final long serialVersionUID=-8990225991177783256L;

    public DarkskyMinutelyConditionsData()
    {
        super(ELEMENT_TAG);
        ATTRIBUTES.add(KEY_ATTR_ICON);
        ATTRIBUTES.add(KEY_ATTR_SUMMARY);

        // Maps "data" to the minute class, which sets this apart from the daily block's use of the
        // same key.
        CHILD_ELEMENTS.put(KEY_ELEM_DATA,DarkskyMinuteForecastData.class);
    }

    public String getIcon()
    {
        return getAttribute(KEY_ATTR_ICON);
    }

    public List<DarkskyMinuteForecastData> getMinuteByMinuteConditions()
    {
        // Filters the stored elements down to minute entries into a new list sized to all
        // elements, so editing the result does not touch the stored children.
        List<IDataMember> list = getAllElements();
        List<DarkskyMinuteForecastData> dayList = new ArrayList<DarkskyMinuteForecastData>(list.size());
        for(IDataMember member : list)
        {
            if(member instanceof DarkskyMinuteForecastData)
            {
                dayList.add((DarkskyMinuteForecastData)member);
            }
        }
        return dayList;
    }

    public String getSummary()
    {
        return getAttribute(KEY_ATTR_SUMMARY);
    }

    /**
     * Each call appends children rather than replacing them. Parsing the same object twice leaves
     * every minute entry in ELEMENT_VALUES twice.
     */
    public void parse(JSONObject pData)
    {
        for(String key:ATTRIBUTES)
        {
            if(pData.has(key))
            {
                try {
                    // A failing key is logged and skipped, so the remaining attributes and the
                    // data array are still read.
                    ATTRIBUTE_VALUES.put(key,pData.getString(key));
                }catch(JSONException e)
                {
                    Debug.Log.e(TAG,"DarkskyMinutelyConditionsData failed to parse object:"+key);
                }
            }
        }
        if(pData.has(KEY_ELEM_DATA))
        {
            try
            {
                // Any JSONException, whether from the array itself or from an element that is not
                // an object, ends the whole loop. Entries added before it stay. Example: with
                // three entries where the third is not an object, the first two are kept and one
                // error is logged.
                JSONArray dataArray = pData.getJSONArray(KEY_ELEM_DATA);
                for(int i=0;i<dataArray.length();++i)
                {
                    DarkskyMinuteForecastData newData = new DarkskyMinuteForecastData();
                    newData.parse(dataArray.getJSONObject(i));
                    // The Pair keeps the "data" key with each child, the same key registered in
                    // CHILD_ELEMENTS.
                    ELEMENT_VALUES.add(new Pair<String, IDataMember>(KEY_ELEM_DATA,newData));
                }
            }catch(JSONException e)
            {
                Debug.Log.e(TAG,"DarkskyMinutelyConditionsData failed to parse object:"+KEY_ELEM_DATA);
            }
        }
    }
}
