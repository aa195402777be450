/*
 * Pairs a feed element's numeric id with the page content cached for it, read and written through
 * getters and setters.
 */
package com.zaltarex.android.wctime.beans;

/**
 * Class that holds feed cached elements representation.
 */
public class FeedElementCache {

	//Fields
	private int feedElementId;
	private String pageContent;
	
	//Constructors
	public FeedElementCache(){
		
	}
	/**
	 * Neither argument is checked, so a null page content is kept as given.
	 */
	public FeedElementCache(int feedElementId, String pageContent){
		this.feedElementId=feedElementId;
		this.pageContent=pageContent;
	}
	
	
	//Getters/Setters
	public int getFeedElementId() {
		return feedElementId;
	}
	public void setFeedElementId(int feedElementId) {
		this.feedElementId = feedElementId;
	}
	public String getPageContent() {
		return pageContent;
	}
	public void setPageContent(String pageContent) {
		this.pageContent = pageContent;
	}
}
