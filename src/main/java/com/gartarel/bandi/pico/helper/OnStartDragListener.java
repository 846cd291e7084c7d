package com.gartarel.bandi.pico.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets an item view ask for a drag to begin on its holder.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
