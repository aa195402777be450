package com.zaltarex.android.wctime;

import static com.zaltarex.android.wctime.WCTimeGlobals.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.android.wctime.beans.AppConfig;
import com.zaltarex.android.wctime.beans.FeedElement;
import com.zaltarex.android.wctime.beans.OperationResult;
import com.zaltarex.android.wctime.sat.SatelliteMenu;
import com.zaltarex.android.wctime.sat.SatelliteMenuItem;
import com.zaltarex.android.wctime.ui.animations.PageViewDeepPageTransformer;
import com.zaltarex.android.wctime.ui.animations.PageViewZoomOutPageTransformer;
import com.zaltarex.android.wctime.ui.components.ContentAdapter;
import com.zaltarex.android.wctime.utils.FBToolBox;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.javocsoft.android.lib.toolbox.ToolBox;
import es.javocsoft.android.lib.toolbox.ads.AdFragment;
import es.javocsoft.android.lib.toolbox.ads.AdInterstitial;
import es.javocsoft.android.lib.toolbox.encoding.Base64;
import es.javocsoft.android.lib.toolbox.media.MediaScannerNotifier;
import es.javocsoft.android.lib.toolbox.net.HttpOperations;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The lifecycle methods share one rule: info visibility is saved to both the Bundle and
 * preferences, onStart reads the preference, onRestoreInstanceState then overrides it from the
 * Bundle when there is one, and onResume applies the result through recoverContentTypeView.
 */
public class WCTime extends FragmentActivity {

	/**
	 * Assigned in onCreate, so these point at the most recently created instance and its satellite
	 * menu; they are null before the first onCreate.
	 */
	public static WCTime appInstance = null;
	public static SatelliteMenu menu = null;

	/**
	 * Milliseconds handed to ToolBox.backPressedAction along with the exit confirmation text.
	 */
	public static final long EXIT_BACK_PRESS_TIME_INTERVAL=2000;

	/**
	 * Preferences file name; several of the keys below also serve as Bundle keys in
	 * onSaveInstanceState and onCreate.
	 */
	public static final String PREFS_FILE_NAME = "wctime";
	public static final String PREFS_KEY_ISTEXTMODE = "istextmode";
	public static final String INFOWEBVIEW_IS_SHOWING = "infoshowing";
	public static final String PREFS_KEY_DISLIKEDLIST = "dislikedlist";
	public static final String PREFS_KEY_LIKEDLIST = "likedlist";
	public static final String PREFS_KEY_HELPSHOWED = "ishelpshowed";
	public static final String PREFS_KEY_LASTVIEWED_IMAGEID = "lastviewedimage";
	public static final String PREFS_KEY_LASTVIEWED_TEXTID = "lastviewedtext";
	public static final String PREFS_ADMOB_INTERSTITIAL_INTERVAL_CONSUMED = "admobinterstitialinterval";
	public static final String LAST_INTERSTITIAL_POSITION = "lastInterstitialPosition";

	/**
	 * onCreate probes this package for a LicenseActivity to detect the paid version, and
	 * launchMarketForPaidApp opens it in the market; launchMarketForUpdate opens app_name_free
	 * instead.
	 */
	public static final String app_name = "com.zaltarex.android.wctime.license";
	public static final String app_name_free = "com.zaltarex.android.wctime";

	/** Current Viewingh context for toast notifications */
	public static Context context;
	/**
	 * Assigned in onCreate after both adapters are built; the static handler, the toasts and the
	 * preference helpers read these.
	 */
	public static WCTime contextActivity;

	/**
	 * Item ids given to the satellite menu entries; the click listener's switch maps each one back
	 * to its action.
	 */
	public final int SM_OP_TYPE_LIKE = 1;
	public final int SM_OP_TYPE_DISLIKE = 2;
	public final int SM_OP_TYPE_SHARE = 3;
	public final int SM_OP_TYPE_VIEW = 4;
	public final int SM_OP_TYPE_REPORT = 5;

	/**
	 * Static so refresh can swap in a fresh adapter; getAdapter and getAdapterText return these
	 * fields, while getCurrentContentAdapter asks the pager.
	 */
	private static ContentAdapter contentAdapter;
	private static ContentAdapter contentAdapterText;
	private static ViewPager viewPager = null;
	/**
	 * Index of the selected page in the image pager; currentPageText tracks the text pager
	 * separately, so switching modes keeps each position.
	 */
	private int currentPage;
	private static ViewPager viewPagerText = null;
	private int currentPageText;

	/**
	 * Static so the static toggleSocialInfoZone and the info box code can reach them; all are
	 * looked up in onCreate.
	 */
	public static TextView feedElementTitle;
	public static TextView feedElementNdislikes;
	public static TextView feedElementNlikes;
	public static TextView feedElementNShares;
	public static ImageButton shareButton;
	public static ImageButton likeButton;
	public static ImageButton dislikeButton;
	public static ImageButton gallerybuttonzone_btn;
	public static LinearLayout contentzoneBtns;
	public static TextView titlemarquee_text;
	public static LinearLayout sociallikedislikezone;
	public static LinearLayout socialsharezone;
	public static FrameLayout socialInfoZone;
	public static LinearLayout socialzone;

	private static Tracker tracker = null;

	/**
	 * Static because getViewPager and getIsTextMode are static; true means the text pager is the
	 * visible one.
	 */
	private static boolean isTextMode = false;
	private static boolean infoIsShowing = false;

	/* Ads */
	private AdFragment adView;

	/**
	 * Start and end of the current page view; tracePagePagination reports the gap in milliseconds.
	 */
	private Date tsStart, tsEnd;

	/**
	 * Starts with local defaults from onCreate; GetApplicationConfigurationOperationTask replaces
	 * it only after a successful fetch.
	 */
	private AppConfig appConfig = null;
	/* This is true if the paid version is also installed */
	private boolean paidVersionPresent;
	/**
	 * Highest page position that has triggered an interstitial, kept across recreation through the
	 * Bundle so the same position does not fire again.
	 */
	private int lastPositionWithInterstitial;

	private boolean adMobInterstitialDismissed=false;

	/**
	 * Public flag; refresh clears it, and menuChangeContentTo reads it to show the info web view
	 * instead of a pager.
	 */
	public boolean content_error;
	public boolean contentJustLoaded;

	MenuItem menu_contentType;

	public WebView webViewInfo;

