/*
 * Shows a full-screen web page whose address comes from the "link" intent extra, with a slide menu
 * opened from the menu icon. The inner WebViewClient keeps followed links inside the same WebView
 * and cancels any load that reports an SSL error. After the first page finishes loading, it adds a
 * close icon that ends the activity. Slide menu item clicks are passed to Utils together with this
 * activity.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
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

public class CarePreviewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener {
    private static final String TAG = "CarePreviewActivity";
    private SlideMenu slidemenu;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_care_preview);

        final WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Whatever the caller put in the "link" extra is loaded as is; CareProjectsActivity passes
        // the info link of the chosen project.
        myWebView.loadUrl(getIntent().getStringExtra("link"));
        myWebView.setWebViewClient(new MyBrowser());

        ImageView menu_icon_lines = (ImageView) findViewById(R.id.menu_icon_lines);
        
        menu_icon_lines.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// The slidemenu field is read at click time, so assigning it at the end of
    			// onCreate is enough as long as no click arrives before onCreate returns.
    			slidemenu.show();
    		}
    	});


        // init slidemenu
        slidemenu = Utils.SlideMenuCustom(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is reported as not handled here. Every other key gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * my custom WebBrowser class extending WebViewClient
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true after loading the URL here makes every followed link open in this
            // same view instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // Cancelling the handler stops the load, so a page with a certificate error is never
            // shown.
            handler.cancel();
        }
        @Override
        public void onPageFinished(final WebView view, final String url) {

            // This runs for every finished page; only the first adds the close icon to the frame.
            final Display display = ((WindowManager) getSystemService(
                    WINDOW_SERVICE)).getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
            if (frame.findViewById(R.id.close) != null)
                return;
            // The width is set to the full display width so the padding below can place the icon
            // relative to the screen edge.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size.x, LinearLayout.LayoutParams.WRAP_CONTENT);
            final ImageView closeBtn = new ImageView(CarePreviewActivity.this);
            closeBtn.setLayoutParams(lp);
            final int padding = 15;
            // The left padding pushes the icon to the right edge. For example, a display 1080
            // pixels wide gives a left padding of 1045 and a right padding of 15.
            closeBtn.setPadding(size.x-35, 30, padding, padding);
            closeBtn.setImageResource(R.drawable.close_icon);
            // This id is what the check above looks for, so later page loads find the icon and
            // return early.
            closeBtn.setId(R.id.close);
            frame.addView(closeBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
        }
    }

	@Override
	public void onSlideMenuItemClick(int itemId) {
		// The item id and this activity are handed on to Utils, which decides what each menu item
		// does.
		Utils.onSlideMenuItemClickCustom(itemId, CarePreviewActivity.this);
	}
	
	
}
