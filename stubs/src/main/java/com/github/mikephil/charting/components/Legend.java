// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the legend: its layout and, when set, the custom entries shown instead of the data sets'.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside = false;
    private float mYEntrySpace = 0f;
    private LegendEntry[] mExtraEntries;
    private boolean mIsLegendCustom = false;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    /** Fixed entries shown in place of the ones computed from the data sets. */
    public void setCustom(LegendEntry[] entries) {
        mExtraEntries = entries;
        mIsLegendCustom = true;
    }

    public void resetCustom() {
        mIsLegendCustom = false;
    }

    public boolean isLegendCustom() {
        return mIsLegendCustom;
    }

    /**
     * Returns only the entries given to setCustom, or an empty array when none were given. This
     * stub never builds entries from the data sets, while the library's legend renderer fills them
     * in whenever the legend is not custom.
     */
    public LegendEntry[] getEntries() {
        return mExtraEntries == null ? new LegendEntry[0] : mExtraEntries;
    }
}
