/*
 * Models a uv_index element with two child values, today and tomorrow. Both are registered as
 * StringElement in the constructor and read back as text by getToday and getTomorrow through the
 * same key constants. setElementName is overridden to do nothing.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class UVIndexElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -4453995809721614079L;

    // ****** KEYS ******
    public static final String ELEMENT_TAG = "uv_index";
    public static final String KEY_ELEM_TODAY = "today";
    public static final String KEY_ELEM_TOMORROW = "tomorrow";

    // ****** CONSTRUCTOR ******
    public UVIndexElement() {
        super(ELEMENT_TAG);
        // Both children are kept as text, so an index value is returned exactly as written in the
        // feed, with no numeric parsing.
        CHILD_ELEMENTS.put(KEY_ELEM_TODAY, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_TOMORROW, StringElement.class);
    }


    // ****** MISC METHODS ******
    @Override
    public void setElementName(String pValue)
    {
        // Discards pValue; calls to setElementName have no effect here.
        return;
    }


    // ****** GETTERS ******
    public String getToday() {
        return getElementText(KEY_ELEM_TODAY);
    }

    public String getTomorrow() {
        return getElementText(KEY_ELEM_TOMORROW);
    }

}
