/*
 * Adds a question set, with its kind and question list, as data.
 */
package com.dalnetix.android.models;

/**
 * Answer of Quiz/GetRandomQuestionByTypeId.
 */
public class ResponseModelGetQuestion extends ResponseModel {
	private ResponseModelGetQuestionData data;

	public ResponseModelGetQuestionData getData() {
		return data;
	}
}
