package com.zaltarex.android.wctime.sat;

/**
 * An item of the satellite menu: the id reported when it is clicked and its image.
 */
public class SatelliteMenuItem {

	private int id;
	private int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId){
		this.id=id;
		this.imgResourceId=imgResourceId;
	}

	public int getId() {
		return id;
	}
	public int getImgResourceId() {
		return imgResourceId;
	}
}
