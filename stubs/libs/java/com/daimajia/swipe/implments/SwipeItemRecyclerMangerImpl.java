// Stand-in for daimajia's AndroidSwipeLayout SwipeItemRecyclerMangerImpl (package and class names
// spelled as in the library): the open/closed state of a RecyclerSwipeAdapter's rows by position.
// bindView restores a recycled row's state for its new position; in Single mode a row starting
// to open closes every other shown row.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> mAdapter;
    private Attributes.Mode mMode = Attributes.Mode.Single;
    private final Set<Integer> mOpenPositions = new HashSet<Integer>();
    private final Set<SwipeLayout> mShownLayouts = new LinkedHashSet<SwipeLayout>();
    private final Map<SwipeLayout, RowListener> mRowListeners = new HashMap<SwipeLayout, RowListener>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
        mOpenPositions.clear();
    }

    /** Ties the SwipeLayout in the row view to position and opens or closes it to match. */
    public void bindView(View view, int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        RowListener listener = mRowListeners.get(layout);
        if (listener == null) {
            listener = new RowListener();
            mRowListeners.put(layout, listener);
            layout.addSwipeListener(listener);
        }
        listener.mPosition = position;
        mShownLayouts.add(layout);
        if (mOpenPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    /** Forgets a row's layout (its row is being removed): closeAllItems no longer touches it. */
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    /** No position stays open, and every shown row slides closed. */
    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(mShownLayouts)) {
            layout.close();
        }
    }

    private class RowListener implements SwipeLayout.SwipeListener {
        int mPosition;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single) {
                for (SwipeLayout other : new ArrayList<SwipeLayout>(mShownLayouts)) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single) {
                mOpenPositions.clear();
            }
            mOpenPositions.add(mPosition);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(mPosition);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }
}
