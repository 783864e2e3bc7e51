package com.zendatro.weathercastermini.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Builds (or recycles) the row view for one position of a list, so an adapter can hand each view type to its own maker.
 */
public interface ListViewRowMaker {
    /**
     * @param convertView the old row to reuse, or null
     * @param adapter the adapter the row's item comes from
     * @return the row view for position
     */
    View populateView(int position, View convertView, ViewGroup parent, ListAdapter adapter);

    /** Base of the holders that makers keep in a row's tag. */
    class RowViewHolder {
        public RowViewHolder(View row) {
        }
    }
}
