package com.zaltarex.android.wctime.beans;

import java.util.List;

/**
 * Class that holds a batch of feed elements.
 */
public class FeedElements {

	private List<FeedElement> feedElements;
	
	public List<FeedElement> getFeedElements() {
		return feedElements;
	}
	public void setFeedElements(List<FeedElement> feedElements) {
		this.feedElements = feedElements;
	}
}
