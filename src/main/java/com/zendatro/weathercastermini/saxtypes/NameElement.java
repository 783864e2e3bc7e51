package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * The Weather station name.
 * 
 */
public class NameElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -1613073951749654031L;

    public static final String TAG = NameElement.class.getName();

    public static final String ELEMENT_TAG = "name";

    public static final String KEY_STATUS = "status";

    public NameElement() {
        super(ELEMENT_TAG);

        ATTRIBUTES.add(KEY_STATUS);

    }/* End of function NameElement. */

    /** 
     * This element has no `name`
     * 
     * @see com.zendatro.weathercastermini.feeds.IDataMember#setElementName(java.lang.String)
     */
    @Override
    public void setElementName(final String pValue) {
        // NO-OP
    }/* End of function setElementName. */

    public String getName() {
        return mElementText;
    }/* End of function getName. */

    public String getStatus() {
        return getAttribute(KEY_STATUS);
    }/* End of function getStatus. */

}/* End of class NameElement. */
