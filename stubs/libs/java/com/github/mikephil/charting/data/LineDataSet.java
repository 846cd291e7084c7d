// Stand-in for MPAndroidChart v3's LineDataSet: a list of entries plus how LineChart draws them
// (mode, colours, line width, fill, circles, value texts, highlight line). Sizes are in dp.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    /** How consecutive points are joined. */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER
    }

    private final List<Entry> mEntries;
    private final String mLabel;
    private Mode mMode = Mode.LINEAR;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = ColorTemplate.getHoloBlue();
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private float mCircleRadius = 4f;
    private int mCircleColor = ColorTemplate.getHoloBlue();
    private boolean mDrawCircleHole = true;
    private boolean mDrawValues = true;
    private boolean mDrawFilled = false;
    private int mFillColor = ColorTemplate.getHoloBlue();
    private int mFillAlpha = 85;
    private boolean mDrawHorizontalHighlightIndicator = true;

    /** Keeps the given list itself (null means a new empty one); label may be null. */
    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<Entry>();
        mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public void addEntry(Entry e) {
        mEntries.add(e);
    }

    public String getLabel() {
        return mLabel;
    }

    /** Lines are always solid here: nothing in the app enables dashes. */
    public void disableDashedLine() {
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /** In dp; 0 draws no value texts. */
    public void setValueTextSize(float sizeDp) {
        mValueTextSize = Math.max(0f, sizeDp);
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    /** In dp, 0 to 10; 0 draws no line (a filled set then shows only its fill). */
    public void setLineWidth(float widthDp) {
        mLineWidth = Math.max(0f, Math.min(10f, widthDp));
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    /** In dp. */
    public void setCircleRadius(float radiusDp) {
        mCircleRadius = Math.max(1f, radiusDp);
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** Fills the area between the line and the zero line (or the nearer axis end). */
    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /** 0 (transparent) to 255 (opaque); replaces the fill colour's own alpha. */
    public void setFillAlpha(int alpha) {
        mFillAlpha = Math.max(0, Math.min(255, alpha));
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlightIndicator;
    }
}
