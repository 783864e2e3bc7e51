package com.zendatro.weathercastermini.feeds;

import android.os.Bundle;

import com.zendatro.weathercastermini.util.Debug;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One tile built from a JSON object. Bundles keep only its attribute values, not its tile type or
 * child elements.
 */
public final class CMSDataMember extends BaseDataMember implements IDataMember {

	/**
	 * Tile type names as sent in the app_id attribute.
	 */
	public static final String TILE_NAME_AD = "ad";
	public static final String TILE_NAME_ALERT = "alert";
	public static final String TILE_NAME_CONDITIONS = "conditions";
	public static final String TILE_NAME_HOURLY = "hourly";
	public static final String TILE_NAME_HURRICANE = "hurricane";
	public static final String TILE_NAME_IMAGE_GALLERY = "image-gallery";
	public static final String TILE_NAME_MAP = "map";
	public static final String TILE_NAME_MESSAGE = "message";
	public static final String TILE_NAME_SEVEN_DAY = "seven-day";
	public static final String TILE_NAME_SPONSOR = "sponsor";
	public static final String TILE_NAME_VIDEO = "video";
	public static final String TILE_NAME_WEB = "web";
	
	/**
	 * Attribute keys of a tile.
	 */
	public static final String KEY_ATTR_CLICKABLE = "clickable";
	public static final String KEY_ATTR_CONTENT_URL = "content_url";
	public static final String KEY_ATTR_COVER_IMAGE = "cover_image";
	public static final String KEY_ATTR_HEADER = "header";
	public static final String KEY_ATTR_ID = "app_id";
	public static final String KEY_ATTR_AD_ID = "ad_id";
	public static final String KEY_ATTR_IMAGE_COUNT = "image_count";
	public static final String KEY_ATTR_LIVE_URL = "live_url";
	public static final String KEY_ATTR_MESSAGE = "message";
	public static final String KEY_ATTR_REDIRECT = "redirect";
	public static final String KEY_ATTR_RSS = "rss_feed";
	public static final String KEY_ATTR_SPONSOR = "sponsor";
	public static final String KEY_ATTR_TILE_HEIGHT = "tile_height";
	public static final String KEY_ATTR_URL = "url";
	public static final String KEY_ATTR_ERROR = "error";
	
	/**
	 * Child element keys of a tile.
	 */
	public static final String KEY_ELEM_EXTENDED_CHANNEL_DATA = "channel";
	
	
	public static final String TAG = CMSDataMember.class.getName();
	private static final long serialVersionUID = 5947434845996917815L;
	private final CMSTileType m_memberTileType;
	
	
	/**
	 * Maps a tile type name to its CMSTileType, or null if the name is unknown.
	 * @param type
	 * @return
	 */
	public static CMSTileType getTileType(String type) {
		// type must not be null, or equals throws NullPointerException. This mapping must stay in
		// step with createCMSDataMember and CMSTileType, which list the same twelve names.
		return type.equals(TILE_NAME_AD) ? CMSTileType.AD
				: type.equals(TILE_NAME_ALERT) ? CMSTileType.ALERT
				: type.equals(TILE_NAME_CONDITIONS) ? CMSTileType.CONDITIONS
				: type.equals(TILE_NAME_HOURLY) ? CMSTileType.HOURLY
				: type.equals(TILE_NAME_HURRICANE) ? CMSTileType.HURRICANE
				: type.equals(TILE_NAME_IMAGE_GALLERY) ? CMSTileType.IMAGE_GALLERY
				: type.equals(TILE_NAME_MAP) ? CMSTileType.MAP
				: type.equals(TILE_NAME_MESSAGE) ? CMSTileType.MESSAGE
				: type.equals(TILE_NAME_SEVEN_DAY) ? CMSTileType.SEVEN_DAY
				: type.equals(TILE_NAME_SPONSOR) ? CMSTileType.SPONSOR
				: type.equals(TILE_NAME_VIDEO) ? CMSTileType.VIDEO
				: type.equals(TILE_NAME_WEB) ? CMSTileType.WEB : null;
	}
	
