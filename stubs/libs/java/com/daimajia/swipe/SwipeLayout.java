// Stand-in for daimajia's AndroidSwipeLayout SwipeLayout: a FrameLayout whose last child is the
// surface view and whose other children are bottom views, one per drag edge (addDrag, or in a
// layout by layout_gravity: left/start is the Left edge, anything else the Right edge). A
// horizontal drag, or open()/close(), slides the surface aside to show that edge's bottom view
// (PullOut: the bottom view moves in with the surface; LayDown: it stays put under it), and the
// SwipeListeners hear each step.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    private static final long ANIMATION_MS = 200;

    /** The side whose bottom view a drag reveals (dragging the surface away from that side). */
    public enum DragEdge {
        Left,
        Right
    }

    public enum ShowMode {
        LayDown,
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /** leftOffset: how far the surface is moved (px, negative to the left); topOffset: 0. */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> mDragEdges = new EnumMap<DragEdge, View>(DragEdge.class);
    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mCurrentEdge = DragEdge.Right;
    private boolean mSwipeEnabled = true;

    /** Surface displacement in px: positive shows the Left bottom view, negative the Right one. */
    private int mOffset;
    private int mSurfaceBaseLeft;
    /** Edge to open once the bottom view has been measured (open() before the first layout). */
    private DragEdge mPendingOpen;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX, mDownY, mDragStartX;
    private int mDragStartOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    /**
     * Makes child the bottom view for edge. A view inside one of this layout's children selects
     * that child; a view without a parent is added under the surface.
     */
    public void addDrag(DragEdge edge, View child) {
        if (child == null) {
            return;
        }
        View direct = child;
        while (direct.getParent() instanceof View && direct.getParent() != this) {
            direct = (View) direct.getParent();
        }
        if (direct.getParent() != this) {
            if (child.getParent() != null) {
                return;
            }
            addView(child, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    edge == DragEdge.Left ? Gravity.LEFT : Gravity.RIGHT));
            direct = child;
        }
        mDragEdges.put(edge, direct);
        if (mOffset == 0) {
            mCurrentEdge = edge;
        }
        requestLayout();
    }

    /** The view that slides: the last child. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /** false: touches no longer drag the surface (open()/close() still work). */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void open() {
        open(true);
    }

    /** Shows the current edge's bottom view (or the other edge's when the current has none). */
    public void open(boolean smooth) {
        DragEdge edge = bottomView(mCurrentEdge) != null ? mCurrentEdge
                : mCurrentEdge == DragEdge.Left ? DragEdge.Right : DragEdge.Left;
        View bottom = bottomView(edge);
        if (bottom == null) {
            return;
        }
        if (bottom.getMeasuredWidth() == 0) {
            mPendingOpen = edge;
            return;
        }
        if (mOffset != 0 && edge != mCurrentEdge) {
            setOffset(0);
        }
        mCurrentEdge = edge;
        int distance = bottom.getMeasuredWidth();
        animateTo(edge == DragEdge.Left ? distance : -distance, smooth);
    }

    public void close() {
        close(true);
    }

    /** Slides the surface back over the bottom view. */
    public void close(boolean smooth) {
        mPendingOpen = null;
        animateTo(0, smooth);
    }

    // ---- layout ----

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        mSurfaceBaseLeft = surface.getLeft();
        int distance = openDistance(mCurrentEdge);
        if (mPendingOpen != null && openDistance(mPendingOpen) > 0) {
            mCurrentEdge = mPendingOpen;
            mPendingOpen = null;
            distance = openDistance(mCurrentEdge);
            setOffset(mCurrentEdge == DragEdge.Left ? distance : -distance);
        } else if (Math.abs(mOffset) > distance) {
            setOffset(mOffset > 0 ? distance : -distance);
        }
        placeChildren();
    }

    private void placeChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int surfaceLeft = mSurfaceBaseLeft + mOffset;
        surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surface.getMeasuredWidth(), surface.getBottom());
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int childLeft;
            if (edgeOf(child) == DragEdge.Left) {
                childLeft = mShowMode == ShowMode.PullOut ? surface.getLeft() - width : getPaddingLeft();
            } else {
                childLeft = mShowMode == ShowMode.PullOut ? surface.getRight() : getWidth() - getPaddingRight() - width;
            }
            child.layout(childLeft, child.getTop(), childLeft + width, child.getBottom());
            // Hidden bottom views take no touches (in LayDown mode they lie under the surface).
            if (child.getVisibility() != GONE) {
                boolean shown = mOffset != 0 && child == bottomView(mCurrentEdge);
                child.setVisibility(shown ? VISIBLE : INVISIBLE);
            }
        }
    }

    private View bottomView(DragEdge edge) {
        View registered = mDragEdges.get(edge);
        if (registered != null) {
            return registered.getParent() == this ? registered : null;
        }
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (!mDragEdges.containsValue(child) && edgeOf(child) == edge) {
                return child;
            }
        }
        return null;
    }

    private DragEdge edgeOf(View child) {
        for (Map.Entry<DragEdge, View> entry : mDragEdges.entrySet()) {
            if (entry.getValue() == child) {
                return entry.getKey();
            }
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return DragEdge.Right;
        }
        int horizontal = Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT ? DragEdge.Left : DragEdge.Right;
    }

    private int openDistance(DragEdge edge) {
        View bottom = bottomView(edge);
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    // ---- movement ----

    private void animateTo(int target, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (target == mOffset) {
            return;
        }
        if (!smooth) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Moves the surface and tells the listeners: start, update, then open or close at the ends. */
    private void setOffset(int offset) {
        int old = mOffset;
        if (offset == old) {
            return;
        }
        int distance = openDistance(mCurrentEdge);
        if (old == 0) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onStartOpen(this);
            }
        } else if (Math.abs(old) == distance) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onStartClose(this);
            }
        }
        mOffset = offset;
        placeChildren();
        for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
            l.onUpdate(this, offset, 0);
        }
        if (offset == 0) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onClose(this);
            }
        } else if (Math.abs(offset) == distance) {
            for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
                l.onOpen(this);
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDragging || startDragIfSwiping(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfSwiping(ev)) {
                    mVelocityTracker.addMovement(ev);
                    int distance = openDistance(mCurrentEdge);
                    int offset = mDragStartOffset + (int) (ev.getX() - mDragStartX);
                    offset = mCurrentEdge == DragEdge.Left ? Math.max(0, Math.min(distance, offset))
                            : Math.max(-distance, Math.min(0, offset));
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    release(mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }

    /** Starts a drag once the finger has moved sideways past the slop, more than up or down. */
    private boolean startDragIfSwiping(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (mOffset == 0) {
            DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
            if (bottomView(edge) == null) {
                return false;
            }
            mCurrentEdge = edge;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mDragging = true;
        mDragStartX = ev.getX();
        mDragStartOffset = mOffset;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** A fling decides by its direction, a slow release by whether the row is more than half open. */
    private void release(float xvel, float yvel) {
        mDragging = false;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        for (SwipeListener l : new ArrayList<SwipeListener>(mListeners)) {
            l.onHandRelease(this, xvel, yvel);
        }
        float towardsOpen = mCurrentEdge == DragEdge.Left ? xvel : -xvel;
        boolean open = Math.abs(xvel) > mMinFlingVelocity ? towardsOpen > 0
                : Math.abs(mOffset) > openDistance(mCurrentEdge) / 2f;
        if (open) {
            open(true);
        } else {
            close(true);
        }
    }
}
