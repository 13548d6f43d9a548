package com.dalnetix.android.models;

/**
 * Answer of User/GetSessionStatus; code 108 means the session is unknown.
 */
public class ResponseModeSessionStatus extends ResponseModel {
	private int code;

	public int getCode() {
		return code;
	}
}
