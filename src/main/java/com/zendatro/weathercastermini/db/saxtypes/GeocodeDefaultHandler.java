package com.zendatro.weathercastermini.db.saxtypes;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A default handler to extend any time we need to parse some XML data. It implements
 * methods that should be common across all of our SAX handlers.
 *
 */
public class GeocodeDefaultHandler extends DefaultHandler2 {

    protected DefaultHandler mParent;
    protected Attributes mAttributes;
    protected XMLReader mReader;

    protected final CharArrayWriter mTextBuffer = new CharArrayWriter();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Emptied on every start tag, so text read earlier, even a parent's text before this
        // child, never ends up in this element's text.
        mTextBuffer.reset();
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may deliver one text node in several chunks, so chunks are appended.
        mTextBuffer.write(ch, start, length);
    }

    public String getText() {
        return mTextBuffer.toString().trim();
    }

}
