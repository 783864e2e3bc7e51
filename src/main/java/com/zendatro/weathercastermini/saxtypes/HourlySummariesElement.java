/*
 * Represents the hourly_summaries container, which registers hourly_summary children as
 * HourlySummaryElement and keeps its name fixed with a no-op setElementName. getHourlySummaries
 * hands those children back as a typed list.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HourlySummariesElement extends BaseDataMember implements IDataMember {
  public static final String KEY_ELEM_HOURLY_SUMMARY = "hourly_summary";
  public static final String ELEMENT_TAG = "hourly_summaries";
	private static final long serialVersionUID = 8076612083893610214L;

	public HourlySummariesElement() {
		super(ELEMENT_TAG);
		CHILD_ELEMENTS.put(KEY_ELEM_HOURLY_SUMMARY, HourlySummaryElement.class);
	}
	
	@Override
	public void setElementName(String pValue) {
		// ignore beause this should only be <hourly_summaries> tag name
	}

	/**
	 * Copies into a new list only the members that are HourlySummaryElement, keeping their stored
	 * order; capacity is sized to all children, and no children give an empty list.
	 */
	public List<HourlySummaryElement> getHourlySummaries() {
		List<IDataMember> elements = getAllElements();
		List<HourlySummaryElement> result = new ArrayList<HourlySummaryElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		while(itor.hasNext()) {
			IDataMember dataMember = itor.next();
			if(dataMember instanceof HourlySummaryElement) {
				result.add((HourlySummaryElement) dataMember);
			}
		}
		return result;
	}
}
