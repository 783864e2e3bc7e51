package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.util.Debug;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CMSSponsorInfo extends BaseDataMember implements IJsonDataMember {
	/**
	 * Static values to define the element tag and attribute tags of 
	 * the feed.
	 */
	public static final String ELEMENT_TAG = "sponsor";
	public static final String KEY_ATTR_EXPIRES = "expires";
	public static final String KEY_ATTR_URL = "url";
	
	private static final long serialVersionUID = -4354764091537166484L;

	/**
	 * Tag name messages from this type of object will use.
	 */
	public static final String TAG = Debug.getTag(CMSSponsorInfo.class);
	
	
	public CMSSponsorInfo() {
		super(ELEMENT_TAG);
		
		ATTRIBUTES.add(KEY_ATTR_EXPIRES);
		ATTRIBUTES.add(KEY_ATTR_URL);
	}
	
	@Override
	public void setElementName(String pValue) {
	}

	@Override
	public boolean parse(JSONObject jsonObject) {
		boolean result = false;
		
		try {
			// fill the attribute values map with every known key present in the JSON.
			Iterator<String> tagItor = ATTRIBUTES.iterator();
			while(tagItor.hasNext()) {
				String key = tagItor.next();
				if( jsonObject.has(key)) {
					ATTRIBUTE_VALUES.put(key, jsonObject.getString(key));
				}
			}
			result = true;
		} catch (JSONException e) {
			Debug.Log.e(TAG, "Failed parsing CMSSponsorInfo:" + e.getMessage() +
					e.getCause());
			e.printStackTrace();
		}

		return result;
	}
}
