// Stand-in for MPAndroidChart v3's AxisBase: an axis range (fixed by setAxisMinimum/Maximum or
// taken from the data), its label values (label count, granularity) and what LineChart draws
// for it (labels, grid lines, axis line).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AxisBase extends ComponentBase {
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private int mGridColor = Color.GRAY;
    private int mLabelCount = 6;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private boolean mCustomMin, mCustomMax;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 0f;

    /** Share of the data range added below and above an automatic range (Y axes only). */
    protected float mSpacePercent = 0f;

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** About how many labels to show, 2 to 25. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    /** Smallest step between labels; setting one also turns it on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** The app adds no limit lines, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    /** The app adds no limit lines, so where they would be drawn does not matter. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    /** Fixes the lower end of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    /** Fixes the upper end of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Range between the ends, never 0 (LineChart divides by it). */
    public float getAxisRange() {
        float range = mAxisMaximum - mAxisMinimum;
        return range > 0f ? range : 1f;
    }

    /** Sets the ends not fixed by the app from the data extremes (called by LineChart). */
    public void calculate(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (mCustomMin) {
            min = mAxisMinimum;
        }
        if (mCustomMax) {
            max = mAxisMaximum;
        }
        float range = Math.abs(max - min);
        if (range == 0f) {
            if (!mCustomMax) {
                max += 1f;
            }
            if (!mCustomMin) {
                min -= 1f;
            }
            range = Math.abs(max - min);
        }
        mAxisMinimum = mCustomMin ? min : min - range * mSpacePercent;
        mAxisMaximum = mCustomMax ? max : max + range * mSpacePercent;
    }

    /**
     * Distance between labels over the range from..to: range / label count rounded up to 1, 2 or
     * 5 times a power of ten, and at least the granularity when that is on.
     */
    public float getLabelStep(float from, float to) {
        float raw = Math.abs(to - from) / mLabelCount;
        if (!(raw > 0f) || Float.isInfinite(raw)) {
            return 0f;
        }
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = 10 * power;
        if (raw <= power) {
            step = power;
        } else if (raw <= 2 * power) {
            step = 2 * power;
        } else if (raw <= 5 * power) {
            step = 5 * power;
        }
        if (mGranularityEnabled && step < mGranularity) {
            step = mGranularity;
        }
        return (float) step;
    }

    /** Values that get a label (and a grid line) between from and to, lowest first. */
    public List<Float> getLabelValues(float from, float to) {
        List<Float> values = new ArrayList<Float>();
        float step = getLabelStep(from, to);
        if (!(step > 0f)) {
            return values;
        }
        double first = Math.ceil(from / step) * step;
        for (double v = first; v <= to + step * 1e-4 && values.size() <= 100; v += step) {
            values.add((float) v);
        }
        return values;
    }

    /** Label text: as many decimals as the label step needs. */
    public String formatLabel(float value, float step) {
        int decimals = step >= 1f || step <= 0f ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-6);
        if (decimals == 0) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
