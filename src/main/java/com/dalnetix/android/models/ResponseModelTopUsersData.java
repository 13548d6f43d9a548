package com.dalnetix.android.models;

/**
 * One top user: picture id, Base64 picture and points.
 */
public class ResponseModelTopUsersData {
	private long imageId;
	private String imageBase64;
	private long points;

	public long getImageId() {
		return imageId;
	}

	public String getImageBase64() {
		return imageBase64;
	}

	public long getPoints() {
		return points;
	}
}
