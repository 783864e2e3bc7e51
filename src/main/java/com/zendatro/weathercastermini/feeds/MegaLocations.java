/*
 * Represents a parsed locations element. The constructor registers the units, language and
 * location child tags with their element classes in CHILD_ELEMENTS, and the getters read the
 * stored children back. Units and language come back as element text by tag key, while
 * getLocations filters the full child list down to location entries. The element name stays the
 * locations tag because setElementName does nothing.
 */
package com.zendatro.weathercastermini.feeds;

import com.zendatro.weathercastermini.saxtypes.LocationElement;
import com.zendatro.weathercastermini.saxtypes.StringElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MegaLocations extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = -8867956214633373929L;

	public static final String KEY_ELEM_UNITS  = "units";
	public static final String KEY_ELEM_LANGUAGE = "language";
	public static final String KEY_ELEM_LOCATION = "location";
	public static final String ELEMENT_TAG = "locations";

	/* ******************************************************************************************* */
	public MegaLocations()
	{
		super(ELEMENT_TAG);

		CHILD_ELEMENTS.put(KEY_ELEM_UNITS, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_LANGUAGE, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_LOCATION, LocationElement.class);
	}

	/* *********************************************************************************************
	 * Do NOT allow override.
	 * @see com.zendatro.weathercastermini.feeds.BaseDataMember#setElementName(java.lang.String)
	 */
	@Override
	public void setElementName(String pValue) {}

	/* ******************************************************************************************* */
	public String getLanguage()
	{
		return getElementText(KEY_ELEM_LANGUAGE);
	}

	/* ******************************************************************************************* */
	public List<LocationElement> getLocations()
	{
		List<IDataMember> elements = getAllElements();

		// Sized to the full child count as an upper bound; other children are skipped, so the
		// result may be shorter or empty.
		List<LocationElement> result = new ArrayList<LocationElement>(elements.size());

		IDataMember dataMember;

		for (Iterator<IDataMember> itor = elements.iterator();itor.hasNext();)
		{
			dataMember = itor.next();
			// Selects by runtime type, not tag name, and keeps children in the order
			// getAllElements returns them.
			if (dataMember instanceof LocationElement)
			{
				result.add((LocationElement)dataMember);
			}
		}

		return result;
	}

	/* ******************************************************************************************* */
	public String getUnits()
	{
		return getElementText(KEY_ELEM_UNITS);
	}
}
