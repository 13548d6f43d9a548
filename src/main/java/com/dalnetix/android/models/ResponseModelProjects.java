/*
 * Adds a list of projects, each with id, title, text, image, link and vote, as data.
 */
package com.dalnetix.android.models;

import java.util.List;

/**
 * Answer of Projects/Get and Projects/GetProjectById.
 */
public class ResponseModelProjects extends ResponseModel {
	private List<ResponseModelProjectsData> data;

	public List<ResponseModelProjectsData> getData() {
		return data;
	}
}
