/*
 * Constants shared by the activities, which import them statically. They cover the logging switch
 * and log tag, the API endpoint, paging sizes, asset page URLs, an HTML error-page template, the
 * interstitial interval, and the analytics category, action and label strings. Fields declared in
 * an interface are implicitly public, static and final. That includes pagerCache, which is
 * therefore one map shared by every user; its reference cannot change, but its contents can.
 */
package com.zaltarex.android.wctime;

import java.util.HashMap;

public interface WCTimeGlobals {
	
	/*
	 * GENERAL CONFIGURATION
	 */
	
	public static final boolean LOG_ENABLE = false;
	public static final String LOG_TAG = "WCTime";
	
	/**
	 * Ends with "?" so that callers append "name=value&…" pairs directly, as ReportActivity does
	 * for call=reportEvent.
	 */
	public static final String WCTIME_API_ENDPOINT = "https://api.service.example/c.php?";
	
	public static final int ELEMENTS_PER_REQUEST = 10;
	public static final int ELEMENTS_BEFORE_END_TO_GET_MORE_CONTENT = 4;
	
	/**
	 * ReportActivity compares the server reply's code to this value ignoring case; any other code
	 * counts as failure.
	 */
	public static final String OPERATION_SUCCESS_CODE = "0";
	
	public static final String WCTIME_TEMP_SHARED_DIR = "wctime_shared";
	public static final String IMAGE_FOLDER = "WCTime";
	
	public static final String IMAGE_NOT_FOUND_RESOURCE_URL = "file:///android_asset/image_not_found.png";
	public static final String IMAGE_LOADING_RESOURCE_URL = "file:///android_asset/loading.gif";
	
	/**
	 * Local HTML pages for legal text, the changelog (a default and an English version) and each
	 * content-error case.
	 */
	public static final String PAGE_LEGAL =  "file:///android_asset/Legal.html";
	public static final String PAGE_CHANGELOG =  "file:///android_asset/changelog.html";
	public static final String PAGE_CHANGELOG_EN =  "file:///android_asset/changelog_en.html";
	public static final String PAGE_CONTENT_ERROR_URLLOAD =  "file:///android_asset/wc_urlload_error.html";
	public static final String PAGE_CONTENT_ERROR_POOR_COBERTURE =  "file:///android_asset/wc_error_timeout.html";
	public static final String PAGE_CONTENT_ERROR_UNEXPECTED =  "file:///android_asset/wc_error.html";
	public static final String PAGE_CONTENT_ERROR_NO_NETWORK =  "file:///android_asset/wc_error_no_network.html";
	
	public static final int SCREEN_MIN_HEIGHT = 600;
	
	/*
	 * A HashMap cache for Feed Pages.
	 */
	HashMap<Integer, String> pagerCache = new HashMap<Integer, String>();
	
	/*
	 * ERROR Page content
	 */
	public static final String ERROR_PAGE_CONTENT_BG_MARK = "__BG__";
	public static final String ERROR_PAGE_CONTENT_BTN_TEXT = "__BTNTEXT__";
	public static final String ERROR_PAGE_CONTENT_INFO_MARK = "__MESSAGE__";
	/**
	 * The three marks appear literally in this template: the background mark inside a base64 JPEG
	 * data URI, the info mark in the message cell, and the button-text mark as the button's value.
	 * The button's onclick calls Android.refresh(), which only works in a WebView that exposes a
	 * JavaScript object under the name Android.
	 */
	public static final String ERROR_PAGE_CONTENT_HTML = 
			"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
			"<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"+
			"<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"+
			"<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">"+
			"<title>Content Error</title></head>"+
			"<body style=\"background: url(data:image/jpg;base64,"+ERROR_PAGE_CONTENT_BG_MARK+") no-repeat fixed center center;\">"+
			"<div><table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\">"+
			"<tr><td align=\"center\"><font color=\"white\" size=\"5\">"+ERROR_PAGE_CONTENT_INFO_MARK+"</font></td></tr>"+
			"<tr><td align=\"center\"><input type=\"button\" style=\"font-weight: bold;\" value=\""+ERROR_PAGE_CONTENT_BTN_TEXT+
			"\" onclick=\"javascript:Android.refresh();\"></td></tr>"+
			"</table></div></body></html>";
	
	
	/*
	 * ADS configuration
	 */
	
