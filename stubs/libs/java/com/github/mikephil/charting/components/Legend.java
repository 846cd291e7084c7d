// Stand-in for MPAndroidChart v3's Legend. The app switches it off on every chart, so this
// stand-in only keeps that switch and LineChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
