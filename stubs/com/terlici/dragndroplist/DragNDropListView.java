// Stand-in for the DragNDropListView library's list: a ListView whose rows are dragged by their drag handle.
package com.terlici.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {
    private DragNDropAdapter mDragAdapter;
    private View mDragView;
    private int mStartPosition = INVALID_POSITION;
    private int mEndPosition;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        mDragAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mStartPosition == INVALID_POSITION) {
            startDrag(ev);
        }
        if (mStartPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION) {
            mEndPosition = position;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_UP:
            int start = mStartPosition;
            mStartPosition = INVALID_POSITION;
            mDragAdapter.onItemDrop(this, mDragView, start, mEndPosition, getItemIdAtPosition(start));
            break;
        case MotionEvent.ACTION_CANCEL:
            mStartPosition = INVALID_POSITION;
            break;
        default:
            break;
        }
        return true;
    }

    /** Starts a drag when the touch lands on a row's drag handle. */
    private boolean startDrag(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = pointToPosition(x, y);
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        View handle = row == null || mDragAdapter == null ? null : row.findViewById(mDragAdapter.getDragHandler());
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains(x, y)) {
            return false;
        }
        // Unlike the library, no floating image of the row follows the finger during the drag.
        mStartPosition = position;
        mEndPosition = position;
        mDragView = row;
        mDragAdapter.onItemDrag(this, row, position, getItemIdAtPosition(position));
        return true;
    }
}
