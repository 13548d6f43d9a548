/*
 * Tests PlayActivity's five-question round. Picking a language sets quizLanguageCode and requests
 * question 1. Each result with code 1 adds its points and requests the next question. After the
 * fifth, PlayActivity finishes and starts BonusActivity with the total. The first test plays its
 * first question for real in French.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@Config(shadows = AppTestBase.InstantSound.class)
public class QuizTest extends AppTestBase {

	private PlayActivity play;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
		loadTexts();
		play = start(PlayActivity.class, intent(PlayActivity.class));
		shadow = shadowOf(play);
	}

	/**
	 * List position 0 picks "en" and position 1 picks "fr".
	 */
	private Intent pick(int position, String code) {
		((ListView) play.findViewById(R.id.listview)).performItemClick(null, position, 0);
		assertEquals(code, PlayActivity.quizLanguageCode);
		return shadow.getNextStartedActivityForResult().intent;
	}

	/**
	 * Checks the question number, feeds back the points, and returns the next request. After
	 * question 5 it returns null, because BonusActivity is started without asking for a result.
	 */
	private Intent answer(Intent question, int counter, int points) {
		assertEquals(counter, question.getIntExtra("counter", 0));
		shadow.receiveResult(question, 1, new Intent().putExtra("points", points));
		return counter < 5 ? shadow.getNextStartedActivityForResult().intent : null;
	}

	private int bonusPoints() {
		Intent bonus = shadow.getNextStartedActivity();
		assertEquals(BonusActivity.class.getName(), bonus.getComponent().getClassName());
		assertTrue(play.isFinishing());
		// -1 means the "points" extra was missing.
		return bonus.getIntExtra("points", -1);
	}

	// A real first round in the chosen language, five questions summed, BonusActivity with the total.
	@Test
	public void quiz() {
		Intent q = pick(1, "fr");
		assertEquals(1, q.getIntExtra("counter", 0));
		PlayQuestionActivity question = start(PlayQuestionActivity.class, q);
		TextView text = question.findViewById(R.id.question_text);
		waitUntil("the French question", () -> text.getText().toString().startsWith("Quel"));
		for (int id : new int[] { R.id.answer1, R.id.answer2, R.id.answer3 }) {
			TextView a = question.findViewById(id);
			// Clicks any shown answer whose text is one of these two. It must be a right answer,
			// since the total below counts 4 points for this question.
			if (Arrays.asList("Le dioxyde de carbone", "\u00c0 v\u00e9lo").contains(a.getText().toString()))
				((View) a.getParent()).performClick();
		}
		question.findViewById(R.id.continue_btn).performClick();
		assertEquals(1, shadowOf(question).getResultCode());
		shadow.receiveResult(q, 1, shadowOf(question).getResultIntent());
		q = shadow.getNextStartedActivityForResult().intent;
		for (int n = 2; n <= 5; n++)
			q = answer(q, n, n);
		// 4 from the real question plus 2, 3, 4 and 5 fed in for questions 2 to 5.
		assertEquals(4 + 2 + 3 + 4 + 5, bonusPoints());
	}

	// A result other than Continue ends the round; picking a language again restarts at question 1 with 0 points.
	@Test
	public void otherResultEndsRound() {
		// Result code 0 after question 1 ends the round, so no next question is requested.
		shadow.receiveResult(answer(pick(1, "fr"), 1, 7), 0, null);
		assertNull(shadow.getNextStartedActivityForResult());
		Intent q = pick(0, "en");
		for (int n = 1; n <= 5; n++)
			q = answer(q, n, 1);
		// 5 × 1 = 5 shows that the 7 points from the ended round were not carried over.
		assertEquals(5, bonusPoints());
	}
}
