/*
 * Static helpers shared by the app's screens: reading a stream into text, progress and alert
 * dialogs, a Wi-Fi or mobile connectivity check, building the slide menu from labels in
 * HomeActivity.valuesMap, and acting on menu clicks. LNG_CODE is shared mutable state:
 * SlideMenuCustom loads it from preferences, menu item 9 toggles it, and both nested tasks send it
 * to the server. Both tasks follow the same path. onPreExecute shows a non-cancelable progress
 * dialog and creates WebServices, doInBackground calls the service and parses the JSON with Gson
 * off the UI thread, and onPostExecute closes the dialog and acts on the returned status. Menu
 * items 1 and 9 are what start these tasks.
 */
package com.dalnetix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.dalnetix.android.CareActivity;
import com.dalnetix.android.GalleryActivity;
import com.dalnetix.android.HomeActivity;
import com.dalnetix.android.LoginActivity;
import com.dalnetix.android.PlayActivity;
import com.dalnetix.android.PlusActivity;
import com.dalnetix.android.QuizActivity;
import com.dalnetix.android.R;
import com.dalnetix.android.TermOfUseActivity;
import com.dalnetix.android.models.ResponseModeSessionStatus;
import com.dalnetix.android.models.ResponseModelValues;
import com.dalnetix.android.models.ResponseModelValuesData;
import com.dalnetix.android.webservices.WebServices;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenu.SlideMenuItem;
import com.lorrorix.slidemenu.SlideMenuInterface.OnSlideMenuItemClickListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final String TAG = "Utils";

	/**
	 * Current language code, "en" by default; replaced from the "settingsLngCode" preference on
	 * each SlideMenuCustom call and switched between "en" and "fr" by menu item 9.
	 */
	public static String LNG_CODE = "en";

	// Camera
	public static int CAMERA_BACK = 0;
	public static int CAMERA_FRONT = 1;
	public static int RESOLUTION_CAMERA_MIN = 0;
	public static int RESOLUTION_CAMERA_MAX = 65535;
	public static int CAMERA_IMAGE_FORMAT_JPEG = 0;
	public static int CAMERA_IMAGE_FORMAT_PNG = 1;
	public static int CAMERA_IMAGE_FORMAT_WEBP = 2;

	// Web Service
	public static String SUCCESS = "SUCCESS";
	/**
	 * Both status strings are compared with equalsIgnoreCase against the server status, and ERROR
	 * is also set locally when a request or parse throws.
	 */
	public static String ERROR = "ERROR";

	/**
	 * Reads line by line and appends "\n" after every line, the last one included, so the input
	 * "a\r\nb" becomes "a\nb\n". A read error is logged and the text read so far is returned. The
	 * stream is closed in the finally block even after an error.
	 */
	public static String convertStreamToString(InputStream is) {
		// InputStreamReader is built without a charset, so the bytes are decoded with the platform
		// default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return sb.toString();
	}

	/**
	 * The dialog is shown at once and cannot be dismissed by the user, so the caller must cancel
	 * it; both tasks below do so in onPostExecute.
	 */
	public static ProgressDialog progressDialogDownload(Context ctx, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Only the Wi-Fi and mobile network types are checked, so a device connected only through
	 * another type still gets false.
	 */
	public static boolean checkInternetConection(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Devices without wifi or mobile radio return null for that type
		if ((wifiInfo != null && wifiInfo.isConnected())
				|| (mobileInfo != null && mobileInfo.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Because the dialog is not cancelable and has a single button, the user can only close it by
	 * going to the wireless settings screen.
	 */
	public static void noInternetDialog(final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		alertDialogBuilder.setMessage(context.getString(R.string.no_internet))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								Intent wirelessSettingsIntent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(wirelessSettingsIntent);
								dialog.cancel();
							}
						});
		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		// show it
		alert.show();
	}

	/**
	 * Not cancelable, so the back key does not close it; the single OK button, placed in the
	 * negative slot, only closes the dialog.
	 */
	public static void alertDialog(Context context, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		// set dialog message
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		// show it
		alert.show();
	}

	/**
	 * The activity must contain R.id.slideMenu and implement OnSlideMenuItemClickListener, or the
	 * cast fails.
	 */
	public static SlideMenu SlideMenuCustom(Activity ctx) {
		SlideMenu slidemenu = (SlideMenu) ctx.findViewById(R.id.slideMenu);
		slidemenu.init(ctx, R.menu.slide,
				(OnSlideMenuItemClickListener) ctx, 333);
		
		// The language code is read before the items are built so that item 9 below can show the
		// flag of the other language.
		SharedPreferences settingsLngCode = ctx.getSharedPreferences("settingsLngCode", Context.MODE_PRIVATE);
		LNG_CODE = settingsLngCode.getString("settingsLngCode", "en");

		// Labels start as empty strings. If valuesMap is null, each lookup throws, the exception
		// is caught, and the label stays empty. A missing key makes get return null, so the first
		// four labels become null.
		String challenge_txt = "";
		String gallery_txt = "";
		String care_txt = "";
		String rules_txt = "";
		String facebook_txt = "";
		String instagram_txt = "";
		String linkedin_txt = "";
		String twitter_txt = "";

			try {
				challenge_txt = HomeActivity.valuesMap
						.get("Plus.Menu.Challenge");
			} catch (Exception e) {
			}
			try {
				gallery_txt = HomeActivity.valuesMap.get("Plus.Menu.Gallery");
			} catch (Exception e) {
			}
			try {
				care_txt = HomeActivity.valuesMap.get("Plus.Menu.CareProject");
			} catch (Exception e) {
			}
			try {
				rules_txt = HomeActivity.valuesMap.get("Plus.Menu.Rules");
			} catch (Exception e) {
			}
			// The social labels are upper-cased. A missing key makes toUpperCase throw on null, so
			// these four labels stay empty rather than null.
			try {
				facebook_txt = HomeActivity.valuesMap.get("Plus.Menu.Facebook")
						.toUpperCase();
			} catch (Exception e) {
			}
			try {
				instagram_txt = HomeActivity.valuesMap
						.get("Plus.Menu.Istagram").toUpperCase();
			} catch (Exception e) {
			}
			try {
				linkedin_txt = HomeActivity.valuesMap.get("Plus.Menu.Linkedin")
						.toUpperCase();
			} catch (Exception e) {
			}
			try {
				twitter_txt = HomeActivity.valuesMap.get("Plus.Menu.Twitter")
						.toUpperCase();
			} catch (Exception e) {
			}
			slidemenu.setHeaderImage(ctx.getResources().getDrawable(R.drawable.ic_launcher));
			// Ids 1 to 9 given here match the cases in onSlideMenuItemClickCustom; that method
			// also handles id 10, which no item added in this method carries.
			SlideMenuItem item = new SlideMenuItem();
			item.id = 1;
			item.icon = ctx.getResources().getDrawable(
					R.drawable.challenge_plus);
			item.label = challenge_txt;
			slidemenu.addMenuItem(item);

			SlideMenuItem item1 = new SlideMenuItem();
			item1.id = 2;
			item1.icon = ctx.getResources().getDrawable(R.drawable.gallery_plus);
			item1.label = gallery_txt;
			slidemenu.addMenuItem(item1);

			SlideMenuItem item2 = new SlideMenuItem();
			item2.id = 3;
			item2.icon = ctx.getResources().getDrawable(R.drawable.care_plus);
			item2.label = care_txt;
			slidemenu.addMenuItem(item2);

			SlideMenuItem item3 = new SlideMenuItem();
			item3.id = 4;
			item3.icon = ctx.getResources().getDrawable(R.drawable.rules_plus);
			item3.label = rules_txt;
			slidemenu.addMenuItem(item3);

			SlideMenuItem item4 = new SlideMenuItem();
			item4.id = 5;
			item4.icon = ctx.getResources().getDrawable(R.drawable.facebook_plus);
			item4.label = facebook_txt;
			slidemenu.addMenuItem(item4);

			SlideMenuItem item5 = new SlideMenuItem();
			item5.id = 6;
			item5.icon = ctx.getResources().getDrawable(
					R.drawable.instagram_plus);
			item5.label = instagram_txt;
			slidemenu.addMenuItem(item5);
			
			SlideMenuItem item6 = new SlideMenuItem();
			item6.id = 7;
			item6.icon = ctx.getResources().getDrawable(R.drawable.linkedin_plus);
			item6.label = linkedin_txt;
			slidemenu.addMenuItem(item6);
			
			SlideMenuItem item7 = new SlideMenuItem();
			item7.id = 8;
			item7.icon = ctx.getResources().getDrawable(R.drawable.twitter_plus);
			item7.label = twitter_txt;
			slidemenu.addMenuItem(item7);
			
			// The item shows the flag of the language it switches to, en_flag while in "fr" and
			// fr_flag otherwise, with the same label either way. If valuesMap is null, the
			// exception skips addMenuItem and the item is left out.
			try {
				SlideMenuItem item8 = new SlideMenuItem();
				item8.id = 9;
				if (LNG_CODE.equals("fr")) {
					item8.icon = ctx.getResources().getDrawable(R.drawable.en_flag);
					item8.label = HomeActivity.valuesMap.get("Plus.Menu.Language");
				} else {
					item8.icon = ctx.getResources().getDrawable(R.drawable.fr_flag);
					item8.label = HomeActivity.valuesMap.get("Plus.Menu.Language");
				}
				slidemenu.addMenuItem(item8);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		return slidemenu;
	}

	/**
	 * Acts on a slide-menu item id. Ids 1 and 9 start network tasks, ids 2 to 8 and 10 open a
	 * screen, and any other id does nothing.
	 */
	public static void onSlideMenuItemClickCustom(int itemId, Context context) {

		switch (itemId) {
		case 1:
			SharedPreferences settingsSessionId = context.getSharedPreferences("settingsSessionId", Context.MODE_PRIVATE);
			// The session and project id are reloaded from preferences into LoginActivity's static
			// fields before the session check reads sessionId.
			LoginActivity.sessionId = settingsSessionId.getString("settingsSessionId", null);
			
			SharedPreferences settingsProjecId = context.getSharedPreferences("settingsProjecId", Context.MODE_PRIVATE);
			// Defaults to 0 when no project id has been stored.
			LoginActivity.projecIdVote = settingsProjecId.getLong("settingsProjecId", 0);
			
			// With a stored session, SessionStatusService checks it with isHome true, so a valid
			// session opens PlayActivity; without one, the login screen opens directly.
			if (LoginActivity.sessionId != null) {
				new SessionStatusService(context, "TAG", true).execute();
			} else {
				Intent intentChallenge = new Intent(context, LoginActivity.class);
				context.startActivity(intentChallenge);
			}
			break;
		case 2:
			Intent intentGallery = new Intent(context, GalleryActivity.class);
			context.startActivity(intentGallery);
			break;
		case 3:
			Intent intentCare = new Intent(context, CareActivity.class);
			// Passes false so CareActivity is opened outside voting mode.
			intentCare.putExtra("isVoteActivity", false);
			context.startActivity(intentCare);
			break;
		case 4:
			Intent intentRules = new Intent(context, TermOfUseActivity.class);
			// The rules link comes from the loaded values; if the key is absent, the extra is
			// null.
			intentRules.putExtra("link", HomeActivity.valuesMap.get("Home.Btn.Rules.Link"));
			context.startActivity(intentRules);
			break;
		case 5:
			Intent intentFacebook = new Intent(context, PlusActivity.class);
			// Only the Facebook page depends on the language: "fr" picks one page, and any other
			// code picks the other.
			if (LNG_CODE.equals("fr")) {
				intentFacebook.putExtra("url", "https://www.facebook.com/AXAPeopleProtectorsFrance?fref=ts");
			} else {
				intentFacebook.putExtra("url", "https://www.facebook.com/axapeopleprotectors?brandloc=DISABLE");
			};
			context.startActivity(intentFacebook);
			break;
		case 6:
			// Instagram, LinkedIn and Twitter each open a fixed page in PlusActivity through the
			// "url" extra, whatever the language.
			Intent intentInstagram = new Intent(context, PlusActivity.class);
			intentInstagram.putExtra("url", "https://instagram.com/axa/");
			context.startActivity(intentInstagram);
			break;
		case 7:
			Intent intentLinkedin = new Intent(context, PlusActivity.class);
			intentLinkedin
					.putExtra("url", "https://www.linkedin.com/company/axa");
			context.startActivity(intentLinkedin);
			break;
		case 8:
			Intent intentTwitter = new Intent(context, PlusActivity.class);
			intentTwitter.putExtra("url",
					"https://twitter.com/AXA");
			context.startActivity(intentTwitter);
			break;
		case 9:
			// The new code is committed synchronously and LNG_CODE is updated before
			// GetLanguageService runs. That order matters because the task reads LNG_CODE in
			// doInBackground, and the next SlideMenuCustom call reloads the stored value.
			SharedPreferences.Editor editor = context.getSharedPreferences("settingsLngCode", Context.MODE_PRIVATE).edit();
			if (LNG_CODE.equals("fr")) {
				editor.putString("settingsLngCode", "en");
				editor.commit();
				LNG_CODE = "en";
			} else {
				editor.putString("settingsLngCode", "fr");
				editor.commit();
				LNG_CODE = "fr";
			}
			
			new GetLanguageService(context).execute();
			break;
		case 10:
			Intent intentQuiz = new Intent(context, QuizActivity.class);
			// The session id is appended as a path segment when present and non-empty, so the link
			// "L" with session "abc" becomes "L/abc".
			String strLinkQuiz = HomeActivity.valuesMap.get("Home.Quiz.Link");
			if (LoginActivity.sessionId != null && !LoginActivity.sessionId.equals("")) {
				strLinkQuiz += "/" +LoginActivity.sessionId;}
			intentQuiz.putExtra("link", strLinkQuiz);
			context.startActivity(intentQuiz);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Reloads the text values for Utils.LNG_CODE, then restarts the current activity with the new
	 * text and finishes the old one.
	 */
	public static class GetLanguageService extends
	AsyncTask<String, Void, ResponseModelValues> {
private ProgressDialog progressDialog;
private Context ctx;
private WebServices webServices;
private String TAG;

public GetLanguageService(Context ctx) {
	this.ctx = ctx;
}

@Override
protected void onPreExecute() {
	// If the WebServices constructor throws, the error is only logged and webServices stays null.
	// doInBackground then fails on the call, and the generic catch turns that failure into an
	// ERROR result.
	try {
		progressDialog = Utils.progressDialogDownload(ctx, ctx
				.getString(R.string.please_wait));
		webServices = new WebServices();
	} catch (KeyManagementException keyMngExc) {
		Log.e(TAG, keyMngExc.getMessage());
	} catch (NoSuchAlgorithmException noSuchAlgExc) {
		Log.e(TAG, noSuchAlgExc.getMessage());
	}
}

@Override
protected ResponseModelValues doInBackground(String... args) {
	// Starts from an empty model so that every catch branch can fill in status and message; on
	// success the Gson result replaces it.
	ResponseModelValues responseModelValues = new ResponseModelValues();
	try {
		JSONObject jsonObject = webServices.GetValues(Utils.LNG_CODE);
		Gson gson = new Gson();
		responseModelValues = gson.fromJson(jsonObject.toString(),
				ResponseModelValues.class);
	} catch (IOException ioExc) {
		Log.e(TAG, ioExc.getMessage());
		responseModelValues.setStatus(Utils.ERROR);
		responseModelValues.setMessage(ioExc.getMessage());
	} catch (JSONException jsonExc) {
		Log.e(TAG, jsonExc.getMessage());
		responseModelValues.setStatus(Utils.ERROR);
		responseModelValues.setMessage(jsonExc.getMessage());
	} catch (Exception exc) {
		Log.e(TAG, exc.getMessage());
		responseModelValues.setStatus(Utils.ERROR);
		responseModelValues.setMessage(exc.getMessage());
	}
	return responseModelValues;
}

@Override
protected void onPostExecute(ResponseModelValues responseModelValues) {
	progressDialog.cancel();
	// On success the map is rebuilt from scratch, so keys missing from the new response disappear.
	// A key that repeats keeps its last value. If getData is null, the exception is logged and the
	// map stays empty.
	if (responseModelValues.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {
		try {
			HomeActivity.valuesMap = new HashMap<String, String>();
			for (ResponseModelValuesData responseModelValueData : responseModelValues
					.getData()) {
				HomeActivity.valuesMap.put(responseModelValueData.getCodeKey(),
						responseModelValueData.getValue());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	} else {
		// The error is shown as "STATUS:\nmessage".
		Utils.alertDialog(ctx, responseModelValues.getStatus() + ":\n"
				+ responseModelValues.getMessage());
	}
	
	// The activity is relaunched in place of this one whether the reload succeeded or not. ctx
	// must be an Activity for these casts.
	Intent intent = ((Activity) ctx).getIntent();
	ctx.startActivity(intent);
	((Activity) ctx).finish();
}
}

	/**
	 * Checks whether LoginActivity.sessionId is still valid for the current language. An ERROR
	 * with code 108 opens the login screen, any other ERROR shows an alert, and SUCCESS opens
	 * PlayActivity only when isHome is true. Any other status does nothing.
	 */
	public static class SessionStatusService extends
	AsyncTask<String, Void, ResponseModeSessionStatus> {
private ProgressDialog progressDialog;
private Context ctx;
private WebServices webServices;
private String TAG;
/**
 * Decides whether a valid session moves on to PlayActivity; menu item 1 passes true.
 */
private boolean isHome = false;

public SessionStatusService(Context ctx, String TAG, boolean isHome) {
	this.ctx = ctx;
	// The log tag is supplied by the caller, and menu item 1 passes "TAG".
	this.TAG = TAG;
	this.isHome = isHome;
}

@Override
protected void onPreExecute() {
	// As in GetLanguageService, a failure creating WebServices is only logged, and the null
	// service then produces an ERROR result in doInBackground.
	try {
		progressDialog = Utils.progressDialogDownload(ctx,
				ctx.getString(R.string.please_wait));
		webServices = new WebServices();
	} catch (KeyManagementException keyMngExc) {
		Log.e(TAG, keyMngExc.getMessage());
	} catch (NoSuchAlgorithmException noSuchAlgExc) {
		Log.e(TAG, noSuchAlgExc.getMessage());
	}
}

@Override
protected ResponseModeSessionStatus doInBackground(String... args) {
	ResponseModeSessionStatus responseModeSessionStatus = new ResponseModeSessionStatus();
	try {
		// Reads the static sessionId and LNG_CODE at call time, so they must be set before
		// execute, as menu item 1 does.
		JSONObject jsonObject = webServices.SessionStatus(LoginActivity.sessionId, Utils.LNG_CODE);
		Gson gson = new Gson();
		responseModeSessionStatus = gson.fromJson(jsonObject.toString(),
				ResponseModeSessionStatus.class);
	} catch (IOException ioExc) {
		Log.e(TAG, ioExc.getMessage());
		responseModeSessionStatus.setStatus(Utils.ERROR);
		responseModeSessionStatus.setMessage(ioExc.getMessage());
	} catch (JSONException jsonExc) {
		Log.e(TAG, jsonExc.getMessage());
		responseModeSessionStatus.setStatus(Utils.ERROR);
		responseModeSessionStatus.setMessage(jsonExc.getMessage());
	} catch (Exception exc) {
		Log.e(TAG, exc.getMessage());
		responseModeSessionStatus.setStatus(Utils.ERROR);
		responseModeSessionStatus.setMessage(exc.getMessage());
	}
	return responseModeSessionStatus;
}

@Override
protected void onPostExecute(ResponseModeSessionStatus responseModeSessionStatus) {
	progressDialog.cancel();
	
	// ERROR is checked first, and within it code 108 alone leads to the login screen instead of an
	// alert.
	if (responseModeSessionStatus.getStatus().equalsIgnoreCase(Utils.ERROR)) {
		if (responseModeSessionStatus.getCode() == 108) {
			Intent intent = new Intent(ctx, LoginActivity.class);
			ctx.startActivity(intent);
		} else {
			Utils.alertDialog(ctx, responseModeSessionStatus.getStatus() + ":\n"
					+ responseModeSessionStatus.getMessage());
		}
	} else if (responseModeSessionStatus.getStatus().equalsIgnoreCase(Utils.SUCCESS) && isHome) {
		Intent intent = new Intent(ctx, PlayActivity.class);
		ctx.startActivity(intent);
	}
}
}
}
