/*
 * Adds the image counter's data object to the common status and message.
 */
package com.dalnetix.android.models;

/**
 * Answer of Images/GetCounter.
 */
public class ResponseModelImageCounter extends ResponseModel {
	private ResponseModelImageCounterData data;

	public ResponseModelImageCounterData getData() {
		return data;
	}
}
