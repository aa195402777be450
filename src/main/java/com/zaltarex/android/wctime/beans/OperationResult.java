package com.zaltarex.android.wctime.beans;

/**
 * Class that holds the result of a web API operation: code "0" is success.
 */
public class OperationResult {

	private String code;
	private String description;
	
	public String getCode() {
		return code;
	}
	public String getDescription() {
		return description;
	}
}
