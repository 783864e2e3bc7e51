package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class PollutantElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 4351738547762073614L;

    public static final String TAG = PollutantElement.class.getName();

    public static final String ELEMENT_TAG = "pollutant";

    public static final String KEY_TYPE = "type";

    public static final String KEY_CATEGORY = "category";

    public static final String KEY_VALUE = "value";

    public PollutantElement() {
        super(ELEMENT_TAG);
        CHILD_ELEMENTS.put(KEY_TYPE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_CATEGORY, StringElement.class);
        CHILD_ELEMENTS.put(KEY_VALUE, StringElement.class);
    }/* End of function PollutantElement. */

    /**
     * This element has no `name`
     * 
     * @see com.zendatro.weathercastermini.feeds.IDataMember#setElementName(java.lang.String)
     */
    @Override
    public void setElementName(final String pValue) {
        // NO-OP
    }/* End of function setElementName. */

    public String getCategory() {
        return getElementText(KEY_CATEGORY);
    }/* End of function getCategory. */

    public String getType() {
        return getElementText(KEY_TYPE);
    }/* End of function getType. */

    public String getValue() {
        return getElementText(KEY_VALUE);
    }/* End of function getValue. */

}/* End of class PollutantElement. */
