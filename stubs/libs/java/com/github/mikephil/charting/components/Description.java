// Stand-in for MPAndroidChart v3's Description. The app switches it off (or sets none) on every
// chart, so this stand-in only keeps that switch and LineChart draws no description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
