/*
 * Tests HomeActivity: the digit tiles of the points total, the event check, texts in the saved
 * language, and where the play button leads. The play helper sets LoginActivity's static session
 * id, clicks play and returns the class name of the started screen. For a session with a line
 * break it returns null, because that case ends in an error alert.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.android.webservices.WebServices;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {

	static String play(Activity home, String session) {
		LoginActivity.sessionId = session;
		home.findViewById(R.id.play_btn).performClick();
		// A session containing "\n" is expected to end in an alert, so there is no started screen
		// to read.
		return session != null && session.contains("\n") ? null : target(nextStarted(home));
	}

	// Counter tiles, event check, texts in the saved language, quiz languages of permit type 2/3 only.
	@Test
	public void homeLoadsInSavedLanguage() throws Exception {
		// The language is stored under the key that also names the preferences file, before
		// HomeActivity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("settingsLngCode", 0).edit()
				.putString("settingsLngCode", "fr").commit();
		HomeActivity home = startHome();
		LinearLayout tiles = home.findViewById(R.id.layout_counter);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < tiles.getChildCount(); i++)
			shown.append(((TextView) ((FrameLayout) tiles.getChildAt(i)).getChildAt(1)).getText());
		// The tiles, read left to right, must spell the GetPoints number.
		assertEquals(String.valueOf(new WebServices().GetPoints("en").getLong("data")), shown.toString());
		assertTrue(HomeActivity.isEventExpired);
		assertEquals("Jouer", ((Button) home.findViewById(R.id.play_btn)).getText().toString());
		assertEquals("1. Répondez à cinq questions",
				((TextView) home.findViewById(R.id.home_txt1_1)).getText().toString());
		assertEquals(Arrays.asList("English - en", "Francais - fr"), PlayActivity.languagesArray);
	}

	// With the event over, play opens PlayActivity and drops the session.
	@Test
	public void playAfterEventOpensPlayWithoutSession() {
		HomeActivity home = startHome();
		assertEquals(PlayActivity.class.getName(), play(home, "saved"));
		assertNull(LoginActivity.sessionId);
	}

	// Play behind the event check: no session -> login; session status success -> play, 108 -> login, other error -> alert.
	@Test
	public void playBranchesOnSession() throws Exception {
		HomeActivity home = startHome();
		// startHome leaves the event marked as over, so it is cleared here to make play check the
		// session.
		HomeActivity.isEventExpired = false;
		assertEquals(LoginActivity.class.getName(), play(home, null));
		// An unknown session leads to login just as no session does.
		assertEquals(LoginActivity.class.getName(), play(home, "unknown-session"));
		String session = logIn("tester@example.com", "secret1");
		assertEquals(PlayActivity.class.getName(), play(home, session));
		play(home, "broken\nsession");
		waitUntil("the error alert", () -> String.valueOf(alertMessage()).startsWith("ERROR:\n"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
