package com.zaltarex.android.wctime.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class utility to process in a central way the facebook actions.
 * Facebook actions implemented:
 * 	- user data acquisition
 * 	- app posts, text posts and links posts.
 * 
 * This class implements a wrapper over the provided facebook api calling it always in the
 * appropriate way. It also provides informative error messages as results for actions called.
 * So, in most of the cases (the recomended by facebook ones) you don't need to 
 * worry about how the session state, the auth permissions and so on change. 
 *    
 * 
 * Method detail:
 * 
 * 
 * fb_setUp_setApplicationInfo(String name, String caption, String description, String link, String picture) <br>
 * This method allows to set the basic information for how your app appears as an post created by our app.
 * 
 * This is a static method of the Utility class so it must be called only one time 
 * (i.e. at the creation of the activity owner).
 * 
 * Parameters: As given in the sketch
 * 
 * Return: none
 * 
 * 
 * 
 * fb_setUp_setStatusChangeListenerCallback(Handler handler, Activity activity) <br>
 * This method is for setting up our callback to be called by the facebook 
 * api on session state and token changes.
 * 
 * Same as the method fb_setUp_setApplicationInfo it must be called only one time 
 * (i.e. at the creation of the activity owner).
 * 
 * Parameters:
 * 		- handler : a pointer to the handler of the app
 * 		- activity: activity instance that is calling to this utility
 * 
 * Return: none
 * 
 * 
 * 
 * fb_setUp_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
 * This methods delegates access to the activeSession onActivityResult method. 
 * It must be called from the activity owner.
 * 
 * Parameters: as given in the sketch
 * 		
 * Return: none		
 * 
 * 
 * 
 * fb_setUp_saveReauthorizationStatusFlow(Bundle outState)
 * Another utility method that saves our current reauthorization
 * status flow 
 * 
 * Parameters: as given in the sketch
 * 
 * Return: none
 * 
 * 
 * 
 * fb_setUp_recoverReauthorizationStatusFlow(Bundle savedInstanceState)
 * Recover our current reauthorization
 * status flow  
 * 
 * Parameters: as given in the sketch
 * 
 * Return: none
 * 
 * 
 * 
 * fb_info_getApplicationKeyHash(Context context,String packageName)
 * Just a simple method that prints in the LogCat the KeyHash given our
 * packageName.
 * 
 * Parameters: as given in the sketch
 * 
 * Return: none
 * 
 * 
 * 
 * fb_action_getUserData(Handler handler, Activity activity)
 * Get all the user data given to the app by the user. This is 
 * a set of information that contains not-very sensitive data fro the facebook user.
 * That is:
 * 		- first name (firstName)
 * 		- middle name (middleName)
 * 		- last name (lastName)
 * 		- birthday (birthday)
 * 		- facebook link (fbLink)
 * 		- location as country, state , city, street, postal code, latitude and longitude
 * 		  (locCountry, locState, locCity, locStreet, locPostalCode, locLatitude, locLongitude)
 * 		- name (name)
 * 		- username (username)
 * 
 * 
 * Parameters: as given in the sketch
 * 
 * Return: (as a message.obj) -->  FBToolBox.FBUserData Object with all the data 
 * 								   provided by the facebook app. The message.what shows the
 * 								   operation done (FB_OPERATION_USERINFO) and the message.arg1
 * 								   its result:
 * 
 *                                                      FB_OPERATION_OK
 *                                                      FB_OPERATION_ERROR
 *                                                      FB_OPERATION_ERROR_OPRUNNING
 *                                                      
 *                                                      
 *                where FB_OPERATION_ERROR_OPRUNNING means that an Operation call has been made
 *                while an operation is currently running.
 * 
 * 
 * 
 * 
 * fb_action_publishTextPost(Handler handler, Activity activity, String message)
 * Publishes a simple Text string given as parameter in the user feed.
 *  
 * Parameters: as given in the sketch
 * 
 * Return: (as a message.obj) -->  FBToolBox.FBOpResult Object with the result 
 * 								   of the operation. The message.what shows the operation done
 * 								   (FB_OPERATION_PUBLISH) and the result code is one of:
 *	                                                    FB_OPERATION_OK
 *	                                                    FB_OPERATION_ERROR
 *	                                                    FB_OPERATION_ERROR_OPRUNNING
 *	                                                    
 *        where FB_OPERATION_ERROR_OPRUNNING means that an Operation call has been made
 *        while an operation is currently running.
 *                                         
 *         
 * 
 * 
 * 
 * fb_action_publishLinkPost(Handler handler, Activity activity, String title, String link)
 * Publishes a Link post in the user feed.
 *  
 * Parameters: as given in the sketch
 * 
 * Return: (as a message.obj) -->  FBToolBox.FBOpResult Object with the result 
 * 								   of the operation. The message.what shows the operation done
 * 								   (FB_OPERATION_PUBLISH) and the result code is one of:
 *	                                                    FB_OPERATION_OK
 *	                                                    FB_OPERATION_ERROR
 *	                                                    FB_OPERATION_ERROR_OPRUNNING
 *       where FB_OPERATION_ERROR_OPRUNNING means that an Operation call has been made
 *       while an operation is currently running.  
 * 
 * 
 * 
 * fb_action_shareApp(Handler handler, Activity activity)
 * Publishes the app defined with fb_setUp_setApplicationInfo.
 *  
 * Parameters: as given in the sketch
 * 
 * Return: (as a message.obj) -->  FBToolBox.FBOpResult Object with the result 
 * 								   of the operation. The message.what shows the operation done
 * 								   (FB_OPERATION_PUBLISH) and the result code is one of:
 *	                                                    FB_OPERATION_OK
 *	                                                    FB_OPERATION_ERROR
 *	                                                    FB_OPERATION_ERROR_OPRUNNING
 *	       where FB_OPERATION_ERROR_OPRUNNING means that an Operation call has been made
 *	       while an operation is currently running. 
 *	                                      
 * 
 */

