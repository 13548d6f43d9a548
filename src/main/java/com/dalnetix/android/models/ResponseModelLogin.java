package com.dalnetix.android.models;

/**
 * Answer of User/PostLogin; data is the session id.
 */
public class ResponseModelLogin extends ResponseModel {
	private String data;

	public String getData() {
		return data;
	}
}
