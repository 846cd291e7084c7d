// Stand-in for daimajia's AndroidSwipeLayout RecyclerSwipeAdapter: a RecyclerView.Adapter whose
// rows hold a SwipeLayout (found by getSwipeLayoutResourceId); mItemManger (sic, the library's
// name) remembers which positions are open across recycling and closes rows as the mode asks.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    /** Id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
