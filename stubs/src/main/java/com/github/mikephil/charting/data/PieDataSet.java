// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the slices of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Space between slices in dp, kept between 0 and 20 as the library does. */
    public void setSliceSpace(float spaceDp) {
        // Stored in dp here; the library stores it converted to pixels.
        mSliceSpace = Math.max(0f, Math.min(20f, spaceDp));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** Sum of all slice values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : mEntries) {
            sum += Math.abs(e.getY());
        }
        return sum;
    }
}