	// How many pages to pass till showing the next ADMob Interstitial.
	public static final int ADMOB_INTERSTITIAL_INTERVAL = 18;
	
	
	/*
	 * TRACKER ACTIONS
	 */
	
	// User interaction
	public static final String ANALYTICS_CATEGORY_UI = "UI";
	/**
	 * Actions and labels for the "UI" category; each label string is the text sent to analytics.
	 */
	public static final String ANALYTICS_ACTION_UI_CHANGE_CONTENT_TYPE = "Change Content Type";
	public static final String ANALYTICS_ACTION_UI_APP_MENU = "App Menu";
	public static final String ANALYTICS_LABEL_UI_APP_MENU_REFRESH = "Refresh";
	public static final String ANALYTICS_LABEL_UI_APP_MENU_HELP = "Help";
	public static final String ANALYTICS_LABEL_UI_APP_MENU_PAID_VERSION = "GoToPaidVersion";
	public static final String ANALYTICS_LABEL_UI_APP_MENU_CHANGES = "ChangeLog";
	public static final String ANALYTICS_LABEL_SHOW_IMAGE_CONTENT = "Image content";
	public static final String ANALYTICS_LABEL_SHOW_TEXT_CONTENT = "Text content";
	public static final String ANALYTICS_ACTION_UI_FULLSCREEN = "Fullscreen";
	
	
	// Reports
	public static final String ANALYTICS_CATEGORY_REPORT = "report";
	/**
	 * Report actions used by ReportActivity. "Invalid content" is the action recorded when the
	 * user reports a page as not found.
	 */
	public static final String ANALYTICS_ACTION_REPORT_COPYRIGHT = "Copyright";
	public static final String ANALYTICS_ACTION_REPORT_DUPLICATED = "Duplicated";
	public static final String ANALYTICS_ACTION_REPORT_INVALID = "Invalid content";
	public static final String ANALYTICS_ACTION_REPORT_NEW_WEB = "New Web";
	
	// Social
	public static final String ANALYTICS_CATEGORY_SOCIAL = "Social";
	/**
	 * Actions recorded under the "Social" category.
	 */
	public static final String ANALYTICS_ACTION_SOCIAL_LIKE = "Like";
	public static final String ANALYTICS_ACTION_SOCIAL_DISLIKE = "DisLike";
	public static final String ANALYTICS_ACTION_SOCIAL_SHARE = "Share";	
	
	// Other
	public static final String ANALYTICS_CATEGORY_OTHER = "Other";
	public static final String ANALYTICS_ACTION_OTHER_RATE = "Rate";
	public static final String ANALYTICS_ACTION_OTHER_ABOUT = "About";
	public static final String ANALYTICS_ACTION_OTHER_VIEW_SOURCE = "ViewSource";
	/**
	 * The three rate-dialog actions used by RateAppActivity. Analytics shows these value strings,
	 * not the constant names.
	 */
	public static final String ANALYTICS_ACTION_OTHER_RATE_GIVESTARS = "valoration";
	public static final String ANALYTICS_ACTION_OTHER_RATE_BUY = "buyapp";
	public static final String ANALYTICS_ACTION_OTHER_RATE_SHARE_FB = "shareapponfb";
	
	// Feed
	public static final String ANALYTICS_CATEGORY_FEED = "idFeed_";
	/**
	 * Action and label strings for the "idFeed_" category.
	 */
	public static final String ANALYTICS_ACTION_FEED_PASS = "PagePassed";
	public static final String ANALYTICS_LABEL_FEED_PASS_MILISSECONDS = "Miliseconds";
	
}
