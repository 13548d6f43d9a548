package com.dalnetix.android.models;

/**
 * One text value with its key.
 */
public class ResponseModelValuesData extends ResponseModelGetValuesData {
	private String codeKey;

	public String getCodeKey() {
		return codeKey;
	}
}
