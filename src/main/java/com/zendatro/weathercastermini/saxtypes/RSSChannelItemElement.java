package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.util.Debug;

/**
 * This parent Element is used as a container for related elements that make up a single item in an RSS Channel.
 * 
 */
public class RSSChannelItemElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -2800439949130127844L;

    public static final String TAG = Debug.getTag(RSSChannelItemElement.class);

    public static final String ELEMENT_TAG = "item";

    public static final String KEY_ELEM_TITLE = "title";

    public static final String KEY_ELEM_LINK = "link";

    public static final String KEY_ELEM_AUTHOR = "author";

    public static final String KEY_ELEM_GUID = "guid";

    public static final String KEY_ELEM_CONTENT = "content";

    public static final String KEY_ELEM_PUB_DATE = "pubDate";

    public static final String KEY_ELEM_DESCRIPTION = "description";

    public static final String KEY_ELEM_ENCLOSURE = "enclosure";

    public static final String KEY_ELEM_THUMBNAIL = "thumbnail";

    public RSSChannelItemElement() {
        super(ELEMENT_TAG);

        CHILD_ELEMENTS.put(KEY_ELEM_TITLE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_LINK, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_AUTHOR, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_GUID, GuidElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_CONTENT, ContentElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_PUB_DATE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_DESCRIPTION, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_ENCLOSURE, EnclosureElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_THUMBNAIL, ThumbnailElement.class);

    }/* End of function RSSChannelItemElement. */

    /** 
     * This element has no `name`
     * 
     * @see com.zendatro.weathercastermini.feeds.IDataMember#setElementName(java.lang.String)
     */
    @Override
    public void setElementName(final String pValue) {
        // NO-OP
    }/* End of function setElementName. */

    public String getAuthor() {
        return getElementText(KEY_ELEM_AUTHOR);
    }/* End of function getAuthor. */

    public ContentElement getContent() {
        return (ContentElement) getElement(KEY_ELEM_CONTENT);
    }/* End of function getContent. */

    public String getDescription() {
        return getElementText(KEY_ELEM_DESCRIPTION);
    }/* End of function getDescription. */

    public EnclosureElement getEnclosure() {
        return (EnclosureElement) getElement(KEY_ELEM_ENCLOSURE);
    }/* End of function getEnclosure. */

    public GuidElement getGuid() {
        return (GuidElement) getElement(KEY_ELEM_GUID);
    }/* End of function getGuid. */

    public String getLink() {
        return getElementText(KEY_ELEM_LINK);
    }/* End of function getLink. */

    public String getPubDate() {
        return getElementText(KEY_ELEM_PUB_DATE);
    }/* End of function getPubDate. */

    public ThumbnailElement getThumbnail() {
        return (ThumbnailElement) getElement(KEY_ELEM_THUMBNAIL);
    }/* End of function getThumbnail. */

    public String getTitle() {
        return getElementText(KEY_ELEM_TITLE);
    }/* End of function getTitle. */

}/* End of class RSSChannelItemElement. */
