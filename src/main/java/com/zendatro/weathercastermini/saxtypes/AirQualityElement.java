/*
 * Models the air_quality feed element, whose children sit under a today tag and a tomorrow tag.
 * The constructor fixes the element name and maps both child tags to DailyQualityElement in the
 * inherited CHILD_ELEMENTS table. Each getter fetches the members stored under its tag and keeps
 * only those of that type.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Element with the key "air_quality"
 */
public class AirQualityElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = 3396470102230925635L;
	public static final String ELEMENT_TAG = "air_quality";
	public static final String KEY_TODAY = "today";
	public static final String KEY_TOMORROW = "tomorrow";
	
	public AirQualityElement()
	{
		super(ELEMENT_TAG);
		
		// Both keys map to the same class, so today and tomorrow entries differ only by tag name.
		CHILD_ELEMENTS.put(KEY_TODAY, DailyQualityElement.class);
		CHILD_ELEMENTS.put(KEY_TOMORROW, DailyQualityElement.class);
	}
	
	/**
	 * The name is fixed by the constructor, and the empty override keeps it from being changed
	 * afterwards.
	 */
	public void setElementName(String pValue)
	{
	    // derived elements can not change the element name, do nothing.	    
    }
	
	/**
	 * @return list of todays air quality values
	 */
	public List<DailyQualityElement> getDailyQualityToday()
	{
		List<IDataMember> elements = getElementsByType(KEY_TODAY);
		List<DailyQualityElement> toReturn = new ArrayList<DailyQualityElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			
			// Members that are not DailyQualityElement are skipped rather than cast, so the result
			// can be shorter than the fetched list, and it is empty when none match.
			if(dataMember instanceof DailyQualityElement)
			{
				toReturn.add((DailyQualityElement) dataMember);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * @return list of tomorrows air quality values
	 */
	public List<DailyQualityElement> getDailyQualityTomorrow()
	{
		// Same type filter as the today getter, applied to the tomorrow tag.
		List<IDataMember> elements = getElementsByType(KEY_TOMORROW);
		List<DailyQualityElement> toReturn = new ArrayList<DailyQualityElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			
			if(dataMember instanceof DailyQualityElement)
			{
				toReturn.add((DailyQualityElement) dataMember);
			}
		}
		
		return toReturn;
	}
}
