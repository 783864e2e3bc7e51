/*
 * Represents a guid element whose value is its own text; its isPermaLink attribute is registered
 * in the inherited ATTRIBUTES list and read back with getAttribute.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class GuidElement extends BaseDataMember implements IDataMember {
	private static final long serialVersionUID = -7279881650494858210L;
	public static final String TAG = GuidElement.class.getName();

	public static final String KEY_IS_PERMA_LINK = "isPermaLink";
	
	public static final String ELEMENT_TAG = "guid";
	
	public GuidElement() {
		super(ELEMENT_TAG);
		ATTRIBUTES.add(KEY_IS_PERMA_LINK);
	}
	
	@Override
	public void setElementName(String pValue) {
		// no-op. should only be ELEMENT_TAG.
	}
	
	public String getGuid() {
		return mElementText;
	}
	
	/**
	 * Returns the attribute as raw text rather than a boolean, so callers must compare the string
	 * themselves.
	 */
	public String isPermLink() {
		return getAttribute(KEY_IS_PERMA_LINK);
	}
}
