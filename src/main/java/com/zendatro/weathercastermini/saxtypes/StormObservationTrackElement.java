package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;

/**
 * Contains the observed positions of the storm track.
 * 
 */
public class StormObservationTrackElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = -7617057962265493443L;

    public static final String ELEMENT_TAG = "obs_track";

    public static final String KEY_ELEM_OBSERVATION_TRACK_POSITION = "position";

    public StormObservationTrackElement() {
        super(ELEMENT_TAG);

        CHILD_ELEMENTS.put(KEY_ELEM_OBSERVATION_TRACK_POSITION, StormTrackPositionElement.class);

    }/* End of function StormObservationTrackElement. */

}/* End of class StormObservationTrackElement. */
