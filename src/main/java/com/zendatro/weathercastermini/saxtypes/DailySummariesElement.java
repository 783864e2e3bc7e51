/*
 * Models a "daily_summaries" container whose only registered child, "daily_summary", maps to
 * DailySummaryElement. getDailySummaries returns those children as a typed list.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DailySummariesElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = 1343297683009804678L;
	public static final String ELEMENT_TAG = "daily_summaries";
	public static final String KEY_DAILY_SUMMARY = "daily_summary";
	
	public DailySummariesElement()
	{
		super(ELEMENT_TAG);
		
		// With a single registered child type, every parsed child should be a DailySummaryElement,
		// and the instanceof check below still guards against any other type.
		CHILD_ELEMENTS.put(KEY_DAILY_SUMMARY, DailySummaryElement.class);
	}
	
	/**
	 * Left empty so the container's name set in the constructor stays fixed.
	 */
	public void setElementName(String pValue)
	{
	    // derived elements can not change the element name, do nothing.	    
    }

	/**
	 * @return list of daily summaries
	 */
	public List<DailySummaryElement> getDailySummaries()
	{
		// Builds the list by scanning getAllElements and keeping DailySummaryElement entries in
		// order. Three parsed summaries give a list of three, and none give an empty list.
		List<IDataMember> elements = getAllElements();
		List<DailySummaryElement> toReturn = new ArrayList<DailySummaryElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			
			if(dataMember instanceof DailySummaryElement)
			{
				toReturn.add((DailySummaryElement) dataMember);
			}
		}
		
		return toReturn;
	}
}
