// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the data sets one chart shows, with their joint bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets = new ArrayList<>();
    protected float mXMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mYMax = -Float.MAX_VALUE;

    public void addDataSet(T dataSet) {
        if (dataSet == null) {
            return;
        }
        mDataSets.add(dataSet);
        calcMinMax();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    /** Sum of the entries of all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** Recomputes the bounds after entries were added to or removed from the sets. */
    public void notifyDataChanged() {
        calcMinMax();
    }

    /**
     * Only joint bounds are kept here; the library also keeps y bounds per left and right axis.
     */
    protected void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) {
                continue;
            }
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
