/*
 * Shows a fullscreen summary of the points given to three projects and a preview of the user's
 * picture, then posts that result to a web service. The titles, points and ids come from static
 * fields of CareProjectsActivity, the labels come from HomeActivity.valuesMap, and the preview
 * comes from a Base64 string held by PostPictureActivity. The accept button starts PostImgService
 * only when the checkbox is ticked. On a success status it opens ShareActivity with the returned
 * link and finishes; otherwise it shows an alert with the status and message. Once a non-empty
 * response is parsed, the shared point counters are reset to zero.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelPostImg;
import com.dalnetix.android.utils.CustomLinkMovementMethod;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Serves only as a holder for the nested SummaryActivity.
 */
public class YouTubeBaseActivity {
    public static class SummaryActivity extends Activity {

        private static final String TAG = "SummaryActivity";

        /**
         * Created anew in onPreExecute for each post and then used by doInBackground on the worker
         * thread.
         */
        private WebServices webServices;
        /**
         * Shown in onPreExecute and cancelled in onPostExecute, so it spans the whole request.
         */
        private ProgressDialog progressDialog;
        private ImageView summaryAvatar;
        private TextView summaryTxt1;
        private TextView summaryProject1Title,summaryProject1Points;
        private TextView summaryProject2Title,summaryProject2Points;
        private TextView summaryProject3Title,summaryProject3Points;
        private CheckBox summaryCheckBox;
        private Button summaryAccept;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The no-title feature has to be requested before setContentView, because Android
            // rejects window features once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_summary);

            summaryAvatar = (ImageView) findViewById(R.id.summary_avatar);

            summaryTxt1 = (TextView) findViewById(R.id.summary_txt1);
            // The three ints are summed before the string is appended, because Java concatenation
            // runs left to right. For example, 3, 5 and 2 give "10 " followed by the upper-cased
            // label, not "352 ".
            summaryTxt1.setText(CareProjectsActivity.pointsProject1 + CareProjectsActivity.pointsProject2 + CareProjectsActivity.pointsProject3 + " " + HomeActivity.valuesMap.get("Summary.Boosts.Won").toUpperCase());

            summaryProject1Title = (TextView) findViewById(R.id.summary_project_1);
            summaryProject1Title.setText(CareProjectsActivity.projectTitle1String);
            summaryProject1Points = (TextView) findViewById(R.id.summary_project_1_1);
            summaryProject1Points.setText(String.valueOf(CareProjectsActivity.pointsProject1));

            summaryProject2Title = (TextView) findViewById(R.id.summary_project_2);
            summaryProject2Title.setText(CareProjectsActivity.projectTitle2String);
            summaryProject2Points = (TextView) findViewById(R.id.summary_project_2_1);
            summaryProject2Points.setText(String.valueOf(CareProjectsActivity.pointsProject2));

            summaryProject3Title = (TextView) findViewById(R.id.summary_project_3);
            summaryProject3Title.setText(CareProjectsActivity.projectTitle3String);
            summaryProject3Points = (TextView) findViewById(R.id.summary_project_3_1);
            summaryProject3Points.setText(String.valueOf(CareProjectsActivity.pointsProject3));

            summaryCheckBox = (CheckBox) findViewById(R.id.summary_checkbox);
            TextView checkText = (TextView) findViewById(R.id.text_check);
            String acceptText = HomeActivity.valuesMap.get("Summary.Accept.Chb");
            String acceptLink = HomeActivity.valuesMap.get("PostPictureA.Chb.Accept.Link");
            // Html.fromHtml turns the anchor into a URLSpan, so the accept text becomes a link to
            // the page named in valuesMap.
            Spanned checkSpanned = Html.fromHtml("<a href=\"" + acceptLink + "\"><font color='#bfe7f4'>"
                    + acceptText + "</font></a>");
            checkText.setText(checkSpanned);

            MovementMethod movement = checkText.getMovementMethod();
            // A URLSpan only responds to taps when the TextView has a link movement method. The
            // custom one is installed only when none of that type is already set.
            if ( !(movement instanceof LinkMovementMethod) ){
                checkText.setMovementMethod(CustomLinkMovementMethod.getInstance(this));
            }
            checkText.setLinkTextColor(getResources().getColor(R.color.white));