public class FBToolBox {

	private static final String TAG = "Android FB ToolBox";
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	
	//Facebook operations values to return in the handler message
	public static final int FB_OPERATION_INIT_SESSION = 1;
	/**
	 * Operation codes are sent as message.what.
	 */
	public static final int FB_OPERATION_USERINFO  = 2;
	public static final int FB_OPERATION_PUBLISH = 3;
	/**
	 * Result codes go in arg1 for user data and in FBOpResult for publishes.
	 */
	public static final int FB_OPERATION_OK = 0;
	public static final int FB_OPERATION_ERROR = -1;
	public static final int FB_OPERATION_ERROR_OPRUNNING = -2;

	/**
	 * This holds the type of the latest started operation and is sent as message.what in its
	 * results.
	 */
	private static int currentOperationType;
	
	/**
	 * FB publish operation objects in order to store the on-going operation.
	 * This is use full for the flow of opening session /reauthorize and the 
	 * run of the desired operation.
	 * This object control the operation to be done and also provides a quick
	 * way to collect info about the current post related operation (perhaps
	 * use full for log purposes).
	 */
	public enum FB_OPERATION_PUBLISH_TYPE { APP(1), TEXT(2), LINK(3);
		
		/**
		 * The numeric value is exposed by getValue, while results identify the type by name().
		 */
		private int value;
		
		private FB_OPERATION_PUBLISH_TYPE(int value){
			this.value=value;
		}
		
		public int getValue(){
			return value;
		}
			
	}
	
	/**
	 * 
	 * POJO class for the the properties of the user 
	 */
	public static class FBUserData{
		private static FBUserData instance=null;
		
		private String firstName;
		private String middleName;
		private String lastName;
		private String birthday;
		private String fbLink;
		
		private String locCountry;
		private String locState;
		private String locCity;
		private String locStreet;
		private String locPostalCode;
		
		private double locLatitude;
		private double locLongitude;
		
		private String name;
		
		private String username;
		
		
		private FBUserData(){
			
		}
		
