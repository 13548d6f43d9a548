/*
 * Tests the gallery and the picture preview. GalleryActivity fills a ViewPager whose page 0 shows
 * top users above a grid of pictures, with grid pages after it. A picture opens
 * GalleryPicturePreviewActivity with its id, a first id and a semicolon list of ids, and the
 * preview shows likes per page and a like button whose drawable gives the like status. The helpers
 * find a page by the visibility of its top-users layout, find a cell in a grid four wide, and
 * reset the static session, event and likes state that these screens share.
 */
package com.dalnetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.android.adapters.GalleryPageAdapter;
import com.dalnetix.android.webservices.WebServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;

public class GalleryTest extends AppTestBase {

	// Pages from Images/GetCounter, top users (first in the middle), the grid; a picture opens its preview with each id once.
	@Test
	public void galleryShowsTopUsersAndGridAndOpensPreview() throws Exception {
		GalleryActivity gallery = gallery();
		ViewGroup pager = gallery.findViewById(R.id.view_pager);
		// The pager holds two built pages, and both must show a picture before the checks start.
		waitUntil("both pages' pictures", () -> pager.getChildCount() == 2
				&& cell(pager, 0, 0).getDrawable() != null && cell(pager, 1, 0).getDrawable() != null);
		JSONArray top = new WebServices().GetTopUsers(null, "en").getJSONArray("data");
		// Top users are placed with the first in the middle: data index 0 goes in txt2_, 1 in
		// txt1_ and 2 in txt3_.
		int[] slots = {R.id.txt2_, R.id.txt1_, R.id.txt3_};
		for (int i = 0; i < 3; i++)
			assertEquals(top.getJSONObject(i).getString("points"),
					((TextView) page(pager, 0).findViewById(slots[i])).getText().toString());
		long n = new WebServices().GetCounter("en").getJSONObject("data").getLong("Counter");
		// The adapter reports three pages for this data; page 0 fills cells 0 to 7 and leaves cell
		// 8 empty, so it holds eight pictures.
		assertEquals(3, ((ViewPager) pager).getAdapter().getCount());
		assertNotNull(cell(pager, 0, 7).getDrawable());
		assertNull(cell(pager, 0, 8).getDrawable());
		cell(pager, 0, 0).performClick();
		Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(GalleryPicturePreviewActivity.class.getName(), open.getComponent().getClassName());
		// The newest picture's id is the counter value. firstPicId is n - 8, one below page 0's
		// eight ids: with n = 100 they run from 100 down to 93, and firstPicId is 92.
		assertEquals(n, open.getLongExtra("imgId", 0));
		assertEquals(n - 8, open.getLongExtra("firstPicId", 0));
		// The first open passes 28 ids, n down to n - 27, each followed by ';'.
		StringBuilder ids = new StringBuilder();
		for (long id = n; id > n - 28; id--)
			ids.append(id).append(';');
		assertEquals(ids.toString(), open.getStringExtra("arrImgId"));
		// After paging away and back, page 0's list must run all the way down to id 1.
		for (long id = n - 28; id > 0; id--)
			ids.append(id).append(';');
		for (int item : new int[] {2, 0}) { // page 0 is dropped at page 2 and made again on the way back
			((ViewPager) pager).setCurrentItem(item, false);
			// Each page change counts as done once no dialog is showing.
			waitUntil("page " + item, () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
		cell(pager, 0, 0).performClick();
		assertEquals(ids.toString(), shadowOf(gallery).getNextStartedActivityForResult().intent.getStringExtra("arrImgId"));
	}

	/** Images/GetImages asked for the oldest five pictures only, as a gallery that holds five. */
	@Implements(WebServices.class)
	public static class FivePictures {
		/**
		 * The shadowed WebServices instance, through which the real method is called.
		 */
		@RealObject
		WebServices real;

		@Implementation
		protected JSONObject GetImages(int pageSize, int pageNumber, long startPic, String lngCode) {
			// Passes 5 as startPic to the real GetImages, whatever value the activity asked for.
			return reflector(Direct.class, real).GetImages(pageSize, pageNumber, 5, lngCode);
		}

		@ForType(WebServices.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct
			JSONObject GetImages(int pageSize, int pageNumber, long startPic, String lngCode);
		}
	}

	// Rule: when page 0 gets fewer pictures than it holds, every one of them shows.
	@Test
	@Config(shadows = FivePictures.class, instrumentedPackages = WEB_SERVICES)
	public void firstPageShowsAllOfFewPictures() {
		// With five pictures, cells 0 to 4 show and cell 5 stays empty.
		ViewGroup pager = gallery().findViewById(R.id.view_pager);
		waitUntil("the pictures", () -> page(pager, 0) != null && cell(pager, 0, 0).getDrawable() != null);
		assertNotNull(cell(pager, 0, 4).getDrawable());
		assertNull(cell(pager, 0, 5).getDrawable());
	}

	// Rules: a vertical swipe turns the gallery page; volume keys pass on; page counts by density (first page, then page size).
	@Test
	public void galleryPagerTurnsVerticallyAndCountsPagesByDensity() {
		GalleryActivity gallery = gallery();
		ViewPager pager = gallery.findViewById(R.id.view_pager);
		waitUntil("the pages", () -> pager.getChildCount() == 2);
		// The swipe runs at the horizontal centre from 90% of the height upward in steps of 9%:
		// ten events 20 ms apart, the last one at 9%.
		float x = pager.getWidth() / 2f, h = pager.getHeight();
		long t = SystemClock.uptimeMillis();
		for (int s = 0; s <= 9; s++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, s == 0 ? MotionEvent.ACTION_DOWN
					: s == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, h * (0.9f - s * 0.09f), 0));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(gallery.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Each case is density, picture count and expected pages. At medium density 8 pictures
		// give one page and 9 give two, so the first page holds 8 there, while at high density 12
		// pictures still fit on one page.
		int[][] cases = {{DisplayMetrics.DENSITY_HIGH, 30, 2}, {DisplayMetrics.DENSITY_HIGH, 12, 1},
				{DisplayMetrics.DENSITY_LOW, 41, 4}, {DisplayMetrics.DENSITY_MEDIUM, 8, 1},
				{DisplayMetrics.DENSITY_MEDIUM, 9, 2}, {DisplayMetrics.DENSITY_MEDIUM, 30, 3}};
		for (int[] c : cases) {
			// density is a static field of HomeActivity, and the page counts differ by its value,
			// so it stays changed after this test.
			HomeActivity.density = c[0];
			assertEquals(c[2], new GalleryPageAdapter(gallery, c[1]).getCount());
		}
	}

	// Likes per page from Images/GetImage, a like raises them to the server's count, like status per page, next and back.
	@Test
	public void previewLikesAndPages() throws Exception {
		// Picture 9 starts at 3 likes and rises to 4 after the like; picture 8 shows 0.
		login("david@example.com", "david-pass");
		GalleryPicturePreviewActivity p = preview(9, "9;8");
		ImageView like = p.findViewById(R.id.likeBtn);
		ViewPager pager = p.findViewById(R.id.view_pager);
		assertEquals("3", likes(p));
		like.performClick();
		waitUntil("the like", () -> "4".equals(likes(p)));
		assertTrue(shows(like, R.drawable.like_vote_btn));
		p.findViewById(R.id.next_btn_img).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("0", likes(p));
		waitUntil("picture 8's like status", () -> shows(like, R.drawable.like_btn));
		p.findViewById(R.id.next_btn_img).performClick(); // the last page stays
		p.findViewById(R.id.back_btn_img).performClick();
		assertEquals(0, pager.getCurrentItem());
		waitUntil("picture 9's like status", () -> shows(like, R.drawable.like_vote_btn));
	}

	// Rule: a second like shows the server's error.
	@Test
	public void secondLikeShowsServerError() throws Exception {
		login("tester@example.com", "secret1");
		GalleryPicturePreviewActivity p = preview(20, "20");
		p.findViewById(R.id.likeBtn).performClick();
		waitUntil("the like", () -> "3".equals(likes(p)));
		p.findViewById(R.id.likeBtn).performClick();
		waitUntil("the error", () -> "ERROR:\nYou already like this picture.".equals(alertMessage()));
	}

	// Rule: without a session or with the event over, like_vote_btn shows and no like status is asked.
	@Test
	public void noLikeStatusWithoutSessionOrRunningEvent() throws Exception {
		// Sets isEventExpired to false without logging anyone in.
		login(null, null);
		GalleryPicturePreviewActivity p = preview(4, "4");
		assertTrue(shows(p.findViewById(R.id.likeBtn), R.drawable.like_vote_btn));
		// No alert whose message starts with ERROR may have been shown.
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("ERROR")));
		login("chloe@example.com", "chloe-pass");
		HomeActivity.isEventExpired = true;
		assertTrue(shows(preview(4, "4").findViewById(R.id.likeBtn), R.drawable.like_vote_btn));
	}

