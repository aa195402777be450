/*
 * Plain holder for the app's ad settings: whether ads are on, whether the interstitial kind is on,
 * and the interval for it, each read and written through its own getter and setter.
 */
package com.zaltarex.android.wctime.beans;

/**
 * Class that holds application configuration.
 */
public class AppConfig {

	//Ads
	public Boolean adsEnable;
	public Boolean adsIntEnable;
	/**
	 * Being a primitive int, the interval reads 0 until it is set, whereas the two Boolean flags
	 * read null until set.
	 */
	public int adsIntInterval;
	
	public AppConfig(){
		
	}
	
	
	public Boolean getAdsEnable() {
		return adsEnable;
	}
	public void setAdsEnable(Boolean adsEnable) {
		this.adsEnable = adsEnable;
	}
	public Boolean getAdsIntEnable() {
		return adsIntEnable;
	}
	public void setAdsIntEnable(Boolean adsIntEnable) {
		this.adsIntEnable = adsIntEnable;
	}
	public int getAdsIntInterval() {
		return adsIntInterval;
	}
	public void setAdsIntInterval(int adsIntInterval) {
		this.adsIntInterval = adsIntInterval;
	}

}
