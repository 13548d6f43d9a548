package com.dalnetix.android.models;

/**
 * A Base64 preview image.
 */
public class ResponseModelPreviewImgData {
	private String img;

	public String getImg() {
		return img;
	}
}
