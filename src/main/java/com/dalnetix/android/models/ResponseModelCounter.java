package com.dalnetix.android.models;

/**
 * An answer whose data is an int counter.
 */
public class ResponseModelCounter extends ResponseModel {
	private int data;

	public int getData() {
		return data;
	}
}
