/*
 * Shows the web page named by the intent's "url" extra, full screen with no title bar, in a
 * WebView with JavaScript on. A menu icon opens the slide menu built by Utils.SlideMenuCustom.
 * Menu taps are passed to Utils.onSlideMenuItemClickCustom with this activity, and the Back key is
 * held back here.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webkit.AxaWebViewClient;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;

/**
 * Full-screen WebView showing the social page given by the "url" extra, with the shared slide
 * menu.
 */
public class PlusActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
	private SlideMenu slidemenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_plus);
		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(getIntent().getStringExtra("url"));
		myWebView.setWebViewClient(new AxaWebViewClient());
		ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
		menu_icon_lines.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at tap time, after onCreate has set it further down.
				slidemenu.show();
			}
		});
		slidemenu = Utils.SlideMenuCustom(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super keeps Back from closing this screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Item ids are handled by the shared Utils code.
		Utils.onSlideMenuItemClickCustom(itemId, this);
	}
}