	private static GalleryActivity gallery() {
		loadTexts();
		return start(GalleryActivity.class, intent(GalleryActivity.class));
	}

	/**
	 * Takes page 0 as the child whose top-users layout is visible, and any other page number as
	 * the first child where it is not; returns null while no child matches.
	 */
	private static View page(ViewGroup pager, int page) {
		for (int c = 0; c < pager.getChildCount(); c++)
			if ((pager.getChildAt(c).findViewById(R.id.layout).getVisibility() == View.VISIBLE) == (page == 0))
				return pager.getChildAt(c);
		return null;
	}

	/**
	 * Cells are numbered row by row in rows of four: i = 7 is row 1, column 3.
	 */
	private static ImageView cell(ViewGroup pager, int page, int i) {
		ViewGroup grid = page(pager, page).findViewById(R.id.gallery_layout1);
		return (ImageView) ((ViewGroup) grid.getChildAt(i / 4)).getChildAt(i % 4);
	}

	/**
	 * Loads texts only if none are loaded, sets isEventExpired to false, and logs in only when an
	 * email is given.
	 */
	private static void login(String email, String password) throws Exception {
		if (HomeActivity.valuesMap == null)
			loadTexts();
		HomeActivity.isEventExpired = false;
		if (email != null)
			logIn(email, password);
	}

	/**
	 * mapLikes is static and shared by preview screens; it is cleared before each start so earlier
	 * entries cannot affect the counts read here.
	 */
	private static GalleryPicturePreviewActivity preview(long imgId, String ids) {
		GalleryPicturePreviewActivity.mapLikes.clear();
		GalleryPicturePreviewActivity p = start(GalleryPicturePreviewActivity.class,
				intent(GalleryPicturePreviewActivity.class).putExtra("imgId", imgId).putExtra("firstPicId", 0L)
						.putExtra("arrImgId", ids));
		// Waits until the likes text is no longer "null", that is until a count has been set.
		waitUntil("the picture", () -> !"null".equals(likes(p)));
		return p;
	}

	private static String likes(GalleryPicturePreviewActivity p) {
		return ((TextView) p.findViewById(R.id.likes)).getText().toString();
	}

	/**
	 * Drawables from the same resource share a constant state, so comparing states tells which
	 * image the view shows.
	 */
	private static boolean shows(ImageView view, int drawable) {
		return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
	}
}
