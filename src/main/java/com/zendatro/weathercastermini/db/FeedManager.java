package com.zendatro.weathercastermini.db;

import android.util.Pair;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloConstants;
import com.zendatro.weathercastermini.feeds.AlertData;
import com.zendatro.weathercastermini.feeds.CMSDataMember;
import com.zendatro.weathercastermini.feeds.CMSTileInfo;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.ExtendedChannelData;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.IDataModelBase;
import com.zendatro.weathercastermini.feeds.TreeHeadDataMember;
import com.zendatro.weathercastermini.swarm.SwarmInfo;
import com.zendatro.weathercastermini.util.BeloPreferences;
import com.zendatro.weathercastermini.util.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Caches feed trees per ZIP code row id and tracks the user's saved locations, flagging each entry
 * for insert, keep or delete so persistLocationData can write the changes.
 */
public class FeedManager 
{
	public static final String TAG = FeedManager.class.getName();
	
	/**
	 * Key in mFeeds for the shared tree that holds feeds not bound to one location, such as the
	 * SWARM feed.
	 */
	public static final long KEY_ELEM_ZIPCODE_ROWID_COMMON = -1L;
	
	private static FeedManager mInstance = null;
	
	// Holder of the monitored list!
	protected MonitoredArrayList<UserLocationEntry> mUserLocations;
	
	// List holding UserLocationEntries deleted by a consumer.  Used to persist user data.
	protected Set<UserLocationEntry> mDeletedEntries
		= new HashSet<UserLocationEntry>();
	
	// O(1) Retrieval of user data by user ZIP Code rowid
	protected Map<Long, IDataMember> mFeeds
		= new HashMap<Long, IDataMember>();
	
	protected BeloApplication mAppContext;

	/**
	 * Every later call returns the first instance, whatever appContext it passes.
	 */
	public static FeedManager getInstance(BeloApplication appContext)
	{
		if(mInstance == null)
		{
			mInstance = new FeedManager(appContext);
		}
		return mInstance;
	}
	
	protected FeedManager(BeloApplication appContext)
	{
		mAppContext = appContext;
		syncLoadUserLocations();
	}
	
	/**
	 * The listener is registered after addAll, so entries loaded from the DB are not flagged
	 * FLAG_ROW_NEW.
	 */
	private synchronized void syncLoadUserLocations()
	{
		mUserLocations 
			= new MonitoredArrayList<UserLocationEntry>();
		List<UserLocationEntry> userLocs
			= LocationTable.getUserLocationPrefs(mAppContext);
		mUserLocations.addAll(userLocs);
		mUserLocations.registerListener(new UserLocationChangeListener());
	}
	
	
	/**
	 * The listener is already registered here, so reloaded entries come through
	 * ADD_ALL_COLLECTION. Since clear() has just emptied mDeletedEntries, each one is flagged
	 * FLAG_ROW_NEW. Every location then gets a fresh, empty TreeHeadDataMember, so all cached
	 * feeds are dropped.
	 */
	public synchronized void clearAndReload()
	{
		clear();
		List<UserLocationEntry> userLocs
		= LocationTable.getUserLocationPrefs(mAppContext);
		mUserLocations.addAll(userLocs);
		
		for(UserLocationEntry entry : mUserLocations)
		{
			mFeeds.put(entry.mZipcodeRowId, new TreeHeadDataMember());
		}
	}
	
	public synchronized void clear()
	{
		mUserLocations.clear();
		// Clearing the list makes the CLEAR handler add every entry to mDeletedEntries. Emptying
		// the set afterwards keeps a later persist from deleting those rows.
		mDeletedEntries.clear();
		mFeeds.clear();
	}
	
	public void clearFeeds(UserLocationEntry location)
	{
		mFeeds.remove(Long.valueOf(location.getZipcodeRowid()));
	}
	
