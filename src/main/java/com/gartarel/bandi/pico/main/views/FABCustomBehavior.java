package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * FAB 스크롤 Show 및 위치 이벤트 처리 class
 */

public class FABCustomBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public FABCustomBehavior() {
        super();
    }

    public FABCustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true for vertical scrolls is what makes the layout deliver the later
        // onNestedScroll calls; other axes fall back to the default answer.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // 위로 스크롤할 때 숨겨진 FAB를 다시 보여준다
        if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // Only an upward scroll that the target consumed brings the FAB back; this behavior
            // never hides it.
            child.show();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Any AppBarLayout sibling counts as a dependency, so its changes trigger
        // onDependentViewChanged.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            /**
             * Move the FAB out of view by its height plus bottom margin, as far as the app bar has
             * left the view.
             */
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            // The offset follows the app bar's share scrolled off the top: a 56 px FAB with a 16 px
            // margin moves down 36 px when half the app bar is gone and 72 px when all of it is.
            float translationY = -(child.getHeight() + fabBottomMargin) * (dependency.getY() / dependency.getHeight());
            child.setTranslationY(translationY);
        }
        // Always reports the child as changed.
        return true;
    }
}
