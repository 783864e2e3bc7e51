package com.zendatro.weathercastermini.feeds;

import android.util.Pair;

import com.zendatro.weathercastermini.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class extends the DefaultHandler class, and implements the SAX parsing elements of the 
 * DefaultHandler API.
 */
public class BaseDataMemberHandler extends DefaultHandler{

	
	/* A factory to build SAX parsers. */
	private static final SAXParserFactory mFactory = SAXParserFactory.newInstance();
	static { mFactory.setNamespaceAware(true); }
	
	// Set up an instance variable for the current type [this] and a parameter array
	// that will be used to instantiate the parsing member references associated with 
	// this parent.
	private static final Class<? extends Object>[] handlerParameters = new Class[] {
        BaseDataMember.class,	/* the parent SAXElement member being parsed */ 
        Attributes.class,		/* SAX parser attributes to be associated */
        XMLReader.class,		/* the XMLReader to be used */
        DefaultHandler.class	/* DefaultHandler of the parent */
    	};
	/* A buffer to accumulate data. */
	private final CharArrayWriter mBuffer = new CharArrayWriter();	
	private final XMLReader mReader;	/* The Android XMLReader */
	private final DefaultHandler mParent;	/* The parent DefaultHandler */
	private final BaseDataMember mElement; /* The base data member being parsed. */

	public BaseDataMemberHandler(BaseDataMember element,
			Attributes attributes, XMLReader reader, DefaultHandler parent) {

        mElement = element;
        mReader = reader;
        mParent = parent;
        start(attributes);
        	
	}
	
	/**
	 * Entry point for string parsing.
	 * For a string containing XML data, the method parses the data into the base data member.  
	 * @param pData String of XML data
	 * @param member BaseDataMember to store the XML output
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */ 
	public static void parse(String pData, BaseDataMember member) 
						throws IOException, SAXException, ParserConfigurationException {

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		DefaultHandler handler = new BaseDataMemberHandler(member, null, 
										reader, new DefaultHandler());
		reader.setContentHandler(handler);
		
		ByteArrayInputStream stream = new ByteArrayInputStream(pData.getBytes());
		reader.parse(new InputSource(stream));
	}
	
	/**
	 * Entry point for XML stream parsing.
	 * For an XML input source, the method parses the data into the base data member.  
	 * @param inputSource InputSource of XML data
	 * @param member BaseDataMember to store the XML output
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static void parse(InputSource inputSource, BaseDataMember member) 
						throws IOException, SAXException, ParserConfigurationException {

		SAXParser parser = mFactory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		DefaultHandler handler = new BaseDataMemberHandler(member, null, 
										reader, new DefaultHandler());
		reader.setContentHandler(handler);
		
		reader.parse(inputSource);
	}

	/**
	 * Run "after" a start tag has been identified, puts attribute values into the provided
	 * map.
	 */
	private void start(Attributes attributes) {
		
		if(attributes != null){
			for(int inx = 0; inx < attributes.getLength(); inx++){
				String attName = attributes.getLocalName(inx);
				if( mElement.ATTRIBUTES.contains(attName)){
					mElement.ATTRIBUTE_VALUES.put(attName, attributes.getValue(inx));
				}
			}
		}
	}

    /**
     * Parses the start element for base data, handles tags that are processed at this level
     * or hands child elements off to a handler created for their type.
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

    	mBuffer.reset();
    	if ( localName != null && localName.equals(mElement.getElementName())){
    		start(attributes);
		} else if ( mElement.CHILD_ELEMENTS.containsKey(localName)){
				Class<? extends IDataMember> c = mElement.getElementType(localName);
				try {
					IDataMember childElement = c.newInstance();
					childElement.setElementName(localName);
					Class<? extends DefaultHandler> handlerClass = 
							childElement.getTypeHandler();
					Constructor<? extends DefaultHandler> handlerCtor = 
							handlerClass.getConstructor(handlerParameters);
					DefaultHandler handler = handlerCtor.newInstance(childElement, 
										attributes, mReader, this); 
					mElement.ELEMENT_VALUES.add(new Pair<String,IDataMember>(localName, 
														childElement));
					mReader.setContentHandler(handler);
				} catch (InstantiationException e) {
					Debug.Log.e(mElement.getElementName(), "InstantiationException:" 
								+ c.getName() + " during SAX parsing of:"+ localName);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Debug.Log.e(mElement.getElementName(), "IllegalAccessException during SAX"
							+ " parsing");
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					Debug.Log.e(mElement.getElementName(), "NoSuchMethodException:" 
								+ c.getName() + " could not find a matching CTOR during SAX"
								+ " parsing.");
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					Debug.Log.e(mElement.getElementName(), "IllegalArgumentException:" 
								+ c.getName() + " Instantinging handler failed during SAX"
								+ " parsing");
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					Debug.Log.e(mElement.getElementName(), "InvocationTargetException" 
								+ " during SAX parsing");
					e.printStackTrace();
				}
				
    	} else {
			Debug.Log.w(mElement.getElementName(), "BaseHandler found a type: " + 
					localName + " I don't know how to parse this!");
		}
    }

    /**
     * Handle end element messages in the XML stream.  Return control to the parent
     * when a block end event is detected.
     */
    public void endElement(String uri, String localName, String qName)
																throws SAXException {
		if (localName.equals(mElement.getElementName())){
	    	mElement.mElementText = getText();
	    	mReader.setContentHandler(mParent);
		}
    }

    /**
     * Handle character messages embedded in the XML stream.
     */
	public void characters(char[] ch, int start, int length) throws SAXException {
		mBuffer.write(ch, start, length);
	}
	
	/**
	 * Retrieves the character data that has been cached off, and cleans up
	 * white space from the string.
	 * @return trimmed text data.
	 */
	private String getText(){
		return mBuffer.toString().trim();
	}
}
