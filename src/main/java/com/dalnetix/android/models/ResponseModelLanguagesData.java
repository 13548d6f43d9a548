package com.dalnetix.android.models;

/**
 * One language: name, code and permit type.
 */
public class ResponseModelLanguagesData {
	private String name;
	private String code;
	private int permitType;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public int getPermitType() {
		return permitType;
	}
}
