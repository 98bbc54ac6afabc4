/*
 * Lays items out in a grid whose span count follows a desired column width. setColumnWidth only
 * marks the width as changed; the next onLayoutChildren turns the space available across the grid
 * into a span count and then clears the mark.
 */
package it.weltavel.app.view.custom;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AdlGridLayoutManager extends GridLayoutManager {

    private int columnWidth;
    /**
     * Starts true so the first layout always computes the span count.
     */
    private boolean columnWidthChanged = true;

    public AdlGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored and schedule no recompute.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A later change in the view's size alone does not set the flag again.
        if (columnWidthChanged && columnWidth > 0) {
            // As many columns as fit in the space available along the cross axis
            int totalSpace;
            if (getOrientation() == VERTICAL) totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            else totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            // For example, 1080 px wide with no padding and a 300 px column gives 3 spans; space
            // narrower than one column still gives 1.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }

}
