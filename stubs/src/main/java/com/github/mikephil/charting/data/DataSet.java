// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a data set holding its entries and their x/y bounds.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {
    protected List<T> mEntries;
    protected float mXMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mYMax = -Float.MAX_VALUE;

    /** A null list starts the set empty. */
    public DataSet(List<T> entries, String label) {
        super(label);
        mEntries = entries == null ? new ArrayList<>() : entries;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T e : mEntries) {
            include(e);
        }
    }

    private void include(T e) {
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public List<T> getValues() {
        return mEntries;
    }

    public boolean addEntry(T e) {
        if (e == null) {
            return false;
        }
        include(e);
        return mEntries.add(e);
    }

    public boolean removeEntry(T e) {
        boolean removed = mEntries.remove(e);
        if (removed) {
            calcMinMax();
        }
        return removed;
    }

    public void clear() {
        mEntries.clear();
        calcMinMax();
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }
}
