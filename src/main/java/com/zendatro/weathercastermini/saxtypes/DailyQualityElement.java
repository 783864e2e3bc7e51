/*
 * Models one day's air-quality element with text children for category, primary pollutant and
 * primary value. Its "all_types" children are built as AllTypesElement, which in turn holds
 * PollutantElement entries. getAllPollutantTypes returns the all_types nodes, and the pollutants
 * are reached through AllTypesElement.getAllPollutants.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DailyQualityElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = 6825065601593272161L;
	public static final String ELEMENT_TAG = "someday";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_PRIMARY_POLLUTANT = "primary_pollutant";
	public static final String KEY_PRIMARY_VALUE = "primary_value";
	public static final String KEY_ALL_TYPES = "all_types";
	
	public DailyQualityElement()
	{
		super(ELEMENT_TAG);
		
		CHILD_ELEMENTS.put(KEY_CATEGORY, StringElement.class);
		CHILD_ELEMENTS.put(KEY_PRIMARY_POLLUTANT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_PRIMARY_VALUE, StringElement.class);
		// Maps the nested "all_types" tag to AllTypesElement, which links this element to the
		// pollutant list one level down.
		CHILD_ELEMENTS.put(KEY_ALL_TYPES, AllTypesElement.class);
	}
	
	/**
	 * Filters the children to the AllTypesElement instances, keeping their order. The list is
	 * pre-sized to the total child count and is empty when no all_types child was parsed.
	 */
	public List<AllTypesElement> getAllPollutantTypes()
	{
		List<IDataMember> elements = getAllElements();
		List<AllTypesElement> toReturn = new ArrayList<AllTypesElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			
			if(dataMember instanceof AllTypesElement)
			{
				toReturn.add((AllTypesElement) dataMember);
			}
		}
		
		return toReturn;
	}
	
	public String getCategory()
	{
		// Returns the category text as read from the feed; any mapping of that value to a meaning
		// is left to the caller.
		return getElementText(KEY_CATEGORY);
	}
	
	public String getPrimaryPollutant()
	{
		return getElementText(KEY_PRIMARY_POLLUTANT);
	}

	public String getPrimaryValue()
	{
		return getElementText(KEY_PRIMARY_VALUE);
	}
}
