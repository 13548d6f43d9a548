/*
 * Builds the home screen and loads its content from the server through four background tasks that
 * always run in the same order: the point counter, the event-expired check, the localized text
 * values and then the language list. Each task's onPostExecute starts the next one whether or not
 * its own request succeeded, so a failure shows an alert but the chain still continues. All four
 * tasks share the progressDialog and webServices fields, and each onPreExecute replaces them,
 * which works only because they run one after another. The real content stays hidden behind a
 * loading image until the text-values step finishes. Results are also stored in public static
 * fields and in PlayActivity.languagesArray, where other classes can read them.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelCheckEventExpired;
import com.dalnetix.android.models.ResponseModelCounter;
import com.dalnetix.android.models.ResponseModelLanguages;
import com.dalnetix.android.models.ResponseModelLanguagesData;
import com.dalnetix.android.models.ResponseModelValues;
import com.dalnetix.android.models.ResponseModelValuesData;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements
		SlideMenuInterface.OnSlideMenuItemClickListener {

	// Global variables
	private static final String TAG = "HomeActivity";
	/**
	 * Screen density in dpi, taken from DisplayMetrics.densityDpi in onCreate; because it is
	 * static, it keeps the value from the most recent onCreate.
	 */
	public static int density;
	/**
	 * Server text keyed by code, rebuilt by GetLanguageService on each successful response; it
	 * stays null until the first success, and a failed load leaves the previous map in place.
	 */
	public static HashMap<String, String> valuesMap;
	private ImageView gallery,loading;
	private TextView txtHome, txtHome_, txtHome1, txtHome2, txtHome3;

	/**
	 * Overwritten by each task's onPreExecute and cancelled in the same task's onPostExecute; this
	 * pairing holds only because each task starts the next one from its onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created anew by every task before its request, so each request uses a fresh instance.
	 */
	private WebServices webServices;
	private LinearLayout layoutCounter, menudown, layoutHome;
	/**
	 * Set only by a successful CheckEventExpiredService response and read by the play button;
	 * because it is static, a value from an earlier instance carries over when a request fails.
	 */
	public static boolean isEventExpired = false;
	private SlideMenu slidemenu;
	/**
	 * Point total from the counter response, later drawn as one tile per digit.
	 */
	private long counter;
	private ScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar feature has to be requested before setContentView, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_home);

		SharedPreferences prefs = getSharedPreferences("settingsLngCode",
				MODE_PRIVATE);
		// Language code saved in preferences, defaulting to "en"; every request below sends it,
		// and it also picks the gallery icon.
		Utils.LNG_CODE = prefs.getString("settingsLngCode", "en");

		loading = (ImageView) findViewById(R.id.loading);

		scroll = (ScrollView) findViewById(R.id.scroll);
		
		menudown = (LinearLayout) findViewById(R.id.menudown);
        layoutHome = (LinearLayout) findViewById(R.id.layout_home);       
        // Starting state: the loading image is shown while the scroll content and bottom menu stay
        // hidden until GetLanguageService reveals them.
        layoutHome.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        scroll.setVisibility(View.GONE);
        menudown.setVisibility(View.GONE);
		
		layoutCounter = (LinearLayout) findViewById(R.id.layout_counter);

		// The request chain starts only when a connection is available; without one, a dialog is
		// shown, no task runs and the loading image stays up.
		if (Utils.checkInternetConection(HomeActivity.this)) {
			new CounterImgService().execute();
		} else {
			Utils.noInternetDialog(this);
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.densityDpi;

		// GET sessionId
		SharedPreferences settingsSessionId = getSharedPreferences(
				"settingsSessionId", MODE_PRIVATE);
		// Saved session id, or null when none is stored; the play button uses this null check to
		// choose between login and a session check.
		LoginActivity.sessionId = settingsSessionId.getString(
				"settingsSessionId", null);
		// GET projectId
		SharedPreferences settingsProjecId = getSharedPreferences(
				"settingsProjecId", MODE_PRIVATE);
		// Saved project id, 0 when none is stored.
		LoginActivity.projecIdVote = settingsProjecId.getLong(
				"settingsProjecId", 0);

		ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
		menu_icon_lines.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slidemenu.show();
			}
		});

		txtHome = (TextView) findViewById(R.id.home_txt1);
		txtHome_ = (TextView) findViewById(R.id.home_txt2);
		txtHome1 = (TextView) findViewById(R.id.home_txt1_1);
		txtHome2 = (TextView) findViewById(R.id.home_txt1_2);
		txtHome3 = (TextView) findViewById(R.id.home_txt1_3);

		gallery = (ImageView) findViewById(R.id.gallery);
		ImageView care = (ImageView) findViewById(R.id.care);
		ImageView plus = (ImageView) findViewById(R.id.plus);
		ImageView challenge = (ImageView) findViewById(R.id.challenge);

		LinearLayout gallery_layout = (LinearLayout) findViewById(R.id.gallery_layout);
		LinearLayout plus_layout = (LinearLayout) findViewById(R.id.plus_layout);
		LinearLayout care_layout = (LinearLayout) findViewById(R.id.care_layout);
		LinearLayout challenge_layout = (LinearLayout) findViewById(R.id.challenge_layout);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Each bottom tab gets a quarter of the screen width, for example 270 px on a 1080 px wide
		// display; the same params object is shared by all four tabs.
		LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(
				size.x / 4, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsLL.gravity = Gravity.CENTER_HORIZONTAL;

		gallery_layout.setLayoutParams(layoutParamsLL);
		plus_layout.setLayoutParams(layoutParamsLL);
		care_layout.setLayoutParams(layoutParamsLL);
		challenge_layout.setLayoutParams(layoutParamsLL);

		LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsIcon.gravity = Gravity.CENTER;

		gallery.setLayoutParams(layoutParamsIcon);
		care.setLayoutParams(layoutParamsIcon);
		plus.setLayoutParams(layoutParamsIcon);
		challenge.setLayoutParams(layoutParamsIcon);

		gallery_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						GalleryActivity.class);
				startActivity(intent);				
			}
		});

		care_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						CareActivity.class);
				// Opens CareActivity with the vote flag set to false.
				intent.putExtra("isVoteActivity", false);
				startActivity(intent);
			}
		});

		plus_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slidemenu.show();
			}
		});

		// Only the code "fr" selects the French gallery icon; any other code falls back to the
		// English one.
		if (Utils.LNG_CODE.equals("fr")) {
			gallery.setImageResource(R.drawable.gallery_icon_fr);
		} else {
			gallery.setImageResource(R.drawable.gallery_icon_en);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled. Every other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Menu selections are handled by the shared Utils helper, with this activity passed as
		// context.
		Utils.onSlideMenuItemClickCustom(itemId, HomeActivity.this);
	}

	/**
	 * Final step of the chain; it builds the language list that PlayActivity reads.
	 */
	private class GetLanguagesService extends
			AsyncTask<String, Void, ResponseModelLanguages> {
		@Override
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			// The two crypto exceptions from the WebServices constructor are only logged, so
			// doInBackground still runs afterwards.
			try {
				// Show Progress Dialog
				progressDialog = Utils.progressDialogDownload(HomeActivity.this,
						getString(R.string.please_wait));
				// WebService call
				webServices = new WebServices();
			} catch (KeyManagementException exception) {
				Log.e(TAG, exception.getMessage());
			} catch (NoSuchAlgorithmException exception) {
				Log.e(TAG, exception.getMessage());
			}
		}

		@Override
		protected ResponseModelLanguages doInBackground(String... params) {
			// Default model returned when the request fails; its status is set to Utils.ERROR and
			// its message to the exception text, so onPostExecute takes the alert branch.
			ResponseModelLanguages responseModelLanguages = new ResponseModelLanguages();
			try {
				JSONObject jobj = webServices.GetLanguages(Utils.LNG_CODE);
				Gson gson = new Gson();
				// Gson maps the JSON fields onto the model, replacing the default instance.
				responseModelLanguages = gson.fromJson(jobj.toString(),
						ResponseModelLanguages.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelLanguages.setStatus(Utils.ERROR);
				responseModelLanguages.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelLanguages.setStatus(Utils.ERROR);
				responseModelLanguages.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelLanguages.setStatus(Utils.ERROR);
				responseModelLanguages.setMessage(exc.getMessage());
			}
			return responseModelLanguages;
		}

		@Override
		protected void onPostExecute(ResponseModelLanguages responseModelLanguages) {
			progressDialog.cancel();
			// Status is compared with Utils.SUCCESS ignoring case.
			if (responseModelLanguages.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				try {
					// A fresh list replaces any earlier one, so entries never pile up across
					// loads.
					PlayActivity.languagesArray = new ArrayList<String>();
					for (ResponseModelLanguagesData responseModelLanguagesData : responseModelLanguages
							.getData()) {
						// Only languages with permit type 2 or 3 are kept, formatted as "name -
						// code"; for example, name English and code en become "English - en".
						if (responseModelLanguagesData.getPermitType() == 2
								|| responseModelLanguagesData.getPermitType() == 3)
							PlayActivity.languagesArray
									.add(responseModelLanguagesData.getName()
											+ " - "
											+ responseModelLanguagesData
													.getCode());
					}
				} catch (Exception exc) {
					Log.e(TAG, exc.getMessage());
				}
			} else {
				Utils.alertDialog(
						HomeActivity.this,
						responseModelLanguages.getStatus() + ":\n"
								+ responseModelLanguages.getMessage());
			}
		}
	}

	private class GetLanguageService extends
			AsyncTask<String, Void, ResponseModelValues> {
		@Override
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			try {
				// Show Progress Dialog
				progressDialog = Utils.progressDialogDownload(HomeActivity.this,
						getString(R.string.please_wait));
				// WebService call
				webServices = new WebServices();
			} catch (KeyManagementException exception) {
				Log.e(TAG, exception.getMessage());
			} catch (NoSuchAlgorithmException exception) {
				Log.e(TAG, exception.getMessage());
			}
		}

		@Override
		protected ResponseModelValues doInBackground(String... params) {
			// Default model returned when the request fails, marked with Utils.ERROR and the
			// exception message.
			ResponseModelValues responseModelValues = new ResponseModelValues();
			try {
				JSONObject jobj = webServices.GetValues(Utils.LNG_CODE);
				Gson gson = new Gson();
				responseModelValues = gson.fromJson(jobj.toString(),
						ResponseModelValues.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelValues.setStatus(Utils.ERROR);
				responseModelValues.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelValues.setStatus(Utils.ERROR);
				responseModelValues.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelValues.setStatus(Utils.ERROR);
				responseModelValues.setMessage(exc.getMessage());
			}
			return responseModelValues;
		}

		@Override
		protected void onPostExecute(ResponseModelValues responseModelValues) {
			progressDialog.cancel();
			if (responseModelValues.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				try {
					// Every code key maps to its value; if a key appears twice, HashMap.put keeps
					// the later value.
					valuesMap = new HashMap<String, String>();
					for (ResponseModelValuesData responseModelValueData : responseModelValues
							.getData()) {
						valuesMap.put(responseModelValueData.getCodeKey(),
								responseModelValueData.getValue());
					}

					String topYearChallengeHtml = valuesMap.get("Home.TopYearChallengeText")
							.replace("<span class=\"hallenge-text-bold-italic-color\">",
									"<b> <i> <font color='#bfe7f4'>");
					Spanned topYearChallengeText= Html.fromHtml(topYearChallengeHtml.replace("</span>", "</font> </i></b>"));
					// Same conversion for the challenge text, this time with color only.
					String challengeHtml = valuesMap.get("Home.ChallengeText").replace("<span class=\"challenge-text-color\">",
							"<font color='#bfe7f4'>");
					Spanned challengeText = Html.fromHtml(challengeHtml.replace("</span>","</font>"));
					// Answer strings are rendered as HTML without any span rewriting.
					Spanned challengeAnswer1 = Html.fromHtml(valuesMap.get("Home.ChallengeAnswer.1"));
					Spanned challengeAnswer2 = Html.fromHtml(valuesMap.get("Home.ChallengeAnswer.2"));
					Spanned challengeAnswer3 = Html.fromHtml(valuesMap.get("Home.ChallengeAnswer.3"));
					txtHome.setText(topYearChallengeText);
					txtHome_.setText(challengeText);
					txtHome1.setText(challengeAnswer1);
					txtHome2.setText(challengeAnswer2);					
					txtHome3.setText(challengeAnswer3);

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			} else {
				Utils.alertDialog(
						HomeActivity.this,
						responseModelValues.getStatus() + ":\n"
								+ responseModelValues.getMessage());
			}
			
			// Runs on success and on failure alike, hiding the loading views and showing the
			// content.
			layoutHome.setVisibility(View.GONE);	        	
        	loading.setVisibility(View.GONE);
        	scroll.setVisibility(View.VISIBLE);
			menudown.setVisibility(View.VISIBLE);
			
			// create a new menu
        	slidemenu = Utils.SlideMenuCustom(HomeActivity.this);
			
			Button playBtn = (Button) findViewById(R.id.play_btn);
			// Guarded because valuesMap is still null if no values load has ever succeeded.
			try
			{
				playBtn.setText(valuesMap.get("Home.Challenge.Start.Btn"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			playBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Three cases: an expired event clears the session and opens PlayActivity
					// directly; a stored session is checked through Utils.SessionStatusService;
					// otherwise the user is sent to LoginActivity.
					if (isEventExpired) {
						LoginActivity.sessionId = null;
						Intent intent = new Intent(HomeActivity.this,
								PlayActivity.class);
						startActivity(intent);
					} else if (LoginActivity.sessionId != null) {						
						// Passes this activity, its name and true to the session check, which
						// decides the next screen from there.
						new Utils.SessionStatusService(HomeActivity.this, "HomeActivity",
								true).execute();
						
					} else {
						Intent intent = new Intent(HomeActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			// Starts the last step of the chain.
			new GetLanguagesService().execute();
		}
	}

	private class CheckEventExpiredService extends
			AsyncTask<String, Void, ResponseModelCheckEventExpired> {
		@Override
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			try {
				// Show Progress Dialog
				progressDialog = Utils.progressDialogDownload(HomeActivity.this,
						getString(R.string.please_wait));
				// WebService call
				webServices = new WebServices();
			} catch (KeyManagementException exception) {
				Log.e(TAG, exception.getMessage());
			} catch (NoSuchAlgorithmException exception) {
				Log.e(TAG, exception.getMessage());
			}
		}

		@Override
		protected ResponseModelCheckEventExpired doInBackground(String... params) {
			// Default model returned when the request fails, marked with Utils.ERROR and the
			// exception message.
			ResponseModelCheckEventExpired responseModelCheckEventExpired = new ResponseModelCheckEventExpired();
			try {
				JSONObject jobj = webServices.CheckEventExpired(Utils.LNG_CODE);
				Gson gson = new Gson();
				responseModelCheckEventExpired = gson.fromJson(jobj.toString(),
						ResponseModelCheckEventExpired.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelCheckEventExpired.setStatus(Utils.ERROR);
				responseModelCheckEventExpired.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelCheckEventExpired.setStatus(Utils.ERROR);
				responseModelCheckEventExpired.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelCheckEventExpired.setStatus(Utils.ERROR);
				responseModelCheckEventExpired.setMessage(exc.getMessage());
			}
			return responseModelCheckEventExpired;
		}

		@Override
		protected void onPostExecute(
				ResponseModelCheckEventExpired responseModelCheckEventExpired) {
			progressDialog.cancel();
			if (responseModelCheckEventExpired.getStatus().equalsIgnoreCase(
					Utils.SUCCESS)) {
				// isData() supplies the expired flag; on failure the previous static value is
				// kept.
				isEventExpired = responseModelCheckEventExpired.isData();
			} else {
				Utils.alertDialog(
						HomeActivity.this,
						responseModelCheckEventExpired.getStatus() + ":\n"
								+ responseModelCheckEventExpired.getMessage());
			}
			// Moves on to the text-values step whether or not this check succeeded.
			new GetLanguageService().execute();
		}
	}

	private class CounterImgService extends
			AsyncTask<String, Void, ResponseModelCounter> {
		@Override
		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			try {
				// Show Progress Dialog
				progressDialog = Utils.progressDialogDownload(HomeActivity.this,
						getString(R.string.please_wait));
				// WebService call
				webServices = new WebServices();
			} catch (KeyManagementException exception) {
				Log.e(TAG, exception.getMessage());
			} catch (NoSuchAlgorithmException exception) {
				Log.e(TAG, exception.getMessage());
			}
		}

		@Override
		protected ResponseModelCounter doInBackground(String... params) {
			// Default model returned when the request fails, marked with Utils.ERROR and the
			// exception message.
			ResponseModelCounter responseModelCounter = new ResponseModelCounter();
			try {
				JSONObject jobj = webServices.GetPoints(Utils.LNG_CODE);
				Gson gson = new Gson();
				responseModelCounter = gson.fromJson(jobj.toString(),
						ResponseModelCounter.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelCounter.setStatus(Utils.ERROR);
				responseModelCounter.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelCounter.setStatus(Utils.ERROR);
				responseModelCounter.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelCounter.setStatus(Utils.ERROR);
				responseModelCounter.setMessage(exc.getMessage());
			}
			return responseModelCounter;
		}

		@Override
		protected void onPostExecute(ResponseModelCounter responseModelCounter) {
			progressDialog.cancel();
			if (responseModelCounter.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				// The point total arrives as a number and is split into its decimal digits for
				// display.
				counter = responseModelCounter.getData();
				String counterStr = String.valueOf(counter);
				// Each character becomes one tile; for example, 1507 gives the four tiles 1, 5, 0
				// and 7, added left to right.
				char[] ch = counterStr.toCharArray();
				for (int i = 0; i < ch.length; i++) {
					FrameLayout frameLayout = new FrameLayout(HomeActivity.this);
					ImageView imgCounter = new ImageView(HomeActivity.this);
					TextView txt = new TextView(HomeActivity.this);

					// Each tile stacks the digit text over the background image inside a
					// FrameLayout, so the digit is drawn on top of the image.
					imgCounter.setImageResource(R.drawable.counter_digits_bgr);
					txt.setText(String.valueOf(ch[i]));
					txt.setTextSize(43f);
					txt.setTextColor(getResources().getColor(
							R.color.counter_digits_blue));
					txt.setGravity(Gravity.CENTER);
					// A 10 px left padding separates each tile from the one before it.
					frameLayout.setPadding(10, 0, 0, 0);

					frameLayout.addView(imgCounter);
					frameLayout.addView(txt);
					// Tiles are added to layoutCounter without clearing it first.
					layoutCounter.addView(frameLayout);
				}
			} else {
				Utils.alertDialog(
						HomeActivity.this,
						responseModelCounter.getStatus() + ":\n"
								+ responseModelCounter.getMessage());
			}
			// First link of the chain; it starts the event check whatever the counter result.
			new CheckEventExpiredService().execute();
		}
	}
}
