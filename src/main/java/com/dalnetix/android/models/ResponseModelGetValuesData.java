/*
 * Data holder that pairs an integer code ID with a string value, each with a getter and setter.
 */
package com.dalnetix.android.models;

public class ResponseModelGetValuesData{
	private int codeID;
	private String value;
	public int getCodeID() {
		return codeID;
	}
	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
