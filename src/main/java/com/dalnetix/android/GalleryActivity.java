/*
 * Shows the gallery screen: a bottom bar with four entries, a slide menu, and a vertical pager of
 * gallery pages whose count comes from the server. onCreate reads the screen size, starts
 * CounterService, gives three bar layouts a quarter of the screen width, and wires the bar to
 * CareActivity, HomeActivity, a new GalleryActivity and the slide menu. The slide menu is built at
 * the end of onCreate, and its item clicks are routed to Utils. CounterService shows a progress
 * dialog, fetches the counter JSON on a worker thread, parses it with Gson, and then builds the
 * pager adapter with a page transformer that shrinks and fades pages as they move off-centre, or
 * shows an alert on failure.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnetix.android.adapters.GalleryPageAdapter;
import com.dalnetix.android.adapters.VerticalViewPager;
import com.dalnetix.android.models.ResponseModelImageCounter;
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

public class GalleryActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
    
    private static final String TAG = "GalleryActivity";
    /**
     * Smallest scale a page reaches in the transformer, at an offset of 0.25 or more from the
     * centre.
     */
    private static final float MIN_SCALE = 0.75f;
    /**
     * Opacity at MIN_SCALE. Because it equals MIN_SCALE, the alpha formula gives each page an
     * opacity equal to its scale.
     */
    private static final float MIN_ALPHA = 0.75f;
    /**
     * Assigned last in onCreate; the click listeners that call show only run after onCreate
     * returns, so it is set by then.
     */
    private SlideMenu slidemenu;
    private WebServices webServices;
    private ProgressDialog progressDialog;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //just remove the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //here I provide to make the activity to fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        
        // The task is started before the views are wired, but onPostExecute runs on the UI thread
        // and so cannot run until onCreate has returned.
        new CounterService().execute();
        
        
        ImageView gallery = (ImageView) findViewById(R.id.gallery);
        ImageView care = (ImageView) findViewById(R.id.care);
        ImageView plus = (ImageView) findViewById(R.id.plus);
        ImageView challenge = (ImageView) findViewById(R.id.challenge);
        
        RelativeLayout gallery_layout = (RelativeLayout) findViewById(R.id.gallery_layout);
        LinearLayout plus_layout = (LinearLayout) findViewById(R.id.plus_layout);
        LinearLayout care_layout = (LinearLayout) findViewById(R.id.care_layout);
        LinearLayout challenge_layout = (LinearLayout) findViewById(R.id.challenge_layout);
        
        // Each of the three layouts gets a quarter of the screen width, using integer division: a
        // 1080 px wide screen gives 270 px, and 1081 px also gives 270. One LayoutParams object is
        // shared by all three.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size.x/4, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        plus_layout.setLayoutParams(lp);
        care_layout.setLayoutParams(lp);
        challenge_layout.setLayoutParams(lp);
        
        // Makes each icon fill its layout's width and center inside it.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        care.setLayoutParams(lp2);
        plus.setLayoutParams(lp2);
        challenge.setLayoutParams(lp2);
        
        
        
        ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
        menu_icon_lines.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                slidemenu.show();
            }
        });
        
        care_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GalleryActivity.this, CareActivity.class);
                // isVoteActivity false tells CareActivity it was opened from the gallery rather
                // than for voting.
                intent.putExtra("isVoteActivity", false);
                startActivity(intent);
                
            }
        });
        
        challenge_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GalleryActivity.this, HomeActivity.class);
                startActivity(intent);
                
            }
        });
        
        gallery_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Starts a new GalleryActivity on top of this one, which fetches the counter
                // again.
                Intent intent=new Intent(GalleryActivity.this, GalleryActivity.class);
                startActivity(intent);
                
            }
        });
        
        plus_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plus entry opens the same slide menu as the menu icon.
                slidemenu.show();                
            }
        });
        
        if(Utils.LNG_CODE.equals("fr")) {
            gallery.setImageResource(R.drawable.gallery_icon_fr);
        } else {
            gallery.setImageResource(R.drawable.gallery_icon_en);
        }
        
        
        // Built with this activity, which also serves as the OnSlideMenuItemClickListener below.
        slidemenu = Utils.SlideMenuCustom(this);
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onSlideMenuItemClick(int itemId) {
        // Menu handling is shared through Utils, so every screen using it reacts to items the same
        // way.
        Utils.onSlideMenuItemClickCustom(itemId, this);
    }


    
    /**
     * Fetches the gallery image counter and builds the pager once the counter is known.
     */
    private class CounterService extends AsyncTask<String, Void, ResponseModelImageCounter> {
        
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = Utils.progressDialogDownload(GalleryActivity.this, GalleryActivity.this.getString(R.string.please_wait));
                webServices = new WebServices();
            } catch (KeyManagementException e) {
                Log.e(TAG, e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        @Override
        protected ResponseModelImageCounter doInBackground(String... params) {
            ResponseModelImageCounter responseModelImageCounter = new ResponseModelImageCounter();
            try {
                // GetCounter already returns a JSONObject; it is turned back into text so that
                // Gson can map it onto the model. A null result causes a NullPointerException,
                // which the last catch turns into an ERROR result.
                JSONObject joCounter = webServices.GetCounter(Utils.LNG_CODE);
                
                Gson gson = new Gson();
                responseModelImageCounter = gson.fromJson(joCounter.toString(), ResponseModelImageCounter.class);
            } catch (IOException ioExc) {
                Log.e(TAG, ioExc.getMessage());
                // Each failure path returns the fresh model marked ERROR with the exception text,
                // so onPostExecute always has a model to read.
                responseModelImageCounter.setStatus(Utils.ERROR);
                responseModelImageCounter.setMessage(ioExc.getMessage());
            } catch (JSONException jsonExc) {
                Log.e(TAG, jsonExc.getMessage());
                responseModelImageCounter.setStatus(Utils.ERROR);
                responseModelImageCounter.setMessage(jsonExc.getMessage());
            } catch (Exception exc) {
                Log.e(TAG, exc.getMessage());
                responseModelImageCounter.setStatus(Utils.ERROR);
                responseModelImageCounter.setMessage(exc.getMessage());
            }
            return responseModelImageCounter;
        }
        
        
        @Override
        protected void onPostExecute(ResponseModelImageCounter responseModelImageCounter) {
            // Closed first so the dialog goes away on both the success and the failure path.
            progressDialog.cancel();
            if(responseModelImageCounter.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
                
                // The server counter sets how many pages GalleryPageAdapter is built with.
                long counter = responseModelImageCounter.getData().getCounter();
                System.out.println("counter: "+counter);
                
                VerticalViewPager verticalViewPager = (VerticalViewPager) findViewById(R.id.view_pager);
                
                GalleryPageAdapter adapter =  new GalleryPageAdapter(GalleryActivity.this, counter);
                verticalViewPager.setAdapter(adapter);
            
                // The first argument asks the pager to draw its pages in reverse order.
                verticalViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

                    @Override
                    public void transformPage(View view, float position) {
                        int pageWidth = view.getWidth();
                        int pageHeight = view.getHeight();

                        if (position < -1){ // [-Infinity,-1)
                            //This page is way off-screen above
                            view.setAlpha(0);

                        } else if (position<= 1) { // [-1,1]
                            //Modify the default slide transition to shrink the page as well
                            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                            // Example: position -0.1 on a 1000 px high, 600 px wide page gives
                            // scaleFactor max(0.75, 0.9) = 0.9, vertMargin 1000 × 0.1 / 2 = 50 and
                            // horzMargin 600 × 0.1 / 2 = 30.
                            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                            if (position < 0) {
                                // A page above the centre (negative position) moves down; in the
                                // example above it moves by 50 - 30 / 2 = 35 px.
                                view.setTranslationY(vertMargin - horzMargin / 2);
                            } else {
                                // A page below the centre moves up by the same amount, so pages on
                                // both sides move toward the centre as they shrink.
                                view.setTranslationY(-vertMargin + horzMargin / 2);
                            }
                            //Scale the page down (between MIN_SCALE and 1)
                            view.setScaleX(scaleFactor);
                            // At position ±0.25 and beyond, the scale stays at MIN_SCALE; for
                            // example, at 0.5 the raw value 1 - 0.5 is raised to 0.75.
                            view.setScaleY(scaleFactor);
                            //Fade the page relative to its size.
                            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                        } else {
                            // This page is way off-screen below
                            view.setAlpha(0);
                        }
                    }
                });
            } else {
                // The alert shows the status and the message on separate lines.
                Utils.alertDialog(GalleryActivity.this, responseModelImageCounter.getStatus()+":\n"+responseModelImageCounter.getMessage());
            }
        }

    }

}
