/*
 * Represents a forecast_info element whose children are location entries, stored as
 * LocationElement, and a units value stored as text. Its name is fixed to forecast_info, and
 * getLocations picks the location children out of the inherited element list.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForecastInfoElement extends BaseDataMember implements IDataMember {
  public static final String KEY_LOCATION = "location";
  public static final String KEY_UNITS = "units";
  public static final String ELEMENT_TAG = "forecast_info";
	private static final long serialVersionUID = 8459784919236917765L;

	public ForecastInfoElement() {
		super(ELEMENT_TAG);
		CHILD_ELEMENTS.put(KEY_LOCATION, LocationElement.class);
		CHILD_ELEMENTS.put(KEY_UNITS, StringElement.class);
	}

	/**
	 * Left empty so the name passed to the superclass constructor stays forecast_info, whatever
	 * value a caller passes.
	 */
	@Override
	public void setElementName(String pValue) {
		// ignore beause this should only be <forecast_info> tag name
	}

	/**
	 * Builds a new list on each call, keeping only LocationElement members in their stored order,
	 * which drops the units child; with no children the result is an empty list.
	 */
	public List<LocationElement> getLocations() {
		List<IDataMember> elements = getAllElements();
		List<LocationElement> result = new ArrayList<LocationElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		while(itor.hasNext()) {
			IDataMember dataMember = itor.next();
			if(dataMember instanceof LocationElement) {
				result.add((LocationElement) dataMember);
			}
		}
		return result;
	}

	public String getUnits() {
		return getElementText(KEY_UNITS);
	}
}
