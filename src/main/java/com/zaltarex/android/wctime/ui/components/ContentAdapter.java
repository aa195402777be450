package com.zaltarex.android.wctime.ui.components;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zaltarex.android.wctime.ContentType;
import com.zaltarex.android.wctime.R;
import com.zaltarex.android.wctime.WCTime;
import com.zaltarex.android.wctime.WCTimeGlobals;
import com.zaltarex.android.wctime.beans.FeedElement;
import com.zaltarex.android.wctime.beans.FeedElements;
import com.zaltarex.android.wctime.beans.OperationResult;
import com.zaltarex.android.wctime.ui.OnSwipeTouchListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import es.javocsoft.android.lib.toolbox.ToolBox;
import es.javocsoft.android.lib.toolbox.encoding.Base64;
import es.javocsoft.android.lib.toolbox.net.HttpOperations;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * This adapter allows to view the relevant data of any feed element in the ViewPager.
 * <p>This adapter allows two ways to show data, image or text, with format too.</p>
 * <p>Feed elements are downloaded in batches and more are requested as the user
 * swipes towards the end of the list.</p>
 * <p>When showing data the rest of the information of the element, like feed name,
 * feed source and date, is shown too.</p>
 */
public class ContentAdapter extends PagerAdapter{
	 
	//Activity holding references to views and where messages need to be displayed.
    private static WCTime context;
    
    //Var to control the view position we are in
    private int currentViewingPosition;
    
    //Stores all downloaded feedElements
    public ArrayList<FeedElement> listFeedElements = new ArrayList<FeedElement>();

    //Vars to control the view positions currently visited and cached
    private ArrayList<Integer> positionsVisited = new ArrayList<Integer>();
    private ArrayList<ImageView> positionsCache = new ArrayList<ImageView>();

    private ContentType cType = ContentType.IMAGE;
    public ContentType currentContentType= ContentType.IMAGE;
    
    //Vars to hold current data
    public String currFeedElementTitle, currFeedElementContent, currFeedElementSource;
    public String currFeedElementDate, currFeedElementFeedName;
    private int currFeedElementId;

    //Handler codes
    public static final int HANDLER_DOWNLOAD_CONTENT_LIST = 1;
    public static final int HANDLER_DOWNLOAD_CONTENT_ITEM = 2;
    public static final int HANDLER_DOWNLOAD_CONTENT_ERROR_NO_COBERTURE = -1;
    public static final int HANDLER_DOWNLOAD_CONTENT_ERROR = -2;
    public static final int HANDLER_DOWNLOAD_CONTENT_ERROR_NO_NETWORK = -3;
    public static final int HANDLER_DOWNLOAD_CONTENT_NO_MORE_ITEMS = -4;

    
    //Handler for async tasks execution and webappinterface
    private static WebAppInterface webAppInterface;

