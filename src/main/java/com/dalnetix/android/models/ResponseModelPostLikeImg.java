/*
 * Adds the like-post data object to the common status and message.
 */
package com.dalnetix.android.models;

/**
 * Answer of Images/PostLikeImage.
 */
public class ResponseModelPostLikeImg extends ResponseModel {
	private ResponseModelPostLikeImgData data;

	public ResponseModelPostLikeImgData getData() {
		return data;
	}
}
