/*
 * Checks that menu items 4 to 7 each start PlusActivity with a WebView loading the matching social
 * page. It also checks that the page's WebViewClient returns true for a mailto link, so the
 * WebView does not load it.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class PlusTest extends AppTestBase {

	// The menu's Facebook, Instagram, LinkedIn and Twitter items open PlusActivity loading that page; a link with no host stays in it.
	@Test
	public void socialPages() {
		HomeActivity home = startHome();
		String[] pages = { "https://www.facebook.com/", "https://instagram.com/", "https://www.linkedin.com/", "https://twitter.com/" };
		WebView page = null;
		for (int i = 0; i < pages.length; i++) {
			// The menu is reopened on each pass, because choosing an item closes it.
			home.findViewById(R.id.menu_icon_lines).performClick();
			((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, 4 + i, 0);
			Intent intent = nextStarted(home);
			assertEquals(PlusActivity.class.getName(), intent.getComponent().getClassName());
			page = start(PlusActivity.class, intent).findViewById(R.id.webview);
			assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(pages[i]));
		}
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:someone@example.com"));
	}
}
