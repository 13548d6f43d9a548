/*
 * A read-only holder for one project: id, title, text, Base64 image, link and a vote value, each
 * behind a getter with no setter.
 */
package com.dalnetix.android.models;

/**
 * One project; img is a Base64 image.
 */
public class ResponseModelProjectsData {
	private long id;
	private String title;
	private String text;
	private String img;
	private String link;
	private long vote;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public long getVote() {
		return vote;
	}
}
