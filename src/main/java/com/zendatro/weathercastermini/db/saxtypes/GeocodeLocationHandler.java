/*
 * Parses a location element's children during SAX parsing: latitude and longitude text is
 * converted to doubles and stored on the given GeocodeLocation, and an unparsable number marks it
 * invalid. The reader is switched back to the parent handler when the location's own closing tag
 * arrives.
 */
package com.zendatro.weathercastermini.db.saxtypes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GeocodeLocationHandler extends GeocodeDefaultHandler {

    private GeocodeLocation mElement;

    /**
     * The reader and parent passed in must be the ones actually parsing, because endElement hands
     * events back to this parent.
     */
    public GeocodeLocationHandler(GeocodeLocation element,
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
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Runs before the tag checks below, which read getText().
        super.endElement(uri, localName, qName);

        if (GeocodeLocation.LATITUDE.equals(qName)) {
                try {
                    mElement.mLatitude = Double.parseDouble(getText());
                } catch (NumberFormatException e) {
                    // The value stays at its prior setting; this handler only clears the valid
                    // flag and never sets it.
                    mElement.mIsValid = false;
                }
        } else if (GeocodeLocation.LONGITUDE.equals(qName)) {
                try {
                    mElement.mLongitude = Double.parseDouble(getText());
                } catch (NumberFormatException e) {
                    mElement.mIsValid = false;
                }
        } else if (GeocodeLocation.ELEMENT_TAG.equals(qName)) {
            // Without restoring the parent, all later elements would keep arriving here.
            mReader.setContentHandler(mParent);
        }
    }
}
