/*
 * Gson fills it in PostPictureActivity, which reads data only on a success status.
 */
package com.dalnetix.android.models;

/**
 * Answer of Images/PostPreviewImage.
 */
public class ResponseModelPreviewImg extends ResponseModel {
	private ResponseModelPreviewImgData data;

	public ResponseModelPreviewImgData getData() {
		return data;
	}
}
