/*
 * Stand-in for the JavocSoft toolbox's interstitial ad (es.javocsoft.android.lib.toolbox.ads), an
 * ad service that is not rebuilt here: it takes and logs the request and shows no ad, so the ad
 * closes at once.
 */
package es.javocsoft.android.lib.toolbox.ads;

import android.app.Activity;
import android.util.Log;

public class AdInterstitial {

	private static final AdInterstitial instance = new AdInterstitial();

	public static AdInterstitial getInstance() {
		return instance;
	}

	public void requestInterstitial(String adUnitId, Activity activity, Runnable onClosed) {
		Log.i("AdInterstitial", "Interstitial requested: " + adUnitId);
		if (onClosed != null) {
			onClosed.run();
		}
	}
}
