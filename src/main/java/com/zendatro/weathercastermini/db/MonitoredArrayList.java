/*
 * An ArrayList that tells registered listeners about each change made through its overridden
 * mutators. Each change is sent as a Pair whose first element is one of the operation-name
 * constants. When mCheckForNonUIAccess is set, every mutator first logs an error if it runs off
 * the main thread, but it still goes ahead. Apart from clear, each mutator does the change first
 * and notifies afterwards, and only when the change took effect. Listeners run synchronously on
 * the calling thread, in registration order.
 */
package com.zendatro.weathercastermini.db;

import android.os.Looper;
import android.util.Pair;

import com.zendatro.weathercastermini.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("serial")
public class MonitoredArrayList<E> extends ArrayList<E> implements java.util.List<E> {
	
	public static final String TAG = MonitoredArrayList.class.getName();
	
	// Used when an operation can change the list
	public static final String ADD_OBJECT = "add(object)";
	public static final String ADD_INDEX_OBJECT = "add(index,object)";
	public static final String CLEAR = "clear()";
	public static final String ADD_ALL_COLLECTION = "addAll(collection)";
	public static final String REMOVE_OBJECT = "remove(object)";
	public static final String REMOVE_ALL_COLLECTION = "removeAll(collection)";
	public static final String RETAIN_ALL_COLLECTION = "retainAll(collection)";
	public static final String ADD_ALL_INDEX_COLLECTION = "addAll(index,collection)";
	public static final String REMOVE_INDEX = "remove(index)";
	public static final String SET_INDEX_OBJECT = "set(index,object)";

	/**
	 * Off by default. It only adds a log line and never blocks the change.
	 */
	public boolean mCheckForNonUIAccess;
	
	/**
	 * For add, remove and clear the payload is the element or the list itself. For the bulk
	 * operations it is the argument collection, not the elements actually changed. For index
	 * operations it is a Pair of the index and the element or collection.
	 */
	public interface ChangeListener {
		void onListChanged(Pair<String, Object> message);
	}
	
	// List of listeners
	protected List<ChangeListener> m_listeners = new ArrayList<MonitoredArrayList.ChangeListener>();
	
	/**
	 * Cloning is refused outright; it always throws.
	 */
	@Override
	public Object clone() {
		throw new UnsupportedOperationException("Not supported due to list consistancy issues");
	}
	
	@Override
	public boolean add(E object) {
		// Compares the thread that owns the main Looper with the caller's thread.
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		boolean result = super.add(object);
		// ArrayList.add always returns true, so every add is reported.
		if(result) {
			Pair<String, Object> p = new Pair<String, Object>(ADD_OBJECT, object);
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public void clear() {
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		// Listeners are told before the list is emptied, so the list they receive still holds the
		// old elements. They are told even if the list was already empty.
		Pair<String, Object> p = new Pair<String, Object>(CLEAR, this);
		notifyListeners(p);
		super.clear();
	}
	
	@Override
 	public boolean addAll(Collection<? extends E> collection) {
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		// An empty collection changes nothing, returns false and sends no message.
		boolean result = super.addAll(collection);
		if(result) {
			Pair<String, Object> p = new Pair<String, Object>(ADD_ALL_COLLECTION, collection);
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public boolean remove(Object object) {
		
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		// Removes only the first element equal to object; no message is sent if none was found.
		Boolean result = super.remove(object);	
		if(result) {
			Pair<String, Object> p = new Pair<String, Object>(REMOVE_OBJECT, object);
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}		
		// Sends a message only if at least one element was removed.
		boolean result = super.removeAll(collection);
		if(result) {
			Pair<String, Object> p = new Pair<String, Object>(REMOVE_ALL_COLLECTION, collection);
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public boolean retainAll(Collection<?> collection) {
		
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		// Sends a message only if at least one element was dropped.
		boolean result = super.retainAll(collection);
		if(result) {
			Pair<String, Object> p = new Pair<String, Object>(RETAIN_ALL_COLLECTION, collection);
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public void add(int index, E object) {
		
		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}		
		boolean result = false;
		try {
			super.add(index, object);
			result = true;
		} catch(IndexOutOfBoundsException ioobe) {
			// nothing was inserted: listeners are not notified, and the caller is told
			throw ioobe;
		}
		if(result) {
			// The payload pairs the requested index with the inserted element.
			Pair<String, Object> p = new Pair<String, Object>(ADD_INDEX_OBJECT, new Pair<Integer, E>(index, object));
			notifyListeners(p);
		}
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {

		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		// An empty collection returns false, so nothing is sent.
		boolean result = super.addAll(index, collection);
		if(result) {
			Pair<String, Object> p = new Pair<String, Object>(ADD_ALL_INDEX_COLLECTION, new Pair<Integer, Collection<? extends E>>(index, collection));
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public E remove(int index) {

		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}
		E result = super.remove(index);
		// A slot that held null is removed without any message.
		if(null != result) {
			Pair<Integer, E> removed = new Pair<Integer, E>(index, result);
			Pair<String, Object> p = new Pair<String, Object>(REMOVE_INDEX, removed);
			notifyListeners(p);
		}
		return result;
	}
	
	@Override
	public E set(int index, E object) {

		if(mCheckForNonUIAccess) {
			if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
				Debug.Log.e(TAG, "Caught modifying list off of the UI thread!");
			}
		}		
		// A set always sends a message. The payload carries the new element; the replaced one goes
		// back only to the caller.
		E result = super.set(index, object);
		Pair<String, Object> p = new Pair<String, Object>(SET_INDEX_OBJECT, new Pair<Integer, E>(index, object));
		notifyListeners(p);
		return result;
	}
	
	/**
	 * The listener list is being iterated here, so a listener must not register or unregister from
	 * inside onListChanged.
	 */
	private void notifyListeners(Pair<String, Object> message) {
		if(!m_listeners.isEmpty()) { 
			for(ChangeListener c : m_listeners) {
				c.onListChanged(message);
			}
		}
	}
	
	public boolean registerListener(ChangeListener listener) {
		// Rejects null and any listener already present (by equals), returning false.
		return (null == listener || m_listeners.contains(listener)) ? false : m_listeners.add(listener);
	}
	
	public boolean unregisterListener(ChangeListener listener) {
		// Returns false for null or for a listener that was never registered.
		return (null == listener) ? false : m_listeners.remove(listener);
	}
	
}