	/**
	 * Only IMAGE_GALLERY and VIDEO tiles are completed; other tile types are ignored. The
	 * ExtendedChannelData model is not kept here.
	 */
	public void completeCMSTile(CMSDataMember tile)
	{
		if(CMSDataMember.CMSTileType.IMAGE_GALLERY == tile.getElementType()
				|| CMSDataMember.CMSTileType.VIDEO == tile.getElementType())
		{
			ExtendedChannelData model = new ExtendedChannelData();
			model.updateModelFeed(tile);
		}
	}
	
		
	/**
	 * Returns the live map, so changes made by the caller change this manager's cache.
	 */
	public Map<Long, IDataMember> getAllFeeds()
	{
		return mFeeds;
	}
	
	/**
	 * Builds the tree head, location row, CMS tile info and alert data on demand. Both feeds are
	 * then refreshed with the max age from preferences, and the CMS tile info is returned.
	 */
	public CMSTileInfo getCMSFeedForZipcodeRowId(long zipcodeRowId)
	{
		IDataMember treeHead = mFeeds.get(zipcodeRowId);
		
		// If we haven't initialized this, do so now
		if(null == treeHead)
		{
			treeHead = new TreeHeadDataMember();
			mFeeds.put(zipcodeRowId, treeHead);
		}
		
		// If no DBLocationData present, create and store
		IDataMember dbLocationRow = treeHead.getElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
		if(dbLocationRow == null)
		{
			LocationHelper helper = new LocationHelper(mAppContext);
			dbLocationRow = helper.getLocationByZipcodeRowId(zipcodeRowId);
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA, dbLocationRow);
		}
		
		
		// If CMS Tiles not present, create and store
		CMSTileInfo cmsTileInfo
			= (CMSTileInfo)treeHead.getElement(TreeHeadDataMember.KEY_ELEM_CMS_TILE_INFO);
		if(cmsTileInfo == null){
			cmsTileInfo = new CMSTileInfo();
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_CMS_TILE_INFO, cmsTileInfo);
		}
		
		// Retrieve our max age from preferences, used to update our feed
		// This could use a setListener in the future
		BeloPreferences prefs = mAppContext.getPreferences();
		long maxCMSAge 
			= prefs.getLongPref(BeloPreferences.PREF_KEY_MAX_FEED_AGE, BeloConstants.PREF_DEFAULT_MAX_FEED_AGE);
		
		// Since we chuck new AsycnTasks around, we should check age right before usage
		cmsTileInfo.getCurrentModelFeed(dbLocationRow, maxCMSAge);
		
		// If alert data not present, create and store
		IDataMember alertInfo = treeHead.getElement(TreeHeadDataMember.KEY_ELEM_ALERT_DATA);
		if(alertInfo == null){
			alertInfo = new AlertData();
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_ALERT_DATA, alertInfo);
		}
		((IDataModelBase)alertInfo).refreshModelFeed(dbLocationRow, maxCMSAge);
		
		
		return cmsTileInfo;
	}
	
	/**
	 * Returns null for a row id no other call has touched yet; unlike the getters above, this does
	 * not create the tree.
	 */
	public IDataMember getHeadNode(long zipcodeRowId)
	{
		return mFeeds.get(zipcodeRowId);
	}
	
	/**
	 * Returns the cached element for elemKey, creating it by reflection from its registered type
	 * on first use. Returns null if reflection fails.
	 */
	public IDataMember getModelFeed(long zipcodeRowId, String elemKey) throws IllegalArgumentException
	{
		// If we haven't initialized this, do so now
		if(!mFeeds.containsKey(zipcodeRowId))
		{
			mFeeds.put(zipcodeRowId, new TreeHeadDataMember());
		}
		
		IDataMember treeHead = mFeeds.get(zipcodeRowId);
		
		// If no DBLocationData present, create and store
		IDataMember dbLocationRow = treeHead.getElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
		if(dbLocationRow == null)
		{
			LocationHelper helper = new LocationHelper(mAppContext);
			dbLocationRow = helper.getLocationByZipcodeRowId(zipcodeRowId);
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA, dbLocationRow);
		}
		
		
		// The location row is loaded and cached before the key is checked, so an invalid key still
		// leaves it in the tree.
		if(!treeHead.isValidElementKey(elemKey))
		{
			throw new IllegalArgumentException("Element Key:"+elemKey+" is not a valid key!");
		}
		
		// Uses the constant default, not the preference value read by getCMSFeedForZipcodeRowId.
		long maxAgeMilliseconds = BeloConstants.PREF_DEFAULT_MAX_FEED_AGE;
		
		// Since we chuck new AsycnTasks around, we should check age right before usage
		IDataMember modelObject = treeHead.getElement(elemKey);
		
		if(modelObject != null)
		{
			// Make sure! -- Favorites may not update!
			// Why? Because of race conditions, don't feel like coding that up.
			((IDataModelBase)modelObject).getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
		}
		else
		{
			// We don't have it!  Create the instance by using a blank constructor
			// and associated class loader
			Class<? extends IDataMember> 
				queriedType = treeHead.getElementType(elemKey);
			try 
			{
				modelObject = queriedType.newInstance();

				if(modelObject instanceof IDataModelBase)
				{
					((IDataModelBase)modelObject).getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
					
					treeHead.storeElement(elemKey, modelObject);
				}
				else
				{
					// A type that is not an IDataModelBase is never stored, so every later call
					// for the key throws again.
					throw new IllegalArgumentException("Element Key:"+elemKey+" not IDataModelBase! Cannot update feed.");
				}
				
			} 
			catch(InstantiationException e)
			{
				Debug.Log.e(TAG, "Instantiation exception attempting to create object for:"+elemKey, e);
			} 
			catch (IllegalAccessException e)
			{
				Debug.Log.e(TAG, "Illegal Access exception attempting to create object for:"+elemKey, e);
			}
			
		}
		
		
		return modelObject;
	}
	
	/**
	 * Fetches the shared SWARM feed from the tree stored under KEY_ELEM_ZIPCODE_ROWID_COMMON. It
	 * is refreshed with a null location.
	 */
	public SwarmInfo getSwarmFeed()
	{
		if(!mFeeds.containsKey(KEY_ELEM_ZIPCODE_ROWID_COMMON))
		{
			TreeHeadDataMember commonEntry = new TreeHeadDataMember();
			mFeeds.put(KEY_ELEM_ZIPCODE_ROWID_COMMON, commonEntry);
			
			// Allow DBLocationData to be null -- SWARM doesn't care
			IDataMember dbLocationRow = new DBLocationData();
			dbLocationRow.storeAttribute(DBLocationData.KEY_ATTR_ROWID, String.valueOf(KEY_ELEM_ZIPCODE_ROWID_COMMON));
		}
		
		IDataMember treeHead = mFeeds.get(KEY_ELEM_ZIPCODE_ROWID_COMMON);
		
		// If no SWARM feed present, create and store one
		IDataMember swarmData = treeHead.getElement(TreeHeadDataMember.KEY_ELEM_SWARM_DATA);
		if(swarmData == null){
			swarmData = new SwarmInfo();
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_SWARM_DATA, swarmData);
		}
		
		// Retrieve our max age from preferences, used to update our feed
		// This could use a setListener in the future
		BeloPreferences prefs = mAppContext.getPreferences();
		long maxAgeMilliseconds 
			= prefs.getLongPref(BeloPreferences.PREF_KEY_MAX_FEED_AGE, BeloConstants.PREF_DEFAULT_MAX_FEED_AGE);
		
		// Since we chuck new AsycnTasks around, we should check age right before usage
		((IDataModelBase)swarmData).getCurrentModelFeed(null, maxAgeMilliseconds);
		

		return (SwarmInfo) swarmData;
	}
	
	
	/**
	 * Retrieve the UserLocations.
	 * 
	 * @return A monitored list holding UserLocationEntries
	 */
	public synchronized MonitoredArrayList<UserLocationEntry> getUserLocations()
	{
		if(mUserLocations == null)
		{
			syncLoadUserLocations();
		}
		
		return mUserLocations;
	}
	
	/**
	 * A feed counts as fresh only while lastUpdateTime + maxAge is strictly greater than now. For
	 * example, with an update at 1000 ms and maxAge 600000, it is fresh until 601000. Returns
	 * false when the tree or element is missing, or the element is not an IDataModelBase.
	 */
	public boolean hasFreshModelFeed(long zipcodeRowId, String elemKey, long maxAge)
	{
		boolean check = false;
		
		if(mFeeds.containsKey(zipcodeRowId))
		{
			IDataMember treeHead = mFeeds.get(zipcodeRowId);
			IDataMember desiredFeed = treeHead.getElement(elemKey);
			if(desiredFeed != null && desiredFeed instanceof IDataModelBase)
			{
				check = (((IDataModelBase)desiredFeed).getLastUpdateTime()+maxAge
						> System.currentTimeMillis());
			}
		}
		
		return check;
	}
	
	/**
	 * Persists before clear(), because clear() empties mDeletedEntries and the pending deletions
	 * would be lost.
	 */
	public void onTerminate()
	{
		// Persist location data to the DB.
		persistLocationData();
		
		// TODO: Anything else that has to be done to clean things up here.
		
		clear();
		
		mAppContext = null;
		mUserLocations = null;
	}
	
	/**
	 * Persists the user's locations to the DB.
	 */
	public void persistLocationData()
	{
		// Stores the list first, then deletes the removed entries. itor.remove() drains the set,
		// so each deletion runs only once.
		LocationTable.storeUserLocationPrefs(mAppContext, mUserLocations);
		Iterator<UserLocationEntry> itor = mDeletedEntries.iterator();
		while(itor.hasNext())
		{
			UserLocationEntry entry = itor.next();
			LocationTable.deleteUserLocationEntry(mAppContext, entry);
			itor.remove();
		}
	}
	
	/**
	 * The CMSTileInfo built here is not stored in the tree head, so the instance that
	 * getCMSFeedForZipcodeRowId caches is left as it is.
	 */
	public void refreshCMSFeedForZipcodeRowId(long zipcodeRowId)
	{
		// If we haven't initialized this, do so now
		if(!mFeeds.containsKey(zipcodeRowId))
		{
			mFeeds.put(zipcodeRowId, new TreeHeadDataMember());
		}
		
		IDataMember treeHead = mFeeds.get(zipcodeRowId);
		
		// Retrieve our max age from preferences, used to update our feed
		// This could use a setListener in the future
		BeloPreferences prefs = mAppContext.getPreferences();
		long maxCMSAge 
			= prefs.getLongPref(BeloPreferences.PREF_KEY_MAX_FEED_AGE, BeloConstants.PREF_DEFAULT_MAX_FEED_AGE);
		
		// If no DBLocationData present, create and store
		IDataMember dbLocationRow = treeHead.getElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
		if(dbLocationRow == null)
		{
			LocationHelper helper = new LocationHelper(mAppContext);
			dbLocationRow = helper.getLocationByZipcodeRowId(zipcodeRowId);
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA, dbLocationRow);
		}
		
		// Since we chuck new AsycnTasks around, we should check age right before usage
		//DONT GET LONG AGE (this should only through if dataset is corrupt)
		// Always refresh -- TODO: make navigable via caller
		new CMSTileInfo().refreshModelFeed(dbLocationRow, 600*1000);
	}
	
	public void refreshModelFeedDelayed(long zipcodeRowId, String elemKey, long delay, TimeUnit unit) 
		throws IllegalArgumentException
	{
		// If we haven't initialized this, do so now
		if(!mFeeds.containsKey(zipcodeRowId))
		{
			mFeeds.put(zipcodeRowId, new TreeHeadDataMember());
		}
		
		IDataMember treeHead = mFeeds.get(zipcodeRowId);
		
		// If no DBLocationData present, create and store
		IDataMember dbLocationRow = treeHead.getElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA);
		if(dbLocationRow == null)
		{
			LocationHelper helper = new LocationHelper(mAppContext);
			dbLocationRow = helper.getLocationByZipcodeRowId(zipcodeRowId);
			treeHead.storeElement(TreeHeadDataMember.KEY_ELEM_DB_LOCATION_DATA, dbLocationRow);
		}
		
		
		if(!treeHead.isValidElementKey(elemKey))
		{
			throw new IllegalArgumentException("Element Key:"+elemKey+" is not a valid key!");
		}
		
		long maxAgeMilliseconds = BeloConstants.PREF_DEFAULT_MAX_FEED_AGE;
		
		// Since we chuck new AsycnTasks around, we should check age right before usage
		IDataMember modelObject = treeHead.getElement(elemKey);
		
		if(modelObject != null)
		{
			// Make sure! -- Favorites may not update!
			// Why? Because of race conditions, don't feel like coding that up.
			((IDataModelBase)modelObject).getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
		}
		else
		{
			// We don't have it!  Create the instance by using a blank constructor
			// and associated class loader
			Class<? extends IDataMember> 
				queriedType = treeHead.getElementType(elemKey);
			try 
			{
				modelObject = queriedType.newInstance();

				if(modelObject instanceof IDataModelBase)
				{
					((IDataModelBase)modelObject).getCurrentModelFeed(dbLocationRow, maxAgeMilliseconds);
					
					treeHead.storeElement(elemKey, modelObject);
				}
				else
				{
					throw new IllegalArgumentException("Element Key:"+elemKey+" not IDataModelBase! Cannot update feed.");
				}
				
			} 
			catch(InstantiationException e)
			{
				Debug.Log.e(TAG, "Instantiation exception attempting to create object for:"+elemKey, e);
			} 
			catch (IllegalAccessException e)
			{
				Debug.Log.e(TAG, "Illegal Access exception attempting to create object for:"+elemKey, e);
			}
		}
	}
	
	
	public boolean registerListener(MonitoredArrayList.ChangeListener listener)
	{
		return mUserLocations.registerListener(listener);
	}
	
	public boolean unregisterListener(MonitoredArrayList.ChangeListener listener)
	{
		return mUserLocations.unregisterListener(listener);
	}
	
	/**
	 * This is a  class designed to handle any modifications to the underlying 
	 * UserLocationEntries in the FeedManager class.
	 */
	protected class UserLocationChangeListener
		implements MonitoredArrayList.ChangeListener
	{

		/**
		 * Keeps each entry's mFlags and mDeletedEntries in step with list changes. Lookups in
		 * mDeletedEntries rely on UserLocationEntry equals and hashCode.
		 */
		@Override
		public void onListChanged(Pair<String, Object> actionAndObject) 
		{
			// Read out our user action and object
			String action = actionAndObject.first;
			Object object = actionAndObject.second;
			
			Debug.Log.d(TAG, "UserLocationManager, Listener received:"+action);
			if(action.equals(MonitoredArrayList.ADD_OBJECT))
			{
				if(object instanceof UserLocationEntry)
				{
					final UserLocationEntry entry 
						= (UserLocationEntry) object;
					// handles move: if location is recently deleted, mark update.
					// persist can check deleted for processed item
					if(mDeletedEntries.remove(entry))
					{
						entry.mFlags = UserLocationEntry.FLAG_ROW_NONE;
					}
					// new item in list, mark as insert
					else
					{
						entry.mFlags = UserLocationEntry.FLAG_ROW_NEW;
					}
				}
			}
			else if(action.equals(MonitoredArrayList.ADD_INDEX_OBJECT))
			{
				// The payload is a Pair of the insert index and the entry.
				if(object instanceof Pair<?, ?>)
				{
					Pair<Integer, UserLocationEntry> p
						= (Pair<Integer, UserLocationEntry>) object;
					UserLocationEntry entry = p.second;
					// handles move: if location is recently deleted, mark update.
					// persist can check deleted for processed item
					if(mDeletedEntries.remove(entry))
					{
						entry.mFlags = UserLocationEntry.FLAG_ROW_NONE;
					}
					// new item in list, mark as insert
					else
					{
						entry.mFlags = UserLocationEntry.FLAG_ROW_NEW;
					}
				}
			}
			else if(action.equals(MonitoredArrayList.ADD_ALL_COLLECTION))
			{
				Collection<UserLocationEntry> c
					= (Collection<UserLocationEntry>) object;
				for(UserLocationEntry e : c)
				{
					// handles move: if location is recently deleted, mark update.
					// persist can check deleted for processed item
					if(mDeletedEntries.remove(e))
					{
						e.mFlags = UserLocationEntry.FLAG_ROW_NONE;
					}
					// new item in list, mark as insert
					else
					{
						e.mFlags = UserLocationEntry.FLAG_ROW_NEW;
					}
				}
			}
			else if(action.equals(MonitoredArrayList.ADD_ALL_INDEX_COLLECTION))
			{
				// The payload is a Pair of the insert index and the added collection; only the
				// collection is used.
				Pair<Integer, Collection<UserLocationEntry>> p
					= (Pair<Integer, Collection<UserLocationEntry>>) object;
				Collection<UserLocationEntry> c = p.second;
				
						
				for(UserLocationEntry entry : c)
				{
					// handles move: if location is recently deleted, mark update.
					// persist can check deleted for processed item
					if(mDeletedEntries.remove(entry))
					{
						entry.mFlags = UserLocationEntry.FLAG_ROW_NONE;
					}
					// new item in list, mark as insert
					else
					{
						entry.mFlags = UserLocationEntry.FLAG_ROW_NEW;
					}
				}
			}
			else if(action.equals(MonitoredArrayList.CLEAR))
			{
				// The payload is the collection of entries that were in the list before it was
				// cleared.
				Collection<UserLocationEntry> c
					= (Collection<UserLocationEntry>) object;
				
				for(UserLocationEntry entry : c)
				{
					entry.mFlags = UserLocationEntry.FLAG_ROW_DEL;
					mDeletedEntries.add(entry);
				}
			}
			else if(action.equals(MonitoredArrayList.REMOVE_ALL_COLLECTION))
			{
				Collection<UserLocationEntry> c
					= (Collection<UserLocationEntry>) object;
				
				// TODO: 
				// Be smarter about this, there is a possibility of triggering
				//  an insert or remove loop where a remove with the same date=>insert, etc.
				for(UserLocationEntry entry : c)
				{
					entry.mFlags = UserLocationEntry.FLAG_ROW_DEL;
					mDeletedEntries.add(entry);
				}
			}
			else if(action.equals(MonitoredArrayList.REMOVE_INDEX))
			{
				// The payload is a Pair of the removed index and the removed entry.
				Pair<Integer, UserLocationEntry> removed
					= (Pair<Integer, UserLocationEntry>) object;
				UserLocationEntry entry = removed.second;
				entry.mFlags = UserLocationEntry.FLAG_ROW_DEL;
				mDeletedEntries.add(entry);
			}
			else if(action.equals(MonitoredArrayList.REMOVE_OBJECT))
			{
				UserLocationEntry entry 
					= (UserLocationEntry) object;
				entry.mFlags = UserLocationEntry.FLAG_ROW_DEL;
				mDeletedEntries.add(entry);
			}
		}
	}
}
