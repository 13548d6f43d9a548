/*
 * Drives the bonus and project-boost screens and checks how a points total moves between them.
 * BonusActivity adds an invite bonus and passes the total to CareProjectsActivity, where a number
 * dialog spreads the points over three projects. The helpers digits, careProjects and boost read a
 * row of digit tiles, open the projects screen once its titles have loaded, and pick a count in
 * the latest dialog; PhotoTest reuses the first two. The static pointsProject fields of
 * CareProjectsActivity are read directly, so their values carry over between steps and visits
 * within a test.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BonusAndBoostsTest extends AppTestBase {

	@Before
	public void setUp() {
		// Texts are loaded before each test because several assertions compare against entries of
		// HomeActivity.valuesMap.
		loadTexts();
	}

	/**
	 * Rebuilds the number shown by a row of digit tiles: each child is a FrameLayout whose second
	 * child is the TextView holding one digit, so tiles 1, 0, 4 give "104", and a row with no
	 * children gives an empty string.
	 */
	static String digits(Activity a, int id) {
		LinearLayout row = a.findViewById(id);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			s.append(((TextView) ((FrameLayout) row.getChildAt(i)).getChildAt(1)).getText());
		return s.toString();
	}

	/**
	 * Returns the screen only once the first title shows the expected project, so callers read
	 * counters and press buttons on loaded data.
	 */
	static CareProjectsActivity careProjects(int points) {
		CareProjectsActivity a = start(CareProjectsActivity.class, intent(CareProjectsActivity.class).putExtra("points", points));
		waitUntil("the projects", () -> text(a, R.id.title1).equals("CLEAN AIR FOR SCHOOLS"));
		return a;
	}

	/**
	 * Clicks a project's boost button, sets the NumberPicker in the dialog it opened to n and
	 * confirms with the given button; in these tests project 2's dialog is confirmed with button2
	 * and the others with button1.
	 */
	private static void boost(CareProjectsActivity a, int button, int n, int ok) {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(n);
		d.findViewById(ok).performClick();
	}

	@Test // The invite bonus is added to the points; No thanks passes them on unchanged; no session shows the error
	public void inviteForBonus() throws Exception {
		BonusActivity a = start(BonusActivity.class, intent(BonusActivity.class).putExtra("points", 12));
		assertEquals("12 " + HomeActivity.valuesMap.get("Invite.Bonus.Won"), text(a, R.id.bonus_txt2));
		a.findViewById(R.id.send).performClick();
		// No one is logged in yet, so Send must end in an alert whose message starts with the
		// error status.
		waitUntil("the error", () -> String.valueOf(alertMessage()).startsWith("ERROR:\n"));
		logIn("chloe@example.com", "chloe-pass");
		((EditText) a.findViewById(R.id.email1)).setText("one@example.org");
		((EditText) a.findViewById(R.id.email3)).setText(" two@example.org ");
		a.findViewById(R.id.send).performClick();
		Intent next = nextStarted(a);
		assertEquals(CareProjectsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(32, next.getIntExtra("points", 0));
		a = start(BonusActivity.class, intent(BonusActivity.class).putExtra("points", 12));
		a.findViewById(R.id.no_thanks).performClick();
		next = nextStarted(a);
		assertEquals(CareProjectsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("points", 0));
	}

	@Test // The number dialog moves points onto projects; Send needs every point spent; each visit starts anew
	public void shareBoosts() {
		CareProjectsActivity a = careProjects(5);
		// Project 1's vote count before any boost, the baseline for the counter checks below.
		long votes = Long.parseLong(digits(a, R.id.layout_counter1));
		// Three of the five points go to project 1: its button then shows 3, its counter rises by
		// 3 and 2 points remain.
		boost(a, R.id.add_boosts, 3, R.id.button1);
		assertEquals("3", text(a, R.id.add_boosts));
		assertEquals(String.valueOf(votes + 3), digits(a, R.id.layout_counter1));
		assertEquals(HomeActivity.valuesMap.get("Vote.Remaining.Boosts").toUpperCase() + " 2", text(a, R.id.care_txt3));
		// With 2 points unspent, Send shows the error3 toast and starts nothing.
		a.findViewById(R.id.care_send).performClick();
		assertEquals("error3", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// After these three dialogs project 1 holds 4, project 2 none and project 3 one, which
		// spends all five points.
		boost(a, R.id.add_boosts2, 2, R.id.button2);
		boost(a, R.id.add_boosts, 1, R.id.button1);
		boost(a, R.id.add_boosts3, 1, R.id.button1);
		assertEquals("4", text(a, R.id.add_boosts));
		assertEquals(String.valueOf(votes + 4), digits(a, R.id.layout_counter1));
		assertEquals(4, CareProjectsActivity.pointsProject1);
		assertEquals(0, CareProjectsActivity.pointsProject2);
		assertEquals(1, CareProjectsActivity.pointsProject3);
		a.findViewById(R.id.care_send).performClick();
		assertEquals(PersonalisePhotoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		boost(careProjects(2), R.id.add_boosts, 2, R.id.button1); // a second visit starts from no points given
		// The earlier 4 and 1 must not carry over: with 2 points and 2 given to project 1,
		// projects 1 and 3 together hold exactly 2.
		assertEquals(2, CareProjectsActivity.pointsProject1 + CareProjectsActivity.pointsProject3);
	}
}
