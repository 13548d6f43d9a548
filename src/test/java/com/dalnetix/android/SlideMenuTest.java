/*
 * Tests the slide menu opened from the lines icon: its items and where each leads, the rules page,
 * the language toggle and the web-quiz link. show opens the menu and returns its list. choose
 * clicks one item, checks that the overlay is gone, and returns the screen that item started.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalnetix.android.utils.Utils;
import com.lorrorix.slidemenu.SlideMenu.SlideMenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SlideMenuTest extends AppTestBase {

	static ListView show(Activity screen) {
		screen.findViewById(R.id.menu_icon_lines).performClick();
		return screen.findViewById(R.id.menu_listview);
	}

	static Intent choose(Activity screen, int position) {
		ListView list = show(screen);
		// Clicks with a real row view from the adapter and uses the position as the id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The overlay view is removed once the menu closes after a choice.
		assertNull(screen.findViewById(R.id.overlay));
		return nextStarted(screen);
	}

	// The menu shows the items; each leads where Utils says (social items: PlusTest); the overlay closes it.
	@Test
	public void menuItemsLeadToTheirScreens() {
		HomeActivity home = startHome();
		ListView list = show(home);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("Gallery", ((SlideMenuItem) list.getAdapter().getItem(1)).label);
		// Tapping the overlay closes the menu without starting any screen.
		home.findViewById(R.id.overlay).performClick();
		assertNull(home.findViewById(R.id.overlay));
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), target(choose(home, 0)));
		assertEquals(GalleryActivity.class.getName(), target(choose(home, 1)));
		Intent care = choose(home, 2);
		assertEquals(CareActivity.class.getName(), target(care));
		// The default true means a missing extra fails this check.
		assertFalse(care.getBooleanExtra("isVoteActivity", true));
	}

	// The rules item opens the rules link in TermOfUseActivity; after loading a back button closes it.
	@Test
	public void rulesPageWithBackButton() {
		Intent rules = choose(startHome(), 3);
		assertEquals("https://service.example/en/Rules", rules.getStringExtra("link"));
		TermOfUseActivity page = start(TermOfUseActivity.class, rules);
		WebView web = page.findViewById(R.id.webview);
		assertEquals("https://service.example/en/Rules", shadowOf(web).getLastLoadedUrl());
		FrameLayout frame = page.findViewById(R.id.frame);
		int before = frame.getChildCount();
		// onPageFinished is called by hand, and the back button is added to the frame at that
		// point.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://service.example/en/Rules");
		assertEquals(before + 1, frame.getChildCount());
		// The added child is the back button, and it finishes the page.
		frame.getChildAt(before).performClick();
		assertTrue(page.isFinishing());
	}

	// The language item toggles en <-> fr, saves it, reloads the texts and restarts the screen.
	@Test
	public void languageToggles() {
		HomeActivity screen = startHome();
		// Two passes starting from English: the first goes to fr, the second back to en.
		for (String lng : new String[] { "fr", "en" }) {
			Intent restart = choose(screen, 8);
			assertEquals(HomeActivity.class.getName(), target(restart));
			// The preferences file and the key are both named "settingsLngCode".
			assertEquals(lng, RuntimeEnvironment.getApplication().getSharedPreferences("settingsLngCode", 0)
					.getString("settingsLngCode", null));
			assertEquals(lng, Utils.LNG_CODE);
			assertEquals(lng.equals("fr") ? "Jouer" : "Play", HomeActivity.valuesMap.get("Home.Challenge.Start.Btn"));
			// screen is reassigned so the next pass toggles from the restarted home.
			HomeActivity restarted = screen = start(HomeActivity.class, restart);
			waitUntil("the restarted home", () -> restarted.findViewById(R.id.scroll).getVisibility() == View.VISIBLE);
			assertEquals(lng.equals("fr") ? "Jouer" : "Play",
					((Button) restarted.findViewById(R.id.play_btn)).getText().toString());
		}
	}

	// The web quiz opens Home.Quiz.Link, with "/session" appended when logged in.
	@Test
	public void webQuizLink() {
		HomeActivity home = startHome();
		// Calls the item handler directly with 10 rather than through the list.
		Utils.onSlideMenuItemClickCustom(10, home);
		Intent quiz = nextStarted(home);
		assertEquals(QuizActivity.class.getName(), target(quiz));
		assertEquals("https://service.example/en/Quiz", quiz.getStringExtra("link"));
		// Once a session id is set, "/" plus that id is appended to the link.
		LoginActivity.sessionId = "s-42";
		Utils.onSlideMenuItemClickCustom(10, home);
		quiz = nextStarted(home);
		assertEquals("https://service.example/en/Quiz/s-42", quiz.getStringExtra("link"));
		WebView web = start(QuizActivity.class, quiz).findViewById(R.id.webview);
		assertEquals("https://service.example/en/Quiz/s-42", shadowOf(web).getLastLoadedUrl());
	}
}
