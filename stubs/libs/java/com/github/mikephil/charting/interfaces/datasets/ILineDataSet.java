// Stand-in for MPAndroidChart v3's ILineDataSet: the data-set interface LineData holds; only the
// members the app and LineData use (LineDataSet is the one implementation).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    /** The entry at index, in the order the entries were given or added. */
    Entry getEntryForIndex(int index);

    /** Appends e at the end of the set. */
    void addEntry(Entry e);
}
