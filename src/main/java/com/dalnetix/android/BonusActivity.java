/*
 * Runs an invite screen where the user can enter up to three email addresses for bonus points,
 * with every label taken from HomeActivity.valuesMap. Send gathers the non-blank, trimmed
 * addresses into arr and starts EmailsBonusPointsService. That task posts them with the session
 * id, language code and current points. On success it adds the returned data to points and opens
 * CareProjectsActivity with the new total. "No thanks" opens that screen with points unchanged,
 * and the close icon returns to HomeActivity. arr is written on the UI thread before execute() and
 * then read by the worker thread.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelCounter;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;

public class BonusActivity extends Activity {
	
	/**
	 * Starts from the "points" extra and is passed on to CareProjectsActivity; on a successful
	 * send it grows by the server's value.
	 */
	private int points;
	
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private EditText email1;
	private EditText email2;
	private EditText email3;
	private Button buttonSend;
	private Button buttonNoThanks;
	/**
	 * Rebuilt on each Send tap and read by doInBackground, so every request carries the fields as
	 * they were when Send was tapped.
	 */
	private ArrayList<String> arr;
	
	private static final String TAG = "BonusActivity";

	private WebServices webServices;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_bonus);

		Intent i = getIntent();
		// Falls back to 0 when the caller supplied no "points" extra.
		points = i.getIntExtra("points", 0);

		txt1 = (TextView) findViewById(R.id.bonus_txt1);

		txt2 = (TextView) findViewById(R.id.bonus_txt2);
		
		txt3 = (TextView) findViewById(R.id.bonus_txt3);
		
		email1 = (EditText) findViewById(R.id.email1);
		email2 = (EditText) findViewById(R.id.email2);
		email3 = (EditText) findViewById(R.id.email3);

		txt1.setText(HomeActivity.valuesMap.get("Invite.Title"));

		// With 50 points the line reads "50 " followed by the localized won-label.
		txt2.setText(points + " " + HomeActivity.valuesMap.get("Invite.Bonus.Won"));
		
		txt3.setText(HomeActivity.valuesMap.get("Invite.Text"));
		
		email1.setHint("   " + HomeActivity.valuesMap.get("Invite.Email1"));
		email2.setHint("   " + HomeActivity.valuesMap.get("Invite.Email2"));
		email3.setHint("   " + HomeActivity.valuesMap.get("Invite.Email3"));

		buttonSend = (Button) findViewById(R.id.send);
		buttonSend.setText(HomeActivity.valuesMap.get("Invite.Send.Btn"));
		buttonSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				arr = new ArrayList<String>();
				// Blank fields are skipped, so arr holds 0 to 3 addresses; with all fields blank
				// an empty list is still sent.
				if(!email1.getText().toString().trim().equals("")) arr.add(email1.getText().toString().trim());
				if(!email2.getText().toString().trim().equals("")) arr.add(email2.getText().toString().trim());
				if(!email3.getText().toString().trim().equals("")) arr.add(email3.getText().toString().trim());
				
				new EmailsBonusPointsService().execute();

			}

		});

		buttonNoThanks = (Button) findViewById(R.id.no_thanks);
		buttonNoThanks.setText(HomeActivity.valuesMap.get("Invite.NoThanks.Btn"));
		buttonNoThanks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				arr = new ArrayList<String>();
				
				Intent i = new Intent(BonusActivity.this, CareProjectsActivity.class);
				i.putExtra("points", points);
				startActivity(i);

			}

		});

		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(BonusActivity.this, HomeActivity.class);
				startActivity(i);
			}

		});

	}

	/**
	 * Back returns false without calling super; every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * onPreExecute runs on the UI thread and creates the dialog and client, doInBackground
     * performs the post off the UI thread, and onPostExecute handles the result back on the UI
     * thread.
     */
    private class EmailsBonusPointsService extends
			AsyncTask<String, Void, ResponseModelCounter> {

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = Utils
						.progressDialogDownload(
								BonusActivity.this,
								getString(R.string.please_wait));
				// If construction throws one of the caught exceptions it is only logged, and a
				// null client then fails in doInBackground, where the general catch turns it into
				// an ERROR result.
				webServices = new WebServices();
			} catch (KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelCounter doInBackground(String... args) {
			ResponseModelCounter rmc = new ResponseModelCounter();
			try {
				// The response body comes back as a raw string, which is then parsed with Gson.
				String s = webServices.PostEmailsBonusPoints(LoginActivity.sessionId, Utils.LNG_CODE, arr, points);
				
				// Gson gives null for an empty body.
				if (s.trim().isEmpty())
					throw new JSONException("Empty response");
				Gson gson = new Gson();
				rmc = gson
						.fromJson(s, ResponseModelCounter.class);

			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				// Each catch sets status ERROR and the exception message, so onPostExecute always
				// has a status to compare and text to show.
				rmc.setStatus(Utils.ERROR);
				rmc.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				rmc.setStatus(Utils.ERROR);
				rmc.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				rmc.setStatus(Utils.ERROR);
				rmc.setMessage(exc.getMessage());
			}

			return rmc;
		}

		@Override
		protected void onPostExecute(ResponseModelCounter rmc) {
			progressDialog.cancel();

			if (rmc.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				
				Intent i = new Intent(BonusActivity.this, CareProjectsActivity.class);
				// For example, 50 existing points plus data 30 gives 80, which is stored and
				// passed on.
				points = points + rmc.getData();
				i.putExtra("points", points);
				startActivity(i);
				
			} else {
				
				// Shows "status:" and the message on the next line, then stays on this screen so
				// the user can edit the addresses and send again.
				Utils.alertDialog(BonusActivity.this, rmc.getStatus() + ":\n" + rmc.getMessage());
				
			}

		}

	}
    
   
}
