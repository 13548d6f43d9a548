/*
 * Lets the user pick one of two avatars and requests a preview image for that choice before moving
 * on to the summary screen. The two title texts come from the shared HomeActivity.valuesMap.
 * Tapping the woman image or the man layout highlights that side, stores avatarId (1 or 2) and
 * starts a fresh PreviewImgService. That task shows a progress dialog and creates WebServices on
 * the UI thread, then calls PreviewImage on a worker thread using static state held by other
 * activities, and parses the JSON with Gson. On success it stores the encoded preview in
 * PostPictureActivity.imgPreviewEncoded and opens SummaryActivity; on failure it shows the status
 * and message in an alert.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelPreviewImg;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class ChooseAvatarActivity extends Activity{
    
    private static final String TAG = "ChooseAvatarActivity";
    
    private TextView avatarTxt1, avatarTxt2;
    private ImageView avatarWoman;
    private ImageView avatarMan;
    private LinearLayout layoutWoman;
    private LinearLayout layoutMan;
    /**
     * Chosen avatar: 1 for woman, 2 for man. It is written on the UI thread just before the task
     * starts and read by doInBackground, so each task sends the value set by the tap that launched
     * it.
     */
    private int avatarId;
    /**
     * Created in onPreExecute and cancelled in onPostExecute of the same task.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onPreExecute; if its constructor throws, the exception is only logged and the later
     * PreviewImage call fails, which the catch-all in doInBackground turns into an ERROR result.
     */
    private WebServices webServices;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //just remove the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //here I provide to make the activity to fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_avatar);
        
        avatarTxt1 = (TextView) findViewById(R.id.avatar_txt1);
        avatarTxt2 = (TextView) findViewById(R.id.avatar_txt2);
        
        // Both texts are looked up by key in HomeActivity's static map, so that map must already
        // be filled when this screen opens.
        avatarTxt1.setText(HomeActivity.valuesMap.get("Photo.Choose.Avatar.Title"));
        avatarTxt2.setText(HomeActivity.valuesMap.get("Photo.Choose.Avatar.Text"));
        
        avatarWoman= (ImageView) findViewById(R.id.avatar_woman);
        avatarMan = (ImageView) findViewById(R.id.avatar_man);
        layoutWoman = (LinearLayout) findViewById(R.id.layout_woman);
        layoutMan = (LinearLayout) findViewById(R.id.layout_man);
        
        
        avatarWoman.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Light blue marks the chosen side and the other side is reset to blue, so only
                // one side looks selected after each tap.
                layoutWoman.setBackgroundColor(getResources().getColor(R.color.bottom_pattern_light_blue));
                layoutMan.setBackgroundColor(getResources().getColor(R.color.bottom_pattern_blue));
                
                avatarId = 1;
                // An AsyncTask instance can run only once, so every tap builds a new task;
                // repeated taps start repeated requests.
                new PreviewImgService().execute();
            }
        });
        
        // This listener is set on the whole man layout, while the woman listener above is set on
        // her image only.
        layoutMan.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                layoutMan.setBackgroundColor(getResources().getColor(R.color.bottom_pattern_light_blue));
                layoutWoman.setBackgroundColor(getResources().getColor(R.color.bottom_pattern_blue));
                
                avatarId = 2;
                new PreviewImgService().execute();
                
            }
        }); 
        
        
        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Starts HomeActivity without calling finish, so this screen stays on the back
                // stack.
                Intent intent = new Intent(ChooseAvatarActivity.this, HomeActivity.class);
                startActivity(intent);
                
            }
        });
        
        
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseAvatarActivity.this, PersonalisePhotoActivity.class);
                startActivity(intent);
                
            }
        });
        
    }//end onCreate
    
    
    /**
     * Returns false for Back without calling super. Every other key gets the default handling.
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
     * Fetches the avatar preview, running its three phases in order: UI thread, worker thread, UI
     * thread.
     */
    private class PreviewImgService extends AsyncTask<String, Void, ResponseModelPreviewImg> {
        
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = Utils.progressDialogDownload(ChooseAvatarActivity.this, ChooseAvatarActivity.this.getString(R.string.please_wait));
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
                // Sends the session id, avatarId, an empty string, the language code, the
                // expression built from the three CareProjectsActivity point fields, and the frame
                // chosen in PersonalisePhotoActivity.
                String response = webServices.PreviewImage(LoginActivity.sessionId, avatarId, "", Utils.LNG_CODE, CareProjectsActivity.pointsProject1+CareProjectsActivity.pointsProject2+CareProjectsActivity.pointsProject3, PersonalisePhotoActivity.frameId);
                
                // Gson gives null for an empty body.
                if (response.trim().isEmpty())
                    throw new JSONException("Empty response");
                // Reached only with a non-blank body; a Gson syntax error is a runtime exception
                // and ends up in the last catch.
                Gson gson = new Gson();
                responseModelPreviewImg = gson.fromJson(response, ResponseModelPreviewImg.class);
            } catch (IOException ioExc) {
                Log.e(TAG, ioExc.getMessage());
                // Every failure path marks the freshly built model as ERROR with the exception
                // text, so onPostExecute receives a status to test instead of an exception.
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
            // The dialog is closed first, so it goes away on both the success and the error path.
            progressDialog.cancel();
            // The status is compared with Utils.SUCCESS ignoring case.
            if(responseModelPreviewImg.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
                
                // The preview is passed through a static field, not through the Intent, so
                // SummaryActivity or later screens can read it.
                PostPictureActivity.imgPreviewEncoded = responseModelPreviewImg.getData().getImg();
                Intent intent=new Intent(ChooseAvatarActivity.this, YouTubeBaseActivity.SummaryActivity.class);
                startActivity(intent);
                    
            } else {
                // For example, status ERROR with message Empty response shows as ERROR followed by
                // a newline and Empty response.
                Utils.alertDialog(ChooseAvatarActivity.this, responseModelPreviewImg.getStatus()+":\n"+responseModelPreviewImg.getMessage());
            }
        }
    }

}
