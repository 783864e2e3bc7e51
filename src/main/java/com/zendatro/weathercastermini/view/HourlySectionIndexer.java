package com.zendatro.weathercastermini.view;

import android.widget.SectionIndexer;

import com.zendatro.weathercastermini.shared.HourlyDataContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Splits the hourly forecasts into one section per day (in the forecast's own time zone); each section is the
 * {@link Calendar} of that day's first hour.
 */
public class HourlySectionIndexer implements SectionIndexer {
    private final List<Calendar> mSections = new ArrayList<Calendar>();
    private final List<Integer> mPositions = new ArrayList<Integer>();

    public void indexAll(List<HourlyDataContainer> hours) {
        mSections.clear();
        mPositions.clear();
        int lastDay = -1;
        for (int i = 0; i < hours.size(); i++) {
            final HourlyDataContainer hour = hours.get(i);
            final Calendar day = Calendar.getInstance(hour.timeZone);
            day.setTimeInMillis(hour.current.getTimeInMillis());
            final int key = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
            if (key != lastDay) {
                lastDay = key;
                mSections.add(day);
                mPositions.add(i);
            }
        }
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    /** @return the first position of section, or -1 when there is no such section */
    @Override
    public int getPositionForSection(int section) {
        return (section >= 0 && section < mPositions.size()) ? mPositions.get(section) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        while (section + 1 < mPositions.size() && mPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
