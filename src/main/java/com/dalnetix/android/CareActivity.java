/*
 * Builds the care-projects screen: onCreate binds the three project tiles, sizes the bottom
 * navigation slots to the screen width, creates the slide menu and starts ProjectsService. That
 * task fetches GetProjects as JSON, maps it with Gson and, on the UI thread, fills each tile from
 * data entries 0, 1 and 2. It keeps the response in projects for vote(). The link and counter
 * fields stay at their defaults until that load succeeds, so taps made earlier pass a null link.
 * The slide menu is created before loading starts so the menu icons work while the dialog is up.
 */
package com.dalnetix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelProjects;
import com.dalnetix.android.models.ResponseModelProjectsData;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows three care projects loaded from GetProjects. Each has a title, a Base64 background image
 * and a vote counter drawn digit by digit. Tapping a tile or its info icon opens
 * CarePreviewActivity with that project's link; with the "isVoteActivity" extra true, a tile opens
 * PostPictureFinalActivity with that project instead.
 */
public class CareActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
	
	private static final String TAG = "CareActivity";
	
	/**
	 * Holds the digit frames for a tile's vote count and is refilled by addCounterProject.
	 */
	private LinearLayout layoutCounter1;
    private LinearLayout layoutCounter2;
    private LinearLayout layoutCounter3;
    private TextView projectTitle;
    private ImageView projectBkg;
    private TextView projectTitle2;
    private ImageView projectBkg2;
    private TextView projectTitle3;
    private ImageView projectBkg3;

	private SlideMenu slidemenu;
	
	/**
	 * Vote counts copied from entries 0 to 2 of the response, in tile order.
	 */
	private long counterProject;	
	private long counterProject2;
	private long counterProject3;
	
	private ProgressDialog progressDialog;
	private WebServices webServices;
	/**
	 * Project ids from entries 0, 1 and 2 of the response.
	 */
	private long projectID, projectID2, projectID3;
	
	/**
	 * Links sent as the "link" extra to CarePreviewActivity; they stay null until a successful
	 * load.
	 */
	private String careUrl, careUrl2, careUrl3;
	/**
	 * The whole successful response, which vote() reads; it stays null after a failed load.
	 */
	private ResponseModelProjects projects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_care);
		
		projectTitle = (TextView) findViewById(R.id.project_title);
		projectBkg = (ImageView) findViewById(R.id.project_bkg);
		layoutCounter1 = (LinearLayout) findViewById(R.id.layout_counter1);
		
		projectTitle2 = (TextView) findViewById(R.id.project_title2);
		projectBkg2 = (ImageView) findViewById(R.id.project_bkg2);
		layoutCounter2 = (LinearLayout) findViewById(R.id.layout_counter2);
		
		projectTitle3 = (TextView) findViewById(R.id.project_title3);
		projectBkg3 = (ImageView) findViewById(R.id.project_bkg3);
		layoutCounter3 = (LinearLayout) findViewById(R.id.layout_counter3);
		
		ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
		menu_icon_lines.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// slidemenu is assigned later in onCreate, but clicks are only dispatched after
				// onCreate returns, so it is set by then.
				slidemenu.show();

			}
			
		});
		
		ImageView info1 = (ImageView) findViewById(R.id.info1);
		info1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CareActivity.this, CarePreviewActivity.class);
				i.putExtra("link", careUrl);
				startActivityForResult(i, 1);

			}
			
		});
		
		ImageView info2 = (ImageView) findViewById(R.id.info2);
		info2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CareActivity.this, CarePreviewActivity.class);
				i.putExtra("link", careUrl2);
				startActivityForResult(i, 1);

			}
			
		});
		
		ImageView info3 = (ImageView) findViewById(R.id.info3);
		info3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CareActivity.this, CarePreviewActivity.class);
				i.putExtra("link", careUrl3);
				startActivityForResult(i, 1);

			}
			
		});
		
		RelativeLayout relative1 = (RelativeLayout) findViewById(R.id.relative_1);
		relative1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// In vote mode vote() returns true and consumes the tap, so the preview below only
				// opens in normal mode.
				if (vote(0)) return;
				Intent i = new Intent(CareActivity.this, CarePreviewActivity.class);
				i.putExtra("link", careUrl);
				startActivityForResult(i, 1);

			}
			
		});
		
		RelativeLayout relative2 = (RelativeLayout) findViewById(R.id.relative_2);
		relative2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (vote(1)) return;
				Intent i = new Intent(CareActivity.this, CarePreviewActivity.class);
				i.putExtra("link", careUrl2);
				startActivityForResult(i, 1);

			}
			
		});
		
		RelativeLayout relative3 = (RelativeLayout) findViewById(R.id.relative_3);
		relative3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (vote(2)) return;
				Intent i = new Intent(CareActivity.this, CarePreviewActivity.class);
				i.putExtra("link", careUrl3);
				startActivityForResult(i, 1);

			}
			
		});

		ImageView gallery = (ImageView) findViewById(R.id.gallery);
		ImageView care = (ImageView) findViewById(R.id.care);
		ImageView plus = (ImageView) findViewById(R.id.plus);
		ImageView challenge = (ImageView) findViewById(R.id.challenge);

		LinearLayout gallery_layout = (LinearLayout) findViewById(R.id.gallery_layout);
		LinearLayout plus_layout = (LinearLayout) findViewById(R.id.plus_layout);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.care_layout);
		LinearLayout challenge_layout = (LinearLayout) findViewById(R.id.challenge_layout);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		
		// Each slot gets a quarter of the display width; on a 1080 px wide screen that is 270 px
		// for the gallery, plus and challenge slots.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				size.x / 4, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		gallery_layout.setLayoutParams(params);
		plus_layout.setLayoutParams(params);
		challenge_layout.setLayoutParams(params);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Centers each icon inside its quarter-width slot both horizontally and vertically.
		params2.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

		gallery.setLayoutParams(params2);
		plus.setLayoutParams(params2);
		challenge.setLayoutParams(params2);
		
		gallery_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CareActivity.this,
						GalleryActivity.class);
				startActivity(i);

			}

		});
		
		challenge_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(CareActivity.this,
						HomeActivity.class);
				startActivity(i);

			}

		});
		
		plus_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				slidemenu.show();

			}

		});
		
		
		// French gets the French gallery icon; any other language code gets the English one.
		if (Utils.LNG_CODE.equals("fr")) {

			gallery
					.setImageResource(R.drawable.gallery_icon_fr);

		} else {

			gallery
					.setImageResource(R.drawable.gallery_icon_en);

		}
		
		// Created before the load starts, so the menu is ready even while the progress dialog is
		// shown.
		slidemenu = Utils.SlideMenuCustom(CareActivity.this);

		// Starts the project load that fills the tiles and the projects field.
		new ProjectsService().execute();

	}

	/**
	 * Renders the count as one framed digit per character; 1204 becomes four frames showing 1, 2,
	 * 0 and 4, each drawn over the counter background with 5 px right padding.
	 */
	private void addCounterProject(long counterProject, LinearLayout layoutProject) {
		
		// Clears earlier digits so a repeat call replaces the count instead of appending to it.
		layoutProject.removeAllViews();
    	
    	String s = String.valueOf(counterProject);
    	
    	char[] chars = s.toCharArray();
    	
    	for (int a = 0; a < chars.length; a++) { 
    		
    		FrameLayout frame = new FrameLayout(CareActivity.this);
    		
    		ImageView img = new ImageView(CareActivity.this);
    		TextView tv = new TextView(CareActivity.this);
    		
    		img.setImageResource(R.drawable.counter_digits_small);
    		tv.setText(String.valueOf(chars[a]));
    		tv.setTextSize(19);
    		tv.setTextColor(getResources().getColor(R.color.counter_digits_dark_green));
    		tv.setGravity(Gravity.CENTER);
    		
    		frame.setPadding(0, 0, 5, 0);
    		frame.addView(img);
    		frame.addView(tv);
    		
    		layoutProject.addView(frame);
    		
    	}
		
	}

	/**
	 * In vote mode opens PostPictureFinalActivity with the project at index i, once the projects
	 * have loaded, and returns true; otherwise returns false.
	 */
	private boolean vote(int i) {
		// Without the extra, or with it false, the caller goes on to open the preview.
		if (!getIntent().getBooleanExtra("isVoteActivity", false))
			return false;
		if (projects == null) // the load failed: nothing to vote for
			return true;
		// Index i matches the tile (0, 1 or 2), so the response must hold at least i + 1 entries.
		ResponseModelProjectsData project = projects.getData().get(i);
		Intent intent = new Intent(this, PostPictureFinalActivity.class);
		intent.putExtra("projectID", project.getId());
		intent.putExtra("projectTitle", project.getTitle());
		intent.putExtra("projectText", project.getText());
		intent.putExtra("projectLink", project.getLink());
		intent.putExtra("counter", project.getVote());
		// The image goes on as the decoded raw bytes, not as the Base64 text.
		intent.putExtra("byteArrayProjectImg", Base64.decode(project.getImg(), Base64.DEFAULT));
		startActivity(intent);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed here without calling super; every other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onSlideMenuItemClick(int itemId) {

		// Menu item handling is shared through Utils so every screen with the slide menu behaves
		// the same.
		Utils.onSlideMenuItemClickCustom(itemId, this);

	}

	private class ProjectsService extends
			AsyncTask<String, Void, ResponseModelProjects> {

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = Utils
						.progressDialogDownload(
								CareActivity.this,
								getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelProjects doInBackground(String... args) {
			ResponseModelProjects rmp = new ResponseModelProjects();
			try {
				
				// GetProjects returns a JSONObject, which is turned back into a string for Gson to
				// map onto the model.
				JSONObject obj = webServices.GetProjects(Utils.LNG_CODE);
				
				Gson gson = new Gson();
				rmp = gson
						.fromJson(obj.toString(), ResponseModelProjects.class);

			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				rmp.setStatus(Utils.ERROR);
				rmp.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				rmp.setStatus(Utils.ERROR);
				rmp.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				rmp.setStatus(Utils.ERROR);
				rmp.setMessage(exc.getMessage());
			}

			return rmp;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseModelProjects rmp) {
			progressDialog.cancel();

			// Status is compared to Utils.SUCCESS case-insensitively.
			if (rmp.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
				
				// Set only on success, so vote() can tell a failed load by the null.
				projects = rmp;
				// Builds "<b>TITLE</b> // TEXT"; a title "Water" and text "Wells" render as bold
				// WATER, then " // WELLS". Server text is interpreted as HTML too.
				Spanned txt = Html.fromHtml("<b>" + rmp.getData().get(0).getTitle().toUpperCase() + "</b> // " + rmp.getData().get(0).getText().toUpperCase());
				projectTitle.setText(txt);
				
				// Decodes the Base64 image into bytes and then into a bitmap for the tile
				// background.
				byte[] byteArrayProjectImg = Base64.decode(rmp.getData().get(0).getImg(), Base64.DEFAULT);
				InputStream is1 = new ByteArrayInputStream(byteArrayProjectImg);
				Bitmap bmp1 = BitmapFactory.decodeStream(is1);
				BitmapDrawable bd = new BitmapDrawable(getResources(), bmp1);
				projectBkg.setImageDrawable(bd);
				
				projectID = rmp.getData().get(0).getId();
				careUrl = rmp.getData().get(0).getLink();
				
				counterProject = rmp.getData().get(0).getVote();
				
		        addCounterProject(counterProject, layoutCounter1);
		        
		        // Same steps for the second tile; the code reads entries 1 and 2 directly, so the
		        // response must contain at least three projects.
		        Spanned txt2 = Html.fromHtml("<b>" + rmp.getData().get(1).getTitle().toUpperCase() + "</b> // " + rmp.getData().get(1).getText().toUpperCase());
				projectTitle2.setText(txt2);
				
				byteArrayProjectImg = Base64.decode(rmp.getData().get(1).getImg(), Base64.DEFAULT);
				InputStream is11 = new ByteArrayInputStream(byteArrayProjectImg);
				bmp1 = BitmapFactory.decodeStream(is11);
				BitmapDrawable bd1 = new BitmapDrawable(getResources(), bmp1);
				projectBkg2.setImageDrawable(bd1);
				
				projectID2 = rmp.getData().get(1).getId();
				careUrl2 = rmp.getData().get(1).getLink();
				
				counterProject2 = rmp.getData().get(1).getVote();
		        
		        addCounterProject(counterProject2, layoutCounter2);
		        
		        Spanned txt3 = Html.fromHtml("<b>" + rmp.getData().get(2).getTitle().toUpperCase() + "</b> // " + rmp.getData().get(2).getText().toUpperCase());
				projectTitle3.setText(txt3);
				
				byteArrayProjectImg = Base64.decode(rmp.getData().get(2).getImg(), Base64.DEFAULT);
				InputStream is12 = new ByteArrayInputStream(byteArrayProjectImg);
				bmp1 = BitmapFactory.decodeStream(is12);
				BitmapDrawable bd2 = new BitmapDrawable(getResources(), bmp1);
				projectBkg3.setImageDrawable(bd2);
				
				projectID3 = rmp.getData().get(2).getId();
				careUrl3 = rmp.getData().get(2).getLink();
				
				counterProject3 = rmp.getData().get(2).getVote();
		        
		        // Third tile's counter, built from entry 2's vote count.
		        addCounterProject(counterProject3, layoutCounter3);

			} else {
				
				// On failure the tiles keep their layout defaults.
				Utils.alertDialog(CareActivity.this, rmp.getStatus() + ":\n" + rmp.getMessage());
				
			}

		}

	}
	
}
