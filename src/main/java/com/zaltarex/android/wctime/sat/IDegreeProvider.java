package com.zaltarex.android.wctime.sat;

/**
 * Provides the degrees at which the satellite menu lays out its items.
 */
public interface IDegreeProvider {

	/**
	 * Return the degree of each of the given number of items, within the total degrees.
	 */
	public float[] getDegrees(int count, float totalDegrees);

}
