/*
 * Models a thumbnail element that carries its image location only in a url attribute. The
 * constructor registers that attribute in the inherited ATTRIBUTES collection, and getUrl reads it
 * back through getAttribute. setElementName is overridden to ignore its argument.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

public class ThumbnailElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -1390322465369057857L;

    /**
     * Holds the fully qualified class name.
     */
    public static final String TAG = ThumbnailElement.class.getName();

    // ****** KEYS ******
    public static final String ELEMENT_TAG = "thumbnail";
    public static final String KEY_ATTR_URL = "url";

    // ****** CONSTRUCTOR ******
    public ThumbnailElement() {
        super(ELEMENT_TAG);
        ATTRIBUTES.add(KEY_ATTR_URL);
    }

    // ****** MISC METHODS ******
    @Override
    public void setElementName(String pValue)
    {
        // Ignores pValue, so the element name cannot be changed through this method.
        return;
    }


    // ****** GETTERS ******
    /** Gets the image url */
    public String getUrl() {
        return getAttribute(KEY_ATTR_URL);
    }
}
