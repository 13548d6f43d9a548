/*
 * Tests LoginActivity: a good login stores the session in LoginActivity.sessionId and in the
 * settingsSessionId preferences and opens PlayActivity, while wrong or blank input and reset
 * requests end in alerts or red hints. open loads texts, clears the alert record and keeps the
 * started screen in the login field, which field and the tests then use, so each test calls open
 * first. One test runs with the EmptyAnswers shadow to check the error shown for an empty answer.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

	LoginActivity login;

	LoginActivity open() {
		loadTexts();
		// Clearing the alert record first means a later null from getLatestAlertDialog shows this
		// screen raised no alert.
		ShadowAlertDialog.reset();
		return login = start(LoginActivity.class, intent(LoginActivity.class));
	}

	/**
	 * Sets a field's text and returns the field so its hint colour can be checked.
	 */
	EditText field(int id, String text) {
		EditText field = login.findViewById(id);
		field.setText(text);
		return field;
	}

	// A good login stores the session and opens PlayActivity.
	@Test
	public void loginStoresSessionAndOpensPlay() {
		open();
		field(R.id.enter_mail_edit_text, "tester@example.com");
		field(R.id.enter_pass_edit_text, "secret1");
		login.findViewById(R.id.okButton).performClick();
		assertEquals(PlayActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.sessionId, RuntimeEnvironment.getApplication()
				.getSharedPreferences("settingsSessionId", 0).getString("settingsSessionId", null));
		// The stored value must equal the static session id and must not be empty.
		assertTrue(LoginActivity.sessionId.length() > 0);
	}

	// A reset request shows the server's answer in an alert.
	@Test
	public void resetShowsAnswer() {
		open();
		field(R.id.dont_pass_email_edit_text, "reset@example.com");
		login.findViewById(R.id.genPassButton).performClick();
		waitUntil("the reset answer", () -> "SUCCESS:\nA new password was sent to reset@example.com."
				.equals(alertMessage()));
	}

	// An empty answer to a reset or to an avatar's preview shows an error.
	@Test
	@Config(shadows = EmptyAnswers.class, instrumentedPackages = WEB_SERVICES)
	public void emptyAnswerShowsError() {
		open();
		field(R.id.dont_pass_email_edit_text, "reset@example.com");
		login.findViewById(R.id.genPassButton).performClick();
		waitUntil("the reset error", () -> "ERROR:\nEmpty response".equals(alertMessage()));
		// Reset between the two checks so the second wait cannot pass on the first alert.
		ShadowAlertDialog.reset();
		start(ChooseAvatarActivity.class, intent(ChooseAvatarActivity.class)).findViewById(R.id.layout_man).performClick();
		waitUntil("the preview error", () -> "ERROR:\nEmpty response".equals(alertMessage()));
	}

	// Empty (or blank) login and reset fields turn their hints red and send nothing.
	@Test
	public void emptyFieldsTurnRedAndSendNothing() {
		open();
		// Spaces count as empty: the two-space mail and one-space reset fields must turn red like
		// the empty password.
		EditText mail = field(R.id.enter_mail_edit_text, "  "), pass = field(R.id.enter_pass_edit_text, ""),
				reset = field(R.id.dont_pass_email_edit_text, " ");
		// The hint is not red before the clicks, so the red seen later comes from them.
		assertNotEquals(Color.RED, mail.getCurrentHintTextColor());
		login.findViewById(R.id.okButton).performClick();
		login.findViewById(R.id.genPassButton).performClick();
		waitUntil("idle", () -> true);
		assertEquals(Color.RED, mail.getCurrentHintTextColor());
		assertEquals(Color.RED, pass.getCurrentHintTextColor());
		assertEquals(Color.RED, reset.getCurrentHintTextColor());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// A wrong password shows the server's error as "STATUS:\nmessage" and opens nothing.
	@Test
	public void wrongPasswordShowsError() {
		open();
		field(R.id.enter_mail_edit_text, "tester@example.com");
		field(R.id.enter_pass_edit_text, "wrong");
		login.findViewById(R.id.okButton).performClick();
		waitUntil("the error", () -> "ERROR:\nWrong e-mail or password.".equals(alertMessage()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// The failed login leaves the session unset.
		assertNull(LoginActivity.sessionId);
	}
}
