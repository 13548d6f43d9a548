/*
 * Adds the list of languages, each a name, code and permit type, as data.
 */
package com.dalnetix.android.models;

import java.util.List;

/**
 * Answer of Language/GetPermittedLanguages.
 */
public class ResponseModelLanguages extends ResponseModel {
	private List<ResponseModelLanguagesData> data;

	public List<ResponseModelLanguagesData> getData() {
		return data;
	}
}
