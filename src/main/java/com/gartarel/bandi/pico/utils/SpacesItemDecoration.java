package com.gartarel.bandi.pico.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a RecyclerView grid: half the space on every side of each item, so two
 * neighbouring items are the whole space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    /**
     * @param space the gap between items, in px
     */
    public SpacesItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = mSpace / 2;
        outRect.left = half;
        outRect.right = mSpace - half;
        outRect.top = half;
        outRect.bottom = mSpace - half;
    }
}
