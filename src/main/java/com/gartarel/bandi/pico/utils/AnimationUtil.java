/*
 * Animates a view's layout height or width from its current on-screen size to a target size in
 * pixels, using a decelerating curve. Each method builds its own ValueAnimator, and every frame
 * writes the animated int into the view's layout params and requests a new layout. The expand
 * variants make the view VISIBLE before starting. The collapse variants leave visibility
 * unchanged. No state is shared between calls, so starting a second animation on the same view
 * while one runs leaves both writing the same dimension.
 */
package com.gartarel.bandi.pico.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtil {
	/**
	 * 
	 * @param v view to expand
	 * @param duration anim duration
	 * @param targetSize target view height
	 */
	 public static void expandH(final View v, int duration, int targetSize) {
		    // The start value is the current laid-out height, which is 0 for a view that has not
		    // been laid out yet, so the animation then grows from nothing.
		    int initialH = v.getHeight();

		    // The view is made visible before animating so that each intermediate height is
		    // actually drawn.
		    v.setVisibility(View.VISIBLE);

		    final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialH, targetSize);
		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            // Changing the layout param alone does not resize the view; requestLayout on
		            // each frame makes the new height take effect.
		            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
		            v.requestLayout();
		        }
		    });
		    valueAnimator.setInterpolator(new DecelerateInterpolator());
		    valueAnimator.setDuration(duration);
		    valueAnimator.start();
		}
	 
	 /**
	  * The view's visibility is not touched, so collapsing to 0 leaves a VISIBLE view with zero
	  * height rather than a GONE one.
	  */
	 public static void collapseH(final View v, int duration, int targetSize) {
		    ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getHeight(), targetSize);
		    valueAnimator.setInterpolator(new DecelerateInterpolator());

		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
		            v.requestLayout();
		        }
		    });

		    valueAnimator.setInterpolator(new DecelerateInterpolator());
		    valueAnimator.setDuration(duration);
		    valueAnimator.start();
	 }
	
	 /**
	  * Same flow as expandH but driving the width: it starts from getWidth(), makes the view
	  * visible and writes layoutParams.width on each frame.
	  */
	 public static void expandW(final View v, int duration, int targetSize) {
		    int initialW = v.getWidth();

		    v.setVisibility(View.VISIBLE);

		    final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialW, targetSize);
		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            v.getLayoutParams().width = (Integer) animation.getAnimatedValue();
		            v.requestLayout();
		        }
		    });
		    valueAnimator.setInterpolator(new DecelerateInterpolator());
		    valueAnimator.setDuration(duration);
		    valueAnimator.start();
		}
	 
	 /**
	  * Width counterpart of collapseH; it also leaves visibility as it is.
	  */
	 public static void collapseW(final View v, int duration, int targetSize) {
		    ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getWidth(), targetSize);
		    valueAnimator.setInterpolator(new DecelerateInterpolator());

		    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

		        @Override
		        public void onAnimationUpdate(ValueAnimator animation) {
		            v.getLayoutParams().width = (Integer) animation.getAnimatedValue();
		            v.requestLayout();
		        }
		    });

		    valueAnimator.setInterpolator(new DecelerateInterpolator());
		    valueAnimator.setDuration(duration);
		    valueAnimator.start();
	 }
}
