package com.dalnetix.android.models;

/**
 * One gallery picture; img is a Base64 image.
 */
public class ResponseModelGalletyData {
	private long imgId;
	private String img;

	public long getImgId() {
		return imgId;
	}

	public String getImg() {
		return img;
	}
}
