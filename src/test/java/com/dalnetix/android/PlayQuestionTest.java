/*
 * Robolectric tests for the timed question screen: loading a question of a given kind, the
 * countdown, marking answers, and the points returned on Continue. slot reads stubs/data.json and
 * matches the shown question and answer texts to find which slot holds a right or a wrong answer.
 * Every MediaPlayer shadow is recorded when it is created. After each test, soundsEnd waits for
 * the screen's sound threads to end and checks that each player reached END.
 */
package com.dalnetix.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@Config(shadows = AppTestBase.InstantSound.class)
public class PlayQuestionTest extends AppTestBase {

	/**
	 * The clickable answer layouts; TEXTS holds the text view inside each one, at the same index.
	 */
	private static final int[] SLOTS = {R.id.layout_answer1, R.id.layout_answer2, R.id.layout_answer3};
	private static final int[] TEXTS = {R.id.answer1, R.id.answer2, R.id.answer3};

	/**
	 * A thread-safe list, because players may be created off the test thread while the After
	 * method reads the list.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		// Gives every data source a zero duration and zero delay, so shadow players accept any
		// sound without registering each one.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(0, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		loadTexts();
		PlayActivity.quizLanguageCode = "en";
	}

	@After
	public void soundsEnd() {
		// Waits until no thread's stack shows an inner or anonymous class of PlayQuestionActivity.
		waitUntil("the sounds to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("PlayQuestionActivity$")));
		assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END)); // every sound's player released
	}

	private static PlayQuestionActivity question(int type) {
		// The "counter" extra is the question kind.
		PlayQuestionActivity a = start(PlayQuestionActivity.class, intent(PlayQuestionActivity.class).putExtra("counter", type));
		waitUntil("the question", () -> text(a, R.id.question_text).length() > 0);
		return a;
	}

	private static int slot(PlayQuestionActivity a, int type, boolean right) throws Exception {
		// Finds the shown question in the English list for that kind by its exact text. It then
		// returns the first slot whose text equals an answer with the wanted isCorrect. If nothing
		// matches, it throws.
		JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
		for (JsonElement q : seed.getAsJsonObject("questions").getAsJsonObject("" + type).getAsJsonArray("en"))
			if (q.getAsJsonObject().get("text").getAsString().equals(text(a, R.id.question_text)))
				for (JsonElement o : q.getAsJsonObject().getAsJsonArray("answers"))
					for (int i = 0; i < 3; i++)
						if (o.getAsJsonObject().get("isCorrect").getAsBoolean() == right
								&& o.getAsJsonObject().get("text").getAsString().equals(text(a, TEXTS[i])))
							return i;
		throw new AssertionError("no such answer shown");
	}

	private static int color(PlayQuestionActivity a, int slot) {
		return ((TextView) a.findViewById(TEXTS[slot])).getCurrentTextColor();
	}

	/**
	 * Continue must set result code 1 and finish the screen. A returned -1 means the "points"
	 * extra was missing.
	 */
	private static int points(PlayQuestionActivity a) {
		a.findViewById(R.id.continue_btn).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent().getIntExtra("points", -1);
	}

	@Test // The question loads with its kind's colour, counts down, marks the answer and returns its points
	public void answerQuestion() throws Exception {
		PlayQuestionActivity a = question(1);
		int shown = Integer.parseInt(text(a, R.id.timer));
		// Idling the main looper for 10 s runs ten countdown ticks, so the shown number drops by
		// exactly 10.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(String.valueOf(shown - 10), text(a, R.id.timer));
		assertEquals(a.getColor(R.color.question_green), ((ColorDrawable) a.findViewById(R.id.timer).getBackground()).getColor());
		int right = slot(a, 1, true);
		a.findViewById(SLOTS[right]).performClick();
		assertEquals(a.getColor(R.color.question_green), color(a, right));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_info).getVisibility());
		// 30 more seconds leave the timer unchanged, so answering stops the countdown.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(String.valueOf(shown - 10), text(a, R.id.timer));
		// The answer came with shown - 10 seconds left, which is in the top tier for kind 1.
		assertEquals(4, points(a));
	}

	@Test // scoring tiers: kinds 1-3 give 4/2/0, kinds 4-5 give 2/1/0 at >=15, 1..14 and 0 seconds left
	public void scoringTiers() throws Exception {
		// Each case is {kind, milliseconds left, expected points}. For example, {3, 14999, 2} is
		// under 15 s, so it falls in the middle tier, and {3, 999, 0} counts as 0 seconds.
		long[][] cases = {{2, 15000, 4}, {3, 14999, 2}, {1, 1000, 2}, {3, 999, 0},
				{4, 15000, 2}, {5, 14999, 1}, {4, 1000, 1}, {5, 999, 0}};
		for (long[] c : cases) {
			PlayQuestionActivity a = question((int) c[0]);
			// Calls onTick on a fresh Timer directly to set the time left without waiting.
			a.new Timer(31000, 1000).onTick(c[1]);
			a.findViewById(SLOTS[slot(a, (int) c[0], true)]).performClick();
			assertEquals("kind " + c[0] + " at " + c[1] + " ms", c[2], points(a));
		}
	}

	@Test // a wrong answer and a time-out give 0 and show the right answer; an unknown kind shows the error, and an answer then gives 0
	public void wrongAnswerAndTimeOut() throws Exception {
		PlayQuestionActivity a = question(2);
		int wrong = slot(a, 2, false), right = slot(a, 2, true);
		a.findViewById(SLOTS[wrong]).performClick();
		assertEquals(a.getColor(R.color.question_red), color(a, wrong));
		assertEquals(a.getColor(R.color.question_green), color(a, right));
		assertEquals(0, points(a));
		a = question(4);
		wrong = slot(a, 4, false);
		right = slot(a, 4, true);
		// 31 seconds let the countdown run out. A time-out marks the answers as a wrong answer
		// does and shows the buttons layout.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(a.getColor(R.color.question_red), color(a, wrong));
		assertEquals(a.getColor(R.color.question_green), color(a, right));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_btn).getVisibility());
		assertEquals(0, points(a));
		// Kind 9 has no questions, so the screen shows the error alert.
		a = start(PlayQuestionActivity.class, intent(PlayQuestionActivity.class).putExtra("counter", 9));
		waitUntil("the error", () -> String.valueOf(alertMessage()).startsWith("ERROR:\n"));
		a.findViewById(SLOTS[0]).performClick();
		assertEquals(0, points(a));
	}
}
