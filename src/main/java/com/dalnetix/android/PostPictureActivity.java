/*
 * Posts a picture in three steps: the camera returns a photo, ChooseYourCommitmentActivity returns
 * the commitment text, and a background task uploads the photo and sets that text as its title.
 * Both child screens report back through onActivityResult, which tells them apart by request code
 * and result code. On success the task keeps the Base64 preview in the static imgPreviewEncoded
 * and opens CareActivity in vote mode. On failure it shows an alert with the server's status and
 * message.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dalnetix.android.models.ResponseModel;
import com.dalnetix.android.models.ResponseModelPreviewImg;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Takes a photo with the camera, asks ChooseYourCommitmentActivity for the commitment, uploads the
 * photo for a preview with the commitment as its title, then opens CareActivity in vote mode.
 */
public class PostPictureActivity extends Activity {

	private static final String TAG = "PostPictureActivity";
	/**
	 * These request codes let onActivityResult tell the camera's answer from the commitment
	 * screen's.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int COMMITMENT_REQUEST = 2;

	/**
	 * Base64 preview of the picture, read by SummaryActivity and PostPictureFinalActivity.
	 */
	public static String imgPreviewEncoded;

	/**
	 * The camera thumbnail is kept while the commitment screen is open, then encoded by the task.
	 */
	private Bitmap photo;
	/**
	 * The commitment text from the "img_text" extra is sent as the picture's title.
	 */
	private String imgText;
	private WebServices webServices;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		takePhoto();
	}

	private void takePhoto() {
		// Without an output URI, the camera app returns a small bitmap in the "data" extra.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST) {
			// No photo taken: back to the previous screen.
			if (resultCode != RESULT_OK) {
				finish();
				return;
			}
			photo = (Bitmap) data.getExtras().get("data");
			startActivityForResult(new Intent(this, ChooseYourCommitmentActivity.class), COMMITMENT_REQUEST);
		} else if (resultCode == 1) {
			// Result code 1 from a non-camera request carries the commitment in "img_text".
			imgText = data.getStringExtra("img_text");
			new PreviewImgService().execute();
		} else {
			// Result code 2 is the back button of the commitment screen: take the photo again.
			takePhoto();
		}
	}

	/**
	 * Uploads the photo for its preview, then sets the commitment as the picture's title.
	 */
	private class PreviewImgService extends AsyncTask<String, Void, ResponseModelPreviewImg> {

		@Override
		protected void onPreExecute() {
			try {
				// The dialog shown here is cancelled first thing in onPostExecute.
				progressDialog = Utils.progressDialogDownload(PostPictureActivity.this, getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelPreviewImg doInBackground(String... params) {
			ResponseModelPreviewImg responseModelPreviewImg = new ResponseModelPreviewImg();
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
				// PNG ignores the quality of 100, and NO_WRAP puts the Base64 text on one line
				// with no line breaks.
				String img = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
				Gson gson = new Gson();
				// The points sent are the sum of the three project scores, so 10, 0 and 5 send 15;
				// the avatar argument is fixed at 0.
				String response = webServices.PreviewImage(LoginActivity.sessionId, 0, img, Utils.LNG_CODE, CareProjectsActivity.pointsProject1+CareProjectsActivity.pointsProject2+CareProjectsActivity.pointsProject3, PersonalisePhotoActivity.frameId);
				// Gson gives null for an empty body.
				if (response.trim().isEmpty())
					throw new JSONException("Empty response");
				responseModelPreviewImg = gson.fromJson(response, ResponseModelPreviewImg.class);
				// The title is set only after a successful preview; a failed preview keeps its own
				// status for the alert.
				if (responseModelPreviewImg.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
					// The title call's status and message replace the preview's.
					response = webServices.PostPreviewImgSetTitle(LoginActivity.sessionId, imgText, Utils.LNG_CODE);
					ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
					responseModelPreviewImg.setStatus(responseModel.getStatus());
					responseModelPreviewImg.setMessage(responseModel.getMessage());
				}
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				// Each caught failure becomes an ERROR status carrying the exception's message,
				// which the alert then shows.
				responseModelPreviewImg.setStatus(Utils.ERROR);
				responseModelPreviewImg.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelPreviewImg.setStatus(Utils.ERROR);
				responseModelPreviewImg.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelPreviewImg.setStatus(Utils.ERROR);
				responseModelPreviewImg.setMessage(exc.getMessage());
			}
			return responseModelPreviewImg;
		}

		@Override
		protected void onPostExecute(ResponseModelPreviewImg responseModelPreviewImg) {
			progressDialog.cancel();
			if (responseModelPreviewImg.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				imgPreviewEncoded = responseModelPreviewImg.getData().getImg();
				Intent intent = new Intent(PostPictureActivity.this, CareActivity.class);
				intent.putExtra("isVoteActivity", true);
				startActivity(intent);
				// Finishing here means going back from CareActivity does not land on this screen.
				finish();
			} else {
				// On failure the screen stays open behind the alert, and no retry or retake is
				// started.
				Utils.alertDialog(PostPictureActivity.this, responseModelPreviewImg.getStatus() + ":\n" + responseModelPreviewImg.getMessage());
			}
		}
	}
}
