/*
 * Adds a boolean data flag to the common status and message.
 */
package com.dalnetix.android.models;

/**
 * Answer of User/CheckEventExpired.
 */
public class ResponseModelCheckEventExpired extends ResponseModel {
	private boolean data;

	public boolean isData() {
		return data;
	}
}
