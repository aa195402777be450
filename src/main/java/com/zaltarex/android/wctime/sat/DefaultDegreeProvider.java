package com.zaltarex.android.wctime.sat;

/**
 * Spreads the items evenly over the menu's arc, from its first degree to its last.
 */
public class DefaultDegreeProvider implements IDegreeProvider {

	public float[] getDegrees(int count, float totalDegrees) {
		float[] degrees = new float[count];
		if(count==1){
			degrees[0] = totalDegrees/2;
		}else{
			for(int i=0; i<count; i++){
				degrees[i] = i*totalDegrees/(count-1);
			}
		}
		return degrees;
	}
}
