/*
 * Models a "content" element carrying four attributes (type, fileSize, medium, url), a text
 * "credit" child, and "description" children built as MediaContentDescElement. The attribute
 * getters and getCredit read one registered key each. getDescriptions filters the parsed children
 * down to the description type.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Element with the key "content"
 */
public class ContentElement extends BaseDataMember implements IDataMember
{
	private static final long serialVersionUID = -4422575925423151011L;
	public static final String ELEMENT_TAG = "content";
	public static final String KEY_ATTR_TYPE = "type";
	public static final String KEY_ATTR_FILE_SIZE = "fileSize";
	public static final String KEY_ATTR_MEDIUM = "medium";
	public static final String KEY_ATTR_URL = "url";
	public static final String KEY_ELEM_CREDIT = "credit";
	public static final String KEY_ELEM_DESCRIPTION = "description";
	public static final String TAG = ContentElement.class.getName();
	
	public ContentElement()
	{
		super(ELEMENT_TAG);
		
		// These four attribute keys are the only ones the getters below read, and each is returned
		// as a raw string. fileSize is not converted to a number.
		ATTRIBUTES.add(KEY_ATTR_TYPE);
		ATTRIBUTES.add(KEY_ATTR_FILE_SIZE);
		ATTRIBUTES.add(KEY_ATTR_MEDIUM);
		ATTRIBUTES.add(KEY_ATTR_URL);
		
		// A credit is plain text through StringElement, while a description gets its own element
		// type, so descriptions are read as objects through getDescriptions rather than as text.
		CHILD_ELEMENTS.put(KEY_ELEM_CREDIT, StringElement.class);
		CHILD_ELEMENTS.put(KEY_ELEM_DESCRIPTION, MediaContentDescElement.class);
	}
	
	/**
	 * Left empty so the "content" name given to the super constructor cannot be changed.
	 */
	public void setElementName(String pValue)
	{
	    // derived elements can not change the element name, do nothing.	    
    }
	
	/**
	 * @return content file size
	 */
	public String getContentFileSize()
	{
		return getAttribute(KEY_ATTR_FILE_SIZE);
	}
	
	/**
	 * @return content medium
	 */
	public String getContentMedium()
	{
		return getAttribute(KEY_ATTR_MEDIUM);
	}
	
	/**
	 * @return content type
	 */
	public String getContentType()
	{
		return getAttribute(KEY_ATTR_TYPE);
	}
	
	/**
	 * @return content url
	 */
	public String getContentUrl()
	{
		return getAttribute(KEY_ATTR_URL);
	}
	
	/**
	 * @return credit
	 */
	public String getCredit()
	{
		return getElementText(KEY_ELEM_CREDIT);
	}
	
	/**
	 * @return list of descriptions
	 */
	public List<MediaContentDescElement> getDescriptions()
	{
		// Scans every child and keeps only the MediaContentDescElement ones, in their original
		// order. For example, children [credit, description, description] yield two descriptions,
		// and a content element with no children yields an empty list.
		List<IDataMember> elements = getAllElements();
		List<MediaContentDescElement> toReturn = new ArrayList<MediaContentDescElement>(elements.size());
		
		Iterator<IDataMember> itor = elements.iterator();
		
		while(itor.hasNext())
		{
			IDataMember dataMember = itor.next();
			
			if(dataMember instanceof MediaContentDescElement)
			{
				toReturn.add((MediaContentDescElement) dataMember);
			}
		}
		
		return toReturn;
	}
}
