/*
 * Adapter callbacks for moving an item between positions and for dismissing one.
 */
package com.gartarel.bandi.pico.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
