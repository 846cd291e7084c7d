// Stand-in for MPAndroidChart v3's YAxis: a vertical axis on the left or right of the plot; data
// sets are drawn against the side they depend on. An automatic range gets 10% room above and below.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Which Y axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    private final AxisDependency mSide;
    private boolean mDrawTopYLabelEntry = true;

    public YAxis(AxisDependency side) {
        mSide = side;
        mSpacePercent = 0.1f;
    }

    public AxisDependency getAxisDependency() {
        return mSide;
    }

    /** Whether the highest label is drawn. */
    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }
}
