/*
 * Turns an XML geocoding reply into a GeocodeResponse using one namespace-aware SAX reader built
 * in the constructor. parse sets this handler as the reader's content handler; when an element
 * named GeocodeResponse.ELEMENT_NAME starts, a new GeocodeResponse is created and the reader is
 * handed to a GeocodeResponseHandler built around it. getResponse then returns that object, or
 * null if no such element was seen.
 */
package com.zendatro.weathercastermini.db;

import com.zendatro.weathercastermini.db.saxtypes.GeocodeResponse;
import com.zendatro.weathercastermini.db.saxtypes.GeocodeResponseHandler;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public class LocationResultXmlHandler extends DefaultHandler2
{
	SAXParser mSaxParser;
	SAXParserFactory mSaxParserFactory;
	XMLReader mXmlReader;
	
	GeocodeResponse mElement;
	
	public LocationResultXmlHandler() throws SAXException, ParserConfigurationException
	{
		super();
		
		mSaxParserFactory = SAXParserFactory.newInstance();
        mSaxParserFactory.setNamespaceAware(true);
		
		mSaxParser = mSaxParserFactory.newSAXParser();
		mXmlReader = mSaxParser.getXMLReader();
		
		// Do not resolve external entities; not every parser supports these features
		try
		{
			// A reader that does not recognise either feature throws SAXException, which is
			// swallowed so construction still succeeds.
			mXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
		}
	}
	
	@Override
	public void startDocument() throws SAXException 
	{
		super.startDocument();
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		
		
		// Matched on the qualified name, so a prefixed form of the element name would not match.
		if (GeocodeResponse.ELEMENT_NAME.equals(qName))
		{
			mElement = new GeocodeResponse();
			GeocodeResponseHandler handler = new GeocodeResponseHandler(mElement, attributes, mXmlReader, this);
			mXmlReader.setContentHandler(handler);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
	}
	
	public GeocodeResponse getResponse()
	{
		return mElement;
	}
	
	public void parse(InputSource is) throws SAXException, IOException
	{
		// Reinstalled on every call because an earlier parse may have left the reader pointing at
		// a GeocodeResponseHandler.
		mXmlReader.setContentHandler(this);
		mXmlReader.parse(is);
	}
}
