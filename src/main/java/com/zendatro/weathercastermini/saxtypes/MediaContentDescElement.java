package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * Description of the media content. For Wunderground-supplied media, this usually contains a simple description of the
 * media.
 * 
 */
public class MediaContentDescElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 6665780408795719622L;

    public static final String TAG = MediaContentDescElement.class.getName();

    public static final String ELEMENT_TAG = "description";

    public static final String KEY_TYPE = "type";

    public MediaContentDescElement() {
        // Binds this type to the "description" element. It has no name, so setElementName ignores
        // its input.
        super(ELEMENT_TAG);

        // "type" is the only attribute this element declares.
        ATTRIBUTES.add(KEY_TYPE);

    }/* End of function MediaContentDescElement. */

    /** 
     * This element has no `name`
     * 
     * @see com.zendatro.weathercastermini.feeds.IDataMember#setElementName(java.lang.String)
     */
    @Override
    public void setElementName(final String pValue) {
        // NO-OP
    }/* End of function setElementName. */

    /**
     * The description is the element's text content, not an attribute.
     */
    public String getMediaDescription() {
        return getElementText();
    }/* End of function getMediaDescription. */

}/* End of class MediaContentDescElement. */
