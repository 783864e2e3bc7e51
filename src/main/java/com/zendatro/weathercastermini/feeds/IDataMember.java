package com.zendatro.weathercastermini.feeds;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * All classes that map to sax types must implement this type.
 *
 * The data being parsed will fall into two categories
 *
 * 	Strings/Text
 * 	Objects (IDataMember)
 *
 */
public interface IDataMember
{
  /**
   * Feed models call this after a failed fetch so no partial content survives.
   */
  void clearAll();
    
  boolean containsAttribute(String pKey);

  boolean containsElement(String pElementName);

  List<IDataMember> getAllElements();

  /*===========================================================================================*/
	/**
	 * Retrieves the value of the named attribute as a string.
	 *
	 */
  String getAttribute(String pKey);

  IDataMember getElement(String pElementName);

  Integer getElementCount(String pValue);

  /*===========================================================================================*
	 * Get current element name.
	 *
	 */   
  String getElementName();

  String getElementText();

  String getElementText(String pElementName);

  /*===========================================================================================*
     * Element names are the named fields located in the SAX definition
     * of an xml object that are able to hold elements.
     * They map to a corresponding DataMember
     */
  Class<? extends IDataMember> getElementType(String pElementName);

  List<IDataMember> getElementsByType(String pElementName);

  IDataMember removeElement(String pElementName);

  /*===========================================================================================*/
	/**
	 * Sets the element name.
	 *
	 */
  void setElementName(String pValue);

  /*===========================================================================================*
     * The handler type used to parse this SAX object.
     */
  Class<? extends DefaultHandler> getTypeHandler();

  void storeAttribute(String pKey, String pValue);

  /*===========================================================================================*/
	/**
	 *
	 * Stores a child data member under the given element name.
	 */
  void storeElement(String pElementName, IDataMember pDataMember) throws ClassCastException;

  void storeElementText(String pElementName, String pText);

  /**
   * Boxed so it can be null; FeedUpdateTask.getCurrentModelFeed then falls back to the caller's
   * default age.
   */
  Long getMaxFeedAge();

    /**
     * In the feed models, true only after a parse completed and found data.
     */
    boolean isAvailable();

    /**
     * Return true if this object can have a sax/xml element with the specefied key, false otherwise
     * @param theKey
     * @return
     */
    public boolean isValidElementKey(String theKey);

    /**
     * Return true if this object can have a sax/xml attribute with the specefied key, false otherwise
     * @param theKey
     * @return
     */
    public boolean isValidAttributeKey(String theKey);

}
