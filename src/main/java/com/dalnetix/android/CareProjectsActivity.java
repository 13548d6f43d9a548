/*
 * Lets the user split a number of boosts, received as the "points" intent extra, across three
 * projects fetched from a web service. onCreate fills its labels from HomeActivity.valuesMap,
 * wires the buttons and starts ProjectsService. ProjectsService downloads the project list in the
 * background and, on success, fills in titles, ids, vote counters and info links. Each add-boosts
 * button opens showNumberPicker, which moves the picked boosts from the remaining points to that
 * project, updates the static per-project points and redraws the counter through
 * addCounterProject. The send button opens PersonalisePhotoActivity only when no points are left.
 */
package com.dalnetix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.android.models.ResponseModelProjects;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class CareProjectsActivity extends Activity implements NumberPicker.OnValueChangeListener {
    private static final String TAG = "CareProjectsActivity";

    /**
     * Static so later screens can read the chosen points, ids and titles. Each visit starts the
     * points fields from 0.
     */
    public static int pointsProject1 = 0;
    public static int pointsProject2 = 0;
    public static int pointsProject3 = 0;

    public static long project1Id = 0;
    public static long project2Id = 0;
    public static long project3Id = 0;

    public static String projectTitle1String;
    public static String projectTitle2String;
    public static String projectTitle3String;

    private TextView projectTitle1;
    private TextView projectTitle2;
    private TextView projectTitle3;

    private TextView careTxt1;
    private TextView careTxt2;
    private TextView careTxt3;
    private TextView careTxt4;

    private TextView boosts1;
    private TextView boosts2;
    private TextView boosts3;

    private LinearLayout layoutProject1;
    private LinearLayout layoutProject2;
    private LinearLayout layoutProject3;
    /**
     * Each counter starts at the project's vote count from the service and grows by every batch of
     * boosts confirmed in the picker.
     */
    private long counterProject1;
    private long counterProject2;
    private long counterProject3;
    private Button buttonAddBoosts1;
    private Button buttonAddBoosts2;
    private Button buttonAddBoosts3;
    private Button buttonSendCare;

    private ProgressDialog progressDialog;

    private WebServices webServices;

    /**
     * This holds the remaining boosts. It starts from the intent extra (0 if absent) and drops by
     * each confirmed pick. It cannot go below 0 because the picker's maximum is always the current
     * remaining value.
     */
    private int points;

    /**
     * This is a working copy of one project's counter, held from the moment the picker opens until
     * its confirm button writes it back to the matching counter field.
     */
    public long counterProjectTmp;

    /**
     * This is the add-boosts label. Each button shows this text until its first pick, so comparing
     * against it tells whether the button still shows the label or already shows a number.
     */
    private String addBoosts;

    /**
     * These links are filled only when ProjectsService succeeds; until then they are null.
     */
    private String careUrl;
    private String careUrl2;
    private String careUrl3;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_care_projects);
        points = getIntent().getIntExtra("points", 0);
        pointsProject1 = pointsProject2 = pointsProject3 = 0;

        careTxt1 = (TextView) findViewById(R.id.care_txt1);
        careTxt2 = (TextView) findViewById(R.id.care_txt2);
        careTxt3 = (TextView) findViewById(R.id.care_txt3);
        careTxt4 = (TextView) findViewById(R.id.care_txt4);

        careTxt1.setText(HomeActivity.valuesMap.get("Vote.Title"));
        careTxt2.setText(points + " " + HomeActivity.valuesMap.get("Vote.Bonus.Won"));
        // careTxt3 is rewritten after every confirmed pick, so it always shows the current
        // remaining points.
        careTxt3.setText(HomeActivity.valuesMap.get("Vote.Remaining.Boosts").toUpperCase() + " " + points);
        careTxt4.setText(HomeActivity.valuesMap.get("Vote.Text"));
        
        boosts1 = (TextView) findViewById(R.id.boosts);
        boosts2 = (TextView) findViewById(R.id.boosts2);
        boosts3 = (TextView) findViewById(R.id.boosts3);
        
        boosts1.setText(HomeActivity.valuesMap.get("Boosts").toUpperCase());
        boosts2.setText(HomeActivity.valuesMap.get("Boosts").toUpperCase());
        boosts3.setText(HomeActivity.valuesMap.get("Boosts").toUpperCase());

        buttonSendCare = (Button) findViewById(R.id.care_send);
        buttonSendCare.setText(HomeActivity.valuesMap.get("Vote.Send.Btn"));

        buttonSendCare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Sending is blocked with a toast while any boosts are still unassigned; the next
                // screen opens only once points has reached 0.
                if(points > 0) {
                    Toast.makeText(CareProjectsActivity.this, "error3", Toast.LENGTH_SHORT).show();
                } else {
                    final Intent intent = new Intent(CareProjectsActivity.this, PersonalisePhotoActivity.class);
                    startActivity(intent);
                }
            }
        });

        addBoosts = HomeActivity.valuesMap.get("Vote.AddBoosts.Btn").toUpperCase();
        // Each space becomes a line break, so a label such as "ADD MORE" is shown as two lines,
        // "ADD" and "MORE". The trim drops any break left at either end.
        addBoosts = addBoosts.replace(" ", "\n").trim();

        buttonAddBoosts1 = (Button) findViewById(R.id.add_boosts);
        buttonAddBoosts1.setText(addBoosts);
        buttonAddBoosts1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The counter is passed by value. The picker therefore works on counterProjectTmp,
                // and its confirm handler stores the result back into counterProject1 based on the
                // project number.
                showNumberPicker(counterProject1, layoutProject1, 1);
            }
        });

        buttonAddBoosts2 = (Button) findViewById(R.id.add_boosts2);
        buttonAddBoosts2.setText(addBoosts);
        buttonAddBoosts2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showNumberPicker(counterProject2, layoutProject2, 2);
            }
        });

        buttonAddBoosts3 = (Button) findViewById(R.id.add_boosts3);
        buttonAddBoosts3.setText(addBoosts);
        buttonAddBoosts3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showNumberPicker(counterProject3, layoutProject3, 3);
            }
        });

        projectTitle1 = (TextView) findViewById(R.id.title1);
        projectTitle2 = (TextView) findViewById(R.id.title2);
        projectTitle3 = (TextView) findViewById(R.id.title3);

        layoutProject1 = (LinearLayout) findViewById(R.id.layout_counter1);
        layoutProject2 = (LinearLayout) findViewById(R.id.layout_counter2);
        layoutProject3 = (LinearLayout) findViewById(R.id.layout_counter3);

        final ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(CareProjectsActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        final ImageView info1 = (ImageView) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(CareProjectsActivity.this, CarePreviewActivity.class);
                intent.putExtra("link", careUrl);
                startActivityForResult(intent, 1);
            }
        });

        final ImageView info2 = (ImageView) findViewById(R.id.info2);
        info2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(CareProjectsActivity.this, CarePreviewActivity.class);
                intent.putExtra("link", careUrl2);
                startActivityForResult(intent, 1);
            }
        });

        final ImageView info3 = (ImageView) findViewById(R.id.info3);
        info3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(CareProjectsActivity.this, CarePreviewActivity.class);
                intent.putExtra("link", careUrl3);
                startActivityForResult(intent, 1);
            }
        });

        // call async task processor api webservice
        new ProjectsService().execute();
    }

    /**
     * Nothing happens on each change of the wheel; the chosen value is read from the picker only
     * when the confirm button is pressed.
     */
    @Override
    public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {

    }

    public void showNumberPicker(final long counterProject, final LinearLayout layoutProject, final int projectNumber) {

        counterProjectTmp = counterProject;
        final Dialog d = new Dialog(CareProjectsActivity.this);
        d.setContentView(R.layout.number_dialog);
        final Button b1 = (Button) d.findViewById(R.id.button1);
        final Button b2 = (Button) d.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        // Capping the picker at the remaining points keeps the total assigned from exceeding what
        // was received. With 0 points left, both the maximum and the minimum are 0, so only 0 can
        // be picked.
        np.setMaxValue(points);
        np.setMinValue(0);
        np.setWrapSelectorWheel(true);
        np.setOnValueChangedListener(this);
        b1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // For example, if project 1 shows 120 votes and 5 points remain, picking 3 makes
                // the counter 123, leaves 2 points and sets pointsProject1 to 3. Picking 2 later
                // makes it 125 with 0 points left.
                counterProjectTmp = counterProjectTmp + np.getValue();
                points = points - np.getValue();
                careTxt3.setText(HomeActivity.valuesMap.get("Vote.Remaining.Boosts").toUpperCase() + " " + points);
                // add counter to the project sum
                addCounterProject(counterProjectTmp, layoutProject);
                // Project 1
                if(projectNumber == 1) {

                    counterProject1 = counterProjectTmp;
                    pointsProject1 += np.getValue();
                    // On the first pick the button's label is replaced by the picked number. On
                    // later picks the number already shown is parsed and increased, so the button
                    // shows the total boosts added this visit, for example 3 and then 5.
                    if(buttonAddBoosts1.getText().toString().equals(addBoosts)) {
                        buttonAddBoosts1.setText(String.valueOf(np.getValue()));
                    } else {
                        buttonAddBoosts1.setText(String.valueOf(Integer.parseInt(buttonAddBoosts1.getText().toString()) + np.getValue()));
                    }
                }
                // Project 2
                if(projectNumber == 2) {

                    counterProject2 = counterProjectTmp;
                    pointsProject2 += np.getValue();
                    if(buttonAddBoosts2.getText().toString().equals(addBoosts)) {
                        buttonAddBoosts2.setText(String.valueOf(np.getValue()));
                    } else {
                        buttonAddBoosts2.setText(String.valueOf(Integer.parseInt(buttonAddBoosts2.getText().toString())+ np.getValue()));
                    }
                }
                // Project 3
                if(projectNumber == 3) {
                    counterProject3 = counterProjectTmp;
                    pointsProject3 += np.getValue();
                    if(buttonAddBoosts3.getText().toString().equals(addBoosts)) {
                        buttonAddBoosts3.setText(String.valueOf(np.getValue()));
                    } else {
                        buttonAddBoosts3.setText(String.valueOf(Integer.parseInt(buttonAddBoosts3.getText().toString())+ np.getValue()));
                    }
                }
                // Cancelling through b2 leaves points, counters and button text unchanged, because
                // all updates happen only in this handler.
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    @SuppressLint("DefaultLocale")
    private void addCounterProject(final long counterProject, final LinearLayout layoutProject) {
        // Old digits are removed first, so redrawing a counter replaces it instead of appending to
        // it.
        layoutProject.removeAllViews();

        // add each digit of the counter as a digit image with its text
        final String counterStr = String.valueOf(counterProject);
        final char[] charArray = counterStr.toCharArray();
        // Each character of the number gets its own frame with a digit background image and a
        // centred text on top; for example, 125 produces three frames showing 1, 2 and 5 from left
        // to right.
        for (int i = 0; i < charArray.length; i++) {
            final FrameLayout frameLayout = new FrameLayout(CareProjectsActivity.this);
            final ImageView imageView = new ImageView(CareProjectsActivity.this);
            final TextView textView = new TextView(CareProjectsActivity.this);

            imageView.setImageResource(R.drawable.counter_digits_small);
            textView.setText(String.valueOf(charArray[i]));
            textView.setTextColor(getResources().getColor(R.color.counter_digits_dark_green));
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The 5-pixel right padding spaces neighbouring digit frames apart.
            frameLayout.setPadding(0, 0, 5, 0);
            frameLayout.addView(imageView);
            frameLayout.addView(textView);
            layoutProject.addView(frameLayout);

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is reported as not handled here. Every other key gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class ProjectsService extends AsyncTask<String, Void, ResponseModelProjects> {

        @Override
        protected void onPreExecute() {
            try {
                // show progressbar(dialog)
                progressDialog = Utils.progressDialogDownload(CareProjectsActivity.this, getString(R.string.please_wait));
                // init webservice class
                webServices = new WebServices();
            } catch (final KeyManagementException e) {
                Log.e(TAG, e.getMessage());
            } catch (final NoSuchAlgorithmException e1) {
                Log.e(TAG, e1.getMessage());
            }
        }

        @Override
        protected ResponseModelProjects doInBackground(final String... args) {
            ResponseModelProjects responseModelProjects = new ResponseModelProjects();
            try {
                // If creating WebServices failed in onPreExecute, this field is null. The
                // resulting NullPointerException is caught by the last catch below and reported as
                // an error status.
                final JSONObject jsonObject = webServices.GetProjects(Utils.LNG_CODE);

                // convert json object to object class
                final Gson gson = new Gson();
                // On success the fresh model created above is replaced by the parsed one, so
                // status and message then come from the server's JSON.
                responseModelProjects = gson.fromJson(jsonObject.toString(), ResponseModelProjects.class);
            } catch (final IOException ioExc) {
                Log.e(TAG, ioExc.getMessage());
                // Each failure path returns the empty model marked with Utils.ERROR and the
                // exception message, which onPostExecute then shows in an alert.
                responseModelProjects.setStatus(Utils.ERROR);
                responseModelProjects.setMessage(ioExc.getMessage());
            } catch (final JSONException jsonExc) {
                Log.e(TAG, jsonExc.getMessage());
                responseModelProjects.setStatus(Utils.ERROR);
                responseModelProjects.setMessage(jsonExc.getMessage());
            } catch (final Exception exc) {
                Log.e(TAG, exc.getMessage());
                responseModelProjects.setStatus(Utils.ERROR);
                responseModelProjects.setMessage(exc.getMessage());
            }
            return responseModelProjects;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final ResponseModelProjects responseModelProjects) {
            // close progress dialog-bar
            progressDialog.cancel();
            // The status is compared case-insensitively. Anything other than Utils.SUCCESS,
            // including errors set in doInBackground, leads to the alert branch.
            if(responseModelProjects.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
                //Project 1
                projectTitle1.setText(responseModelProjects.getData().get(0).getTitle().toUpperCase());
                projectTitle1String = responseModelProjects.getData().get(0).getTitle().toUpperCase();
                counterProject1 = responseModelProjects.getData().get(0).getVote();
                project1Id = responseModelProjects.getData().get(0).getId();
                addCounterProject(counterProject1, layoutProject1);
                careUrl = responseModelProjects.getData().get(0).getLink();

                //Project 2
                projectTitle2.setText(responseModelProjects.getData().get(1).getTitle().toUpperCase());
                projectTitle2String = responseModelProjects.getData().get(1).getTitle().toUpperCase();
                counterProject2 = responseModelProjects.getData().get(1).getVote();
                project2Id = responseModelProjects.getData().get(1).getId();
                addCounterProject(counterProject2, layoutProject2);
                careUrl2 = responseModelProjects.getData().get(1).getLink();

                //Project 3
                projectTitle3.setText(responseModelProjects.getData().get(2).getTitle().toUpperCase());
                projectTitle3String = responseModelProjects.getData().get(2).getTitle().toUpperCase();
                counterProject3 = responseModelProjects.getData().get(2).getVote();
                project3Id = responseModelProjects.getData().get(2).getId();
                addCounterProject(counterProject3, layoutProject3);
                careUrl3 = responseModelProjects.getData().get(2).getLink();
            } else {
                // The alert text is the status followed by the message on a new line.
                Utils.alertDialog(CareProjectsActivity.this, responseModelProjects.getStatus() + ":\n" + responseModelProjects.getMessage());
            }
        }
    }

}
