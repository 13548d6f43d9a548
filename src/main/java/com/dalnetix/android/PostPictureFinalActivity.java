/*
 * Shows the last step of posting a picture: the user's uploaded picture beside a panel, half the
 * screen wide, describing the project their points go to. That panel holds a title, text,
 * background image and a vote count split over up to five digit boxes. onCreate fills the panel
 * from intent extras, or from the server through GetProjectByIdService when
 * LoginActivity.projecIdVote is already positive; that task also replaces projectID, careUrl,
 * counterProject and byteArrayProjectImg. Tapping publish runs PostImgService; on success it
 * stores projectID in SharedPreferences and LoginActivity.projecIdVote, then opens ShareActivity
 * with the returned link. Both tasks share the progressDialog and webServices fields, which each
 * onPreExecute sets before its doInBackground uses them.
 */
package com.dalnetix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelPostImg;
import com.dalnetix.android.models.ResponseModelProjects;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPictureFinalActivity extends Activity {
	private static final String TAG = "PostPictureFinalA";
	private ImageView imgPreview;
	private WebServices webServices;
	private ProgressDialog progressDialog;
	private TextView projectTitle;
	private TextView projectText;
	private ImageView projectBkg;
	/**
	 * Project the post is sent to: -1 when the intent lacks the extra, and replaced by the fetched
	 * id when GetProjectByIdService succeeds.
	 */
	private long projectID;
	private TextView txtVote1, txtVote2, txtVote3, txtVote4, txtVote5;
	private String projectTitleStr;
	private String projectTextStr;
	/**
	 * Link the plus icon opens in CarePreviewActivity, taken from the intent or from the fetched
	 * project.
	 */
	private String careUrl;
	/**
	 * Vote count shown digit by digit in txtVote1 to txtVote5.
	 */
	private long counterProject;
	/**
	 * Image bytes for the project background, decoded with BitmapFactory; they come from the
	 * intent, or are Base64-decoded from the server response.
	 */
	private byte[] byteArrayProjectImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_post_picture_final);
		projectID = getIntent().getLongExtra("projectID", -1);
		projectTitleStr = getIntent().getStringExtra("projectTitle");
		projectTextStr = getIntent().getStringExtra("projectText");
		careUrl = getIntent().getStringExtra("projectLink");
		counterProject = getIntent().getLongExtra("counter", -1);
		byteArrayProjectImg = getIntent().getByteArrayExtra("byteArrayProjectImg");
		imgPreview = (ImageView) findViewById(R.id.preview_img);
		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView publishBtn = (ImageView) findViewById(R.id.publish_btn);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An AsyncTask instance can run only once, so each tap builds a new
				// PostImgService.
				new PostImgService().execute();
			}
		});
		projectTitle = (TextView) findViewById(R.id.project_title);
		projectText = (TextView) findViewById(R.id.project_text);
		projectBkg = (ImageView) findViewById(R.id.project_bkg);
		txtVote1 = (TextView) findViewById(R.id.txt_vote1);
		txtVote2 = (TextView) findViewById(R.id.txt_vote2);
		txtVote3 = (TextView) findViewById(R.id.txt_vote3);
		txtVote4 = (TextView) findViewById(R.id.txt_vote4);
		txtVote5 = (TextView) findViewById(R.id.txt_vote5);
		ImageView plusIcon = (ImageView) findViewById(R.id.plus_icon);
		plusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// careUrl may already have been replaced by GetProjectByIdService when this is
				// tapped.
				Intent intent = new Intent(PostPictureFinalActivity.this, CarePreviewActivity.class);
				intent.putExtra("link", careUrl);
				startActivityForResult(intent, 1);
			}
		});
		LinearLayout layout_project = (LinearLayout) findViewById(R.id.layout_project);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The project panel gets half the display width and the parent's full height, e.g. 640 px
		// wide on a 1280 px-wide screen.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.x / 2, FrameLayout.LayoutParams.MATCH_PARENT);
		layout_project.setLayoutParams(layoutParams);
		// a project was already voted for: load it by id
		if (LoginActivity.projecIdVote > 0) {
			new GetProjectByIdService().execute();
		} else {
			previewImg();
			// set values from previous page
			projectTitle.setText(projectTitleStr.toUpperCase());
			projectText.setText(projectTextStr);
			Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayProjectImg));
			@SuppressWarnings("deprecation")
			BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
			projectBkg.setBackgroundDrawable(bd);
			// Writes the count's digits right-aligned into the boxes: 1234 puts '4' in txtVote5,
			// '3' in txtVote4, '2' in txtVote3 and '1' in txtVote2, and leaves txtVote1 unchanged.
			// Digits before the last five reach no branch and are not shown.
			char[] charArray = String.valueOf(counterProject).toCharArray();
			for (int i = charArray.length - 1; i >= 0; i--) {
				if (i == charArray.length - 1)
					txtVote5.setText(String.valueOf(charArray[i]));
				else if (i == charArray.length - 2)
					txtVote4.setText(String.valueOf(charArray[i]));
				else if (i == charArray.length - 3)
					txtVote3.setText(String.valueOf(charArray[i]));
				else if (i == charArray.length - 4)
					txtVote2.setText(String.valueOf(charArray[i]));
				else if (i == charArray.length - 5)
					txtVote1.setText(String.valueOf(charArray[i]));
			}
		}
		TextView votesTxt = (TextView) findViewById(R.id.votes_txt);
		try {
			// The label comes from HomeActivity.valuesMap under "PostPictureA.Project.Votes"; any
			// exception from the lookup is only logged.
			votesTxt.setText(HomeActivity.valuesMap.get("PostPictureA.Project.Votes"));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		// Set Images According to the lng Code
		ImageView step5_5 = (ImageView) findViewById(R.id.step5_5);
		ImageView supportedProject = (ImageView) findViewById(R.id.supported_project);
		ImageView yourCommitment = (ImageView) findViewById(R.id.your_commitment);
		// A language code of "fr" selects the French images; every other code gets the English
		// ones.
		if (Utils.LNG_CODE.equals("fr")) {
			backBtn.setImageResource(R.drawable.back_fr);
			step5_5.setBackgroundResource(R.drawable.step5_5_fr);
			publishBtn.setImageResource(R.drawable.publish_fr);
			supportedProject.setImageResource(R.drawable.supported_project_fr);
			yourCommitment.setImageResource(R.drawable.your_commitment_fr);
		} else {
			backBtn.setImageResource(R.drawable.back_en);
			step5_5.setBackgroundResource(R.drawable.step5_5_en);
			publishBtn.setImageResource(R.drawable.publish_en);
			supportedProject.setImageResource(R.drawable.supported_project_en);
			yourCommitment.setImageResource(R.drawable.your_commitment_en);
		}
	}

	// preview img uploaded
	private void previewImg() {
		// Turns the Base64 string PostPictureActivity.imgPreviewEncoded into bytes and then a
		// Bitmap, shown aligned to the start inside a border with 1 px padding.
		byte[] byte_array = Base64.decode(PostPictureActivity.imgPreviewEncoded, Base64.DEFAULT);
		InputStream is = new ByteArrayInputStream(byte_array);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		imgPreview.setScaleType(ImageView.ScaleType.FIT_START);
		imgPreview.setPadding(1, 1, 1, 1);
		imgPreview.setBackgroundResource(R.drawable.border_img);
		imgPreview.setImageBitmap(bmp);
	}

	/**
	 * background service to post the image
	 * */
	private class PostImgService extends AsyncTask<String, Void, ResponseModelPostImg> {

		@Override
		protected void onPreExecute() {
			try {
				// The dialog is kept in the shared field so onPostExecute can cancel it.
				progressDialog = Utils.progressDialogDownload(PostPictureFinalActivity.this, getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelPostImg doInBackground(String... params) {
			ResponseModelPostImg responseModelPostImg = new ResponseModelPostImg();
			// The three CareProjectsActivity point counts are summed into one argument, e.g. 10 +
			// 5 + 0 sends 15, along with projectID; the remaining arguments are fixed zeros.
			try {
				// The user's boosts all go to the chosen project.
				String response = webServices.PostImage(LoginActivity.sessionId, Utils.LNG_CODE, CareProjectsActivity.pointsProject1
						+ CareProjectsActivity.pointsProject2 + CareProjectsActivity.pointsProject3, 0, 0, projectID, 0L, 0L);
				// Gson gives null for an empty body.
				if (response.trim().isEmpty())
					throw new JSONException("Empty response");
				// Gson's parse errors are runtime exceptions and land in the generic Exception
				// branch.
				responseModelPostImg = new Gson().fromJson(response, ResponseModelPostImg.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelPostImg.setStatus(Utils.ERROR);
				responseModelPostImg.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelPostImg.setStatus(Utils.ERROR);
				responseModelPostImg.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelPostImg.setStatus(Utils.ERROR);
				responseModelPostImg.setMessage(exc.getMessage());
			}
			// Each caught failure sets the status to Utils.ERROR and copies the exception's
			// message, which onPostExecute then shows in an alert.
			return responseModelPostImg;
		}

		@Override
		protected void onPostExecute(ResponseModelPostImg responseModelPostImg) {
			progressDialog.cancel();
			// equalsIgnoreCase accepts the success status in any letter case.
			if (responseModelPostImg.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				// File name and key are the same string. The id outlives
				// the process, unlike the static field set below.
				SharedPreferences settingsProjecId = getSharedPreferences("settingsProjecId", MODE_PRIVATE);
				SharedPreferences.Editor editor = settingsProjecId.edit();
				editor.putLong("settingsProjecId", projectID);
				// commit writes the preference before returning, so the id is saved before the
				// activity finishes.
				editor.commit();
				// With this set, the next onCreate of this screen takes the GetProjectByIdService
				// branch.
				LoginActivity.projecIdVote = projectID;
				Intent intent = new Intent(PostPictureFinalActivity.this, ShareActivity.class);
				intent.putExtra("url", responseModelPostImg.getData().getLink());
				startActivity(intent);
				finish();
			} else
				Utils.alertDialog(PostPictureFinalActivity.this, responseModelPostImg.getStatus() + ":\n"
						+ responseModelPostImg.getMessage());
		}
	}

	/**
	 * background service to get project by id
	 * */
	private class GetProjectByIdService extends AsyncTask<String, Void, ResponseModelProjects> {
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = Utils.progressDialogDownload(PostPictureFinalActivity.this, getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelProjects doInBackground(String... params) {
			ResponseModelProjects responseModelProjects = new ResponseModelProjects();
			try {
				// Fetches the project held in LoginActivity.projecIdVote, not the projectID extra.
				JSONObject jsonObject = webServices.GetProjectById(LoginActivity.projecIdVote, Utils.LNG_CODE);
				// The JSONObject is turned back into text so Gson can map it onto
				// ResponseModelProjects.
				responseModelProjects = new Gson().fromJson(jsonObject.toString(), ResponseModelProjects.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelProjects.setStatus(Utils.ERROR);
				responseModelProjects.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelProjects.setStatus(Utils.ERROR);
				responseModelProjects.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelProjects.setStatus(Utils.ERROR);
				responseModelProjects.setMessage(exc.getMessage());
			}
			return responseModelProjects;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseModelProjects responseModelProjects) {
			progressDialog.cancel();
			if (responseModelProjects.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				// Only the first project in the returned list is used.
				projectTitle.setText(responseModelProjects.getData().get(0).getTitle().toUpperCase());
				projectText.setText(responseModelProjects.getData().get(0).getText());
				byteArrayProjectImg = Base64.decode(responseModelProjects.getData().get(0).getImg(), Base64.DEFAULT);
				InputStream imageStream = new ByteArrayInputStream(byteArrayProjectImg);
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				@SuppressWarnings("deprecation")
				BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
				projectBkg.setBackgroundDrawable(bd);
				// Replacing these fields makes publish and the plus icon use the fetched project
				// instead of the intent's values.
				projectID = responseModelProjects.getData().get(0).getId();
				careUrl = responseModelProjects.getData().get(0).getLink();
				counterProject = responseModelProjects.getData().get(0).getVote();
				String counterStr = String.valueOf(counterProject);
				char[] charArray = counterStr.toCharArray();
				// Same right-aligned digit split as in onCreate: the last digit goes to txtVote5,
				// and at most five digits are shown.
				for (int i = charArray.length - 1; i >= 0; i--) {
					if (i == charArray.length - 1)
						txtVote5.setText(String.valueOf(charArray[i]));
					else if (i == charArray.length - 2)
						txtVote4.setText(String.valueOf(charArray[i]));
					else if (i == charArray.length - 3)
						txtVote3.setText(String.valueOf(charArray[i]));
					else if (i == charArray.length - 4)
						txtVote2.setText(String.valueOf(charArray[i]));
					else if (i == charArray.length - 5)
						txtVote1.setText(String.valueOf(charArray[i]));
				}
			} else
				Utils.alertDialog(PostPictureFinalActivity.this, responseModelProjects.getStatus() + ":\n"
						+ responseModelProjects.getMessage());
			// The uploaded picture is shown on success and on failure alike.
			previewImg();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check session status
		new Utils.SessionStatusService(this, TAG, false).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported unhandled, skipping Activity's default key handling. Every other key
		// gets that default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
