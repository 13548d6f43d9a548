/*
 * Shows a login form and a password-reset form on one layout, both labelled from the localized
 * HomeActivity.valuesMap, with a bottom bar of four icons and a slide menu. Each form button
 * checks its fields and connectivity, then starts its own AsyncTask. That task builds a
 * WebServices client in onPreExecute, calls the server off the UI thread, maps the reply with Gson
 * and reports it in onPostExecute. Both tasks share the progressDialog and webServices fields, so
 * each onPreExecute sets them before the matching doInBackground and onPostExecute use them. A
 * successful login stores the session id in static state and SharedPreferences, then hands over to
 * PlayActivity.
 */
package com.dalnetix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelLogin;
import com.dalnetix.android.models.ResponseModelPassword;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements
		SlideMenuInterface.OnSlideMenuItemClickListener{
	private static final String TAG = "LoginActivity";
	private Button buttonGenPass, buttonSubmit;
	private TextView dontPassTxt,txt1;
	private TextView dontPassTxt2,txt2;
	private EditText dontPassEmailEditText,emailEditText,passwordEditText;
	/**
	 * Created anew in each task's onPreExecute and read in its doInBackground; if construction
	 * throws it keeps its earlier value, or null before any success, and the resulting
	 * NullPointerException falls into the task's generic catch as an ERROR reply.
	 */
	private WebServices webServices;
	/**
	 * Shown in onPreExecute and cancelled in onPostExecute; both tasks write this single field.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static so other screens can read the session after this activity finishes; it is set only on
	 * a successful login and is also persisted to preferences.
	 */
	public static String sessionId;
	/**
	 * This class only reads it when saving preferences on login, so it stays 0 unless other code
	 * assigns it.
	 */
	public static long projecIdVote = 0;
	private SlideMenu slidemenu;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		dontPassTxt = (TextView) findViewById(R.id.dont_pass);
		dontPassTxt2 = (TextView) findViewById(R.id.dont_pass2);
		dontPassEmailEditText = (EditText) findViewById(R.id.dont_pass_email_edit_text);
		buttonGenPass = (Button) findViewById(R.id.genPassButton);
		// The keys whose values get toUpperCase must be present in valuesMap, since onCreate has
		// no catch around these lookups.
		dontPassTxt.setText(HomeActivity.valuesMap.get("Gallery.Declare.Password.Title"));
		dontPassTxt2.setText(HomeActivity.valuesMap.get("Gallery.Declare.Password.Text"));
		dontPassEmailEditText.setHint("   "+HomeActivity.valuesMap.get("Gallery.Declare.Password.Email"));
		buttonGenPass.setText(HomeActivity.valuesMap.get("Gallery.Declare.Password.Btn").toUpperCase());
		buttonGenPass.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(final View v) {
				try {
					// A blank or whitespace-only email sends nothing; re-applying the hint in red
					// is the only feedback.
					if (dontPassEmailEditText.getText().toString().trim()
							.equals("")) {
						dontPassEmailEditText.setHint("   "+HomeActivity.valuesMap.get("Gallery.Declare.Password.Email"));
						dontPassEmailEditText.setHintTextColor(Color.RED);
					} else {
						if (Utils.checkInternetConection(LoginActivity.this)) {
							new ResetPasswordService().execute();
						} else {
							Utils.noInternetDialog(LoginActivity.this);
						}
					}
				} catch (final Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		buttonSubmit = (Button) findViewById(R.id.okButton);
		txt1 = (TextView) findViewById(R.id.enter_mail);
		txt2 = (TextView) findViewById(R.id.enter_mail2);
		emailEditText = (EditText) findViewById(R.id.enter_mail_edit_text);
		passwordEditText = (EditText) findViewById(R.id.enter_pass_edit_text);
		txt1.setText(HomeActivity.valuesMap.get("Gallery.Login.Title"));
		txt2.setText(HomeActivity.valuesMap.get("Gallery.Login.Text"));
		emailEditText.setHint("   "+HomeActivity.valuesMap.get("Gallery.Login.Email"));
		passwordEditText.setHint(" "+HomeActivity.valuesMap.get("Gallery.Login.Password"));
		buttonSubmit.setText(HomeActivity.valuesMap.get("Gallery.Login.Btn").toUpperCase());
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(final View v) {
				try {
					// Both fields are checked before deciding, so when both are blank both hints
					// turn red in one tap instead of stopping at the first.
					boolean flagIsEmailPassword = true;
					if (emailEditText.getText().toString().trim().equals("")) {
						emailEditText.setHint("   "+HomeActivity.valuesMap.get("Gallery.Login.Email"));
						emailEditText.setHintTextColor(Color.RED);
						flagIsEmailPassword = false;
					}
					if (passwordEditText.getText().toString().trim()
							.equals("")) {
						passwordEditText.setHint(" "+HomeActivity.valuesMap.get("Gallery.Login.Password"));
						passwordEditText.setHintTextColor(Color.RED);
						flagIsEmailPassword = false;
					}
					if (flagIsEmailPassword) {
						if (Utils.checkInternetConection(LoginActivity.this)) {
							new LoginService().execute();
						} else {
							Utils.noInternetDialog(LoginActivity.this);
						}
					}
				} catch (final Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});
		final ImageView gallery = (ImageView) findViewById(R.id.gallery);
		final ImageView care = (ImageView) findViewById(R.id.care);
		final ImageView plus = (ImageView) findViewById(R.id.plus);
		final ImageView challenge = (ImageView) findViewById(R.id.challenge);
		final LinearLayout gallery_layout = (LinearLayout) findViewById(R.id.gallery_layout);
		final LinearLayout plus_layout = (LinearLayout) findViewById(R.id.plus_layout);
		final LinearLayout care_layout = (LinearLayout) findViewById(R.id.care_layout);
		final LinearLayout challenge_layout = (LinearLayout) findViewById(R.id.challenge_layout);
		
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		final Point point = new Point();
		display.getSize(point);
		// Each of the four bottom-bar cells gets a quarter of the screen width, e.g. a 1080 px
		// wide display gives 270 px per cell; one LayoutParams instance is shared by all four.
		LinearLayout.LayoutParams layoutParams = new LayoutParams(point.x / 4,LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		gallery_layout.setLayoutParams(layoutParams);
		plus_layout.setLayoutParams(layoutParams);
		care_layout.setLayoutParams(layoutParams);
		challenge_layout.setLayoutParams(layoutParams);
		
		// Fresh params for the icons so they fill their cell's width, wrap their height and stay
		// centred.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		gallery.setLayoutParams(layoutParams);
		care.setLayoutParams(layoutParams);
		plus.setLayoutParams(layoutParams);
		challenge.setLayoutParams(layoutParams);
		
		final ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
		menu_icon_lines.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// slidemenu is assigned at the end of onCreate; this listener only reads it on a
				// tap, after onCreate has returned.
				slidemenu.show();
			}
		});
		gallery_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(LoginActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		});
		care_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(LoginActivity.this, CareActivity.class);
				// Opens CareActivity with the vote mode flag turned off.
				intent.putExtra("isVoteActivity", false);
				startActivity(intent);
			}
		});
		plus_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The plus cell opens the slide menu, the same as the menu icon.
				slidemenu.show();
			}
		});
		// Only French gets its own gallery image; every other language code falls back to the
		// English one.
		if (Utils.LNG_CODE.equals("fr")) {
			gallery.setImageResource(R.drawable.gallery_icon_fr);
		}else{
			gallery.setImageResource(R.drawable.gallery_icon_en);
		}
		slidemenu = Utils.SlideMenuCustom(LoginActivity.this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back returns false without reaching super.onKeyDown, where Activity's default back
		// handling starts, so Back is not acted on here; other keys go to the superclass as usual.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Sends a reset request for the trimmed address in dontPassEmailEditText and shows the
	 * returned status and message in an alert whether the call succeeded or failed.
	 */
	private class ResetPasswordService extends
			AsyncTask<String, Void, ResponseModelPassword> {

		@Override
		protected void onPreExecute() {
			// The two checked exceptions come from building the WebServices client; they are only
			// logged.
			try {
				progressDialog = Utils.progressDialogDownload(
						LoginActivity.this, getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (final KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (final NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelPassword doInBackground(
				final String... params) {
			// Pre-built so each catch block has an object to mark as ERROR; replaced only when
			// parsing succeeds.
			ResponseModelPassword responseModelPassword = new ResponseModelPassword();
			try {
				final String response = webServices.ResetPassword(
						dontPassEmailEditText.getText().toString().trim(), Utils.LNG_CODE);
				// Gson gives null for an empty body.
				if (response.trim().isEmpty())
					throw new JSONException("Empty response");
				responseModelPassword = new Gson().fromJson(response,
						ResponseModelPassword.class);
			} catch (final IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelPassword.setStatus(Utils.ERROR);
				responseModelPassword.setMessage(ioExc.getMessage());
			} catch (final JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelPassword.setStatus(Utils.ERROR);
				responseModelPassword.setMessage(jsonExc.getMessage());
			} catch (final Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelPassword.setStatus(Utils.ERROR);
				responseModelPassword.setMessage(exc.getMessage());
			}
			return responseModelPassword;
		}

		@Override
		protected void onPostExecute(
				final ResponseModelPassword responseModelPassword) {
			progressDialog.cancel();
			// The alert reads "status:\nmessage", e.g. the ERROR status and then "Empty response"
			// on the next line when the body was blank.
			Utils.alertDialog(LoginActivity.this, responseModelPassword.getStatus()
					+ ":\n" + responseModelPassword.getMessage());
		}

	}

	/**
	 * Sends the trimmed email and password with the language code; unlike the reset task it
	 * receives a JSONObject, which is turned back into a string for Gson.
	 */
	private class LoginService extends
			AsyncTask<String, Void, ResponseModelLogin> {

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = Utils.progressDialogDownload(LoginActivity.this,
						getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (final KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (final NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelLogin doInBackground(final String... params) {
			ResponseModelLogin responseModelLogin = new ResponseModelLogin();
			try {
				final JSONObject jsonObject = webServices.Login(
						emailEditText.getText().toString().trim(), passwordEditText
								.getText().toString().trim(), Utils.LNG_CODE);
				responseModelLogin = new Gson().fromJson(
						jsonObject.toString(), ResponseModelLogin.class);
			} catch (final IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelLogin.setStatus(Utils.ERROR);
				responseModelLogin.setMessage(ioExc.getMessage());
			} catch (final JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelLogin.setStatus(Utils.ERROR);
				responseModelLogin.setMessage(jsonExc.getMessage());
			} catch (final Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelLogin.setStatus(Utils.ERROR);
				responseModelLogin.setMessage(exc.getMessage());
			}
			return responseModelLogin;
		}

		@Override
		protected void onPostExecute(
				final ResponseModelLogin responseModelLogin) {
			progressDialog.cancel();
			// The status is compared case-insensitively with Utils.SUCCESS; any other value,
			// including the ERROR set by the catch blocks, shows an alert and stays on this
			// screen.
			if (responseModelLogin.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				sessionId = responseModelLogin.getData();

				// Each value goes into its own preferences file whose key matches the file name;
				// commit() writes synchronously on the UI thread before PlayActivity starts.
				SharedPreferences setting = getSharedPreferences("settingsSessionId", MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("settingsSessionId", sessionId);
				editor.commit();
				
				setting = getSharedPreferences("settingsProjecId", MODE_PRIVATE);
				editor = setting.edit();
				editor.putLong("settingsProjecId", projecIdVote);
				editor.commit();
				
				final Intent intent = new Intent(LoginActivity.this,
						PlayActivity.class);
				startActivity(intent);
				// finish() removes the login screen from the back stack, so leaving PlayActivity
				// does not return here.
				finish();
			} else {
				Utils.alertDialog(LoginActivity.this, responseModelLogin.getStatus()
						+ ":\n" + responseModelLogin.getMessage());
			}
		}
	}

	@Override
	public void onSlideMenuItemClick(final int itemId) {
		// Slide menu taps are handled by the shared Utils helper with this activity as context.
		Utils.onSlideMenuItemClickCustom(itemId, LoginActivity.this);
	}
	
}
