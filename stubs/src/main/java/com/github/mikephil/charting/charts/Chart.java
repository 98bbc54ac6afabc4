// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// a plain View that keeps its data, description, legend and x axis, and draws them simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A View that keeps data, description, legend and x axis; subclasses recompute bounds on new data
 * and set the content rectangle, while onDraw shows the no-data text or the description, and
 * drawLegend draws the legend.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator;
    protected boolean mTouchEnabled = true;
    protected float mExtraTopOffset = 0f;
    protected float mExtraRightOffset = 0f;
    protected float mExtraBottomOffset = 0f;
    protected float mExtraLeftOffset = 0f;
    private String mNoDataText = "No chart data available.";
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        setWillNotDraw(false);
    }

    /** Takes new data; the chart recomputes its bounds and redraws. */
    public void setData(T data) {
        mData = data;
        if (data == null) {
            invalidate();
            return;
        }
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    /** Recomputes bounds after the data changed. */
    public abstract void notifyDataSetChanged();

    /** Sets the content rectangle from the chart's size and offsets. */
    protected abstract void calculateOffsets();

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = Utils.convertDpToPixel(offset);
    }

    public void animateX(int durationMillis) {
        mAnimator.animateX(durationMillis);
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        if (mDescription.isEnabled()) {
            mInfoPaint.setColor(mDescription.getTextColor());
            // The library right-aligns the description, inset by the right offset and the x
            // offset; this stub centers it at ten times the x offset from the right edge.
            canvas.drawText(mDescription.getText(), getWidth() - Utils.convertDpToPixel(mDescription.getXOffset()) * 10,
                    getHeight() - Utils.convertDpToPixel(mDescription.getYOffset()), mInfoPaint);
        }
    }

    /** The legend's items: the custom ones if set, else one per data set. */
    protected List<LegendEntry> legendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        if (mLegend.isLegendCustom()) {
            for (LegendEntry e : mLegend.getEntries()) {
                entries.add(e);
            }
        } else if (mData != null) {
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                entries.add(new LegendEntry(set.getLabel(), mLegend.getForm(), set.getColor()));
            }
        }
        return entries;
    }

    /** Draws the legend's items in a row (or a column) at its top or bottom edge. */
    protected void drawLegend(Canvas c) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float textSize = Utils.convertDpToPixel(mLegend.getTextSize());
        float form = textSize * 0.8f;
        float x = Utils.convertDpToPixel(mLegend.getXOffset());
        boolean top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float y = top ? Utils.convertDpToPixel(mLegend.getYOffset()) + textSize
                : getHeight() - Utils.convertDpToPixel(mLegend.getYOffset());
        mLegendPaint.setTextSize(textSize);
        mLegendPaint.setTextAlign(Paint.Align.LEFT);
        for (LegendEntry entry : legendEntries()) {
            if (entry.form != Legend.LegendForm.NONE) {
                mLegendPaint.setColor(entry.formColor);
                // Every form but NONE is drawn as a square here, unlike the library's legend
                // renderer, which draws circles, lines and other forms as set.
                c.drawRect(x, y - form, x + form, y, mLegendPaint);
                x += form + textSize / 2f;
            }
            if (entry.label != null) {
                mLegendPaint.setColor(mLegend.getTextColor());
                c.drawText(entry.label, x, y, mLegendPaint);
                x += mLegendPaint.measureText(entry.label) + textSize;
            }
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                x = Utils.convertDpToPixel(mLegend.getXOffset());
                y += top ? textSize + mLegend.getYEntrySpace() : -(textSize + mLegend.getYEntrySpace());
            }
        }
    }
}
