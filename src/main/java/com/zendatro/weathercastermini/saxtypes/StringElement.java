package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * An {@link IDataMember} with only a text string value.
 */
public class StringElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -3260136916802968667L;

    // -----------------------------------------------------------------------
    // Methods ...
    // -----------------------------------------------------------------------

    /**
     * No-op Constructor.
     */
    public StringElement() {
        super("");
    }/* End of function StringElement. */

    public StringElement(final String key, final String value) {
        super(key);
        mElementText = value;
    }/* End of method StringElement. */

}/* End of class StringElement. */
