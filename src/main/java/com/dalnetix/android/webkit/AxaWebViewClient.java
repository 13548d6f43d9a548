package com.dalnetix.android.webkit;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AxaWebViewClient extends WebViewClient {

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
		// A link with no host, such as mailto:, has a null host and loads here too.
		if ("www.w3schools.com".equals(Uri.parse(url).getHost()))
			return false;
		
		// Loading the URL into this same view and returning true keeps the navigation inside this
		// WebView.
		view.loadUrl(url);
		return true;
    }
}
