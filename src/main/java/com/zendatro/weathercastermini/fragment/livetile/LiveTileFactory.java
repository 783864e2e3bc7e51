/*
 * Turns the tile entries of a CMS tile-info feed into live tile fragments for one saved location.
 * getLiveTiles walks every child of the tile info, resolves each child's id attribute to a
 * TileType through the case-insensitive lookup in TileType.getTileType, and asks that constant to
 * build and configure a fragment. getLiveTile does the same for a single data member. Each
 * TileType constant creates its own fragment subclass and hands it the location, the data member
 * and a zero-based position. When the alert feed for the location holds alert text, getLiveTiles
 * places an extra alert tile right after the first tile.
 */
package com.zendatro.weathercastermini.fragment.livetile;

import android.support.v4.app.Fragment;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.db.UserLocationEntry;
import com.zendatro.weathercastermini.feeds.AlertData;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.CMSTileInfo;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * LiveTileFactory is used to map tile data members to their corresponding Fragments.
 */
public final class LiveTileFactory
{
    /* Debugging */
    public static final String TAG = Debug.getTag(LiveTileFactory.class);

    /**
     * Returns a list of {@link LiveTileFragment}s for the given location and tile info.
     * 
     * @param app application context
     * @param location the location for which to produce tiles
     * @param tileInfo the tile info from which to produce tiles
     * @return list of produced live tiles.
     */
	public static List<LiveTileFragment> getLiveTiles(BeloApplication app,
	        UserLocationEntry location, CMSTileInfo tileInfo)
	{
	    /*
	     * If tileInfo is null, then no tiles will be returned.
	     */
	    List<LiveTileFragment> returnTiles;
        // A null tile info yields the shared immutable list from Collections.emptyList, so callers
        // must not add to the result in that case.
        if (tileInfo == null)
        {
            returnTiles = Collections.emptyList();
        }
        else
        {
            List<IDataMember> children = tileInfo.getAllElements();
            // Sized to the child count, but the list can grow one past it when an alert tile is
            // inserted, and ends up shorter when children are skipped.
            returnTiles = new ArrayList<LiveTileFragment>(children.size());
            // tileIndex counts tiles in output order, separately from i, which counts feed
            // children. The alert tile takes an index too, so later tiles shift by one: children
            // conditions, map and hourly with an active alert give conditions 0, alert 1, map 2
            // and hourly 3.
            int tileIndex = 0;
            for (int i = 0, n = children.size(); i != n; ++i)
            {
                IDataMember child = children.get(i);
                // Only CMSDataMember children carry the id attribute read below; any other child
                // is logged and skipped without taking a tile index.
                if (child instanceof CMSDataMember)
                {
                    /* Create the corresponding tile fragment. */
                    CMSDataMember childLiveTile = (CMSDataMember) child;
                    // The id attribute selects the tile kind; a missing or unknown id maps to
                    // null, and that child is logged and dropped.
                    String tileType = childLiveTile.getAttribute(CMSDataMember.KEY_ATTR_ID);
                    TileType type = TileType.getTileType(tileType);
                    Debug.Log.d(TAG, "child: " + tileType);
                    if (type == null)
                    {
                        Debug.Log.e(TAG, "Invalid tile type " + tileType);
                    }
                    else
                    {
                        try
                        {
                            // The post-increment hands the current index to the new tile and
                            // advances the counter for the next one.
                            returnTiles.add(type.newLiveTile(location, childLiveTile, tileIndex++));
                        }
                        catch (UnsupportedOperationException e)
                        {
                            Debug.Log.w(TAG, "Unimplemented tile type.", e);
                            // Jumps past the alert check below, so when the first child fails to
                            // build, no alert tile is added.
                            continue;
                        }
                        catch (IllegalStateException e)
                        {
                            Debug.Log.w(TAG, "Failure to instantiate tile.", e);
                            continue;
                        }

                        // Tests the child position, not the number of tiles built, so the alert is
                        // only considered right after child 0 produced a tile. If child 0 is not a
                        // CMSDataMember or has an unknown id, no alert tile appears.
                        if (i == 0)
                        {
                            // Insert the alert tile in the second position if necessary.
                            IDataMember weatherAlertD = app.getFeedManager().getModelFeed(location.getZipcodeRowid(),
                                    TreeHeadDataMember.KEY_ELEM_ALERT_DATA);

                            // The alert tile is only added when an alert feed exists for this
                            // location's zipcode row and contains a text element; a missing feed
                            // or one without text adds nothing.
                            if (weatherAlertD != null && weatherAlertD.containsElement(AlertData.KEY_ELEM_TEXT))
                            {
                                try
                                {
                                    // The alert fragment receives the first child's data member as
                                    // its tile data, because the alert has no entry of its own in
                                    // the tile info.
                                    returnTiles.add(TileType.ALERT.newLiveTile(location, childLiveTile, tileIndex++));
                                }
                                catch (UnsupportedOperationException e)
                                {
                                    Debug.Log.w(TAG, "Unimplemented tile type.", e);
                                    continue;
                                }
                                catch (IllegalStateException e)
                                {
                                    Debug.Log.w(TAG, "Failure to instantiate tile.", e);
                                    continue;
                                }
                            }
                        }
                        
                    }
                }
                else
                {
                    /*
                     * Our assumption is that all tiles are CMSDataMembers.
                     */
                    Debug.Log.e(TAG, "Improper use of LiveTileFactory!, Cannot create" +
                            " live tiles from non-CMSDataMembers");
                }
            }
        }

        return returnTiles;
	}

