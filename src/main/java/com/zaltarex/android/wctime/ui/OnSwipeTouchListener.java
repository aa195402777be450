/*
 * Watches touches on a web view, and on a confirmed single tap decodes the Base64 content of the
 * feed element the adapter reports as currently viewed, then asks the system to open it as an
 * image. The outer listener only passes raw events to a gesture detector built around the inner
 * listener.
 */
package com.zaltarex.android.wctime.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.zaltarex.android.wctime.ui.components.ContentAdapter;

import es.javocsoft.android.lib.toolbox.encoding.Base64;

/**
 * Touch listener that forwards touch events to a gesture detector.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	//Handle touch and gesture commands
	private GestureDetector detector = null;
	private Context context = null;
	private ContentAdapter contentAdapter=null;
	private WebView webView=null;
	
	public OnSwipeTouchListener(Context context, WebView webView, ContentAdapter contentAdapter){
		this.context=context;
		this.contentAdapter=contentAdapter;
		this.webView=webView;
		
		
		detector = new GestureDetector(context, new OnSwipeTouchGestureListener(this.webView, this.contentAdapter));
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning false leaves each event unconsumed, so the touched view still receives and
		// handles it as usual.
		return false;
	}
	/**
	 * Gesture listener that opens the content of the currently viewed feed element
	 * as an image on a single tap.
	 */
	private class OnSwipeTouchGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		//Thresholds for gesture detection.
		private final int GESTURE_THRESHOULD=100;
		private final int GESTURE_VELOCITY_THRESHOULD=100;
		
		private WebView webView = null;
		private ContentAdapter cAdapter=null;
		
		public OnSwipeTouchGestureListener(WebView webView, ContentAdapter cAdapter){
			this.webView=webView;
			this.cAdapter=cAdapter;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true reports every down event as handled to the detector.
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The element is looked up at tap time from the adapter's current viewing position, so
			// the decoded text matches whatever element is then shown.
			String content=Base64.decode(cAdapter.listFeedElements.get(cAdapter.getCurrentViewingPosition()).content);
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(content), "image/*");
			context.startActivity(intent);
			
			return false;
		}
	}
}
