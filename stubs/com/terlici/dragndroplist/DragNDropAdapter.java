// Stand-in for the DragNDropListView library's DragNDropAdapter: names a row's drag handle and hears drags and drops.
package com.terlici.dragndroplist;

import android.view.View;
import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter {
    /** @return the id of the view in a row that starts a drag */
    int getDragHandler();

    void onItemDrag(DragNDropListView parent, View view, int position, long id);

    void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
}
