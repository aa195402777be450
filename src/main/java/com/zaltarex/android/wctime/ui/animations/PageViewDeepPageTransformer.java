package com.zaltarex.android.wctime.ui.animations;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth effect: the leaving page fades and shrinks behind, as if it moved into the screen,
 * while the entering page slides over it.
 */
public class PageViewDeepPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			// Off screen
			view.setAlpha(0);
		} else if (position <= 0) {
			// Entering or centered page: default slide
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			// Leaving page: fade, stay in place and shrink
			view.setAlpha(1 - position);
			view.setTranslationX(view.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
