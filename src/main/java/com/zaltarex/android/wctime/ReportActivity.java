/*
 * Lets the user report the feed page now on screen or suggest a new site. On submit it reads the
 * current element id from the ContentAdapter of WCTime's view pager. It then picks an event type
 * from the radio buttons, or uses the suggestion text when none is checked, records an analytics
 * event, and builds a GET URL on WCTIME_API_ENDPOINT. ReportToServer sends that URL in the
 * background, shows the progress bar meanwhile, counts the call a success only when the JSON
 * reply's code equals OPERATION_SUCCESS_CODE, shows a toast for the outcome and closes the dialog
 * either way.
 */
package com.zaltarex.android.wctime;

import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_REPORT_COPYRIGHT;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_REPORT_DUPLICATED;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_REPORT_INVALID;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_ACTION_REPORT_NEW_WEB;
import static com.zaltarex.android.wctime.WCTimeGlobals.ANALYTICS_CATEGORY_REPORT;
import static com.zaltarex.android.wctime.WCTimeGlobals.OPERATION_SUCCESS_CODE;
import static com.zaltarex.android.wctime.WCTimeGlobals.WCTIME_API_ENDPOINT;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltarex.android.wctime.beans.OperationResult;
import com.zaltarex.android.wctime.ui.components.ContentAdapter;
import com.google.gson.Gson;

import es.javocsoft.android.lib.toolbox.ToolBox;
import es.javocsoft.android.lib.toolbox.ToolBox.TOAST_TYPE;
import es.javocsoft.android.lib.toolbox.net.HttpOperations;

/**
 * Web reporting activity:
 * 
 * It shows a dialog to the user to give him the ability to report
 * if the current web is not found, if exists copyright issues,...
 * 
 */
public class ReportActivity extends Activity{
	
	/**
	 * These codes are sent unchanged as the "t" query parameter of the reportEvent call.
	 */
	private final int EVENT_TYPE_NOT_FOUND = 1;
	private final int EVENT_TYPE_COPYRIGHT = 2;
	private final int EVENT_TYPE_SUGGEST_NEW_FEED = 3;
	private final int EVENT_TYPE_DUPLICATED = 4;
	
	private RadioButton rCopyright;
	private RadioButton rNotFound;
	private RadioButton rDuplicated;
	private EditText eSuggestName;
	private TextView errLabel;	
	ProgressBar report_pbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);
		
		rCopyright = (RadioButton) findViewById(R.id.rCopyright);
	    rNotFound = (RadioButton) findViewById(R.id.rNotFound);
	    rDuplicated = (RadioButton) findViewById(R.id.rDuplicated);
	    eSuggestName = (EditText) findViewById(R.id.inSuggest);
	    errLabel = (TextView) findViewById(R.id.errorText);
	    report_pbar = (ProgressBar) findViewById(R.id.report_pbar);
	    
	    Button dialogButton = (Button) findViewById(R.id.bCancelReport);
	    dialogButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	           finish();
	        }
	    });
	    
	    Button submitButt = (Button) findViewById(R.id.bSendReport);
	    submitButt.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//check selected option
	        	ContentAdapter contentAdapter = (ContentAdapter) WCTime.getViewPager().getAdapter();
	        	// The element id is read before any option is checked, so the adapter must have a
	        	// current page even when the form ends up showing only an error.
	        	int currPos = contentAdapter.getCurrentViewingPosition();
	        	int idElement = contentAdapter.getPageFeedElement(currPos).id;
	        	
	        	if(rCopyright.isChecked() || rNotFound.isChecked() || rDuplicated.isChecked()){// Report
	        		int idType = EVENT_TYPE_NOT_FOUND;
	        		
	        		//Call the report
	            	if(rCopyright.isChecked()){
	            		idType = EVENT_TYPE_COPYRIGHT;
	            		WCTime.trackEvent(ANALYTICS_CATEGORY_REPORT, ANALYTICS_ACTION_REPORT_COPYRIGHT, null, null);
	            	}else if(rDuplicated.isChecked()){
	            		idType = EVENT_TYPE_DUPLICATED;
	            		WCTime.trackEvent(ANALYTICS_CATEGORY_REPORT, ANALYTICS_ACTION_REPORT_DUPLICATED, null, null);
	            	}else{
	            		WCTime.trackEvent(ANALYTICS_CATEGORY_REPORT, ANALYTICS_ACTION_REPORT_INVALID, null, null);
	            	}

					new ReportToServer(WCTIME_API_ENDPOINT+"call=reportEvent&idE="+idElement+"&t="+idType+"&d=null").execute();
	        	}else{//Suggestion
	            	
	        		// getText().toString() never yields null, so the length check alone decides.
	        		// Empty text shows the error label, keeps the dialog open and sends nothing.
	        		if(eSuggestName.getText().toString()!=null && eSuggestName.getText().toString().length()>0){
						int idType = EVENT_TYPE_SUGGEST_NEW_FEED;
						// Uri.encode escapes the free text so spaces or "&" cannot break the
						// query; "my site" becomes "my%20site".
						new ReportToServer(WCTIME_API_ENDPOINT+"call=reportEvent&idE="+idElement+"&t="+idType+"&d="+ Uri.encode(eSuggestName.getText().toString())).execute();
						WCTime.trackEvent(ANALYTICS_CATEGORY_REPORT, ANALYTICS_ACTION_REPORT_NEW_WEB, null, null);
					}else{
						errLabel.setText(getString(R.string.err_no_option_selected));
					}
	            }
	        }
	    });	
	}
	
	/**
	 * Reports an event to the server
	 * 
	 *
	 */
	private class ReportToServer extends AsyncTask<Void, Void, Boolean>{

		String url;
		
		public ReportToServer(String url){
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
			report_pbar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Any exception, whether network, JSON parsing, or a reply with no code, leaves the
			// result false.
			Boolean res = false;
			try{
				String resJson = HttpOperations.doGet(url, WCTime.getHttpHeaders());
				
				//parse it and return it
				Gson gson = new Gson();
				OperationResult response = gson.fromJson(resJson, OperationResult.class);
				// Case-insensitive comparison of the reply code against the success code.
				if(response.getCode().equalsIgnoreCase(OPERATION_SUCCESS_CODE)){
					res = true;
				}
			}catch(Exception e){
				res = false;
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The progress bar is hidden before the toast, and finish() runs for both outcomes, so
			// a failed report is not retried from this dialog.
			report_pbar.setVisibility(View.INVISIBLE);
			if(!result){
				ToolBox.dialog_showToastAlert(WCTime.contextActivity,
						getResources().getText(R.string.operation_error).toString(),
						false, false, TOAST_TYPE.ERROR);
			}else{
				ToolBox.dialog_showToastAlert(WCTime.contextActivity, 
						getResources().getText(R.string.text_report_sent).toString(),
						false, false, TOAST_TYPE.INFO);
			}
			
			//Close this dialog
        	finish();
		}
	}
}
