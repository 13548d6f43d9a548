/*
 * Tests the photo steps after the projects. PersonalisePhotoActivity picks a theme that sets the
 * static frameId and leads to the camera or the avatar. ChooseAvatarActivity stores a framed
 * preview in PostPictureActivity.imgPreviewEncoded and opens SummaryActivity,
 * ChooseYourCommitmentActivity returns a chosen text, and SummaryActivity posts the picture with
 * the projects' points. Static fields of CareProjectsActivity, PersonalisePhotoActivity and
 * PostPictureActivity carry state between these screens, so the tests set them before starting a
 * screen.
 */
package com.dalnetix.android;

import static com.dalnetix.android.BonusAndBoostsTest.careProjects;
import static com.dalnetix.android.BonusAndBoostsTest.digits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnetix.android.YouTubeBaseActivity.SummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends AppTestBase {

	@Before
	public void setUp() {
		loadTexts();
	}

	/**
	 * Logs in, sets frameId to 2 and clicks the man layout, returning the intent that was started
	 * without running it.
	 */
	private static Intent avatar(String email, String password) throws Exception {
		logIn(email, password);
		PersonalisePhotoActivity.frameId = 2;
		ChooseAvatarActivity a = start(ChooseAvatarActivity.class, intent(ChooseAvatarActivity.class));
		a.findViewById(R.id.layout_man).performClick();
		return nextStarted(a);
	}

	@Test // Camera and avatar need a theme; picking one unpicks the others; frameId follows the pick
	public void personalise() {
		PersonalisePhotoActivity a = start(PersonalisePhotoActivity.class, intent(PersonalisePhotoActivity.class));
		a.findViewById(R.id.camera).performClick();
		// With no theme picked, camera and avatar show error1 and error2 and start nothing.
		assertEquals("error1", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.avatar).performClick();
		assertEquals("error2", ShadowToast.getTextOfLatestToast());
		// Health then financial leaves financial picked with frameId 2; health again gives 1; a
		// third health click unpicks it, so camera shows a third toast.
		a.findViewById(R.id.health).performClick();
		a.findViewById(R.id.financial).performClick();
		assertEquals(2, PersonalisePhotoActivity.frameId);
		a.findViewById(R.id.health).performClick();
		assertEquals(1, PersonalisePhotoActivity.frameId);
		a.findViewById(R.id.health).performClick();
		a.findViewById(R.id.camera).performClick();
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Climate sets frameId 3; with a theme picked, camera opens PostPictureActivity and avatar
		// opens ChooseAvatarActivity.
		a.findViewById(R.id.climat).performClick();
		assertEquals(3, PersonalisePhotoActivity.frameId);
		a.findViewById(R.id.camera).performClick();
		assertEquals(PostPictureActivity.class.getName(), target(nextStarted(a)));
		a.findViewById(R.id.avatar).performClick();
		assertEquals(ChooseAvatarActivity.class.getName(), target(nextStarted(a)));
	}

	@Test // The avatar's preview comes from the server, framed in the theme's colour, and SummaryActivity opens
	public void chooseAvatar() throws Exception {
		// Before logIn, the preview request is expected to end in an error alert.
		start(ChooseAvatarActivity.class, intent(ChooseAvatarActivity.class)).findViewById(R.id.layout_man).performClick();
		waitUntil("the error", () -> String.valueOf(alertMessage()).startsWith("ERROR:\n"));
		// Cleared so the decode below can only read a preview stored by this avatar request.
		PostPictureActivity.imgPreviewEncoded = null;
		assertEquals(SummaryActivity.class.getName(), avatar("david@example.com", "david-pass").getComponent().getClassName());
		byte[] png = Base64.decode(PostPictureActivity.imgPreviewEncoded, Base64.DEFAULT);
		Bitmap preview = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The decoded preview is 224 pixels wide, and its corner pixel has the frame colour for
		// frameId 2.
		assertEquals(224, preview.getWidth());
		assertEquals(Color.parseColor("#d9534f"), preview.getPixel(0, 0));
	}

	@Test // A list entry or typed text returns as "img_text" with result 1; nothing chosen -> alert; back -> 2
	public void chooseCommitment() {
		ChooseYourCommitmentActivity a = start(ChooseYourCommitmentActivity.class, intent(ChooseYourCommitmentActivity.class));
		a.findViewById(R.id.next_btn).performClick();
		// Pressing next with nothing picked or typed shows the choose alert.
		assertEquals("choose...", alertMessage());
		EditText other = a.findViewById(R.id.other_text);
		other.setText("I plant trees");
		ListView list = a.findViewById(R.id.listview);
		assertEquals(5, list.getCount());
		// Picking a list entry empties the typed text, so the entry is what returns.
		shadowOf(list).performItemClick(1);
		assertEquals("", other.getText().toString());
		a.findViewById(R.id.next_btn).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(list.getAdapter().getItem(1), shadowOf(a).getResultIntent().getStringExtra("img_text"));
		a = start(ChooseYourCommitmentActivity.class, intent(ChooseYourCommitmentActivity.class));
		// Here the list pick comes first and the typed text after it, and the typed text is what
		// returns.
		shadowOf((ListView) a.findViewById(R.id.listview)).performItemClick(0);
		a.findViewById(R.id.other_text).performClick();
		((EditText) a.findViewById(R.id.other_text)).setText("I plant trees");
		a.findViewById(R.id.next_btn).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("I plant trees", shadowOf(a).getResultIntent().getStringExtra("img_text"));
		a = start(ChooseYourCommitmentActivity.class, intent(ChooseYourCommitmentActivity.class));
		// Going back returns result code 2 and finishes the screen.
		a.findViewById(R.id.back_btn_group_buttons_up_B).performClick();
		assertEquals(2, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test // Accept box required; the link opens the rules; PostImage sends only projects with points and an id
	public void summary() throws Exception {
		Intent intent = avatar("anna@example.com", "anna-pass");
		// Project 1's vote count, read from the projects screen before the post.
		long votes = Long.parseLong(digits(careProjects(0), R.id.layout_counter1));
		// Points and ids are set directly. Project 3 gets 2 points but an id of 0, so it is not
		// sent, yet the summary still counts 3 + 2 = 5 won.
		CareProjectsActivity.pointsProject1 = 3;
		CareProjectsActivity.project2Id = 99;
		CareProjectsActivity.pointsProject3 = 2;
		CareProjectsActivity.project3Id = 0;
		SummaryActivity s = start(SummaryActivity.class, intent);
		assertEquals("5 " + HomeActivity.valuesMap.get("Summary.Boosts.Won").toUpperCase(), text(s, R.id.summary_txt1));
		assertEquals("CLEAN AIR FOR SCHOOLS 3", text(s, R.id.summary_project_1) + " " + text(s, R.id.summary_project_1_1));
		// A down and an up at (5, 5) on the text tap its link, which opens the rules screen.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			s.findViewById(R.id.text_check).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		Intent rules = nextStarted(s);
		assertEquals(TermOfUseActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals(HomeActivity.valuesMap.get("PostPictureA.Chb.Accept.Link"), rules.getStringExtra("link"));
		s.findViewById(R.id.summary_accept).performClick();
		// Accepting without the box ticked shows the checkbox alert.
		assertEquals("checkbox...", alertMessage());
		((CheckBox) s.findViewById(R.id.summary_checkbox)).setChecked(true);
		s.findViewById(R.id.summary_accept).performClick();
		Intent share = nextStarted(s);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share url ends in the new image's number.
		assertTrue(share.getStringExtra("url").matches("https://service\\.example/Images/\\d+"));
		assertTrue(s.isFinishing());
		// After the post, projects 1 and 3 hold no points.
		assertEquals(0, CareProjectsActivity.pointsProject1 + CareProjectsActivity.pointsProject3);
		// Project 1's votes rise by exactly its 3 points; project 3's 2 points with id 0 were not
		// sent.
		assertEquals(String.valueOf(votes + 3), digits(careProjects(0), R.id.layout_counter1));
	}
}
