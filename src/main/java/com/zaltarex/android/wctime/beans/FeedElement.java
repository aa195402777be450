package com.zaltarex.android.wctime.beans;

/**
 * Class that holds a feed element as the web API sends it. Title, feed name, content and
 * tsAdded arrive Base64-encoded; content is the image URL of an image element or the text of a
 * text element.
 */
public class FeedElement {

	//Fields
	public int id;
	private int idFeed;
	private String title;
	private String feedName;
	public String content;
	private String source;
	private String tsAdded;
	private int likes;
	private int dislikes;
	private int shares;
	
	//Getters/Setters
	public int getId() {
		return id;
	}
	public int getIdFeed() {
		return idFeed;
	}
	public String getTitle() {
		return title;
	}
	public String getFeedName() {
		return feedName;
	}
	public String getContent() {
		return content;
	}
	public String getSource() {
		return source;
	}
	public String getTsAdded() {
		return tsAdded;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getDislikes() {
		return dislikes;
	}
	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}
	public int getShares() {
		return shares;
	}
	public void setShares(int shares) {
		this.shares = shares;
	}
}
