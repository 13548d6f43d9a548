/*
 * Adds a list of text values, each with its code key, as data.
 */
package com.dalnetix.android.models;

import java.util.List;

/**
 * Answer of Language/GetValues.
 */
public class ResponseModelValues extends ResponseModel {
	private List<ResponseModelValuesData> data;

	public List<ResponseModelValuesData> getData() {
		return data;
	}
}