		public static FBUserData getInstance(GraphUser user){
			// Each call replaces the shared instance. getInstance() then returns the data of the
			// last successful user request, or null before any.
			instance=new FBUserData();
			instance.firstName=user.getFirstName();
			instance.lastName=user.getLastName();
			instance.middleName=user.getMiddleName();
			
			instance.locCountry=user.getLocation().getLocation().getCountry();
			instance.locCity=user.getLocation().getLocation().getCity();
			instance.locState=user.getLocation().getLocation().getState();
			instance.locStreet=user.getLocation().getLocation().getStreet();
			instance.locPostalCode=user.getLocation().getLocation().getZip();
			
			instance.locLatitude=user.getLocation().getLocation().getLatitude();
			instance.locLongitude=user.getLocation().getLocation().getLongitude();
			
			instance.birthday=user.getBirthday();
			instance.fbLink=user.getLink();
			
			instance.name=user.getName();
			
			instance.username=user.getUsername();
			
			return instance;
		}
		
		public static FBUserData getInstance(){
			return instance;
		}

		public String getUsername() {
			return username;
		}

		public String getName() {
			return name;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getLocCountry() {
			return locCountry;
		}

		public String getLocState() {
			return locState;
		}

		public String getLocCity() {
			return locCity;
		}

		public String getLocStreet() {
			return locStreet;
		}

		public String getLocPostalCode() {
			return locPostalCode;
		}

		public double getLocLatitude() {
			return locLatitude;
		}

		public double getLocLongitude() {
			return locLongitude;
		}

		public String getFbLink() {
			return fbLink;
		}
		
		
	}
	
	/**
	 * Class to include results of each Operation in a common way
	 * These results are the following:
	 * 
	 * Values about the operation done by this utility (opCode holds the
	 * FB_OPERATION_PUBLISH_TYPE name)
	 * 
	 * 			APP
	 * 			TEXT
	 * 			LINK
	 * 
	 * 
	 * Values about the result of the operation
	 * 			public static final int FB_OPERATION_OK = 0;
	 *			public static final int FB_OPERATION_ERROR = -1;
	 *			public static final int FB_OPERATION_ERROR_OPRUNNING = -2;
	 */
	public static class FBOpResult{
		
		/**
		 * opCode is the desired code for the facebook desired operation to 
		 * know which action the code is asking for.
		 */
		private String opCode;
		
		/**
		 * opResultCode is the result of the executed operation.
		 */
		private int opResultCode;
		
		/**
		 * opResultDescription is, exactly, the result of the operation 
		 * that we have executed
		 */
		private String opResultDescription;

		/**
		 * opCode is an FB_OPERATION_PUBLISH_TYPE name. The description holds the post id on
		 * success, an error message on failure, and null for FB_OPERATION_ERROR_OPRUNNING.
		 */
		public FBOpResult(String opCode, int opResultCode,
				String opResultDescription) {
			super();
			this.opCode = opCode;
			this.opResultCode = opResultCode;
			this.opResultDescription = opResultDescription;
		}

		public String getOpCode() {
			return opCode;
		}

		public int getOpResultCode() {
			return opResultCode;
		}

		public String getOpResultDescription() {
			return opResultDescription;
		}
		
	}
	
	private static String appName=null;
	private static String appCaption=null;
	private static String appDescription=null;
	private static String appLink=null;
	private static String appPicture=null;

	
	private static Session session=null;
	
	private static Session.StatusCallback sessionCallback =null;

	private static boolean pendingPublishReauthorization=false; 
	
	private static boolean pendingPublish=false; 
	
	private static boolean pendingGetUserData=false;
	
	/**
	 * PERMISSIONS needed by the app, so we will ask the user for them in order 
	 * to do 'something'. In this case (posting) we need the permission for publish.
	 * 
	 * Other permissions may be recojed attending to its neededin a further in the life
	 * of your dear app.
	 * 
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	//Post (or facebook call in general) related flow variables
	//This ones are considere MODIFIABLE just to have more control in the flow
	//of the code. But really as the most common source is the Activity the 
	//owner is good to have it with default values.
	private static int opMaxRetries=1;
	private static int opRetryCounter=0;
	private static int opOpenSessionRetryCounter=0;
	private static int opOpenSessionMaxRetries=2;
	
	/**
	 * currentPublishOpType contains the current post related operation (if we've 
	 * had a pending post operation).
	 */
	public static FB_OPERATION_PUBLISH_TYPE currentPublishOpType=FB_OPERATION_PUBLISH_TYPE.APP;
	
