/*
 * Models the "daily" block as two string attributes plus a list of child "data" entries. Each
 * child is mapped through CHILD_ELEMENTS to DarkskyDayConditionsData. getDayConditions pulls those
 * children back out as typed objects.
 */
package com.zendatro.weathercastermini.feeds;

import java.util.ArrayList;
import java.util.List;

public class DarkskyDailyConditionsData extends BaseDataMember implements IDataMember {

    public static final String ELEMENT_TAG="daily";

    public static final String KEY_ATTR_ICON="icon";
    public static final String KEY_ATTR_SUMMARY="summary";

    public static final String KEY_ELEM_DATA="data";

    private static final long serialVersionUID=-8089175532116072861L;

    public DarkskyDailyConditionsData()
    {
        super(ELEMENT_TAG);
        ATTRIBUTES.add(KEY_ATTR_ICON);
        ATTRIBUTES.add(KEY_ATTR_SUMMARY);

        // Binds the "data" key to the day class used to build each child entry.
        CHILD_ELEMENTS.put(KEY_ELEM_DATA,DarkskyDayConditionsData.class);
    }

    public List<DarkskyDayConditionsData> getDayConditions()
    {
        // Keeps only the day entries. The capacity is sized to all elements, and the result is a
        // new list, so editing it leaves the stored children untouched.
        List<IDataMember> allDataMembers = getAllElements();
        List<DarkskyDayConditionsData> dayData = new ArrayList<DarkskyDayConditionsData>(allDataMembers.size());
        for(IDataMember member : allDataMembers)
        {
            if(member instanceof DarkskyDayConditionsData)
            {
                dayData.add((DarkskyDayConditionsData)member);
            }
        }
        return dayData;
    }

    public String getIcon()
    {
        return getAttribute(KEY_ATTR_ICON);
    }

    public String getSummary()
    {
        return getAttribute(KEY_ATTR_SUMMARY);
    }
}
