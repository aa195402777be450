/*
 * Shows one image full screen. onCreate reads the image URL from the intent extra stored under
 * KEY_IMAGE_SOURCE, and onStart starts GetImageAndShowTask. That task saves the image into the
 * app's internal files in the background and asks the media scanner to index it. When it finishes,
 * it loads the saved file as a Drawable into the ImageView. A missing URL or a failed save shows a
 * toast through WCTime.contextActivity and closes the activity.
 */
package com.zaltarex.android.wctime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import es.javocsoft.android.lib.toolbox.ToolBox;
import es.javocsoft.android.lib.toolbox.ToolBox.TOAST_TYPE;
import es.javocsoft.android.lib.toolbox.media.MediaScannerNotifier;

import java.io.File;
import java.util.Locale;

/**
 * Shows an image in the fullscreen.
 * 
 */
public class FullscreenActivity extends Activity{

	public static final String KEY_IMAGE_SOURCE = "Image-Data";
	
	private ImageView img;
	private Context context;
	private String image = null;

	private static Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fullscreen);
		context = this;
		
		//init
		img = (ImageView) findViewById(R.id.fullscreenimage);

		// The launching intent must carry extras. If they exist but lack this key, image stays
		// null and onStart reports the missing image.
		image = (String) getIntent().getExtras().get(KEY_IMAGE_SOURCE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//do the work
		if(image!=null){
			// onStart runs again each time the activity returns to the foreground, so the download
			// and save repeat on every restart.
			new GetImageAndShowTask().execute(image);
		}else{
			ToolBox.dialog_showToastAlert(WCTime.contextActivity, getResources().getText(R.string.text_fullscreen_no_image).toString(), false, false, TOAST_TYPE.WARNING);
			finish();
		}
	}
	
	public class GetImageAndShowTask extends AsyncTask<String, Void, String>{
		/**
		 * Built when the task is constructed, using the context set in onCreate, so the task must
		 * be created only after onCreate has run.
		 */
		private ProgressDialog progress = new ProgressDialog(context);
		
		protected void onPreExecute(){
			progress.setMessage(getResources().getText(R.string.text_fullscreen_loading));
			progress.setIndeterminate(true);
			progress.show();
		}
		
	    protected String doInBackground(String... params) 
	    {
	    	String res = null;
	    	// Only the first parameter is read; any other URLs passed to execute are ignored.
	    	String imgURL = params[0];
	    	
	    	try{
	    		//Save url resource to internal storage (GIFs without watermark)
	    		if(imgURL.toUpperCase(Locale.ENGLISH).endsWith(".GIF")){
	    			// Upper-casing in the English locale makes the test case-insensitive, so both
	    			// "a.gif" and "A.GIF" are saved as they are without the watermark text.
	    			res = ToolBox.storage_saveUrlToInternal(context, imgURL, 1024);
	    		}else{
	    			res = ToolBox.storage_saveImageUrlToInternalAddingWatermark(context, 
	    					imgURL, 
	    					1024,  getResources().getText(R.string.text_seenat_watermark).toString(),
	    					false);
	    		}
	    		//Also scan it to the gallery
				String filePath = getFileStreamPath(res).getAbsolutePath();
				// res is a file name inside the app's private files directory, which
				// getFileStreamPath turns into an absolute path. If the scan throws after a
				// successful save, res still returns that name.
				new MediaScannerNotifier(context, filePath, "image/*", false);
	    	}catch(Exception e){
	    		//Supress it
	    	}
			
	        return res;
	    }
	    protected void onProgressUpdate(Void... progress) {}
	    protected void onPostExecute(String file) {
	    	progress.dismiss();
	    	// A null result means the save threw before res was assigned, and the user sees the
	    	// error toast.
	    	if(file!=null){
		    	final String path = getFileStreamPath(file).getAbsolutePath();
		    	
		    	// Null when the file is missing or cannot be decoded, which the posted Runnable
		    	// turns into the error toast.
		    	final Drawable image = getDrawableFromPath(path);
		    	
		    	//Show the image on UI Thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(image!=null){
			    			img.setImageDrawable(image);
			    		}else{
			    			ToolBox.dialog_showToastAlert(WCTime.contextActivity, getResources().getText(R.string.text_fullscreen_get_error).toString(), false, false, TOAST_TYPE.ERROR);
			    			finish();
			    		}
					}
				});
	    	}else{
	    		ToolBox.dialog_showToastAlert(WCTime.contextActivity, getResources().getText(R.string.text_fullscreen_get_error).toString(), false, false, TOAST_TYPE.ERROR);
    			finish();
	    	}
	    }
	    	    
	    private Drawable getDrawableFromPath(String filePath) {
	        Drawable res = null;

	        File imgFile = new  File(filePath);
	        if(imgFile.exists()){
	            // Drawable.createFromPath returns null for a file it cannot decode.
	            res = Drawable.createFromPath(filePath);
	        }
	        return res;
	    }
	}
}
