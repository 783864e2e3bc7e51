/*
 * Models a feed's enclosure element as a data member with one url attribute and no child elements.
 * getUrl returns that attribute.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class EnclosureElement extends BaseDataMember implements IDataMember {
	private static final long serialVersionUID = 7893623422249557178L;

	public static final String KEY_ATTR_URL = "url";
	
	public static final String ELEMENT_TAG = "enclosure";
	
	public EnclosureElement() {
		super(ELEMENT_TAG);
		
		// Registers url in the inherited attribute list so that getUrl can read it back.
		ATTRIBUTES.add(KEY_ATTR_URL);
	}
	
	@Override
	public void setElementName(String pValue) {
		// ignore beause this should only be <enclosure> tag name
	}

	public String getUrl() {
		return getAttribute(KEY_ATTR_URL);
	}
}
