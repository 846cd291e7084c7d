// Stand-in for MPAndroidChart v3's ViewPortHandler: the chart's size, the content (plot) area
// inside the offsets, and the zoom (scale) and position of the visible window over the axis ranges.
// The window's left/bottom edges are kept as shares (0..1) of the full X and Y ranges.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mChartWidth, mChartHeight;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private float mScaleX = 1f, mScaleY = 1f;
    private float mMinScaleX = 1f, mMinScaleY = 1f;
    private float mWindowX = 0f, mWindowY = 0f;

    /** Called by LineChart when its size changes. */
    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** Space between the chart's edges and the content area (px). */
    public void restrainViewPort(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float contentLeft() {
        return mOffsetLeft;
    }

    public float contentTop() {
        return mOffsetTop;
    }

    public float contentRight() {
        return mChartWidth - mOffsetRight;
    }

    public float contentBottom() {
        return mChartHeight - mOffsetBottom;
    }

    public float contentWidth() {
        return Math.max(0f, contentRight() - contentLeft());
    }

    public float contentHeight() {
        return Math.max(0f, contentBottom() - contentTop());
    }

    /** Horizontal zoom: the full X range is this many content widths wide. */
    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /** Share of the X range left of the visible window. */
    public float getWindowX() {
        return mWindowX;
    }

    /** Share of the Y range below the visible window. */
    public float getWindowY() {
        return mWindowY;
    }

    /** The zoom may not go below these (so at most 1/min of a range is visible). */
    public void setMinimumScale(float minScaleX, float minScaleY) {
        mMinScaleX = Math.max(1f, minScaleX);
        mMinScaleY = Math.max(1f, minScaleY);
        constrain();
    }

    public void setMinimumScaleX(float minScaleX) {
        setMinimumScale(minScaleX, mMinScaleY);
    }

    /**
     * Multiplies the zoom by factorX / factorY keeping the point at the share focusX / focusY of
     * the visible window (0 = left/bottom, 1 = right/top) in place.
     */
    public void zoom(float factorX, float factorY, float focusX, float focusY) {
        float valueX = mWindowX + focusX / mScaleX;
        float valueY = mWindowY + focusY / mScaleY;
        mScaleX = Math.max(mMinScaleX, mScaleX * factorX);
        mScaleY = Math.max(mMinScaleY, mScaleY * factorY);
        mWindowX = valueX - focusX / mScaleX;
        mWindowY = valueY - focusY / mScaleY;
        constrain();
    }

    /** Moves the window by shares of the full ranges. */
    public void translate(float dx, float dy) {
        mWindowX += dx;
        mWindowY += dy;
        constrain();
    }

    /** Puts the window's left edge at this share of the X range. */
    public void setWindowX(float share) {
        mWindowX = share;
        constrain();
    }

    public boolean isFullyZoomedOut() {
        return mScaleX <= 1f && mScaleY <= 1f;
    }

    private void constrain() {
        if (Float.isNaN(mWindowX)) {
            mWindowX = 0f;
        }
        if (Float.isNaN(mWindowY)) {
            mWindowY = 0f;
        }
        mScaleX = Math.max(mScaleX, mMinScaleX);
        mScaleY = Math.max(mScaleY, mMinScaleY);
        mWindowX = Math.max(0f, Math.min(1f - 1f / mScaleX, mWindowX));
        mWindowY = Math.max(0f, Math.min(1f - 1f / mScaleY, mWindowY));
    }
}
