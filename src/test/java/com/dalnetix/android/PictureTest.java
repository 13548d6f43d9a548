/*
 * Robolectric tests for the picture flow: taking a photo, choosing a commitment, previewing,
 * voting for a project, publishing and sharing. The helpers answer each screen's requests through
 * its ShadowActivity in the order the screens make them: first the camera, then the commitment
 * chooser. The tests also call WebServices directly to check what the server holds afterwards,
 * such as the published page's title and a project's vote count. The screens pass data through
 * static fields, which survive from one test to the next, so setUp resets them before each test.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.android.webservices.WebServices;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PictureTest extends AppTestBase {

	private static final String NO_SESSION = "ERROR:\nUnknown or expired session. Please log in again.";

	@Before
	public void setUp() {
		// Puts the shared statics into a known state: event expired, frame 1 and no encoded
		// preview. Leftovers from an earlier test would otherwise change which branch a screen
		// takes.
		HomeActivity.isEventExpired = true;
		PersonalisePhotoActivity.frameId = 1;
		PostPictureActivity.imgPreviewEncoded = null;
	}

	/**
	 * Builds a camera result in the thumbnail form of ACTION_IMAGE_CAPTURE, a Bitmap in the "data"
	 * extra. Its 64-pixel width is what the framed preview's size check builds on.
	 */
	private static Intent photo() {
		return new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Takes the next activity started for result and checks that it is the capture request. It
	 * returns that intent so that receiveResult answers that exact request.
	 */
	private static Intent camera(ShadowActivity s) {
		Intent camera = s.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	/**
	 * Answers the camera with a photo, then expects the commitment chooser. The chooser is only
	 * requested after the photo comes back, so the order of the two receiveResult calls matters.
	 * The result code and "img_text" (which may be null) go back to the picture screen as they
	 * are.
	 */
	private static void commit(ShadowActivity s, int result, String text) {
		s.receiveResult(camera(s), Activity.RESULT_OK, photo());
		Intent commitment = s.getNextStartedActivityForResult().intent;
		assertEquals(ChooseYourCommitmentActivity.class.getName(), commitment.getComponent().getClassName());
		s.receiveResult(commitment, result, new Intent().putExtra("img_text", text));
	}

	/**
	 * Drains started intents until one targets cls, discarding intents for other classes. The
	 * one-slot array lets the lambda set the result, since a captured local must be effectively
	 * final.
	 */
	private static Intent started(Activity a, Class<?> cls) {
		Intent[] found = { null };
		waitUntil(cls.getSimpleName(), () -> {
			// The found check comes first in the condition, so no further intent is taken off the
			// queue once a match has been found.
			for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Joins the five single-digit vote views into one string, such as "00198", to compare with a
	 * zero-padded count.
	 */
	private static String votes(Activity a) {
		return text(a, R.id.txt_vote1) + text(a, R.id.txt_vote2) + text(a, R.id.txt_vote3) + text(a, R.id.txt_vote4)
				+ text(a, R.id.txt_vote5);
	}

	// Photo and commitment give a framed preview titled on the server, then CareActivity in vote mode.
	@Test
	public void takePicture() throws Exception {
		// Frame 3 decides the border colour that the corner-pixel check expects.
		PersonalisePhotoActivity.frameId = 3;
		logIn("tester@example.com", "secret1");
		PostPictureActivity post = start(PostPictureActivity.class, intent(PostPictureActivity.class));
		commit(shadowOf(post), 1, "I take the stairs");
		assertTrue(started(post, CareActivity.class).getBooleanExtra("isVoteActivity", false));
		byte[] png = Base64.decode(PostPictureActivity.imgPreviewEncoded, Base64.DEFAULT);
		Bitmap preview = BitmapFactory.decodeByteArray(png, 0, png.length);
		// A 64-pixel photo plus a 4-pixel border on each side gives 64 + 8 = 72.
		assertEquals(64 + 2 * 4, preview.getWidth());
		// Pixel (0, 0) lies inside the border, so it shows the frame's colour, not the photo's.
		assertEquals(0xff5cb85c, preview.getPixel(0, 0));
		// Publishes the pending preview with all votes zero. The returned "link" is a page whose
		// h1 must carry the commitment text, which shows that the title reached the server before
		// publishing.
		String link = new JSONObject(new WebServices().PostImage(LoginActivity.sessionId, "en", 0, 0, 0, 0, 0, 0))
				.getJSONObject("data").getString("link");
		// The "\\A" delimiter makes the Scanner return the whole stream as one token.
		assertTrue(new Scanner(new URL(link).openStream()).useDelimiter("\\A").next().contains("<h1>I take the stairs</h1>"));
	}

	// No photo closes the screen; the commitment's back retakes the photo; a failed preview shows "ERROR:\n...".
	@Test
	public void pictureBranches() {
		PostPictureActivity post = start(PostPictureActivity.class, intent(PostPictureActivity.class));
		ShadowActivity s = shadowOf(post);
		// A cancelled capture carries no data, and the screen must finish.
		s.receiveResult(camera(s), Activity.RESULT_CANCELED, null);
		assertTrue(post.isFinishing());
		post = start(PostPictureActivity.class, intent(PostPictureActivity.class));
		s = shadowOf(post);
		// Result code 2 from the chooser brings the camera back, so the next commit finds a fresh
		// capture request.
		commit(s, 2, null);
		commit(s, 1, "I take the stairs");
		// No logIn here, so the preview call fails with the unknown-session message. The preview
		// stays null and the screen stays open.
		waitUntil("the error", () -> NO_SESSION.equals(alertMessage()));
		assertNull(PostPictureActivity.imgPreviewEncoded);
		assertFalse(post.isFinishing());
	}

	// In vote mode a tile opens PostPictureFinalActivity with that project.
	@Test
	public void vote() {
		loadTexts();
		CareActivity care = start(CareActivity.class, intent(CareActivity.class).putExtra("isVoteActivity", true));
		ViewGroup counter = care.findViewById(R.id.layout_counter2);
		// The counter is filled after the projects load, so the test waits for its first child.
		waitUntil("the projects", () -> counter.getChildCount() > 0);
		String digits = "";
		for (int i = 0; i < counter.getChildCount(); i++)
			digits += ((TextView) ((ViewGroup) counter.getChildAt(i)).getChildAt(1)).getText();
		// The second tile leads to project id 2.
		care.findViewById(R.id.relative_2).performClick();
		Intent project = started(care, PostPictureFinalActivity.class);
		assertEquals(2, project.getLongExtra("projectID", 0));
		assertEquals("First aid for all", project.getStringExtra("projectTitle"));
		assertEquals("Free first-aid courses for parents and young people.", project.getStringExtra("projectText"));
		assertEquals("https://service.example/en/Projects/2", project.getStringExtra("projectLink"));
		assertEquals(digits, String.valueOf(project.getLongExtra("counter", 0)));
		byte[] img = project.getByteArrayExtra("byteArrayProjectImg");
		// The project image travels as encoded bytes; its decoded width must be 240.
		assertEquals(240, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
	}

	// The chosen project shown; Publish posts the pending picture with the boosts for that project, saves the vote and opens ShareActivity.
	@Test
	public void publish() throws Exception {
		logIn("tester@example.com", "secret1");
		// Creates a real pending preview for this session and stores its image as the screen's
		// pending preview, so Publish has something to post.
		PostPictureActivity.imgPreviewEncoded = new JSONObject(new WebServices().PreviewImage(LoginActivity.sessionId, 1, "",
				"en", 0, 1)).getJSONObject("data").getString("img");
		PostPictureFinalActivity last = start(PostPictureFinalActivity.class, intent(PostPictureFinalActivity.class)
				.putExtra("projectID", 3L).putExtra("projectTitle", "Budget coaching").putExtra("projectText", "Plan")
				.putExtra("projectLink", "https://service.example/en/Projects/3").putExtra("counter", 198L)
				.putExtra("byteArrayProjectImg", new byte[0]));
		// The title is shown in upper case.
		assertEquals("BUDGET COACHING", text(last, R.id.project_title));
		assertEquals("Plan", text(last, R.id.project_text));
		// The counter 198 is shown as five zero-padded digits.
		assertEquals("00198", votes(last));
		// These two statics add up to 3, the rise that project 3's vote count must show after
		// Publish.
		CareProjectsActivity.pointsProject1 = 2;
		CareProjectsActivity.pointsProject3 = 1;
		long before = new WebServices().GetProjectById(3, "en").getJSONArray("data").getJSONObject(0).getLong("vote");
		last.findViewById(R.id.publish_btn).performClick();
		Intent share = nextStarted(last);
		assertEquals(before + 3, new WebServices().GetProjectById(3, "en").getJSONArray("data").getJSONObject(0).getLong("vote"));
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("url").matches("https://service\\.example/Images/\\d+"));
		assertEquals(3, LoginActivity.projecIdVote);
		// The voted project id is saved both in the static field and under "settingsProjecId" in
		// the preferences file of the same name.
		assertEquals(3, last.getSharedPreferences("settingsProjecId", 0).getLong("settingsProjecId", 0));
	}

	// A saved vote is loaded by id over the extras; an unknown session goes to LoginActivity on resume; a failed Publish saves nothing.
	@Test
	public void savedVote() throws Exception {
		// A saved vote of 1 overrides the extras, which name a different project.
		LoginActivity.projecIdVote = 1;
		// "expired" is a session the server does not know.
		LoginActivity.sessionId = "expired";
		PostPictureActivity.imgPreviewEncoded = "";
		PostPictureFinalActivity last = start(PostPictureFinalActivity.class,
				intent(PostPictureFinalActivity.class).putExtra("projectTitle", "Budget coaching"));
		// The first screen started is LoginActivity, launched by the session check on resume.
		assertEquals(LoginActivity.class.getName(), nextStarted(last).getComponent().getClassName());
		waitUntil("the saved project", () -> text(last, R.id.project_title).equals("CLEAN AIR FOR SCHOOLS"));
		long vote = new WebServices().GetProjectById(1, "en").getJSONArray("data").getJSONObject(0).getLong("vote");
		// The shown count is the server's vote for project 1, padded to five digits.
		assertEquals(String.format("%05d", vote), votes(last));
		last.findViewById(R.id.publish_btn).performClick();
		waitUntil("the error", () -> NO_SESSION.equals(alertMessage()));
		// The failed Publish must leave the preference unset, not just unchanged.
		assertFalse(last.getSharedPreferences("settingsProjecId", 0).contains("settingsProjecId"));
	}

	// The link shown and shared as text/plain through the chooser; close goes home.
	@Test
	public void share() {
		String url = "https://service.example/Images/7";
		ShareActivity share = start(ShareActivity.class, intent(ShareActivity.class).putExtra("url", url));
		assertEquals(url, text(share, R.id.url));
		share.findViewById(R.id.share).performClick();
		Intent chooser = nextStarted(share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser intent wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Checks the action, MIME type and text together in one array comparison.
		assertArrayEquals(new String[] { Intent.ACTION_SEND, "text/plain", url },
				new String[] { send.getAction(), send.getType(), send.getStringExtra(Intent.EXTRA_TEXT) });
		share.findViewById(R.id.close).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(share).getComponent().getClassName());
	}
}