            summaryAccept = (Button) findViewById(R.id.summary_accept);
            summaryAccept.setText(HomeActivity.valuesMap.get("Summary.Accept.Btn"));
            summaryAccept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The post is gated on the checkbox. Without the tick, no request is made and
                    // only an alert is shown.
                    if (summaryCheckBox.isChecked()) {
                        new PostImgService().execute();
                    } else {
                        Utils.alertDialog(SummaryActivity.this, "checkbox...");
                    }
                }
            });

            // buttoni per chiudere o tornare indietro
            ImageView close = (ImageView) this.findViewById(R.id.close);
            // The new screen is started without finishing this one, so the summary stays on the
            // back stack beneath HomeActivity.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(SummaryActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
            });
            ImageView back = (ImageView) this.findViewById(R.id.back);
            // This also leaves the summary open underneath PersonalisePhotoActivity.
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(SummaryActivity.this, PersonalisePhotoActivity.class);
                    startActivity(intent);
                }
            });

            // Runs after setContentView and after summaryAvatar is looked up, because previewImg
            // writes into that view.
            previewImg();
        }

        private void previewImg(){
            // The Base64 string is decoded to raw bytes, and BitmapFactory builds the bitmap from
            // them. If the bytes are not a decodable image, decodeStream returns null and the
            // ImageView shows nothing.
            byte[] byteArray = Base64.decode(PostPictureActivity.imgPreviewEncoded, Base64.DEFAULT);
            InputStream inputStream = new ByteArrayInputStream(byteArray);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            summaryAvatar.setScaleType(ImageView.ScaleType.FIT_START);
            summaryAvatar.setImageBitmap(bitmap);

            // resize dell'avatar (circa metà dello schermo)
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Makes the avatar a square whose side is half the screen width. For example, a
            // 1080-pixel-wide display gives 540 by 540. The params are of the TableRow type used
            // by this layout.
            summaryAvatar.setLayoutParams(new TableRow.LayoutParams(size.x / 2, size.x / 2));
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returning here without calling super skips the Activity's default back-key handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // back disabilitato
                return false;
            }
            // Every key other than back gets the default handling of super.onKeyDown.
            return super.onKeyDown(keyCode, event);
        }

        /**
         * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
         * worker thread. The String parameters are not read; every input comes from static fields.
         */
        private class PostImgService extends AsyncTask<String, Void, ResponseModelPostImg> {

            @Override
            protected void onPreExecute() {
                try {
                    // The dialog is created before the request starts, so the user sees a wait
                    // message while doInBackground runs.
                    progressDialog = Utils.progressDialogDownload(SummaryActivity.this, getString(R.string.please_wait));
                    webServices = new WebServices();
                } catch (KeyManagementException ke) {
                    Log.e(TAG, ke.getMessage());
                } catch (NoSuchAlgorithmException nsae) {
                    Log.e(TAG, nsae.getMessage());
                }
            }

            @Override
            protected ResponseModelPostImg doInBackground(String... params) {
                // Created up front so that each catch block has an object to mark with the error
                // status and message.
                ResponseModelPostImg responseModelPostImg = new ResponseModelPostImg();

                try {
                    // Sends the session id, the language code, the three point values and the
                    // three project ids, all taken from shared static state.
                    String response = webServices.PostImage(LoginActivity.sessionId, Utils.LNG_CODE,
                            CareProjectsActivity.pointsProject1, CareProjectsActivity.pointsProject2, CareProjectsActivity.pointsProject3,
                            CareProjectsActivity.project1Id, CareProjectsActivity.project2Id, CareProjectsActivity.project3Id);
                    // Gson gives null for an empty body.
                    if (response.trim().isEmpty())
                        throw new JSONException("Empty response");
                    // The counters below are reset after any non-empty response that parses,
                    // whatever status it carries. A failed post that throws leaves them unchanged.
                    responseModelPostImg = new Gson().fromJson(response, ResponseModelPostImg.class);

                    // azzero i contatori
                    CareProjectsActivity.pointsProject1 = 0;
                    CareProjectsActivity.pointsProject2 = 0;
                    CareProjectsActivity.pointsProject3 = 0;

                } catch (IOException ioExc) {
                    Log.e(TAG, ioExc.getMessage());
                    // Marking the result as an error makes onPostExecute show an alert instead of
                    // moving on to ShareActivity.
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

                return responseModelPostImg;
            }

            @Override
            protected void onPostExecute(ResponseModelPostImg responseModelPostImg) {
                // The dialog is cancelled first, so it is dismissed on both the success and the
                // error path.
                progressDialog.cancel();
                // The status is compared without regard to case, so any letter case of the success
                // value counts as success.
                if (responseModelPostImg.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
                    Intent intent = new Intent(SummaryActivity.this, ShareActivity.class);
                    // The link returned in the response data is passed to ShareActivity under the
                    // "url" extra.
                    intent.putExtra("url", responseModelPostImg.getData().getLink());
                    startActivity(intent);
                    // Finishing removes the summary from the back stack, so returning from the
                    // share screen does not reach the accept button again.
                    finish();
                } else {
                    // The alert text is the status, a colon and a newline, then the message, which
                    // for caught exceptions is the exception's own message.
                    Utils.alertDialog(SummaryActivity.this, responseModelPostImg.getStatus() + ":\n" + responseModelPostImg.getMessage());
                }
            }
        }

    }
}