	/**
	 * Static handler registered with FBToolBox in onCreate; msg.what selects the operation, user
	 * info results come in arg1, and publish results come as an FBOpResult in obj.
	 */
	public static Handler fbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){

			switch(msg.what){
				// User data
			case FBToolBox.FB_OPERATION_USERINFO:
				// Only the two error codes get a message here; any other arg1 is ignored.
				switch(msg.arg1){
				case FBToolBox.FB_OPERATION_ERROR:
					ToolBox.dialog_showAlertOkDialog(context, 0, R.string.fb_app_op_error);
					break;
				case FBToolBox.FB_OPERATION_ERROR_OPRUNNING:
					ToolBox.dialog_showToastAlert(contextActivity, 
							context.getResources().getText(R.string.fb_app_op_error_oprunning).toString(), false, false, ToolBox.TOAST_TYPE.ERROR);
					break;
				}
				break;

				// Publish content
			case FBToolBox.FB_OPERATION_PUBLISH:
				FBToolBox.FBOpResult opResult = (FBToolBox.FBOpResult) msg.obj;

				// For publishing, every result code other than the two error codes is treated as
				// success and produces the success toast.
				switch(opResult.getOpResultCode()){
				case FBToolBox.FB_OPERATION_ERROR:
					ToolBox.dialog_showAlertOkDialog(context, 0, R.string.fb_app_publish_error);
					break;
				case FBToolBox.FB_OPERATION_ERROR_OPRUNNING:
					ToolBox.dialog_showToastAlert(contextActivity, 
							context.getResources().getText(R.string.fb_app_op_error_oprunning).toString(), false, false, ToolBox.TOAST_TYPE.ERROR);
					break;
				default:
					ToolBox.dialog_showToastAlert(contextActivity, 
							context.getResources().getText(R.string.fb_app_publish_success).toString(), false, false, ToolBox.TOAST_TYPE.INFO);

					FBToolBox.FB_OPERATION_PUBLISH_TYPE.valueOf(opResult.getOpCode());
				}
				break;
			}
		}
	};

	public Handler UIhandler=new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set; the tasks below toggle this indeterminate progress indicator.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_wctime);

		// appInstance is set before the ad fragment and views are looked up, so other code can
		// reach the activity early.
		appInstance = this;

		//Reference the Fragment from the Activity Layout or the fragment manager
		adView = (AdFragment)getSupportFragmentManager().findFragmentById(R.id.adFragment);

		webViewInfo = (WebView)findViewById(R.id.webviewinfo);

		/*
		 * Check if the paid version is present to know if we should show ads and
		 * interstitials
		 */
		appConfig = new AppConfig();
		// Default interstitial interval from the globals; the server configuration may overwrite
		// it later.
		appConfig.setAdsIntInterval(ADMOB_INTERSTITIAL_INTERVAL);
		Intent intent = new Intent();
		intent.setClassName(app_name,
				app_name + ".LicenseActivity");
		// The paid version counts as installed when an intent naming its LicenseActivity is
		// callable; in that case both banner and interstitial ads start off.
		if (ToolBox.application_isCallable(this, intent)) {
			paidVersionPresent = true;
			// Ads are not necessary since we already pay for ad free version
			appConfig.setAdsEnable(false);
			appConfig.setAdsIntEnable(false);
		} else {
			paidVersionPresent = false;
			appConfig.setAdsEnable(true);
			appConfig.setAdsIntEnable(true);
		}

		//Satellite menu
		menu = (SatelliteMenu) this.findViewById(R.id.menu);
		// Ids are the SM_OP_TYPE constants, so the listener's switch below must stay in step with
		// this list.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(SM_OP_TYPE_LIKE, R.drawable.sat_like));
		items.add(new SatelliteMenuItem(SM_OP_TYPE_DISLIKE, R.drawable.sat_dislike));
		items.add(new SatelliteMenuItem(SM_OP_TYPE_SHARE, R.drawable.sat_share));
		items.add(new SatelliteMenuItem(SM_OP_TYPE_VIEW, R.drawable.sat_view));
		items.add(new SatelliteMenuItem(SM_OP_TYPE_REPORT, R.drawable.sat_report));
		menu.addItems(items);

		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			public void eventOccured(int id) {
				switch (id){
				// Analytics events are sent whenever the action is started, even if likeIt finds
				// the element already liked or the request later fails.
				case SM_OP_TYPE_LIKE:
					likeIt();
					trackEvent(ANALYTICS_CATEGORY_SOCIAL, ANALYTICS_ACTION_SOCIAL_LIKE, null, null);
					break;
				case SM_OP_TYPE_DISLIKE:
					dislikeIt();
					trackEvent(ANALYTICS_CATEGORY_SOCIAL, ANALYTICS_ACTION_SOCIAL_DISLIKE, null, null);
					break;
				case SM_OP_TYPE_SHARE:
					shareIt();
					trackEvent(ANALYTICS_CATEGORY_SOCIAL, ANALYTICS_ACTION_SOCIAL_SHARE, null, null);
					break;
				case SM_OP_TYPE_VIEW:
					openSrc();
					trackEvent(ANALYTICS_CATEGORY_OTHER, ANALYTICS_ACTION_OTHER_VIEW_SOURCE, null, null);
					break;
				case SM_OP_TYPE_REPORT:
					reportIt();
					break;
				}
			}
		});

		//Custom PageTransformers available in ViewPager (Android > 3.0)
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerText = (ViewPager) findViewById(R.id.view_pager_2);
		// Page transformers are set only above API level 11; older devices page without animation.
		if(ToolBox.device_getAPILevel()>ToolBox.ApiLevel.LEVEL_11.getValue()){

			viewPagerText.setPageTransformer(true, new PageViewZoomOutPageTransformer());
			viewPager.setPageTransformer(true, new PageViewDeepPageTransformer());
		}

		// After recreation, mode, info visibility and interstitial position come from the Bundle;
		// on a fresh start only the mode is read from preferences.
		if(savedInstanceState!=null){
			isTextMode = savedInstanceState.getBoolean(PREFS_KEY_ISTEXTMODE);
			infoIsShowing = savedInstanceState.getBoolean(INFOWEBVIEW_IS_SHOWING);
			lastPositionWithInterstitial = savedInstanceState.getInt(LAST_INTERSTITIAL_POSITION);
			if(infoIsShowing){
				webViewInfo.setVisibility(View.VISIBLE);
			}else{
				// Unlike the branch above, this one goes through setWebViewInfoVisibility, which
				// also guards against null.
				if(webViewInfo!=null)
					setWebViewInfoVisibility(View.GONE);
			}

			/*Facebook*/
			FBToolBox.fb_setUp_recoverReauthorizationStatusFlow(savedInstanceState);
		}else{
			isTextMode = (Boolean)ToolBox.prefs_readPreference(
					this, PREFS_FILE_NAME, PREFS_KEY_ISTEXTMODE, Boolean.class);
		}

		/* Content type: *IMAGE as default */
		contentAdapter = new ContentAdapter(this, ContentType.IMAGE);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageSelected(int position) {
				// getCurrentAct returns this, so this check always passes here and calls the
				// setViewPagerSelected hook.
				if(getCurrentAct() instanceof WCTime){
					((WCTime)getCurrentAct()).setViewPagerSelected(position);
				}

				//Save the id of the current element viewing, to hold on the last
				saveCurrentPosition();

				// The adapter is told the new position before setInfoBoxContent reads the current
				// element for the title and counters.
				currentPage=position;
				getAdapter().setCurrentViewingPosition(currentPage);
				setInfoBoxContent();

				closeMenuAndSocialZone();

				// Reports the time spent on the previous page and restarts the timer for this one.
				tracePagePagination(ContentType.IMAGE.name());
			}
		});
		viewPager.setAdapter(contentAdapter);

		// The text pager follows the same order as the image pager: save the position being left,
		// update the index, refresh the info box, close the menus, trace the change.
		contentAdapterText=new ContentAdapter(this, ContentType.TEXT);
		viewPagerText.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageSelected(int position) {
				//Save the id of the current element viewing, to hold on the last						
				saveCurrentPosition();

				currentPageText=position;
				getAdapterText().setCurrentViewingPosition(currentPageText);
				setInfoBoxContent();

				closeMenuAndSocialZone();

				tracePagePagination(ContentType.TEXT.name());
			}
		});
		viewPagerText.setAdapter(contentAdapterText);

		// context and contextActivity are assigned only here, after the pagers are wired, so the
		// page listeners rely on them only once a page changes.
		context = this;
		contextActivity = this;

		feedElementTitle = (TextView)findViewById(R.id.feedElementTitle);
		feedElementNdislikes = (TextView)findViewById(R.id.i_ndislikes);
		feedElementNlikes = (TextView)findViewById(R.id.i_nlikes);
		feedElementNShares = (TextView)findViewById(R.id.i_nshares);
		socialInfoZone=(FrameLayout)findViewById(R.id.socialinfozone);
		socialzone=(LinearLayout)findViewById(R.id.socialzone);
		shareButton = (ImageButton)findViewById(R.id.i_share_icon);
		likeButton = (ImageButton)findViewById(R.id.i_like_icon);
		dislikeButton = (ImageButton)findViewById(R.id.i_dislike_icon);
		gallerybuttonzone_btn = (ImageButton)findViewById(R.id.gallerybuttonzone_btn);
		contentzoneBtns = (LinearLayout)findViewById(R.id.contentzoneBtns);
		// Tapping the info zone shows or hides the social buttons; the gallery button opens the
		// current image full screen.
		socialInfoZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSocialInfoZone();
			}
		});
		gallerybuttonzone_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInGallery();
				trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_FULLSCREEN, null, null);
			}
		});

		/** Help */
		if(!(Boolean)ToolBox.prefs_readPreference(this, PREFS_FILE_NAME, PREFS_KEY_HELPSHOWED, Boolean.class)){
			showHelp();
			ToolBox.prefs_savePreference(this, PREFS_FILE_NAME, PREFS_KEY_HELPSHOWED, Boolean.class, true);
		}

		/** Ckeck up version */
		String urlChkUpdate="https://api.example/c.php?call=lastAppVersion&cType=1";
		// Runs on every onCreate, rotation included; the current version code is sent along for
		// comparison in onPostExecute.
		CheckForLastVersionOperationTask task=new CheckForLastVersionOperationTask(urlChkUpdate, ToolBox.application_getVersionCode(context));
		task.execute();

		/** Facebook Config. */
		FBToolBox.fb_setUp_setApplicationInfo(
				"WCTime", 
				"Tu aplicación para los ratos muertos :)", 
				"¿Eres amante de la lectura en el baño? ¿Ya te has leído todos los champús, suavizantes y cremas de tu baño? No te preocupes, ¡Ya esta aquí la aplicación que esta revolucionando miles de baños!", 
				"http://play.google.com/store/apps/details?id=com.zaltarex.android.wctime", 
				"http://lh6.ggpht.com/eGzbNHdbfvtEEkrh6Dh8Is9N4m4NIbb2hIHVtcFq6fVobZzCauLu6PbW1b1sHFOdqRRK=w300"
				);
		// Publish and user-info results come back through fbHandler.
		FBToolBox.fb_setUp_setStatusChangeListenerCallback(fbHandler, WCTime.this);


		feedElementTitle.setSelected(true);

		/** Analytics */
		tracker = ((ApplicationBase)getApplication()).getTracker(ApplicationBase.TrackerName.APP_TRACKER);

	}

	public FragmentActivity getCurrentAct(){
		return this;
	}

	/**
	 * Hook called from the image pager's onPageSelected; it does nothing here, and a subclass can
	 * override it.
	 */
	public void setViewPagerSelected(int position){}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wctime, menu);

		// The icon shows the mode the user would switch to: in text mode it offers images and the
		// reverse. Below API 11 an older drawable and a title are used, and on newer levels the
		// title is left empty.
		menu_contentType=menu.findItem(R.id.action_type);
		if(isTextMode){
			if(ToolBox.device_getAPILevel()<ToolBox.ApiLevel.LEVEL_11.getValue()){
				menu_contentType.setIcon(R.drawable.image_type_old_version);
				menu_contentType.setTitle(getResources().getText(R.string.menu_mode_image));
			}else{
				menu_contentType.setIcon(R.drawable.image_type);
				menu_contentType.setTitle("");

			}
		}else{
			if(ToolBox.device_getAPILevel()<ToolBox.ApiLevel.LEVEL_11.getValue()){
				menu_contentType.setIcon(R.drawable.text_type_old_version);
				menu_contentType.setTitle(getResources().getText(R.string.menu_mode_text));
			}else{
				menu_contentType.setIcon(R.drawable.text_type);
				menu_contentType.setTitle("");
			}
		}

		MenuItem menu_buyApp = menu.findItem(R.id.action_removeads);
		// The remove-ads item is hidden once the paid version is detected.
		if (paidVersionPresent) {
			menu_buyApp.setVisible(false);
		} else {
			menu_buyApp.setVisible(true);
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//Prevent rotation in low resolution devices
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(ToolBox.device_screenSize(this).y<=SCREEN_MIN_HEIGHT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Toast.makeText(this, "El modo apaisado no esta disponible para este dispositivo.", Toast.LENGTH_SHORT).show();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Known ids return true even when nothing is done, as with open-in-gallery and home;
		// unknown ids go to the superclass.
		boolean handled=true;
		switch (item.getItemId()) {
		case R.id.action_rate:
			//Show info to rate the application
			Intent iRateOpen=new Intent(this, RateAppActivity.class);
			startActivity(iRateOpen);
			trackEvent(ANALYTICS_CATEGORY_OTHER, ANALYTICS_ACTION_OTHER_RATE, null, null);
			break;
		case R.id.action_refresh:
			refresh();
			trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_APP_MENU, ANALYTICS_LABEL_UI_APP_MENU_REFRESH, null);
			break;
		case R.id.action_help:
			showHelp();
			trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_APP_MENU, ANALYTICS_LABEL_UI_APP_MENU_HELP, null);
			break;
		case R.id.action_changelog:
			String changesFileName=PAGE_CHANGELOG;
			String lang=ToolBox.device_getLanguage();
			// A language code is inserted before the extension: a name like changes.html with
			// language es becomes changes_es.html. Only the parts before and after the first dot
			// are kept, so the name is expected to contain a single dot.
			if(lang!=null && lang.length()>0){
				String[] parts=changesFileName.split("\\.");
				changesFileName=parts[0]+"_"+lang+"."+parts[1];
			}
			ToolBox.dialog_showUrlInDialog(this, getResources().getText(R.string.changelog).toString(), changesFileName);
			trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_APP_MENU, ANALYTICS_LABEL_UI_APP_MENU_CHANGES, null);
			break;
		case R.id.action_removeads:
			// This finishes the activity after opening the market page.
			launchMarketForPaidApp();
			trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_APP_MENU, ANALYTICS_LABEL_UI_APP_MENU_PAID_VERSION, null);
			break;
		case R.id.action_legal:
			ToolBox.dialog_showUrlInDialog(this, getResources().getText(R.string.text_legal_title).toString(), PAGE_LEGAL);
			break;
		case R.id.action_about:
			Intent iAboutOpen=new Intent(this, AboutActivity.class);
			startActivity(iAboutOpen);
			trackEvent(ANALYTICS_CATEGORY_OTHER, ANALYTICS_ACTION_OTHER_ABOUT, null, null);
			break;
		case R.id.action_type:
			// The tapped item is passed on so its icon and title can be flipped to match the new
			// mode.
			menuChangeContentTo(item);
			break;
		case R.id.action_open_in_gallery:
			break;
		case android.R.id.home:
			break;
		default:
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Mode and interstitial position go only into the Bundle, while info visibility is written
		// to both the Bundle and preferences so that onStart can read it on a fresh start.
		outState.putBoolean(PREFS_KEY_ISTEXTMODE, isTextMode);
		outState.putInt(LAST_INTERSTITIAL_POSITION, lastPositionWithInterstitial);
		// isShown checks this view and all of its ancestors, so a visible web view inside a hidden
		// parent is saved as not showing.
		if(webViewInfo.isShown()){
			outState.putBoolean(INFOWEBVIEW_IS_SHOWING, true);
			ToolBox.prefs_savePreference(this, PREFS_FILE_NAME, INFOWEBVIEW_IS_SHOWING, Boolean.class, true);
		}else{
			outState.putBoolean(INFOWEBVIEW_IS_SHOWING, false);
			ToolBox.prefs_savePreference(this, PREFS_FILE_NAME, INFOWEBVIEW_IS_SHOWING, Boolean.class, false);
		}

		/*Facebook*/
		FBToolBox.fb_setUp_saveReauthorizationStatusFlow(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Overrides the value onStart read from preferences, since this runs after onStart and
		// before onResume.
		infoIsShowing=savedInstanceState.getBoolean(INFOWEBVIEW_IS_SHOWING);
		lastPositionWithInterstitial = savedInstanceState.getInt(LAST_INTERSTITIAL_POSITION);

		// Restarts the page timer so the next pagination event does not include the time spent
		// away.
		tsStart=new Date();
		if(infoIsShowing){
			webViewInfo.setVisibility(View.VISIBLE);
		}else{
			setWebViewInfoVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*Facebook*/
		FBToolBox.fb_setUp_onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Reads the last saved info visibility; onResume applies it through
		// recoverContentTypeView.
		infoIsShowing = (Boolean)ToolBox.prefs_readPreference(
				this, PREFS_FILE_NAME, INFOWEBVIEW_IS_SHOWING, Boolean.class);				


	}

	@Override
	protected void onResume(){
		super.onResume();

		//Now handle the state of the View
		//must be done in this way to avoid problems with the overlay web view when entering or exiting from background  	
		//or when the application starts in landscape mode on some devices		
		recoverContentTypeView();

		//Ads: If select dialog is show we don't need to retrieve the config
		if(!adMobInterstitialDismissed){
			// The configuration is fetched again on each resume unless the dismissed flag is set,
			// and that flag is cleared after it has been used once.
			getApplicationConfig();
		}else{
			adMobInterstitialDismissed=false;
		}

		// Applies the configuration held now; a fetch started above applies its own result later
		// in onPostExecute.
		if (appConfig.getAdsEnable()) {
			adView.showAds();
		} else {
			adView.hideAds();
		}
	}
	@Override
	public void onBackPressed() {
		ToolBox.backPressedAction(contextActivity, EXIT_BACK_PRESS_TIME_INTERVAL, this.getString(R.string.exit_confirmation), false, ToolBox.TOAST_TYPE.INFO);
	}
	private void closeMenuAndSocialZone(){
		// Called on every page change so the menu and the social buttons never stay open over a
		// different element.
		menu.close();
		if(socialzone.isShown()){
			toggleSocialInfoZone();
		}
	}

	public static void toggleSocialInfoZone(){
		// The tag is set by setInfoBoxContent: false means not liked, so only those icons go back
		// to the plain image, while checked icons and null tags, from before any element was
		// shown, are left alone.
		if(likeButton.getTag()!=null && !(Boolean)likeButton.getTag()){
			likeButton.setImageResource(R.drawable.like);
			likeButton.invalidate();
		}
		if(dislikeButton.getTag()!=null && !(Boolean)dislikeButton.getTag()){
			dislikeButton.setImageResource(R.drawable.dislike);
			dislikeButton.invalidate();
		}
		shareButton.setImageResource(R.drawable.social_share);
		// Flips between INVISIBLE and VISIBLE; INVISIBLE keeps the zone's space in the layout.
		if(socialzone.isShown()){            	
			socialzone.setVisibility(View.INVISIBLE);
		}else{
			socialzone.setVisibility(View.VISIBLE);
		}
	}

	public void openInGallery(){
		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			// The element content is Base64 encoded; the decoded string is handed to
			// FullscreenActivity as the image source.
			String content = Base64.decode(fElem.content);
			Intent intent = new Intent(this, FullscreenActivity.class);
			intent.putExtra(FullscreenActivity.KEY_IMAGE_SOURCE,content);
			startActivity(intent);
		}
	}

	public void refresh() {
		content_error=false;
		// With an element present, the page's web view is reloaded from pagerCache; with none, the
		// adapter of the visible mode is rebuilt from scratch.
		FeedElement fElem=getCurrentElement();
		if(fElem!=null){

			ViewPager cViewPager=getViewPager();
			if(cViewPager!=null ){
				// Page web views are found through their tag, which holds the element id.
				WebView currentWebView=(WebView)cViewPager.findViewWithTag(fElem.getId());

				// Reloads only with network and a found web view; otherwise an error toast is
				// shown and nothing is reloaded.
				if(ToolBox.net_isNetworkAvailable(this) && currentWebView!=null){
					String content=WCTimeGlobals.pagerCache.get(fElem.getId());
					currentWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

					//avoid showing error screen
					setWebViewInfoVisibility(View.GONE);
					cViewPager.setVisibility(View.VISIBLE);
				}else{
					ToolBox.dialog_showToastAlert(this, getResources().getText(
							R.string.wc_error_no_network).toString(), true, false,ToolBox.TOAST_TYPE.ERROR);

				}
			}
		}else{
			//This happens when there are no elements in the sdcard cache or in the web nor on server.
			currentPage=0;
			setWebViewInfoVisibility(View.GONE);
			// The new adapter replaces the static field and is set on the pager; the mode decides
			// whether the content buttons are shown.
			if(isTextMode){
				contentAdapterText = new ContentAdapter(this, ContentType.TEXT);
				viewPagerText.setAdapter(contentAdapterText);
				viewPagerText.setVisibility(View.VISIBLE);
				viewPagerText.getAdapter().notifyDataSetChanged();
				contentzoneBtns.setVisibility(View.GONE);
			}else{
				contentAdapter = new ContentAdapter(this, ContentType.IMAGE);
				viewPager.setAdapter(contentAdapter);
				viewPager.setVisibility(View.VISIBLE);
				viewPager.getAdapter().notifyDataSetChanged();
				contentzoneBtns.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * likesN starts as a copy of the stored liked ids plus the new one and goes to the task, which
	 * writes it to preferences only after the server confirms, so a failed request leaves the
	 * stored list unchanged.
	 */
	private void likeIt() {
		Set<String> likesN=new HashSet<String>();

		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			int idElement=fElem.id;
			boolean liked=false;

			Set<String> likes=(Set<String>)ToolBox.prefs_readPreference(
					context, PREFS_FILE_NAME, PREFS_KEY_LIKEDLIST, Set.class);

			if(likes!=null){
				for(String idElemLike: likes){
					// idElement is an int, so the Integer is unboxed and the values are compared;
					// each stored id must parse as an integer.
					if(Integer.valueOf(idElemLike)==idElement)
						liked=true;
					likesN.add(idElemLike);
				}
			}else{
				//Initialize the list
				likesN=new HashSet<String>();
			}

			// A duplicate like sends no request and only shows a toast.
			if(!liked){
				likesN.add(String.valueOf(idElement));
				// The operation name comes from the enum constant, so for id 12 the call is
				// like&idElement=12.
				String url="https://api.example/c.php?call=" + OP_TYPES.like.name() + "&idElement=" + idElement;
				ElementOperationTask likeTask=new ElementOperationTask(OP_TYPES.like, url, idElement, likesN);
				likeTask.execute();

			}else{
				Toast.makeText(context, getResources().getText(R.string.op_like_already_liked), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirrors likeIt with the disliked list: ids already stored are copied, a repeated dislike
	 * only shows a toast, and the new list is saved only on a successful request.
	 */
	private void dislikeIt(){
		Set<String> dislikesN=new HashSet<String>();

		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			int idElement=fElem.id;
			boolean disliked=false;

			Set<String> dislikes=(Set<String>)ToolBox.prefs_readPreference(
					context, PREFS_FILE_NAME, PREFS_KEY_DISLIKEDLIST, Set.class);
			if(dislikes!=null){
				for(String idElemDisLike: dislikes){

					if(Integer.valueOf(idElemDisLike)==idElement)
						disliked=true;
					dislikesN.add(idElemDisLike);
				}
			}else{
				//Initialize the list
				dislikesN=new HashSet<String>();
			}
			if(!disliked){
				dislikesN.add(String.valueOf(idElement));
				String url="https://api.example/c.php?call=" + OP_TYPES.dislike.name() + "&idElement=" + idElement;
				ElementOperationTask dislikeTask=new ElementOperationTask(OP_TYPES.dislike, url, idElement, dislikesN);
				dislikeTask.execute();
			}else{
				Toast.makeText(context, getResources().getText(R.string.op_dislike_already_liked), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void reportIt(){
		Intent iReport=new Intent(this, ReportActivity.class);
		startActivity(iReport);
	}

	/**
	 * The share counter request is sent first and runs on its own, apart from how the content
	 * itself is then shared.
	 */
	private void shareIt(){
		ContentAdapter contentAdapter=getCurrentContentAdapter();
		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			String url="https://api.example/c.php?call=" + OP_TYPES.share.name() + "&idElement=" + fElem.getId();
			ElementOperationTask shareTask=new ElementOperationTask(OP_TYPES.share, url, fElem.getId(), null);
			shareTask.execute();


			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
					"WCTime " + getResources().getText(R.string.menu_share_subject_text).toString());

			// The type comes from the visible adapter, which matches isTextMode because
			// getCurrentContentAdapter also reads isTextMode.
			if(contentAdapter.currentContentType==ContentType.IMAGE){
				String shareBody=Base64.decode(fElem.getContent());

				// GIFs, matched by a case-insensitive .GIF ending, are shared as their source link
				// in plain text rather than as a file.
				if (shareBody.toUpperCase(Locale.ENGLISH).endsWith(".GIF")) {

					shareBody=fElem.getSource();
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Compartir con..."));

				}else{

					// Local name is the decoded URL's hashCode followed by its extension, so a URL
					// ending in photo.jpg becomes something like 1234567.jpg.
					String filename = shareBody.hashCode() + shareBody.substring(shareBody.lastIndexOf("."));
					// The existence check only decides whether to show the downloading toast; the
					// task below runs in both cases.
					if(!ToolBox.storage_checkIfFileExistsInInternalStorage(context,filename)) {
						ToolBox.dialog_showToastAlert(contextActivity, 
								context.getResources().getText(R.string.menu_share_download_file).toString(), false, false,ToolBox.TOAST_TYPE.INFO);
					}
					new GetImageInDiskAndShareTask().execute(shareBody);
				}

			}else{
				// Text elements are always shared as their source link.
				String shareBody=fElem.getSource();
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Compartir con..."));
			}
		}
	}

	private void openSrc(){
		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			String content=fElem.getSource();
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The source string is opened with ACTION_VIEW, so it has to be a URI that some
			// installed app can handle.
			i.setData(Uri.parse(content));
			startActivity(i);
		}
	}

	private void menuChangeContentTo(MenuItem item){
		// The info view is hidden first; the branches below may show it again when content_error
		// is set.
		setWebViewInfoVisibility(View.GONE);

		if(isTextMode){
			isTextMode=false;

			// With a content error, the info web view replaces the newly chosen pager; otherwise
			// the pager is shown.
			if(content_error){
				webViewInfo.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
			}else{
				setWebViewInfoVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
			}
			viewPagerText.setVisibility(View.GONE);
			if(ToolBox.device_getAPILevel()<ToolBox.ApiLevel.LEVEL_11.getValue()){
				item.setIcon(R.drawable.text_type_old_version);
				item.setTitle(getResources().getText(R.string.menu_mode_text));
			}else{
				item.setIcon(R.drawable.text_type);
				item.setTitle("");
			}
			// In image mode the gallery button and content buttons are shown, and text mode hides
			// them.
			gallerybuttonzone_btn.setVisibility(View.VISIBLE);
			contentzoneBtns.setVisibility(View.VISIBLE);

			trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_CHANGE_CONTENT_TYPE, ANALYTICS_LABEL_SHOW_IMAGE_CONTENT, null);			

		}else{
			isTextMode=true;

			if(content_error){
				webViewInfo.setVisibility(View.VISIBLE);
				viewPagerText.setVisibility(View.GONE);
			}else{
				setWebViewInfoVisibility(View.GONE);
				viewPagerText.setVisibility(View.VISIBLE);
			}
			viewPager.setVisibility(View.GONE);
			if(ToolBox.device_getAPILevel()<ToolBox.ApiLevel.LEVEL_11.getValue()){
				item.setIcon(R.drawable.image_type_old_version);
				item.setTitle(getResources().getText(R.string.menu_mode_image));
			}else{
				item.setIcon(R.drawable.image_type);
				item.setTitle("");
			}

			gallerybuttonzone_btn.setVisibility(View.GONE);
			contentzoneBtns.setVisibility(View.GONE);

			trackEvent(ANALYTICS_CATEGORY_UI, ANALYTICS_ACTION_UI_CHANGE_CONTENT_TYPE, ANALYTICS_LABEL_SHOW_TEXT_CONTENT, null);			
		}
		// The info box is refreshed because getCurrentElement now reads from the other adapter.
		setInfoBoxContent();

		//always store the value to retrieve it automatically when the activity starts
		ToolBox.prefs_savePreference(this, PREFS_FILE_NAME, PREFS_KEY_ISTEXTMODE, Boolean.class, isTextMode);    	
	}

	/** Retrieve app configuration. */
	private void getApplicationConfig(){
		String urlConfig="https://api.example/c.php?call=getAppConfiguration";
		// The result is applied to the activity in the task's onPostExecute.
		GetApplicationConfigurationOperationTask task=new GetApplicationConfigurationOperationTask(urlConfig);
		task.execute();
	}

	public void showInterstitial() {

		// An interstitial is requested only when both banner ads and interstitials are enabled in
		// the current configuration.
		if (appConfig.getAdsEnable() && appConfig.getAdsIntEnable()) {
			/** This is the interstitial ad for admob */
			AdInterstitial interstitial = AdInterstitial.getInstance();
			interstitial.requestInterstitial(this.getString(R.string.admob_interstitial), this, null);
		}
	}	


	/**
	 * Triggers on positions that are multiples of the interval and above the last trigger: with an
	 * interval of 5, position 5 fires and records 5, a return to 5 does not fire, and 10 fires
	 * next. The interval must be nonzero because % by zero throws, and position 0 never fires.
	 */
	public void tracePageShow(int position){
		//Ads: control the interstitial
		if (!paidVersionPresent && position != 0 && position > lastPositionWithInterstitial
				&& position % appConfig.getAdsIntInterval() == 0) {

			lastPositionWithInterstitial = position;
			showInterstitial();
		}

	}

	private void tracePagePagination(String type) {

		// The first call only starts the timer; each later call sends the milliseconds since the
		// previous change and restarts it.
		if (tsStart == null) {
			tsStart = new Date();
			tsEnd = null;
		} else {
			tsEnd = new Date();
			// The category joins the feed prefix, the element's feed id and the type, for example
			// the prefix followed by 3_IMAGE.
			trackEvent(ANALYTICS_CATEGORY_FEED + getCurrentElement().getIdFeed() + "_" + type, ANALYTICS_ACTION_FEED_PASS,
					ANALYTICS_LABEL_FEED_PASS_MILISSECONDS, tsEnd.getTime() - tsStart.getTime());
			tsStart = new Date();
		}
	}

	private void launchMarketForPaidApp() {

		// The activity is finished once the market page is opened.
		Intent i = ToolBox.market_getMarketAppIntent(app_name);
		startActivity(i);
		finish();
	}

	private void launchMarketForUpdate() {

		Intent i = ToolBox.market_getMarketAppIntent(app_name_free);
		startActivity(i);
		finish();
	}

	private void showHelp() {
		// The help overlay is shown only in portrait; in landscape a toast explains that it is not
		// available.
		if(ToolBox.screen_getOrientation(this) == ToolBox.SCREEN_ORIENTATION.PORTRAIT){
			ToolBox.dialog_onCoachMark(this, R.layout.helpscreen, R.id.helpscreen, 0);
		}else{
			Toast.makeText(this, "No disponible en modo apaisado.", Toast.LENGTH_SHORT).show();
		}
	}
	public static boolean getIsTextMode(){
		return isTextMode;
	}
	private void recoverContentTypeView(){
		// When the info view was showing, only that view is made visible and the pagers keep their
		// visibility; otherwise the pager, buttons and info box match the mode.
		if(infoIsShowing){
			webViewInfo.setVisibility(View.VISIBLE);
		}else{
			setWebViewInfoVisibility(View.GONE);
			if(isTextMode){
				viewPager.setVisibility(View.GONE);
				gallerybuttonzone_btn.setVisibility(View.GONE);
				contentzoneBtns.setVisibility(View.GONE);
				viewPagerText.setVisibility(View.VISIBLE);
			}else{
				viewPagerText.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				gallerybuttonzone_btn.setVisibility(View.VISIBLE);
				contentzoneBtns.setVisibility(View.VISIBLE);
			}

			setInfoBoxContent();
		}
	}

	/**
	 * The null check lets this run even if the web view was not found in the layout.
	 */
	private void setWebViewInfoVisibility(int option){
		if(webViewInfo!=null)
			webViewInfo.setVisibility(option);
	}

	private void saveCurrentPosition(){
		ContentAdapter contentAdapter=getCurrentContentAdapter();
		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			String key=PREFS_KEY_LASTVIEWED_IMAGEID;
			// The preference key follows the visible adapter's content type, so image and text
			// positions are stored separately.
			if(contentAdapter.currentContentType==ContentType.TEXT){
				key=PREFS_KEY_LASTVIEWED_TEXTID;
			}

			ToolBox.prefs_savePreference(WCTime.context, PREFS_FILE_NAME, key, Integer.class, fElem.getId());
		}	    	    	
	}

	public void setInfoBoxContent(){
		FeedElement fElem=getCurrentElement();
		if(fElem!=null){
			// Titles are Base64 encoded and decoded here; the counters are shown in parentheses,
			// so 7 likes reads (7).
			feedElementTitle.setText(Base64.decode(fElem.getTitle()));
			/*Set currrent number of likes and dislikes*/
			feedElementNdislikes.setText("(" + String.valueOf(fElem.getDislikes())+")");
			feedElementNlikes.setText("(" +String.valueOf(fElem.getLikes())+")");
			feedElementNShares.setText("(" +String.valueOf(fElem.getShares())+")");
			shareButton.setImageResource(R.drawable.social_share);
			/*Check if liked/disliked photo*/
			if(checkIfLiked(fElem.getId())){
				likeButton.setImageResource(R.drawable.like_checked);
				likeButton.setTag(Boolean.valueOf(true));
			}else{
				likeButton.setImageResource(R.drawable.like);
				likeButton.setTag(Boolean.valueOf(false));
			}
			if(checkIfDisliked(fElem.getId())){
				dislikeButton.setImageResource(R.drawable.dislike_checked);
				dislikeButton.setTag(Boolean.valueOf(true));
			}else{
				dislikeButton.setImageResource(R.drawable.dislike);
				dislikeButton.setTag(Boolean.valueOf(false));
			}

		}
		// Focus is requested even when no element exists.
		feedElementTitle.requestFocus();
	}

	private boolean checkIfLiked(int idElement){
		boolean res=false;

		// Scans the stored liked ids and stops at the first match; a missing set means not liked.
		Set<String> likes=(Set<String>)ToolBox.prefs_readPreference(context, PREFS_FILE_NAME, PREFS_KEY_LIKEDLIST, Set.class);
		if(likes!=null){
			for(String idElemLike: likes){
				if(Integer.valueOf(idElemLike)==idElement){
					res=true;
					break;
				}
			}
		}

		return res;
	}
	private boolean checkIfDisliked(int idElement){
		boolean res=false;

		// Same scan over the disliked list.
		Set<String> dislikes=(Set<String>)ToolBox.prefs_readPreference(context, PREFS_FILE_NAME, PREFS_KEY_DISLIKEDLIST, Set.class);
		if(dislikes!=null){
			for(String idElemLike: dislikes){
				if(Integer.valueOf(idElemLike)==idElement){
					res=true;
					break;
				}
			}
		}

		return res;
	}

	private FeedElement getCurrentElement(){
		FeedElement fElem=null;
		ContentAdapter cAdapter=getCurrentContentAdapter();
		// Returns null when the visible adapter is empty; otherwise an index past the end is
		// clamped and written back, so with 3 elements a page of 5 becomes 2.
		if(cAdapter.listFeedElements.size()>0){
			if(isTextMode){
				if(currentPageText>=cAdapter.listFeedElements.size()){
					currentPageText=cAdapter.listFeedElements.size()-1;					
				}
				fElem=cAdapter.listFeedElements.get(currentPageText);
			}else{
				if(currentPage>=cAdapter.listFeedElements.size()){
					currentPage=cAdapter.listFeedElements.size()-1;
				}
				fElem=cAdapter.listFeedElements.get(currentPage);
			}
		}
		return fElem;
	}

	public ContentAdapter getCurrentContentAdapter(){
		ContentAdapter cAdapter;
		// Reads the adapter from the visible pager rather than the static fields, so it reflects
		// any adapter set by refresh.
		if(isTextMode){
			cAdapter=(ContentAdapter) viewPagerText.getAdapter();
		}else{
			cAdapter=(ContentAdapter) viewPager.getAdapter();				
		}

		return cAdapter;
	}
	private ContentAdapter getAdapter(){
		return contentAdapter;
	}
	private ContentAdapter getAdapterText(){
		return  contentAdapterText;
	}

	public static ViewPager getViewPager(){
		// Static counterpart of getCurrentContentAdapter: the pager for the current mode.
		return isTextMode?viewPagerText:viewPager;
	}

	public int getCurrPage(){
		return currentPage;
	}

	/**
	 * Constant names are used as the API call parameter, so renaming one changes the request URL.
	 */
	public static enum OP_TYPES {

		share, like, dislike
	}

	/*
	 * Sends a like, dislike or share operation to the API in background
	 * and updates the element counters on success.
	 */
	class ElementOperationTask extends AsyncTask<Void, Void, Boolean> {

		private String url;
		private int idElement;
		private OP_TYPES opType;
		/**
		 * Updated set of liked or disliked ids to save on success; null for share, which saves
		 * nothing.
		 */
		private Set<String> likedislikeList;

		public ElementOperationTask(OP_TYPES opType, String url, int idElement, Set<String> likedislikeList) {			
			this.url = url;
			this.idElement=idElement;
			this.opType=opType;
			this.likedislikeList=likedislikeList;
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		protected Boolean doInBackground(Void... params) {
			return doWork();
		}

		protected void onPostExecute(Boolean result) {

			setProgressBarIndeterminateVisibility(false);

			// A false result only shows a toast, and neither counters nor preferences change.
			if (result == false)
				Toast.makeText(context, getResources().getText(R.string.operation_error), Toast.LENGTH_SHORT).show();
			else {

				ContentAdapter cAdapter;
				// The adapter is chosen by the mode at completion time, and the element is looked
				// up by id within it.
				if(isTextMode){
					cAdapter=(ContentAdapter) viewPagerText.getAdapter();
				}else{
					cAdapter=(ContentAdapter) viewPager.getAdapter();				
				}
				FeedElement fElem=cAdapter.getFeedElement(idElement);
				switch(opType){
				case like:
					// The local counter is raised by one instead of reading a fresh value from the
					// server.
					fElem.setLikes(fElem.getLikes()+1);

					ToolBox.prefs_savePreference(context, PREFS_FILE_NAME, PREFS_KEY_LIKEDLIST, Set.class, likedislikeList);
					break;
				case dislike:
					fElem.setDislikes(fElem.getDislikes()+1);

					ToolBox.prefs_savePreference(context, PREFS_FILE_NAME, PREFS_KEY_DISLIKEDLIST, Set.class, likedislikeList);
					break;
				case share:
					fElem.setShares(fElem.getShares()+1);
					break;
				}
				//Save change
				cAdapter.updateFeedElement(fElem);
				// The element is written back, the pager is told its data changed, and the info
				// box shows the new counts.
				cAdapter.notifyDataSetChanged();
				setInfoBoxContent();
			}
		}

		private boolean doWork() {
			boolean res = false;

			try {
				// Success requires a parsed result whose code equals OPERATION_SUCCESS_CODE,
				// ignoring case; any exception, including a null response or code, leaves the
				// result false.
				String resJson = HttpOperations.doGet(url, getHttpHeaders());

				Gson gson = new Gson();
				OperationResult response = gson.fromJson(resJson, OperationResult.class);
				if (response.getCode().equalsIgnoreCase(OPERATION_SUCCESS_CODE)) {
					res = true;
				}

			} catch (Exception e) {
			}

			return res;
		}
	}

	/*
	 * Class to check if there is a new version available
	 */
	class CheckForLastVersionOperationTask extends AsyncTask<Void, Void, Boolean> {

		private String url;
		private int currentVersionCode;

		/**
		 * Filled only by a successful doWork; otherwise both stay 0.
		 */
		private int lastVersionCode;
		private int forceUpdate;


		public CheckForLastVersionOperationTask(String url, int currentVersionCode) {			
			this.url = url;
			this.currentVersionCode=currentVersionCode;		
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			ToolBox.dialog_showToastAlert(contextActivity, 
					getResources().getText(R.string.update_process_looking).toString(), 
					false, false,ToolBox.TOAST_TYPE.INFO);
		}

		protected Boolean doInBackground(Void... params) {
			// Without network doWork is skipped and the result is false.
			return ToolBox.net_isNetworkAvailable(context)?doWork():false;
		}

		protected void onPostExecute(Boolean result) {

			setProgressBarIndeterminateVisibility(false);

			// Without network doWork does not run; the else below reports that.
			if(result == true || !ToolBox.net_isNetworkAvailable(context)){
				// A dialog appears only when the server version is higher; after a failure
				// lastVersionCode is 0, so a positive current version falls to the else branch.
				if(currentVersionCode<lastVersionCode){

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// forceUpdate 1 chooses the forced message and makes No close the activity;
					// any other value lets No just dismiss the dialog.
					if(forceUpdate==1){
						builder.setMessage(R.string.update_dialog_forced);
					}else{					
						builder.setMessage(R.string.update_dialog);
					}
					// The dialog cannot be cancelled, so the user must choose one of the two
					// buttons.
					builder.setCancelable(false)
					.setPositiveButton(R.string.update_process_update_yes,
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
							launchMarketForUpdate();
						}
					})
					.setNegativeButton(R.string.update_process_update_no,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {

							if(forceUpdate==1){
								WCTime.this.finish();
							}else{
								dialog.dismiss();
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				}else {
					if(!ToolBox.net_isNetworkAvailable(context)){
						ToolBox.dialog_showToastAlert(contextActivity, 
								getResources().getText(R.string.update_process_error_no_network).toString(), 
								false, false,ToolBox.TOAST_TYPE.ERROR);
					}else{
						ToolBox.dialog_showToastAlert(contextActivity, 
								getResources().getText(R.string.update_process_not_found).toString(), 
								false, false,ToolBox.TOAST_TYPE.INFO);					
					}
				}
			}
		}

		private boolean doWork(){
			boolean res = false;
			try{
				String resJson = HttpOperations.doGet(url, getHttpHeaders());

				Gson gson = new Gson();
				OperationResult response = gson.fromJson(resJson, OperationResult.class);
				if (response.getCode().equalsIgnoreCase(OPERATION_SUCCESS_CODE)) {
					res = true;

					// The description holds the version code and the force flag split by a colon:
					// 42:1 gives lastVersionCode 42 and forceUpdate 1. A missing part or
					// non-number throws and is caught, which leaves the result false.
					String[] resParts=response.getDescription().split(":");
					this.lastVersionCode=Integer.valueOf(resParts[0]);
					this.forceUpdate=Integer.valueOf(resParts[1]);
				}
			}catch(Exception e){
			}
			return res;
		}
	}

	/*
	 * Retrieves the application configuration from the API in background
	 * and applies the ads settings.
	 */
	class GetApplicationConfigurationOperationTask extends AsyncTask<Void, Void, Boolean> {

		private String url;
		/**
		 * The task's own config, separate from the activity's field of the same name; it is copied
		 * over only on success.
		 */
		private AppConfig appConfig = null;
		private OperationResult response = null;

		public GetApplicationConfigurationOperationTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		protected Boolean doInBackground(Void... params) {
			return ToolBox.net_isNetworkAvailable(context)?doWork():false;
		}

		protected void onPostExecute(Boolean result) {

			setProgressBarIndeterminateVisibility(false);

			if (result == true) {
				// On failure the activity keeps its previous config, and the ads below are still
				// shown or hidden from it.
				WCTime.this.appConfig = this.appConfig;
			}

			if (!WCTime.this.appConfig.getAdsEnable()) {
				adView.hideAds();
			} else {
				adView.showAds();
			}

		}
		private boolean doWork() {
			boolean res = false;

			try {
				String resJson = HttpOperations.doGet(url, WCTime.getHttpHeaders());

				// A reply that parses as an OperationResult with a code counts as an error reply;
				// only when checkIfError returns null is the body read as configuration.
				response = checkIfError(resJson);
				if (response == null) {

					JsonParser jsonParser = new JsonParser();
					JsonObject jsonObject = jsonParser.parse(resJson)
							.getAsJsonObject();

					appConfig = new AppConfig();
					appConfig.setAdsEnable(
							jsonObject.get("adsEnable").getAsInt() != 0);
					// Each numeric flag becomes true when nonzero, and the paid version forces
					// both ad flags off whatever the server sends.
					if (appConfig.getAdsEnable() && paidVersionPresent)
						appConfig.setAdsEnable(false);
					appConfig
					.setAdsIntEnable(jsonObject.get("adsIntEnable").getAsInt() != 0);
					if (appConfig.getAdsIntEnable() && paidVersionPresent)
						appConfig.setAdsIntEnable(false);
					// The interval later becomes the modulus in tracePageShow.
					appConfig.setAdsIntInterval(jsonObject.get("adsIntInterval")
							.getAsInt());
					res = true;
				}
			} catch (Throwable e) {
			}

			return res;
		}

		/**
		 * Returns null for unparseable JSON and for JSON without a code, so configuration objects,
		 * which carry no code, pass as non-errors.
		 */
		private OperationResult checkIfError(String resJson) {

			OperationResult response = null;

			try {
				Gson gson = new Gson();
				response = gson.fromJson(resJson, OperationResult.class);
			} catch (Exception e) {
			}

			if (response != null && response.getCode() == null) {
				response = null;
			}

			return response;
		}
	}
	/**
	 * Saves the image to internal storage with a watermark and shares the saved file; if that
	 * fails, it shares the image link as text.
	 */
	public class GetImageInDiskAndShareTask extends AsyncTask<String, Void, String> {

		 @Override
		 protected void onPreExecute() {
			 setProgressBarIndeterminateVisibility(true);
		 }

		 @Override
		 protected String doInBackground(String... params) {
			 String imgURL = params[0];
			 String filePath;
			 try {
				 // Besides the URL, the storage helper receives 1024, the watermark text and
				 // false; it returns a file name inside the app's files directory.
				 filePath=ToolBox.storage_saveImageUrlToInternalAddingWatermark(context,
						 imgURL,
						 1024,
						 getResources().getText(R.string.text_seenat_watermark).toString(),
						 false);

				 // getFileStreamPath turns that name into the absolute path the media scanner
				 // needs.
				 String fullQualifiedFilePath=getFileStreamPath(filePath).getAbsolutePath();

				 @SuppressWarnings("unused")
				 MediaScannerNotifier notifier=
				 new MediaScannerNotifier(WCTime.context, 
						 fullQualifiedFilePath, 
						 "image/*", false);

			 }catch(Exception e){
				 filePath=null;
			 }
			 return filePath;
		 }

		 @Override
		 protected void onProgressUpdate(Void... voids) {
		 }

		 @Override
		 protected void onPostExecute(String filePath) {
			 setProgressBarIndeterminateVisibility(false);
			 // A null path means saving threw an exception.
			 if(filePath!=null){
				 ToolBox.share_newSharingIntent(WCTime.context, "Compartir con...", 
						 "image/*", null, 
						 getResources().getText(R.string.text_sharedby).toString(), 
						 getFileStreamPath(filePath).getAbsolutePath(), true, true);
			 }else{
				 ToolBox.dialog_showToastAlert(contextActivity, 
						 context.getResources().getText(R.string.wc_error_share_image).toString(), 
						 false, false, ToolBox.TOAST_TYPE.ERROR);

				 // The fallback reads the image pager at currentPage, which is the element being
				 // shared whenever the share came from image mode.
				 ContentAdapter cAdapter=(ContentAdapter) viewPager.getAdapter();
				 FeedElement fElem=cAdapter.listFeedElements.get(currentPage);
				 String shareBody=Base64.decode(fElem.getContent());
				 ToolBox.share_newSharingIntent(WCTime.context, "Compartir con...", 
						 "text/plain", null, 
						 getResources().getText(R.string.text_sharedby).toString(), shareBody, false, true);
			 }
		 }
	 }

	 public static void trackEvent(String category, String action, 
			 String label, Long value) {
		 // Forwards to the analytics helper with the tracker set in onCreate; label and value may
		 // be null.
		 ToolBox.analytics_sendEvent(tracker, category, action, label, value);
	 }

	 /**
	  * Built once and cached for every later request, including those from the background tasks.
	  */
	 static private Map<String, String> headers = null;
	 public static Map<String, String> getHttpHeaders() {
		 // You need to base64 encode the username and password,
		 // and add it to the request header with the name
		 // 'Authorization'.
		 if (headers == null) {

			 String authString = "API_USER:API_PASSWORD";
			 try {
				 // The value is Basic followed by the Base64 encoding of the UTF-8 bytes of the
				 // user:password string. If encoding throws, headers stays null, null is returned,
				 // and the next call tries again.
				 String authEncString = "Basic "
						 + new String(
								 org.apache.commons.codec.binary.Base64
								 .encodeBase64(authString.getBytes("UTF-8")), "UTF-8");

				 headers = new HashMap<String, String>();
				 headers.put("Authorization", authEncString);
			 } catch (Exception e) {
			 }
		 }
		 return headers;
	 }

}
