/*
 * Groups one storm's name, number, basin and invest flag with its observed and forecast tracks.
 * Each track is kept both as a list of point records and as a separate list of map coordinates.
 * The two accessors read the newest entries of the observed track.
 */
package com.zendatro.weathercastermini.feeds;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class StormViewData {
	
	public String						mName = "{none}";
	public String						mNumber = "{none}";

	public String						mBasin = "{none}";	
	public boolean						mInvest = false;
	
	public List<StormTrackPositionViewData> mObservationTrack
		= new ArrayList<StormTrackPositionViewData>();
	
	public List<LatLng>					mObservationPositions
		= new ArrayList<LatLng>();
	
	public List<StormTrackPositionViewData> mForecastTrack
		= new ArrayList<StormTrackPositionViewData>();
	
	public List<LatLng>					mForecastPositions
		= new ArrayList<LatLng>();

	/**
	 * The last observation is taken as the current position; an empty track gives null.
	 */
	public StormTrackPositionViewData getCurrentStormPositionViewData() {
		StormTrackPositionViewData returnValue = null;
		if (mObservationTrack.size() > 0) {
			returnValue = mObservationTrack.get(mObservationTrack.size() - 1);
		}
		return returnValue;
		
	}

	/**
	 * Takes the second-to-last observation, so at least two entries are needed: with three points
	 * it returns index 1, and with one or none it returns null.
	 */
	public StormTrackPositionViewData getLastUseableObservationStormPositionViewData() {
		StormTrackPositionViewData returnValue = null;
		if (mObservationTrack.size() > 1) {
			returnValue = mObservationTrack.get(mObservationTrack.size() - 2);
		}
		return returnValue;
		
	}

}