	/**
	 * Walks through the JSON data while it remains the responsibility of this
	 *   object to generate a CMSDataMember based on the JSON data contained
	 *   within the JSONObject.
	 * @param jsonObject
	 * @return the new member, or null if the tile type is unknown
	 */
	public static CMSDataMember createCMSDataMember(JSONObject jsonObject) {
		CMSDataMember result = null;
		try {
			// A missing app_id makes getString throw, so the error is logged and null is returned.
			String typeId = jsonObject.getString(KEY_ATTR_ID);
			if( typeId != null) {
				if( typeId.equals( TILE_NAME_VIDEO)) {
					result = new CMSDataMember(CMSTileType.VIDEO);
				} else if( typeId.equals( TILE_NAME_IMAGE_GALLERY)) {
					result = new CMSDataMember(CMSTileType.IMAGE_GALLERY);
				} else if( typeId.equals( TILE_NAME_MESSAGE)) {
					result = new CMSDataMember(CMSTileType.MESSAGE);
				} else if( typeId.equals( TILE_NAME_WEB)) {
					result = new CMSDataMember(CMSTileType.WEB);
				} else if( typeId.equals( TILE_NAME_AD)) {
					result = new CMSDataMember(CMSTileType.AD);
				} else if( typeId.equals( TILE_NAME_ALERT)) {
					result = new CMSDataMember(CMSTileType.ALERT);
				} else if( typeId.equals( TILE_NAME_SEVEN_DAY)) {
					result = new CMSDataMember(CMSTileType.SEVEN_DAY);
				} else if( typeId.equals( TILE_NAME_HOURLY)) {
					result = new CMSDataMember(CMSTileType.HOURLY);
				} else if( typeId.equals( TILE_NAME_HURRICANE)) {
					result = new CMSDataMember(CMSTileType.HURRICANE);
				} else if( typeId.equals( TILE_NAME_SPONSOR)) {
					result = new CMSDataMember(CMSTileType.SPONSOR);
				} else if( typeId.equals( TILE_NAME_CONDITIONS)) {
					result = new CMSDataMember(CMSTileType.CONDITIONS);
				} else if( typeId.equals( TILE_NAME_MAP)) {
					result = new CMSDataMember(CMSTileType.MAP);
				}
				// An app_id that matches none of the names leaves result null, and no attributes
				// are read.
				if( result != null) {
					// This sets the element tag to the tile type name of the CMS Data. 
					result.mElementTag = typeId;
					
					// Only keys listed in ATTRIBUTES are copied. Any other JSON key, such as
					// "error", is dropped, and child elements are not read here.
					Iterator<String> tagItor = result.ATTRIBUTES.iterator();
					while(tagItor.hasNext()) {
						String key = tagItor.next();
						if( jsonObject.has(key)) {
							// If getString throws part way, the catch below returns this member
							// with only the keys copied so far, not null.
							result.ATTRIBUTE_VALUES.put(key, jsonObject.getString(key));
						}
					}
				}
			}
		} catch (JSONException e) {
			Debug.Log.e(TAG, "JSON Exception while parsing CMSDataMember e:"+e.getMessage());
		}
		return result;
	}

	
	/**
	 * Writes the attribute values of a CMSDataMember into a string-string bundle.
	 * @return
	 */
	public Bundle writeBundle() {
		// Only attribute values go in. Tile type and child elements are lost, so fromBundle gives
		// a member whose getElementType() is null.
		Bundle b = new Bundle();
		
		//TAG is not saved.
		
		Set<Map.Entry<String,String>> allAttributes = ATTRIBUTE_VALUES.entrySet();
		Iterator<Map.Entry<String,String>> itor = allAttributes.iterator();
		while( itor.hasNext()) {
			Map.Entry<String,String> entry = itor.next();
			b.putString(entry.getKey(), entry.getValue());
		}
		
		return b;
	}
	
	/**
	 * Reads the attribute values of a CMSDataMember back from a bundle written by
	 *   writeBundle().
	 * @param b
	 * @return
	 */
	public static CMSDataMember fromBundle(Bundle b) {
		// The member gets the "CMS_DEFAULT" tag and no tile type, since the bundle holds neither.
		CMSDataMember result = new CMSDataMember();
		
		// Elements are not saved in the Bundle..
		
		
		Set<String> keys = b.keySet();
		Iterator<String> itor = keys.iterator();
		while( itor.hasNext()) {
			String key = itor.next();
			// Keys the member does not accept as attribute keys are skipped.
			if(result.isValidAttributeKey(key)) {
				result.ATTRIBUTE_VALUES.put(key, b.getString(key));
			}
		}
		
		return result;
	}
	
	/**
	 * Used only by fromBundle.
	 */
	private CMSDataMember(){
		super("CMS_DEFAULT");
		addAttributes();
		addElements();
		m_memberTileType = null;
	}
	
	private void addAttributes() {
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_CLICKABLE);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_CONTENT_URL);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_COVER_IMAGE);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_HEADER);
		// Because app_id is an attribute, the tile type name survives a bundle round trip as a
		// value even though m_memberTileType does not.
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_ID);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_AD_ID);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_IMAGE_COUNT);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_LIVE_URL);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_MESSAGE);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_REDIRECT);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_RSS);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_SPONSOR);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_TILE_HEIGHT);
		ATTRIBUTES.add(CMSDataMember.KEY_ATTR_URL);
	}
	
	private void addElements() {
		CHILD_ELEMENTS.put(KEY_ELEM_EXTENDED_CHANNEL_DATA, ExtendedChannelData.class);
		CHILD_ELEMENTS.put( DBLocationData.ELEMENT_TAG, DBLocationData.class);
	}
	
	/**
	 * Creates an empty member of the given tile type.
	 * @param type
	 */
	public CMSDataMember(CMSTileType type) {
		// The tag starts as the enum name; createCMSDataMember then replaces it with the name as
		// sent.
		super(type.toString());
		addAttributes();
		addElements();
		m_memberTileType = type;
	}

	/**
	 * Lists all attribute values, one per line.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		Set<Map.Entry<String, String>> set = this.ATTRIBUTE_VALUES.entrySet();
		Iterator<Map.Entry<String, String>> itor = set.iterator();
		
		sb.append("CMSDataMember: \n");
		
		while( itor.hasNext()){
			Map.Entry<String, String> entry = itor.next();
			sb.append(entry.getKey());
			sb.append(" : ");
			sb.append(entry.getValue());
			sb.append("\n");
		}
		
		sb.append("\n");
		return sb.toString();
	}


	@Override
	public Class<? extends DefaultHandler> getTypeHandler() {
		return null;
	}


	/**
	 * Does nothing; createCMSDataMember sets the tag through mElementTag instead.
	 */
	@Override
	public void setElementName(String pValue) {
	}

	/**
	 * @return the tile type of this member, or null if it was read from a bundle
	 */
	public CMSTileType getElementType(){
		return m_memberTileType;
	}

	/**
	 * Known CMS tile types.
	 */
	public enum CMSTileType { AD, ALERT, CONDITIONS, HOURLY, HURRICANE, 
							IMAGE_GALLERY, MAP, MESSAGE, SEVEN_DAY, SPONSOR, 
							VIDEO, WEB
	};
}
