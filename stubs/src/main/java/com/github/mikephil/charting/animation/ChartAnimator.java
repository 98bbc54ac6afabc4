// Stand-in for MPAndroidChart (com.github.mikephil.charting, PhilJay), a library no registry here serves:
// the phases (0..1) by which x and y are scaled while a chart animates in.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Holds x and y phases that a ValueAnimator drives from 0 to 1; each animation step also reaches
 * the constructor's listener, if one was given.
 */
public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener mListener;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator() {
        this(null);
    }

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> mPhaseX = (float) a.getAnimatedValue());
        start(animator);
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> mPhaseY = (float) a.getAnimatedValue());
        start(animator);
    }

    private void start(ValueAnimator animator) {
        if (mListener != null) {
            animator.addUpdateListener(mListener);
        }
        animator.start();
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseX(float phase) {
        mPhaseX = Math.max(0f, Math.min(1f, phase));
    }

    public void setPhaseY(float phase) {
        mPhaseY = Math.max(0f, Math.min(1f, phase));
    }
}
