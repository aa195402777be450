/*
 * Lays out a toggle button in the bottom left corner, with item images that addItems places on a
 * quarter circle around it. Items start hidden, and the button flips the opened flag through open
 * and close, which show or hide every item together. A click on an item first closes the menu and
 * then passes the item's id to the listener, if one is set.
 */
package com.zaltarex.android.wctime.sat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltarex.android.wctime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A main button in the bottom left corner that opens and closes its items, laid out on an arc
 * around it. A click on an item closes the menu and reports the item's id.
 */
public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		public void eventOccured(int id);
	}

	private static final float TOTAL_SPACING_DEGREES = 90;
	private static final int RADIUS_DP = 170;

	private ImageView mainButton;
	private List<ImageView> itemViews = new ArrayList<ImageView>();
	private SateliteClickedListener itemClickedListener;
	private IDegreeProvider degreeProvider = new DefaultDegreeProvider();
	private boolean opened = false;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainButton = new ImageView(context);
		mainButton.setImageResource(R.drawable.sat_main);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(opened){
					close();
				}else{
					open();
				}
			}
		});
		addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for(final SatelliteMenuItem item: items){
			ImageView itemView = new ImageView(getContext());
			itemView.setImageResource(item.getImgResourceId());
			// Hidden at creation to match the closed state held in opened.
			itemView.setVisibility(View.GONE);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing before the callback means the listener already sees the menu shut.
					close();
					if(itemClickedListener!=null){
						itemClickedListener.eventOccured(item.getId());
					}
				}
			});
			itemViews.add(itemView);
			addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		}

		// Converts the radius from dp to pixels: for example, 170 dp at density 2 gives 340 px.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		// Positions are recomputed for every item added so far, not just the new ones; with three
		// items the angles are 0, 45 and 90 degrees.
		float[] degrees = degreeProvider.getDegrees(itemViews.size(), TOTAL_SPACING_DEGREES);
		for(int i=0; i<itemViews.size(); i++){
			double angle = Math.toRadians(degrees[i]);
			itemViews.get(i).setTranslationX((float) (radius*Math.cos(angle)));
			// Y is negated because screen Y grows downward, so 90 degrees puts an item straight
			// above the button and 0 degrees puts it to the right.
			itemViews.get(i).setTranslationY((float) (-radius*Math.sin(angle)));
		}
		// Moves the main button to the end of the child list so it draws above the items.
		mainButton.bringToFront();
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.itemClickedListener = listener;
	}

	public void open() {
		setItemsVisibility(View.VISIBLE);
		opened = true;
	}

	public void close() {
		setItemsVisibility(View.GONE);
		opened = false;
	}

	private void setItemsVisibility(int visibility) {
		for(ImageView itemView: itemViews){
			itemView.setVisibility(visibility);
		}
	}
}
