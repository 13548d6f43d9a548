/*
 * A read-only holder: with no setters or constructor, its private fields can be filled only by
 * reflection, such as JSON mapping.
 */
package com.dalnetix.android.models;

import java.util.List;

/**
 * One question with its answers and explanation.
 */
public class ResponseModelGetQuestionData2 {
	private String text;
	private String answerTitle;
	private String answerText;
	/**
	 * Each answer carries its own correctness flag.
	 */
	private List<ResponseModelGetQuestionData3> answers;

	public String getText() {
		return text;
	}

	public String getAnswerTitle() {
		return answerTitle;
	}

	public String getAnswerText() {
		return answerText;
	}

	public List<ResponseModelGetQuestionData3> getAnswers() {
		return answers;
	}
}
