/*
 * Adds the posted picture's data, which holds its link, to status and message.
 */
package com.dalnetix.android.models;

/**
 * Answer of Images/PostImage.
 */
public class ResponseModelPostImg extends ResponseModel {
	private ResponseModelPostImgData data;

	public ResponseModelPostImgData getData() {
		return data;
	}
}