    //Handler to manage communication from threads to ui
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case HANDLER_DOWNLOAD_CONTENT_LIST:
                    showErrorInApp(msg);
                    break;
                case HANDLER_DOWNLOAD_CONTENT_ITEM:
                    showErrorInApp(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        //Messages handling
        private void showErrorInApp(Message msg){
            switch (msg.arg1){
                case HANDLER_DOWNLOAD_CONTENT_ERROR_NO_NETWORK:
                    showWebViewError(context.getResources().getText(R.string.wc_error_bg_normal).toString(),context.getResources().getText(R.string.wc_error_no_network).toString());
                    break;
                case HANDLER_DOWNLOAD_CONTENT_NO_MORE_ITEMS:
                    showWebViewError(context.getResources().getText(R.string.wc_error_bg_normal).toString(),context.getResources().getText(R.string.wc_error_content_no_more).toString());
                    break;
                case HANDLER_DOWNLOAD_CONTENT_ERROR:
                    showWebViewError(context.getResources().getText(R.string.wc_error_bg_normal).toString(),context.getResources().getText(R.string.wc_error_unexpected).toString());
                    break;
                case HANDLER_DOWNLOAD_CONTENT_ERROR_NO_COBERTURE:
                    showWebViewError(context.getResources().getText(R.string.wc_error_bg_normal).toString(),context.getResources().getText(R.string.wc_error_timeout).toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);

        //Updates infobox
        context.setInfoBoxContent();
    }
    
    
    /**
     * Creates a new FeedElement content adapter
     *
     * @param cType is the ContentType selected at menu config to be the one displayed.
     */
    public ContentAdapter(WCTime contextAct, ContentType cType){
    	
    	context = contextAct;
    	this.cType = cType;
        this.currentContentType = this.cType;
        preLoadContent();
        context.contentJustLoaded = true;

        webAppInterface = new WebAppInterface();
    }


	@Override
    public int getCount() {
        return listFeedElements.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (listFeedElements.size()==0){
    		//First time. Call to load some FeedElement
    		preLoadContent();
        }else{
            //Few elements loaded. Call load to add more FeedElements to the list
            if (listFeedElements.size()<4){
                preLoadContent();
            }
            if (position == listFeedElements.size()-WCTimeGlobals.ELEMENTS_BEFORE_END_TO_GET_MORE_CONTENT){
                //List is not still empty but is nearest to the end. Call load to add more FeedElements to the list
                getMoreContent(position);
            }
            if (position == listFeedElements.size()-1){
                //Last element of the list reached. Call load to add more FeedElements to the list
                getMoreContent(position);
            }
        }

        //Trace accesses for statistics
        context.tracePageShow(position);

        //Process content for current item
        if (!getCurrentPositionContentData(position)){
            ToolBox.dialog_showToastAlert(context, context.getResources().getText(R.string.wc_error_more_content_could_not_be_get).toString(), true, false, ToolBox.TOAST_TYPE.ERROR);
            //Adjust returned item
            position = position - 1;
            getCurrentPositionContentData(position);
        }

        //Show content
        return showCurrentPositionContentData(container, position);
    }
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	
    	container.removeView((View) object);
    }
    
    
    public FeedElement getPageFeedElement (int page){
    	return listFeedElements.get(page);
    }
    
    public void setContentType(ContentType cType){
    	this.cType = cType;
        this.currentContentType = this.cType;
    }

    public int getCurrentViewingPosition(){
        return this.currentViewingPosition;
    }
    public void setCurrentViewingPosition(int currViewingPosition){
        this.currentViewingPosition= currViewingPosition;
    }
    public int getCurrFeedElementId(){
        return this.currFeedElementId;
    }

    public FeedElement getFeedElement(int idElement){
        FeedElement fElem = null;

        for (FeedElement elem: listFeedElements){
            if(elem.getId()== idElement){
                fElem= elem;
                break;
            }
        }

        return fElem;
    }

    public void updateFeedElement(FeedElement feedElement){
        int pos = 0;
        for (FeedElement elem: listFeedElements){
            if(elem.getId()== feedElement.getId()){
                listFeedElements.set(pos,feedElement);
                break;
            }
            pos++;
        }
    }


    /**
     * Get data for the position given including image.
	*/
    private boolean getCurrentPositionContentData (int position){
    	boolean res = false;
    	
    	//Get the current FeedElement and store its data
	    FeedElement fElem;
	    try{
            fElem = listFeedElements.get(position);

            currFeedElementId = fElem.getId();
            //Data is received in b64 encoded and needs to be set in a decoded way to be shown to the user.
            //It goes into the page as text, so it is HTML-escaped too.
            currFeedElementTitle = TextUtils.htmlEncode(Base64.decode(fElem.getTitle(),"UTF-8"));
            currFeedElementFeedName = TextUtils.htmlEncode(Base64.decode(fElem.getFeedName(),"UTF-8"));
            currFeedElementContent = TextUtils.htmlEncode(Base64.decode(fElem.getContent(),"UTF-8"));
            currFeedElementSource = TextUtils.htmlEncode(fElem.getSource());
            currFeedElementDate = TextUtils.htmlEncode(Base64.decode(fElem.getTsAdded().toString()));

            this.currentContentType = this.cType;
            res = true;
        }catch(Exception e){}

    	return res;
    }

    private static void showWebViewError(String bg, String msg) {
        String page;
        
        //Remove info on screen and show empty data
        WCTime.feedElementTitle.setText("");
        WCTime.feedElementNdislikes.setText("(0)");
        WCTime.feedElementNlikes.setText("(0)");
        WCTime.feedElementNShares.setText("(0)");

        WebView webView = prepareWebView(true, true);
        webView.addJavascriptInterface(webAppInterface, "Android");
		
		String bgAsB64=  ToolBox.media_getAssetImageAsB64(ContentAdapter.context,bg);
		
 		page = WCTimeGlobals.ERROR_PAGE_CONTENT_HTML;

        page=page.replace(WCTimeGlobals.ERROR_PAGE_CONTENT_INFO_MARK, msg);
        page=page.replace(WCTimeGlobals.ERROR_PAGE_CONTENT_BG_MARK, bgAsB64);
        page=page.replace(WCTimeGlobals.ERROR_PAGE_CONTENT_BTN_TEXT, context.getResources().getText(R.string.menu_refresh).toString());
        
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
        WCTime.getViewPager().setVisibility(View.GONE);
        context.webViewInfo.setVisibility(View.VISIBLE);
    }

    
    private static void hideWebViewLoading(){
    	WCTime.getViewPager().setVisibility(View.VISIBLE);
        context.webViewInfo.setVisibility(View.GONE);
    }
    

    
    /**
     * Builds a WebView with the data of the current feed element and adds it to the container.
     */
    private WebView showCurrentPositionContentData (ViewGroup container, final int position) {
		String page;
		WebView webView;

        if (cType== ContentType.IMAGE){
            //Displays image
            webView = prepareWebView(false, false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                    showWebViewError(context.getResources().getText(R.string.wc_error_bg_normal).toString(),context.getResources().getText(R.string.wc_error_urlload).toString());
                }
            });

            webView.setOnTouchListener(new OnSwipeTouchListener(context, webView, this));

            page = "<html>"
					+"<head><meta http-equiv=\"Content-type\" content=\"text/html; charset=UTF-8\"><meta name='viewport' content='maximum-scale=0.6,user-scalable=yes'/><style>body{background:url("+WCTimeGlobals.IMAGE_LOADING_RESOURCE_URL+") no-repeat fixed center center;}</style></head><body>"
					+"<div>"
						+"<table width=\"100%25;\" height=\"100%25;\" align=\"center\" valign=\"center\">"
							+"<tr>"
								+"<td align=\"center\">"
									+"<img id=\"cimg\" onload=\"document.body.style.backgroundImage='none';\" onerror=\"document.getElementById('cimg').src='"+WCTimeGlobals.IMAGE_NOT_FOUND_RESOURCE_URL+"';\" " +
                                            "style=\"border-radius: 30px;\" width=\"100%25;\" src=\""+currFeedElementContent+"\"/>"
								+"</td>"
							+"</tr>"
                            + "<tr><td align=\"center\">"
								+"<font size=\"14\" color='grey'>"
									+"<b><a href='"+currFeedElementSource+"' >"+currFeedElementFeedName+"</a></b>"
									+"<br>"
									+"<i>" + currFeedElementDate +"</i>"
								+"</font>"
							+"</td></tr>"
						+"</table>"
					+"</div>"
				+"</body>"
			+"</html>";

            webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8",null);
            webView.setTag(currFeedElementId);

            WCTimeGlobals.pagerCache.put(currFeedElementId, page);

            ((ViewPager) container).addView(webView,0);

        }else{
            webView = prepareWebView(true, false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    return true;
                }
            });

            //Displays text
            page = "<html><head><meta http-equiv=\"Content-type\" content=\"text/html; charset=UTF-8\"></head>";
            if (ToolBox.device_getAPILevel() < ToolBox.ApiLevel.LEVEL_11.getValue()){
                page+="<body bgcolor=\"transparent\" style=\"background-color:transparent; font-size:19px; \">";
            }else{
                page+="<body bgcolor=\"transparent\" style=\"background-color:transparent; \">";
            }
            page+= "<body bgcolor=\"transparent\" style=\"background-color:transparent; font-size:18px; \">"
                    + "<div>"
                        + "<h4>" + currFeedElementTitle + "<br></h4>"
                        + "</div>"
                        + "<div>" + currFeedElementContent + "</div>"
                        + "<div align=\"right\">"
                            + "<br><br><i><font color=\"gray\"><a href='" + currFeedElementSource + "' >" + currFeedElementFeedName + "</a>" + "<br>" + currFeedElementDate + "</font></i>"
                    + "</div>"
                    + "</div>"
                    + "</body></html>";

            webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
            webView.setTag(currFeedElementId);

            WCTimeGlobals.pagerCache.put(currFeedElementId, page);

            ((ViewPager) container).addView(webView,0);
        }

    	return webView;
	}
    

    
	/**
     * Given some options in the call, a WebView will be prepared.
     * 
     * @param isText Indicates if the WebView to be prepared will have some content to be set or not.
     * @param layoutWebView Indicates if the WebView will be layout when shown or not, cases where additional functionality is not needed.
     * 
     * @return A wellformed WebView ready to load content on it.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private static WebView prepareWebView(boolean isText, boolean layoutWebView){
	    WebView webView;
	    
	    
	    if (layoutWebView){
	    	WCTime.gallerybuttonzone_btn.setVisibility(View.GONE);
	    	WCTime.menu.setVisibility(View.GONE); //Hide menubar
	    	webView = context.webViewInfo;
	    	context.content_error=true;
	    } else {
	    	WCTime.gallerybuttonzone_btn.setVisibility(View.VISIBLE);
	    	WCTime.menu.setVisibility(View.VISIBLE); //Show menubar
	    	webView = new WebView(context);
	    	context.content_error=false;
	    }
	
	    webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
	    
	    //To non overlap the zoom controls over the viewport
	    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	    
	    //To make body background transparent in html
	    webView.setBackgroundColor(Color.TRANSPARENT);
	    
	    
	    
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    
	    if (!isText){
	    	webView.getSettings().setLoadWithOverviewMode(true);
	    	webView.getSettings().setUseWideViewPort(true);
	    }else{
	    	webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    }
	    
	    
	    webView.setWebViewClient(new WebViewClient(){
	        
	        @Override
            public void onLoadResource(WebView v, String url){
                super.onLoadResource(v, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                showWebViewError(context.getResources().getText(R.string.wc_error_bg_normal).toString(),context.getResources().getText(R.string.wc_error_urlload).toString());
            }
	    });
	    
	    return webView;
	}
	
	private void preLoadContent(){
	    String url = "https://api.feedservice.example/c.php?call=getElementsNext&n=" + WCTimeGlobals.ELEMENTS_PER_REQUEST + "&t=" + cType.getValue() + "&ulang=" + ToolBox.device_getLanguage();
	
	    String key = WCTime.PREFS_KEY_LASTVIEWED_IMAGEID;
	    if (this.currentContentType == ContentType.TEXT){
	        key = WCTime.PREFS_KEY_LASTVIEWED_TEXTID;
	    }
	    //Get the last viewed feedelement to get the next
	    int idLastViewed= (Integer) ToolBox.prefs_readPreference(context, WCTime.PREFS_FILE_NAME, key, Integer.class);
	    if(idLastViewed!=-1){
	        url = url + "&idE="+idLastViewed;
	    }

	    new DownloadFeedElementsTask(url, listFeedElements).execute();
	}
	
	private void getMoreContent(int currentContentPosition){
	    String url = "https://api.feedservice.example/c.php?call=getElementsNext&n=" + WCTimeGlobals.ELEMENTS_PER_REQUEST + "&t=" + cType.getValue() + "&ulang=" + ToolBox.device_getLanguage();

	    if (listFeedElements.size()>0){
	        url = url + "&idE="+listFeedElements.get(listFeedElements.size()-1).getId();
	    }

	    new DownloadFeedElementsTask(url, listFeedElements).execute();
	}
	

	private void getImage(String url, ImageView imageView, final int position) {new DownloadImageTask(imageView, position).execute(url);}

	
	
	/**
	 * Downloads feed elements from the web service while showing a progress dialog.
	 */
	class DownloadFeedElementsTask extends AsyncTask<Void, Void, FeedElements>{
		private ProgressDialog progress = new ProgressDialog(context);
		String url; List<FeedElement> listFeedElements;

		public DownloadFeedElementsTask (String url, List<FeedElement> listFeedElements){
			this.url=url;
			this.listFeedElements=listFeedElements;
		}
		
		@Override
		protected void onPreExecute() {
			progress.setMessage(context.getResources().getText(R.string.obtaining_elements));
			progress.setIndeterminate(true);
			progress.show();
  		}
  		
		@Override
		protected FeedElements doInBackground(Void... params) {
			return doWork();
		}
		
		@Override
		protected void onPostExecute (FeedElements result){
			progress.dismiss();
			if (result!= null){
                int pos = 0;
				for(FeedElement e :result.getFeedElements()){
                    if (listFeedElements.size()>0){
                        pos = listFeedElements.size();
                    }
					listFeedElements.add(pos, e);
				}
			}
			notifyDataSetChanged();
		}
		

		
		/**
		 * Gets the feed elements from the web service.
		 * 
		 * @return The downloaded feed elements, null if the process failed
		 */
		private FeedElements doWork (){
			FeedElements res = null;
			String resJson = null;

			try{
				if(ToolBox.net_isNetworkAvailable(context)){
					resJson = HttpOperations.doGet(url, WCTime.getHttpHeaders());

					//Json parsing
					JsonParser jsonParser = new JsonParser();  
					JsonArray fElementsArray = jsonParser.parse(resJson).getAsJsonArray();
					
					Gson gson = new Gson();
					List<FeedElement> feedElements = new ArrayList<FeedElement>();
					for (JsonElement fElement : fElementsArray){
						FeedElement feedElement = gson.fromJson(fElement, FeedElement.class);
						feedElements.add(feedElement);
					}
					
					//Prepare result
					res = new FeedElements();
					res.setFeedElements(feedElements);
				}else{
					Message message = new Message();
					message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_LIST;
					message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR_NO_NETWORK;
					handler.sendMessage(message);
				}
			}catch(ConnectTimeoutException e){
				Message message = new Message();
				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_LIST;
				message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR_NO_COBERTURE;
				handler.sendMessage(message);
			}catch (SocketTimeoutException e){
				Message message = new Message();
				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_LIST;
				message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR_NO_COBERTURE;
				handler.sendMessage(message);
			}catch (Exception e){
				Message message = new Message();
				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_LIST;
			    //Check if the server responded to inform through json about an error processing data
			    try{
			    	Gson gson = new Gson();
	                OperationResult response = gson.fromJson(resJson, OperationResult.class);
	                if(response.getCode().equalsIgnoreCase("-4")){
	                	message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_NO_MORE_ITEMS;
	                }else{
	                	message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR;
	                }
			    }catch(Exception sex){
			    	message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR;
			    }
			    
				handler.sendMessage(message);
			}
			
			return res;
		}

	}  

	
	

	/**
	 * Downloads an image from a given URL showing an indeterminate progress indicator while doing it.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    int position;
	
	    public DownloadImageTask(ImageView bmImage, int position) {
	        this.bmImage = bmImage;
	        this.position = position;
	    }

	    protected void onPreExecute() {
	    	context.setProgressBarIndeterminateVisibility(true);
  		}
	    
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        if(!ToolBox.net_isNetworkAvailable(context)){
	        	Message message = new Message();
				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ITEM;
				message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR_NO_NETWORK;
				handler.sendMessage(message);
	        }else{
	        	 try {
	     	        InputStream in = new java.net.URL(urldisplay).openStream();
	     	        bitmap = BitmapFactory.decodeStream(in);
	     	        
	     	    }catch(ConnectTimeoutException e){
	     	    	Message message = new Message();
	 				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ITEM;
	 				message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR_NO_COBERTURE;
	 				handler.sendMessage(message);
	     	    }catch (SocketTimeoutException e){
	     	    	Message message = new Message();
	 				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ITEM;
	 				message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR_NO_COBERTURE;
	 				handler.sendMessage(message);
	     	    }catch(Exception e){
	     	    	Message message = new Message();
	 				message.what=ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ITEM;
	 				message.arg1 = ContentAdapter.HANDLER_DOWNLOAD_CONTENT_ERROR;
	 				handler.sendMessage(message);
	     	    }
	        }
	
	        return bitmap;
	    }
	
	    protected void onPostExecute(Bitmap result) {
	    	context.setProgressBarIndeterminateVisibility(false);
	        bmImage.setImageBitmap(result);
	        
	        //Cache!
	        positionsCache.add(bmImage);
	        positionsVisited.add(position);
	    }
	}
	

	class WebAppInterface {

	    /** Refreshes the content, called from the web page */
	    @JavascriptInterface
	    public void refresh(){
            context.UIhandler.post(new Runnable() {
				  @Override
				  public void run() {
				     //UI code goes here
					  context.refresh();
				  }
			});
	    }
	}
}
