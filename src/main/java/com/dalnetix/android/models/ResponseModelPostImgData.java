package com.dalnetix.android.models;

/**
 * The link of a posted picture.
 */
public class ResponseModelPostImgData {
	private String link;

	public String getLink() {
		return link;
	}
}