	/**
	 * Gets a Fragment representing the data member (if it exists).
	 * 
	 * @param location the location for the tile
	 * @param member the tile data member
	 * @param index tile index, zero-based
	 * @return Fragment for the given data member if it exists, else null.
	 */
	public static Fragment getLiveTile(UserLocationEntry location, CMSDataMember member, int index)
	{
		// Stays null when the id is unknown or construction throws, which is how callers learn
		// that no tile was built.
		Fragment fragment = null;
		
		String appId = member.getAttribute(CMSDataMember.KEY_ATTR_ID);
		TileType tileType = TileType.getTileType(appId);
		if (tileType == null)
		{
			Debug.Log.e(TAG, "Invalid tile type " + appId);
		}
		else
		{
			try
            {
				// Unlike getLiveTiles, the index is passed through unchanged, and no alert tile is
				// ever added here.
				fragment = tileType.newLiveTile(location, member, index);
            }
            catch (UnsupportedOperationException e)
            {
				Debug.Log.w(TAG, "Unimplemented tile type.", e);
            }
            catch (IllegalStateException e)
            {
            	Debug.Log.w(TAG, "Failure to instantiate tile.", e);
            }
		}
		return fragment;
	}
	
	/**
	 * The class only has static methods; the private constructor stops instances.
	 */
	private LiveTileFactory() { }
	
	/**
	 * TileType represents the available tiles, mapping appIDs to a new tile
	 * creator method.
	 */
    public enum TileType
	{
		/**
		 * Each constant builds a fresh fragment of its own class on every call and sets location,
		 * tile data and index before returning it, so a fragment is never shared between calls.
		 */
		MAP
		{
            @Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
                MapLiveTile fragment = new MapLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        CURRENT_CONDITIONS
        {
            @Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
                CurrentConditionsLiveTile fragment = new CurrentConditionsLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        SEVEN_DAY
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		SevenDayLiveTile fragment = new SevenDayLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        HOURLY
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		HourlyLiveTile fragment = new HourlyLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        HURRICANE_TRACKER
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		HurricaneLiveTile fragment = new HurricaneLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        IMAGE_GALLERY
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		ImageGalleryLiveTile fragment = new ImageGalleryLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        WEB
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		WebLiveTile fragment = new WebLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        MESSAGE
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		MessageLiveTile fragment = new MessageLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        SPONSOR
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		SponsorLiveTile fragment = new SponsorLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        AD
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		AdLiveTile fragment = new AdLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        VIDEO
        {
        	@Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
        		VideoLiveTile fragment = new VideoLiveTile();
				fragment.setLocation(userLocationEntry);
				fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
				return fragment;
            }
        },
        /**
         * ALERT also has an app id entry in the map below, so a tile info can list an alert tile
         * directly, besides the automatic insertion in getLiveTiles.
         */
        ALERT
        {
            @Override
            public LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex)
            {
                AlertLiveTile fragment = new AlertLiveTile();
                fragment.setLocation(userLocationEntry);
                fragment.setTileData(liveTile);
                fragment.setTileIndex(tileIndex);
                return fragment;
            }
        };
		
		/**
		 * Sized to the number of constants; the static block fills one entry per constant, twelve
		 * in all. The block runs after every constant exists, which is why it can refer to them
		 * here, where an enum constructor could not.
		 */
		private static final Map<String, TileType> APP_ID_MAP =
			new HashMap<String, TileType>(TileType.values().length);
		static
		{
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_MAP, MAP);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_CONDITIONS, CURRENT_CONDITIONS);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_SEVEN_DAY, SEVEN_DAY);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_HOURLY, HOURLY);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_HURRICANE, HURRICANE_TRACKER);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_IMAGE_GALLERY, IMAGE_GALLERY);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_WEB, WEB);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_MESSAGE, MESSAGE);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_SPONSOR, SPONSOR);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_AD, AD);
			APP_ID_MAP.put(CMSDataMember.TILE_NAME_VIDEO, VIDEO);
            APP_ID_MAP.put(CMSDataMember.TILE_NAME_ALERT, ALERT);
		}
		
		/**
		 * Lowercases with Locale.US so that matching does not change with the device language.
		 * Because of this, a key stored with uppercase letters could never be found. Returns null
		 * for a null or unrecognised id.
		 */
		public static TileType getTileType(String appId)
		{
			// app ids are matched case-insensitively
			return appId == null
					? null
					: APP_ID_MAP.get(appId.toLowerCase(Locale.US));
		}
		
		/**
		 * Each constant overrides this. The callers in LiveTileFactory catch
		 * UnsupportedOperationException and IllegalStateException from it and treat either one as
		 * a skipped tile.
		 */
		public abstract LiveTileFragment newLiveTile(UserLocationEntry userLocationEntry, CMSDataMember liveTile, int tileIndex);
	};
}
