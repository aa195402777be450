package com.zaltarex.android.wctime.ui.animations;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom-out effect: pages shrink and fade as they move away from the centre.
 */
public class PageViewZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			// Off screen
			view.setAlpha(0);
		} else {
			float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float margin = view.getWidth() * (1 - scale) / 2;
			// Keep the shrunk page beside its neighbours
			view.setTranslationX(position < 0 ? margin : -margin);
			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
