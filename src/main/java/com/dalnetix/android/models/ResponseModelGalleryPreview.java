/*
 * Adds one picture's id, Base64 image and like count as data.
 */
package com.dalnetix.android.models;

/**
 * Answer of Images/GetImage.
 */
public class ResponseModelGalleryPreview extends ResponseModel {
	private ResponseModelGalleryPreviewData data;

	public ResponseModelGalleryPreviewData getData() {
		return data;
	}
}
