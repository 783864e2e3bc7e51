/*
 * SAX handler that, while it is the reader's content handler, fills one GeocodeResponse. It saves
 * the text of the status element into mStatus. It hands the first location element to a
 * GeocodeLocationHandler and passes itself as that handler's parent. When the response element
 * closes, it gives the reader back to the handler that installed it.
 */
package com.zendatro.weathercastermini.db.saxtypes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GeocodeResponseHandler extends GeocodeDefaultHandler {

    public final static String STATUS = "status";

    private GeocodeResponse mElement;

    /**
     * Keeps the reader and the parent so the handler can later switch the reader's content handler
     * forward to a child and back to the parent.
     */
    public GeocodeResponseHandler(GeocodeResponse element,
                                  Attributes attributes,
                                  XMLReader reader,
                                  DefaultHandler parent) {
        mElement = element;
        mAttributes = attributes;
        mReader = reader;
        mParent = parent;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Only the first result's location is kept
        if (GeocodeLocation.ELEMENT_TAG.equals(qName) && mElement.mLocation == null) {
            mElement.mLocation = new GeocodeLocation();
            // Passing this as the parent lets the location handler return control here, so a later
            // status element is still read.
            mReader.setContentHandler(new GeocodeLocationHandler(mElement.mLocation, attributes, mReader, this));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (STATUS.equals(qName)) {
            mElement.mStatus = getText();
        } else if (GeocodeResponse.ELEMENT_NAME.equals(qName)) {
            // Without this reset, this handler would go on receiving every later event in the
            // document, and the enclosing handler would never see them.
            mReader.setContentHandler(mParent);
        }
    }
}
