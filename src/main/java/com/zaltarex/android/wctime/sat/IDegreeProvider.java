package com.zaltarex.android.wctime.sat;

/**
 * Provides rotation degrees for images.
 */
public interface IDegreeProvider {

	/**
	 * Return all the degrees to rotate the given image.
	 */
	public float[] getDegrees(int imageCode, float scale);

}
