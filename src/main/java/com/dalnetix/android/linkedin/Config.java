/*
 * Static settings for the LinkedIn OAuth flow: consumer key and secret, callback scheme and host,
 * the callback URL built from them, and the requested permission scope.
 */
package com.dalnetix.android.linkedin;

public class Config {

	public static String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
	public static String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";

	public static String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
	public static String OAUTH_CALLBACK_HOST = "callback";
	/**
	 * Built once when the class is initialised, so later changes to the scheme or host fields do
	 * not update it.
	 */
	public static String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

	public static String scopeParams = "w_share+r_basicprofile";
}
