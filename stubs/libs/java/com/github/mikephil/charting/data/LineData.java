// Stand-in for MPAndroidChart v3's LineData: the data sets one LineChart shows, with their X and Y
// extremes (Y per axis side) and whether tapping highlights entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;
    private boolean mHighlightEnabled = true;

    private float mXMin, mXMax;
    private float mLeftMin, mLeftMax, mRightMin, mRightMax;
    private boolean mHasLeft, mHasRight;

    public LineData() {
        this(null);
    }

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = new ArrayList<ILineDataSet>();
        if (dataSets != null) {
            mDataSets.addAll(dataSets);
        }
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** The set at index, or null when there is none. */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public void addDataSet(ILineDataSet set) {
        if (set == null) {
            return;
        }
        mDataSets.add(set);
        notifyDataChanged();
    }

    /** Appends e to the set at dataSetIndex (ignored when there is no such set). */
    public void addEntry(Entry e, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set == null || e == null) {
            return;
        }
        set.addEntry(e);
        notifyDataChanged();
    }

    /** Entries over all sets. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    /** Recomputes the extremes after entries were changed. */
    public void notifyDataChanged() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mLeftMin = mRightMin = Float.MAX_VALUE;
        mLeftMax = mRightMax = -Float.MAX_VALUE;
        mHasLeft = mHasRight = false;
        for (ILineDataSet set : mDataSets) {
            boolean right = set instanceof LineDataSet
                    && ((LineDataSet) set).getAxisDependency() == YAxis.AxisDependency.RIGHT;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                if (right) {
                    mHasRight = true;
                    mRightMin = Math.min(mRightMin, e.getY());
                    mRightMax = Math.max(mRightMax, e.getY());
                } else {
                    mHasLeft = true;
                    mLeftMin = Math.min(mLeftMin, e.getY());
                    mLeftMax = Math.max(mLeftMax, e.getY());
                }
            }
        }
        if (mXMin > mXMax) {
            mXMin = mXMax = 0f;
        }
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    /** Smallest Y of the sets on that side; a side without sets borrows the other side's. */
    public float getYMin(YAxis.AxisDependency side) {
        boolean left = side == YAxis.AxisDependency.LEFT ? mHasLeft || !mHasRight : !mHasRight && mHasLeft;
        if (!mHasLeft && !mHasRight) {
            return 0f;
        }
        return left ? mLeftMin : mRightMin;
    }

    /** Largest Y of the sets on that side; a side without sets borrows the other side's. */
    public float getYMax(YAxis.AxisDependency side) {
        boolean left = side == YAxis.AxisDependency.LEFT ? mHasLeft || !mHasRight : !mHasRight && mHasLeft;
        if (!mHasLeft && !mHasRight) {
            return 0f;
        }
        return left ? mLeftMax : mRightMax;
    }
}
