/*
 * Models an "all_types" element whose "pollutant" children are built as PollutantElement
 * instances, and exposes those children as a typed list. The parent DailyQualityElement registers
 * this class under the same tag.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllTypesElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = -8982380697176135161L;

	public static final String ELEMENT_TAG = "all_types";
	public static final String KEY_POLLUTANT = "pollutant";
	
	public AllTypesElement()
	{
		super(ELEMENT_TAG);
		
		// Registering the tag-to-class pair in the inherited CHILD_ELEMENTS map ties a nested
		// "pollutant" tag to PollutantElement.
		CHILD_ELEMENTS.put(KEY_POLLUTANT, PollutantElement.class);
	}
	
	/**
	 * Left empty so the name passed to the BaseDataMember constructor stays fixed.
	 */
	public void setElementName(String pValue)
	{
	    // derived elements can not change the element name, do nothing.	    
    }
	
	/**
	 * @return list of pollutants
	 */
	public List<PollutantElement> getAllPollutants()
	{
		List<IDataMember> elements = getAllElements();
		// Sized to the full child count, so the list never needs to grow even if every child
		// matches.
		List<PollutantElement> toReturn = new ArrayList<PollutantElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			
			// Only PollutantElement children are kept, in the order getAllElements returns them.
			// For example, children [pollutant, other, pollutant] give a list of two, and no
			// children give an empty list.
			if(dataMember instanceof PollutantElement)
			{
				toReturn.add((PollutantElement) dataMember);
			}
		}
		
		return toReturn;
	}
}
