package com.dalnetix.android.models;

import java.util.List;

/**
 * The kind of a question set and its questions.
 */
public class ResponseModelGetQuestionData {
	private int kind;
	private List<ResponseModelGetQuestionData2> questions;

	public int getKind() {
		return kind;
	}

	public List<ResponseModelGetQuestionData2> getQuestions() {
		return questions;
	}
}
