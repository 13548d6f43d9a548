package com.dalnetix.android.models;

/**
 * One answer and whether it is correct.
 */
public class ResponseModelGetQuestionData3 {
	private String text;
	private boolean isCorrect;

	public String getText() {
		return text;
	}

	public boolean isCorrect() {
		return isCorrect;
	}
}
