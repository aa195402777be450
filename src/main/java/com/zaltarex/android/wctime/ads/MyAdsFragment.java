package com.zaltarex.android.wctime.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltarex.android.wctime.R;

import es.javocsoft.android.lib.toolbox.ads.AdFragment;

/**
 * Fragment implementation that inherits the
 * {@link es.javocsoft.android.lib.toolbox.ads.AdFragment} to show banner ads.
 */
public class MyAdsFragment extends AdFragment {

	/**
	 * This method overrides the parent one to set the ads unit id to use prior
	 * the call to super.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * The ads unit id is set before calling super.
		 */
		super.setAdUnitId(getString(R.string.admob_banner));
		
		
		// The view comes straight from AdFragment; this override only supplies the banner unit id
		// read from R.string.admob_banner.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
