package com.dalnetix.android.webkit;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AxaWebViewClient extends WebViewClient {

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
		if (Uri.parse(url).getHost().equals("http://www.w3schools.com")) 
			return false;
		
		// Loading the URL into this same view and returning true keeps the navigation inside this
		// WebView.
		view.loadUrl(url);
		return true;
    }
}