	/***
	 * pendingOperation variable show us that an operation to the facebook api
	 * is on-going.
	 */
	private static boolean pendingOperation=false;
	
	/**
	 * These values are read at every share, so calling this again changes later app posts. Unset
	 * values are put into the post as null.
	 */
	public static void fb_setUp_setApplicationInfo(String name, String caption, String description, String link, String picture ){
		appName=name;	
		appCaption=caption;
		appDescription=description;
		appLink=link;
		appPicture=picture;
	}
	
	/** The handler and activity that the session callback reports to: those of the last set-up call. */
	private static Handler callbackHandler;
	private static Activity callbackActivity;

	public static void fb_setUp_setStatusChangeListenerCallback(final Handler handler, final Activity activity){
		// The callback is built once, and reports to the handler and activity of the last call,
		// so a recreated activity takes the place of the destroyed one.
		callbackHandler=handler;
		callbackActivity=activity;
		if(sessionCallback==null){ 
			sessionCallback = new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if(session.isOpened()){
						// With opMaxRetries at 1 the pending action is replayed on the first two
						// opened callbacks (counter 0 and 1). The third resets the counter and
						// clears pendingOperation instead of replaying.
						if(opRetryCounter<=opMaxRetries){
							opRetryCounter++;
							// Only OPENED and OPENED_TOKEN_UPDATED trigger a replay. The latter is
							// the state that a granted permission request from fb_action_publish
							// leads to.
							if((pendingPublish || pendingPublishReauthorization) && 
								(state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED))){
								
								//Reset the flags
								if(pendingPublish)pendingPublish=false;
								if(pendingPublishReauthorization)pendingPublishReauthorization=false;
								
								//Switch depending on the current operation status in order to perform
								//the desired post operation.
								switch(currentPublishOpType){
								case APP: 
									fb_action_shareApp(callbackHandler,callbackActivity);
									break;
								case TEXT:
									fb_action_publishTextPost(callbackHandler,callbackActivity,message);
									break;
								case LINK:
									fb_action_publishLinkPost(callbackHandler,callbackActivity,title,link);
									break;
								}
							}else if((pendingGetUserData)
									&& (state.equals(SessionState.OPENED)
									|| state.equals(SessionState.OPENED_TOKEN_UPDATED))
									){
								pendingGetUserData=false;
								fb_action_getUserData(callbackHandler, callbackActivity);
							}
						}else{
							opRetryCounter=0;
							pendingOperation=false;
						}
					} else if((state.equals(SessionState.CLOSED_LOGIN_FAILED)) && (pendingPublish||pendingPublishReauthorization||pendingGetUserData)){
						// opOpenSessionRetryCounter only grows on OPENING callbacks. With the max
						// of 2, a failed login is retried while at most three OPENING states have
						// been seen.
						if(opOpenSessionRetryCounter<=opOpenSessionMaxRetries){
							if(pendingPublish || pendingPublishReauthorization){
								fb_action_shareApp(callbackHandler,callbackActivity);
							}else if(pendingGetUserData){
								fb_action_getUserData(callbackHandler, callbackActivity);
							}
						}else{
							opOpenSessionRetryCounter=0;
							pendingOperation=false;
						}
					}else if(state.equals(SessionState.OPENING)){
						// This counts open attempts for the CLOSED_LOGIN_FAILED limit above. It is
						// reset only once that limit is passed or a request finishes.
						opOpenSessionRetryCounter++;
					}
				}
			};
		}
		
		
	}
	
	public static void fb_setUp_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		// This forwards login and permission results to the active session, so it can finish that
		// flow and report to sessionCallback.
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}
	
	public static void fb_setUp_saveReauthorizationStatusFlow(Bundle outState){
		// Only the reauthorization flag is written to the saved state. The other pending flags and
		// the counters live only in static fields.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}
	
	public static void fb_setUp_recoverReauthorizationStatusFlow(Bundle savedInstanceState){
		// This defaults to false when the bundle holds no saved flag.
		pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
	}
	
	public static void fb_info_getApplicationKeyHash(Context context, String packageName) {
	    try {
	        PackageInfo info = context.getPackageManager().getPackageInfo(
	                packageName, 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            // This logs the Base64 of the SHA digest of each signing certificate, one line per
	            // signature, under the tag "KeyHash:". Base64.DEFAULT adds a trailing newline.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	    	Log.e(TAG, "Application get KeyHash error (NameNotFoundException) ["+e.getMessage()+"]",e);
	    } catch (NoSuchAlgorithmException e) {
	    	Log.e(TAG, "Application get KeyHash error (NoSuchAlgorithmException) ["+e.getMessage()+"]",e);
	    }
	}
	
	public static void fb_action_getUserData(final Handler handler, final Activity activity){
		
		checkIfOperationPending(handler);
		
		currentOperationType=FB_OPERATION_USERINFO;
		
		session=Session.getActiveSession();
		// A missing or closed session is opened first, and the request is repeated from the
		// session callback through pendingGetUserData.
		if(session==null || !session.isOpened()){
			//no opened active session yet, open one and retry from the callback
			pendingGetUserData=true;
			fb_initSession(handler,activity);
		}else{
			fb_me(handler);
		}
	}
	
	/**
	 * This is kept in a static field so the session callback can repeat the text post after
	 * opening or reauthorizing the session.
	 */
	private static String message;
	public static void fb_action_publishTextPost(final Handler handler, final Activity activity, String message){
		
		checkIfOperationPending(handler);
		
		currentOperationType=FB_OPERATION_PUBLISH;
		FBToolBox.message=message;
		currentPublishOpType=FB_OPERATION_PUBLISH_TYPE.TEXT;
		Bundle postParams = new Bundle();
		postParams.putString("message", message);
		fb_action_publish(handler, activity, postParams);		
	}

	/**
	 * These are kept in static fields so the session callback can repeat the link post after
	 * opening or reauthorizing the session.
	 */
	private static String title,link;
	public static void fb_action_publishLinkPost(final Handler handler,
			final Activity activity, String title, String link) {
		
		checkIfOperationPending(handler);
		
		currentOperationType=FB_OPERATION_PUBLISH;
		FBToolBox.title=title;
		FBToolBox.link=link;
		currentPublishOpType=FB_OPERATION_PUBLISH_TYPE.LINK;
		Bundle postParams = new Bundle();
		// A random int is appended to the title, e.g. "News" becomes "News(83)" or "News(-1520)",
		// since nextInt() may be negative. Repeated posts of the same link therefore get different
		// names.
		postParams.putString("name", (title+"("+new Random().nextInt()+")"));
		postParams.putString("link", link);
		fb_action_publish(handler, activity, postParams);
		
	}
	
	public static void fb_action_shareApp(final Handler handler, final Activity activity){
		
		checkIfOperationPending(handler);
		
		currentOperationType=FB_OPERATION_PUBLISH;
		currentPublishOpType=FB_OPERATION_PUBLISH_TYPE.APP;
		
		Bundle postParams = new Bundle();
		postParams.putString("name", appName);
		postParams.putString("caption", appCaption);
		postParams.putString("description", appDescription);
		postParams.putString("link", appLink);
		postParams.putString("picture", appPicture);
		
		fb_action_publish(handler, activity,postParams);
	}
	
	/** checkIfOpretaionPending
	 * This method checks if there is an on-fly operation done to the 
	 * facebook api (a publish request or the request for the user data)
	 * and, if so, notifies the handler with FB_OPERATION_ERROR_OPRUNNING.
	 *  
	 *  @param: handler to the app in order to be able to send the messages
	 *  		to be interpreted by it.
	 */
	private static void checkIfOperationPending(final Handler handler){
		if(pendingOperation){
			Message message = new Message();
			// The code reported is that of the operation already running, because callers set
			// currentOperationType only after this check.
			message.what=currentOperationType;
			switch(currentOperationType){
			case FB_OPERATION_INIT_SESSION: break;
			// Publish results carry the code in obj as an FBOpResult, user data results carry it
			// in arg1, and a session init sends only what.
			case FB_OPERATION_PUBLISH: message.obj=new FBOpResult(currentPublishOpType.name(),FB_OPERATION_ERROR_OPRUNNING,null);break;
			case FB_OPERATION_USERINFO: message.arg1=FB_OPERATION_ERROR_OPRUNNING;break;
			}
			handler.sendMessage(message);
		}
	}
	
	private static void fb_action_publish(final Handler handler, final Activity activity,  Bundle postParams){
		
		session=Session.getActiveSession();
		if(session!=null && session.isOpened()){
			
			//Requesting Publish permisisons
			List<String> permissions=session.getPermissions();
			// Publish permissions are requested only when publish_actions is not already granted.
			if(!isSubsetOf(PERMISSIONS, permissions)){
				// This is set before the request so the session callback replays the post once the
				// permission is granted. It is also the only flag that save and recover keep
				// across activity recreation.
				pendingPublishReauthorization=true;
				Session.NewPermissionsRequest newPermissionsRequest=new Session.NewPermissionsRequest(activity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}else{
				Request.Callback callback= new Request.Callback() {
					
					@Override
					public void onCompleted(Response response) {
						// The flag is cleared before the message goes out, so an operation started
						// from the handler is not reported as running.
						pendingOperation=false;
						Message message = new Message();
						message.what=currentOperationType;
						
						// A finished request resets both retry counters, so the next operation
						// starts with the full retry budget.
						opRetryCounter=0;
						opOpenSessionRetryCounter=0;
						FacebookRequestError error=response.getError();
			            if(error!=null){
							message.obj=new FBOpResult(currentPublishOpType.name(),FB_OPERATION_ERROR,error.getErrorMessage());
			            }else{
			            	// A successful post is expected to return its "id", which becomes the
			            	// description of the OK result. A missing id is reported as
			            	// FB_OPERATION_ERROR with the JSON error message.
			            	JSONObject innerJSONObject=response.getGraphObject().getInnerJSONObject();
			            	try {
								String postId=innerJSONObject.getString("id");
								message.obj = new FBOpResult(currentPublishOpType.name(),FB_OPERATION_OK,postId);
							} catch (JSONException e) {
								Log.i(TAG, "JSON error "+ e.getMessage());
								message.obj = new FBOpResult(currentPublishOpType.name(),FB_OPERATION_ERROR,e.getMessage());
							}
			            }
						handler.sendMessage(message);
					}
				};
				Request request = new Request(session, "me/feed",  postParams,HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				// The request is marked as running before execute, so calls made while it is in
				// flight are reported with FB_OPERATION_ERROR_OPRUNNING.
				pendingOperation=true;
				task.execute();
			}
		}else{
			// With no open session the session is opened first, and the post is repeated from the
			// session callback through pendingPublish.
			pendingPublish=true;
			fb_initSession(handler,activity);
		}
	}
	
	/**
	 * Init the session in order to be able to perform the information entered
	 * by the user.
	 * 
	 * Tabs
	 * 1 Handler: Handler of the app to send back the operation status
	 * 2 activity: Activity that makes the call
	 * 
	 */
	private static void fb_initSession(Handler handler, final Activity activity){
		
		// allowLoginUI is true, so the login UI may be shown. State changes go to sessionCallback,
		// which stays null until fb_setUp_setStatusChangeListenerCallback has run; until then no
		// state change reaches this class.
		session = Session.openActiveSession(activity, true, sessionCallback);
		
	}
	
	/**
	 * An empty subset returns true. Each string is matched with contains on the superset.
	 */
	private static boolean isSubsetOf( Collection<String> subset, Collection<String> superset)
	{
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private static void fb_me(final Handler handler){
		pendingOperation=true;
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
			
			@Override
			public void onCompleted(GraphUser user, Response response) {
				pendingOperation=false;
				opRetryCounter=0;
				opOpenSessionRetryCounter=0;
				Message message = new Message();
				// The what field is always FB_OPERATION_USERINFO here. On failure arg1 is
				// FB_OPERATION_ERROR and obj stays null.
				message.what=FB_OPERATION_USERINFO;
				if(user!=null){
					FBUserData uData=FBUserData.getInstance(user);
					message.arg1=FB_OPERATION_OK;
					message.obj=uData;
				}else{
					message.arg1=FB_OPERATION_ERROR;
				}
				handler.sendMessage(message);
			}
		});
	}

}
