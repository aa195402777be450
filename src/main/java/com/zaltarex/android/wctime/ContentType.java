package com.zaltarex.android.wctime;

/**
 * Types of feed content. The value is the type number that the web API takes.
 */
public enum ContentType {
	IMAGE(1),
	TEXT(2);

	private int value;

	private ContentType(int value){
		this.value=value;
	}

	public int getValue(){
		return value;
	}
}
