/*
 * Dialog-styled activity offering four buttons. Rate opens the store listing for this app's
 * package. Share posts through FBToolBox using WCTime's shared fbHandler and appInstance. Buy
 * opens the listing of the separate ".license" package. The close button finishes without tracking
 * anything. Each of the three action buttons starts its action first, then records an analytics
 * event in the "Other" category with a null label and value, and finally closes the dialog.
 */
package com.zaltarex.android.wctime;

import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_OTHER_RATE_BUY;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_OTHER_RATE_GIVESTARS;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_OTHER_RATE_SHARE_FB;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_CATEGORY_OTHER;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.zaltarex.android.wctime.utils.FBToolBox;

import es.javocsoft.android.lib.toolbox.ToolBox;

/**
 * Dialog to rate the app.
 * 
 */
public class RateAppActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rateapp);

		// set the custom dialog components - buttons
	    Button btnRate = (Button) findViewById(R.id.dialogButtonRateIt);
	    // Each action button tracks an event under "Other" and then closes the dialog.
	    btnRate.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	//Open the Play Store for rating it
				Intent i = ToolBox.market_getMarketAppIntent("com.zaltarex.android.wctime");
				// startActivity throws if no installed activity can handle the market intent; in
				// that case the tracking call and finish() below do not run.
				startActivity(i);
				
				WCTime.trackEvent(ANALYTICS_CATEGORY_OTHER, ANALYTICS_ACTION_OTHER_RATE_GIVESTARS, null, null);
				
				//Close this dialog
	        	finish();
	        }
	    });
	    Button btnShareOnFB = (Button) findViewById(R.id.dialogButtonShareOnFB);
	    btnShareOnFB.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	//Share the app on FB
	        	FBToolBox.fb_action_shareApp(WCTime.fbHandler, WCTime.appInstance);
	        	
	        	// Tracked right after the share call returns, so the event is recorded whether or
	        	// not the share itself completes.
	        	WCTime.trackEvent(ANALYTICS_CATEGORY_OTHER, ANALYTICS_ACTION_OTHER_RATE_SHARE_FB, null, null);
	        	
	            finish();
	        }
	    });
	    Button btnBuyIt = (Button) findViewById(R.id.dialogButtonBuyApp);
	    btnBuyIt.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	//Open the Play Store to buy the license app
				Intent i = ToolBox.market_getMarketAppIntent("com.zaltarex.android.wctime.license");
				startActivity(i);
				
				WCTime.trackEvent(ANALYTICS_CATEGORY_OTHER, ANALYTICS_ACTION_OTHER_RATE_BUY, null, null);
				
				//Close this dialog
	        	finish();
	        }
	    });
	    ImageButton btnExitDialog = (ImageButton) findViewById(R.id.dialogButtonCloseRateDialog);
	    btnExitDialog.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	// Closes without recording an event, unlike the three action buttons.
	        	finish();
	        }
	    });
	}
}
