// Stand-in for MPAndroidChart v3's ChartTouchListener. The app only names its ChartGesture enum
// (in OnChartGestureListener); LineChart itself reads the touches.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    /** The last gesture LineChart recognised in a touch sequence. */
    public enum ChartGesture {
        NONE,
        DRAG,
        X_ZOOM,
        Y_ZOOM,
        PINCH_ZOOM,
        SINGLE_TAP,
        DOUBLE_TAP,
        LONG_PRESS,
        FLING
    }

    private ChartTouchListener() {
    }
}
