/*
 * Adds the like-status data object to the common status and message.
 */
package com.dalnetix.android.models;

/**
 * Answer of Images/GetLikeStatus.
 */
public class ResponseModelLikeImgStatus extends ResponseModel {
	private ResponseModelLikeImgStatusData data;

	public ResponseModelLikeImgStatusData getData() {
		return data;
	}
}
