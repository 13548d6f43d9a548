/*
 * Shows the link passed in the "url" extra and offers two actions: Share sends it as plain text
 * through the system chooser, and Close starts HomeActivity.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the link of the posted picture, given in the "url" extra, and shares it through the
 * system chooser. Close opens HomeActivity.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);

		// It is final so the click listener can capture it.
		final String url = getIntent().getStringExtra("url");
		TextView urlTxt = (TextView) findViewById(R.id.url);
		urlTxt.setText(url);

		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, url);
				// createChooser shows the app picker every time, even when the user has set a
				// default app for sharing.
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		});

		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareActivity.this, HomeActivity.class);
				// This screen is not finished, so it stays in the back stack under HomeActivity.
				startActivity(intent);
			}
		});
	}
}
