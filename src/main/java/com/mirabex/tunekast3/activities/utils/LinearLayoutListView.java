/*
 * Reorders a list of stations by drag and drop onto this layout. On a drop the dragged object
 * carries its station and its list. The drop point is turned into a row of the list view, the
 * station moves to that row, and the adapter is refreshed. Drops are ignored until setListView has
 * been called.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirabex.tunekast3.activities.MultistationActivity;
import com.mirabex.tunekast3.models.MultistationItem;

import java.util.List;

/**
 * Holds the station list and takes the drops of a dragged station (MultistationActivity.PassObject):
 * the station moves to the row it is dropped on.
 */
public class LinearLayoutListView extends LinearLayout {

    private ListView listView;

    public LinearLayoutListView(Context context) {
        this(context, null);
    }

    public LinearLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener field is already set here, because field initializers run before the
        // constructor body.
        setOnDragListener(dragListener);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP && listView != null
                    && event.getLocalState() instanceof MultistationActivity.PassObject) {
                MultistationActivity.PassObject passed = (MultistationActivity.PassObject) event.getLocalState();
                // The drop point is relative to this layout, so the list's left and top are
                // subtracted. For example, a drop at y 300 on a list whose top is at 100 is tested
                // at y 200.
                int to = listView.pointToPosition((int) event.getX() - listView.getLeft(), (int) event.getY() - listView.getTop());
                moveItem(passed.item, passed.srcList, to);
            }
            // The listener answers true for every action, including the drag start, so the view
            // keeps getting the drag's events up to the drop.
            return true;
        }
    };

    private void moveItem(MultistationItem item, List<MultistationItem> list, int to) {
        int from = list.indexOf(item);
        // Nothing moves if the item is not in the list, the drop hit no row, the row is past the
        // list's end, or the item is dropped on its own row.
        if (from < 0 || to == AdapterView.INVALID_POSITION || to >= list.size() || to == from) {
            return;
        }
        // The item is removed first, so it lands at the target index of the shortened list.
        // Dragging A from row 0 of [A,B,C] onto row 2 gives [B,C,A].
        list.remove(from);
        list.add(to, item);
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }
}
