// Stand-in for MPAndroidChart v3's ColorTemplate: the one colour the app asks for.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    private ColorTemplate() {
    }

    /** Android's "holo blue" (#33B5E5). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
