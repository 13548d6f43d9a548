package com.dalnetix.android.models;

/**
 * One picture with its likes; img is a Base64 image.
 */
public class ResponseModelGalleryPreviewData {
	private long imgId;
	private String img;
	private long likes;

	public long getImgId() {
		return imgId;
	}

	public String getImg() {
		return img;
	}

	public long getLikes() {
		return likes;
	}
}
