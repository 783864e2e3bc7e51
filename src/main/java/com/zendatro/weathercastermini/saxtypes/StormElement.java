/*
 * Turns a parsed storm element into a StormViewData. The constructor maps each child tag to the
 * element class used for it, and getViewData copies the text children through the getters, parses
 * the invest and spline texts, and walks the forecast and observation track containers to collect
 * one position view per track entry. getViewData only reads children already attached, so it
 * belongs after the element has been filled.
 */
package com.zendatro.weathercastermini.saxtypes;

import com.zendatro.weathercastermini.feeds.BaseDataMember;
import com.zendatro.weathercastermini.feeds.IDataMember;
import com.zendatro.weathercastermini.feeds.StormTrackPositionViewData;
import com.zendatro.weathercastermini.feeds.StormViewData;
import com.zendatro.weathercastermini.util.StringUtils;

import java.util.Iterator;
import java.util.List;

public class StormElement extends BaseDataMember implements IDataMember {

    private static final long serialVersionUID = 8801038835500281039L;

    public static final String ELEMENT_TAG = "storm";

    public static final String KEY_ELEM_STORM_NAME = "name";

    public static final String KEY_ELEM_STORM_NUMBER = "number";

    public static final String KEY_ELEM_BASIN = "basin";

    public static final String KEY_ELEM_INVEST = "invest";

    public static final String KEY_ELEM_CURRENT = "current";

    public static final String KEY_ELEM_FORECAST_TRACK = "fcst_track";

    public static final String KEY_ELEM_FORECAST_SPLINE = "fcst_spline";

    public static final String KEY_ELEM_OBSERVATION_TRACK = "obs_track";

    public static final String KEY_ELEM_OBSERVATION_SPLINE = "obs_spline";

    /**
     * The two track keys are paired with the container classes that getViewData casts to, so
     * changing a class here means changing the matching cast below.
     */
    public StormElement() {
        super(ELEMENT_TAG);

        CHILD_ELEMENTS.put(KEY_ELEM_STORM_NAME, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_STORM_NUMBER, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_BASIN, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_INVEST, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_CURRENT, StormCurrentElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_FORECAST_TRACK, StormForecastTrackElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_FORECAST_SPLINE, StringElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_OBSERVATION_TRACK, StormObservationTrackElement.class);
        CHILD_ELEMENTS.put(KEY_ELEM_OBSERVATION_SPLINE, StringElement.class);

    }/* End of function StormElement. */

    /**
     * Builds a fresh StormViewData on each call; the plain texts are copied as-is and the two
     * track lists are filled in document order of the position children.
     */
    public StormViewData getViewData() {
        final StormViewData viewData = new StormViewData();

        viewData.mName = getName();
        viewData.mNumber = getNumber();
        viewData.mBasin = getBasin();
        // The field's own starting value is passed as the second argument, so whatever
        // StormViewData initializes mInvest and the position fields to is the default each parse
        // is given.
        viewData.mInvest = StringUtils.parseWithDefault(getInvest(), viewData.mInvest);
        viewData.mForecastPositions = StringUtils.parseWithDefault(getForecastMapPoints(),
                viewData.mForecastPositions);
        viewData.mObservationPositions = StringUtils.parseWithDefault(getObservationMapPoints(),
                viewData.mObservationPositions);

        // Add the forecast track data from the `fcst_track` element!
        final StormForecastTrackElement forecastTrackElement = (StormForecastTrackElement) this
                .getElement(KEY_ELEM_FORECAST_TRACK);

        // A missing fcst_track leaves mForecastTrack exactly as StormViewData created it; the loop
        // only appends.
        if (forecastTrackElement != null) {
            // Only children stored under the container's position key are read; other children of
            // the track are ignored.
            final List<IDataMember> trackPositionElements = forecastTrackElement
                    .getElementsByType(StormForecastTrackElement.KEY_ELEM_FORECAST_TRACK_POSITION);
            if ((trackPositionElements != null) && (!trackPositionElements.isEmpty())) {
                for (final Iterator<IDataMember> iterator = trackPositionElements
                        .iterator(); iterator.hasNext();) {
                    // The cast assumes every position child is a StormTrackPositionElement, which
                    // is the class the track containers register for that key.
                    final StormTrackPositionElement stormTrackPositionElement = (StormTrackPositionElement) iterator
                            .next();
                    final StormTrackPositionViewData stormTrackPositionViewData = stormTrackPositionElement
                            .getViewData();
                    // Positions whose view data is null are dropped, so a track with three
                    // positions where one yields null ends up with two entries.
                    if (stormTrackPositionViewData != null) {
                        viewData.mForecastTrack.add(stormTrackPositionViewData);
                    }
                }
            }
        }

        // And all of the observations
        final StormObservationTrackElement observationTrackElement = (StormObservationTrackElement) this
                .getElement(KEY_ELEM_OBSERVATION_TRACK);

        // Same walk as the forecast track, appending to mObservationTrack instead.
        if (observationTrackElement != null) {
            final List<IDataMember> trackPositionElements = observationTrackElement
                    .getElementsByType(StormObservationTrackElement.KEY_ELEM_OBSERVATION_TRACK_POSITION);
            if ((trackPositionElements != null) && (!trackPositionElements.isEmpty())) {
                for (final Iterator<IDataMember> iterator = trackPositionElements
                        .iterator(); iterator.hasNext();) {
                    // StormObservationTrackElement maps its position key to
                    // StormTrackPositionElement, which is what makes this cast hold.
                    final StormTrackPositionElement stormTrackPositionElement = (StormTrackPositionElement) iterator
                            .next();
                    if (stormTrackPositionElement.getViewData() != null) {
                        viewData.mObservationTrack.add(stormTrackPositionElement.getViewData());
                    }
                }
            }
        }

        return viewData;
    }/* End of function getViewData. */

    /**
     * The name comes from the child text of the name element, not from this element's own name.
     */
    public String getName() {
        return getElementText(KEY_ELEM_STORM_NAME);
    }/* End of function getName. */

    public String getNumber() {
        return getElementText(KEY_ELEM_STORM_NUMBER);
    }/* End of function getNumber. */

    public String getBasin() {
        return getElementText(KEY_ELEM_BASIN);
    }/* End of function getBasin. */

    public String getInvest() {
        return getElementText(KEY_ELEM_INVEST);
    }/* End of function getInvest. */

    /**
     * Reads the fcst_spline text; the structured forecast positions come from fcst_track in
     * getViewData instead.
     */
    public String getForecastMapPoints() {
        return getElementText(KEY_ELEM_FORECAST_SPLINE);
    }/* End of function getForecastMapPoints. */

    /**
     * Reads the obs_spline text, the counterpart of getForecastMapPoints for observations.
     */
    public String getObservationMapPoints() {
        return getElementText(KEY_ELEM_OBSERVATION_SPLINE);
    }/* End of function getObservationMapPoints. */

}/* End of class StormElement. */
