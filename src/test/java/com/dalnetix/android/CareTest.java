/*
 * Checks the care screens. CareActivity builds three project tiles from the Projects/Get answer,
 * each with a title, a picture and a digit counter of votes, and every tile and info icon starts
 * CarePreviewActivity with its project's link. The second test drives CarePreviewActivity on its
 * own, loading a link into its WebView and closing once the page has finished.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.android.webservices.WebServices;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CareTest extends AppTestBase {

	// Three tiles from Projects/Get; each tile and info icon opens its project's page; the menu opens while they load.
	@Test
	public void careTilesShowProjectsAndOpenTheirPages() throws Exception {
		loadTexts();
		// AsyncTasks go to a paused executor so the slide menu can be opened and checked before
		// the projects load; runAll then lets the loading go on.
		PausedExecutorService loading = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loading);
		CareActivity care = start(CareActivity.class, intent(CareActivity.class).putExtra("isVoteActivity", false));
		assertEquals(9, SlideMenuTest.show(care).getAdapter().getCount());
		loading.runAll();
		ViewGroup counter3 = care.findViewById(R.id.layout_counter3);
		// Waits for the third counter to get digits before any tile is read.
		waitUntil("the projects", () -> counter3.getChildCount() > 0);
		// Expected values come from the same web service call the screen makes, so the checks
		// follow whatever data it returns.
		JSONArray projects = new WebServices().GetProjects("en").getJSONArray("data");
		int[] titles = {R.id.project_title, R.id.project_title2, R.id.project_title3};
		int[] images = {R.id.project_bkg, R.id.project_bkg2, R.id.project_bkg3};
		int[] counters = {R.id.layout_counter1, R.id.layout_counter2, R.id.layout_counter3};
		int[] clicks = {R.id.relative_1, R.id.relative_2, R.id.relative_3, R.id.info1, R.id.info2, R.id.info3};
		for (int i = 0; i < 3; i++) {
			// Each title is the project's title and text joined by " // " and upper-cased.
			assertEquals((projects.getJSONObject(i).getString("title") + " // "
					+ projects.getJSONObject(i).getString("text")).toUpperCase(),
					((TextView) care.findViewById(titles[i])).getText().toString());
			assertNotNull(((BitmapDrawable) ((ImageView) care.findViewById(images[i])).getDrawable()).getBitmap());
			ViewGroup digits = care.findViewById(counters[i]);
			StringBuilder shown = new StringBuilder();
			for (int d = 0; d < digits.getChildCount(); d++)
				shown.append(((TextView) ((ViewGroup) digits.getChildAt(d)).getChildAt(1)).getText());
			// The counter's digit texts, read left to right, must spell the vote value as
			// returned.
			assertEquals(projects.getJSONObject(i).getString("vote"), shown.toString());
		}
		// The six views map to projects by i % 3 + 1: relative_2 and info2 (i = 1 and i = 4) both
		// give project 2.
		for (int i = 0; i < 6; i++) {
			care.findViewById(clicks[i]).performClick();
			assertEquals("https://service.example/en/Projects/" + (i % 3 + 1),
					shadowOf(care).getNextStartedActivityForResult().intent.getStringExtra("link"));
		}
	}

	// The project page loads the link and shows a close icon, which closes it, once loaded; volume keys pass on.
	@Test
	public void projectPageLoadsLinkAndClosesAfterLoading() {
		loadTexts();
		String link = "https://service.example/en/Projects/2";
		CarePreviewActivity page = start(CarePreviewActivity.class, intent(CarePreviewActivity.class).putExtra("link", link));
		WebView web = page.findViewById(R.id.webview);
		FrameLayout frame = page.findViewById(R.id.frame);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// Before loading finishes the frame holds two children; the close icon becomes the third,
		// which is why child 2 is clicked after onPageFinished.
		assertEquals(2, frame.getChildCount());
		// A false return means the volume key is not consumed and the system still handles it.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
		frame.getChildAt(2).performClick();
		assertTrue(page.isFinishing());
	}
}
