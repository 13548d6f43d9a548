/*
 * Shows a page in a full-screen WebView whose URL comes from the "link" intent extra, with a slide
 * menu opened by the menu icon and handled by Utils. MyBrowser keeps followed links inside the
 * WebView and cancels loads that hit SSL errors. After the first page finishes, it adds a close
 * button to the frame that calls finish(). The Back key is reported unhandled, so it does not
 * close this screen.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetix.android.utils.Utils;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;

public class QuizActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
	private static final String TAG = "QuizActivity";
	private SlideMenu slidemenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_quiz);
		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(getIntent().getStringExtra("link"));
		myWebView.setWebViewClient(new MyBrowser());
		ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
		menu_icon_lines.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// slidemenu is assigned at the end of onCreate; clicks arrive only after onCreate
				// returns, so it is set by then.
				slidemenu.show();
			}
		});
		slidemenu = Utils.SlideMenuCustom(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false skips Activity's default Back handling, so Back leaves this screen
			// open.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// Menu item handling is shared through Utils with the other menu screens.
		Utils.onSlideMenuItemClickCustom(itemId, this);
	}

	private class MyBrowser extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps navigation inside this
			// WebView instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel(); // refuse pages with invalid certificates
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for each finished page; only the first adds the close button to the frame.
			FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
			if (frame.findViewById(R.id.close) != null)
				return;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(15, 15, 15, 15);
			int padding = 0;
			// Padding in pixels: 15 for low, medium and high density; 35 for xhigh and any other
			// value, such as xxhigh.
			switch (HomeActivity.density) {
				case DisplayMetrics.DENSITY_LOW:
					padding = 15;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					padding = 15;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					padding = 15;
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					padding = 35;
					break;
				default:
					padding = 35;
					break;
			}
			ImageView closeBtn = new ImageView(QuizActivity.this);
			closeBtn.setLayoutParams(layoutParams);
			closeBtn.setPadding(padding, padding, padding, padding);
			closeBtn.setBackgroundColor(getResources().getColor(R.color.Light_blue_back));
			if (Utils.LNG_CODE.equals("fr"))
				closeBtn.setImageResource(R.drawable.back_fr);
			else
				closeBtn.setImageResource(R.drawable.back_en);
			// The check at the top of this method finds the button by this id, so later pages add
			// no second one.
			closeBtn.setId(R.id.close);
			frame.addView(closeBtn);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
