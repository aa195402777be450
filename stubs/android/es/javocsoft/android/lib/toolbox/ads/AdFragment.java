/*
 * Stand-in for the JavocSoft toolbox's banner ad fragment (es.javocsoft.android.lib.toolbox.ads),
 * an ad service that is not rebuilt here: it shows no ad, only an empty banner area that shows
 * and hides as asked.
 */
package es.javocsoft.android.lib.toolbox.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdFragment extends Fragment {

	private String adUnitId;

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View banner = new FrameLayout(inflater.getContext());
		banner.setContentDescription(adUnitId);
		banner.setMinimumHeight(50);
		return banner;
	}

	public void showAds() {
		getView().setVisibility(View.VISIBLE);
	}

	public void hideAds() {
		getView().setVisibility(View.GONE);
	}
}
