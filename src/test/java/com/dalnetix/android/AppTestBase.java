package com.dalnetix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared set-up of the tests: waits for the stand-in server, resets the app's static state, runs
 * screens and lets their services answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Sounds end at once: PlayQuestionActivity's sound threads busy-wait on isPlaying. */
	@Implements(MediaPlayer.class)
	public static class InstantSound extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected boolean isPlaying() {
			return false;
		}
	}

	/** The server answers a reset and a preview with an empty body (needs instrumentedPackages = WEB_SERVICES). */
	@Implements(WebServices.class)
	public static class EmptyAnswers {
		@Implementation
		protected String ResetPassword(String email, String lngCode) {
			return "";
		}

		@Implementation
		protected String PreviewImage(String session, int avatar, String img, String lngCode, int points, int frameId) {
			return "";
		}
	}

	protected static final String WEB_SERVICES = "com.dalnetix.android.webservices";

	@BeforeClass
	public static void waitForServer() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > deadline) {
					fail("the stand-in server is not listening on 127.0.0.1:443");
				}
				Thread.sleep(100);
			}
		}
	}

	@Before
	public void resetStatics() {
		Utils.LNG_CODE = "en";
		HomeActivity.valuesMap = null;
		HomeActivity.isEventExpired = false;
		LoginActivity.sessionId = null;
		LoginActivity.projecIdVote = 0;
		CareProjectsActivity.pointsProject1 = 0;
		CareProjectsActivity.pointsProject2 = 0;
		CareProjectsActivity.pointsProject3 = 0;
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts HomeActivity and lets its loading chain run: counter, event check, texts, languages. */
	protected static HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil("the home screen's texts and languages", () -> home.findViewById(R.id.scroll)
				.getVisibility() == View.VISIBLE && PlayActivity.languagesArray != null
				&& !PlayActivity.languagesArray.isEmpty());
		return home;
	}

	/** Fills HomeActivity.valuesMap from the stand-in, as the home screen does. */
	protected static void loadTexts() {
		PlayActivity.languagesArray = null;
		startHome();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** Logs the user in on the stand-in and keeps the session, as LoginActivity does. */
	protected static String logIn(String email, String password) throws Exception {
		return LoginActivity.sessionId = new WebServices().Login(email, password, "en").getString("data");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The class name of the activity an intent starts. */
	protected static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	protected static Intent intent(Class<?> cls) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
	}

	/** The message of the newest alert, or null. */
	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] found = new Intent[1];
		waitUntil("an activity to start", () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}
}
