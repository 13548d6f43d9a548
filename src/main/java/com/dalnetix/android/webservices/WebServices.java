/*
 * Calls a remote JSON web API over HTTPS. Each public method builds an endpoint URL from the base
 * address, opens a connection through getHttpsUrlConnection, sets headers such as the language
 * code and session, and may write a request body. It then reads the reply with
 * Utils.convertStreamToString and returns it either parsed as a JSONObject or as the raw string.
 * The connection lives in the shared field con, and each call reads it only after its own
 * getHttpsUrlConnection, so calls on one instance must run one after another. The constructor sets
 * a process-wide default TLS socket factory.
 */
package com.dalnetix.android.webservices;

import android.annotation.SuppressLint;

import com.dalnetix.android.utils.Utils;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////
// Az osztály a webservice hivásokért felel
////////////////////////////////////////////////////////////////////////

public class WebServices {
	/**
	 * Connection of the latest request; every call to getHttpsUrlConnection replaces it.
	 */
	private HttpsURLConnection con;
	/**
	 * Instance field initializers run in textual order, so url must stay declared above the URL_
	 * constants that are built from it; reassigning url later would not change them.
	 */
	private String url = "https://service.example/Api/api/";

	/**
	 * Endpoints ending in "?" get their query parameters appended directly by the callers, and
	 * GetQuestion adds a "/id" path segment to its endpoint instead.
	 */
	private final String URL_LOGIN = url + "User/PostLogin";
	private final String URL_RESET_PASSWORD = url + "User/ResetPassword?";
	private final String URL_LIKE_STATUS = url + "Images/GetLikeStatus?";
	private final String URL_GET_IMAGE = url + "Images/GetImage?";
	private final String URL_GET_IMAGES = url + "Images/GetImages?";
	private final String URL_POST_IMAGE = url + "Images/PostImage?";
	private final String URL_POST_IMAGE_LIKE = url + "Images/PostLikeImage?";
	private final String URL_PREVIEW_IMAGE = url + "Images/PostPreviewImage";
	private final String URL_GET_POINTS = url + "Projects/GetProjectPointsCount";
	private final String URL_GET_COUNTER = url + "Images/GetCounter";
	private final String URL_PROJECTS = url + "Projects/Get?";
	private final String URL_PROJECT_BY_ID = url + "Projects/GetProjectById?";
	private final String URL_SESSION_STATUS = url + "User/GetSessionStatus?";
	private final String URL_CHECK_EVENT_EXPIRED = url + "User/CheckEventExpired";
	private final String URL_GET_VALUES = url + "Language/GetValues";
	private final String URL_GET_LANGUAGES = url + "Language/GetPermittedLanguages";
	private final String URL_PREVIEW_IMG_SET_TITLE = url + "Images/PostPreviewImgSetTitle?";
	private final String URL_POST_EMAIL_BONUS_POINTS = url + "Quiz/PostInviteUsersForBonusPoints";
	private final String URL_GET_TOP_USERS = url + "User/GetTopUsers?";
	private final String URL_GET_QUESTION = url + "Quiz/GetRandomQuestionByTypeId";

	/**
	 * setDefaultSSLSocketFactory is static, so the factory applies to every HttpsURLConnection
	 * opened later in the process, not only to this class's. The constructor throws
	 * NoSuchAlgorithmException if the platform has no "TLS" context.
	 */
	@SuppressLint("TrulyRandom")
	public WebServices() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext ctx = null;
		
		ctx = SSLContext.getInstance("TLS");
       
        // default trust managers: server certificates are verified by the platform
        ctx.init(null, null, new SecureRandom());
                
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}
	
	/**
	 * openConnection does not contact the server yet; the request goes out when getOutputStream or
	 * getInputStream is first called. The cast needs an https URL, since another scheme returns a
	 * different connection type and the cast throws ClassCastException.
	 */
	private HttpsURLConnection getHttpsUrlConnection(String url) throws MalformedURLException, IOException {
		con =  (HttpsURLConnection) new URL(url).openConnection();
		
		return con;
	}
	
	/**
	 * Posts a JSON body with Email, Password and a fixed Device value of 2, and returns the parsed
	 * reply. An error status from the server makes getInputStream throw IOException.
	 */
	public JSONObject Login(String email, String password, String lngCode) throws IOException, JSONException {
        getHttpsUrlConnection(URL_LOGIN);
	    
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Email", email);
        jsonObject.put("Password", password);
        jsonObject.put("Device", 2);

        // Method, flags, timeout and headers must all be set before getOutputStream, because that
        // call starts the request and later settings throw IllegalStateException. Only the connect
        // timeout is set, so reading the reply has no limit here.
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/json");
        con.setRequestProperty("lngCode", lngCode);

        // Without a charset the writer uses the platform default encoding. Closing it finishes the
        // body before the reply is read.
        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(jsonObject.toString());
        wr.close();    			
	    
		// Throws JSONException if the reply text is not a single JSON object.
		JSONObject jsonObjectResponce = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObjectResponce;
	}
	
	/**
	 * Uses the default GET method and sends the session and language code as headers.
	 */
	public JSONObject SessionStatus(String session, String lngCode) throws IOException, JSONException {        
		getHttpsUrlConnection(URL_SESSION_STATUS);
		con.setRequestProperty("lngCode", lngCode);
		con.setRequestProperty("session", session);
	    
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	/**
	 * Declared as POST but never writes a body, so the request goes out with an empty body when
	 * getInputStream is called.
	 */
	public JSONObject CheckEventExpired(String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_CHECK_EVENT_EXPIRED);
	    
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("lngCode", lngCode); 

		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	/**
	 * A plain GET with only the lngCode header. GetLanguages, GetPoints, GetCounter and
	 * GetProjects follow the same shape.
	 */
	public JSONObject GetValues(String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_GET_VALUES);
	    	con.setRequestProperty("lngCode", lngCode);

		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}

	public JSONObject GetLanguages(String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_GET_LANGUAGES);
	    	con.setRequestProperty("lngCode", lngCode);

		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	/**
	 * The reply is returned as raw text and is not parsed.
	 */
	public String ResetPassword(String email, String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_RESET_PASSWORD + "email=" + URLEncoder.encode(String.valueOf(email), "UTF-8"));

        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");         
        con.setRequestProperty("lngCode", lngCode);

        String response = Utils.convertStreamToString(con.getInputStream());
		
		return response;
	}
	
	public JSONObject GetPoints(String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_GET_POINTS);
	    	con.setRequestProperty("lngCode", lngCode);

		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetCounter(String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_GET_COUNTER);
	    	con.setRequestProperty("lngCode", lngCode);

		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetLikeStatus(String session, long imgID, String lngCode) throws IOException, JSONException {
		// The id is appended in decimal, e.g. 42 gives "...GetLikeStatus?picID=42".
		getHttpsUrlConnection(URL_LIKE_STATUS + "picID=" + imgID);
		con.setRequestProperty("lngCode", lngCode);
		con.setRequestProperty("session", session);

		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	/**
	 * HTTP header names are case-insensitive, so "Session" and "LngCode" here match the lowercase
	 * forms used elsewhere.
	 */
	public JSONObject GetQuestion(String session, String questionLngCode, String lngCode, int questionId) throws IOException, JSONException {
		// With questionId 3 the URL ends in "GetRandomQuestionByTypeId/3".
		getHttpsUrlConnection(URL_GET_QUESTION + "/" + questionId);
			
		con.setRequestProperty("Session", session);
		con.setRequestProperty("LngCode", lngCode);     	
		con.setRequestProperty("QuestionLngCode", questionLngCode);     	
				
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetImage(long imgID, String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_GET_IMAGE + "picID=" + imgID);
			
		con.setRequestProperty("lngCode", lngCode);     	
				
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetImages(int pageSize, int pageNumber, long startPic, String lngCode) throws IOException, JSONException {
		// For pageSize 20, pageNumber 2 and startPic 0, the URL ends in
		// "GetImages?pageSize=20&pageNumber=2&startPic=0".
		getHttpsUrlConnection(URL_GET_IMAGES + "pageSize=" + pageSize + "&pageNumber=" + pageNumber + "&startPic=" + startPic);
	    
		con.setRequestProperty("lngCode", lngCode);
	    
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetTopUsers(String session, String lngCode) throws IOException, JSONException {
		// The query is the fixed isOnlyLink=false, and the caller supplies nothing to it.
		getHttpsUrlConnection(URL_GET_TOP_USERS + "isOnlyLink=false");
			
	    	con.setRequestProperty("LngCode", lngCode);     	
	    	con.setRequestProperty("Session", session);     	
				
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetProjects(String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_PROJECTS);
			
	    	con.setRequestProperty("lngCode", lngCode);     	
				
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	public JSONObject GetProjectById(long projectId, String lngCode) throws IOException, JSONException {
		// Here lngCode travels in the query string, unencoded, instead of a header.
		getHttpsUrlConnection(URL_PROJECT_BY_ID + "projectId=" + projectId + "&lngCode=" + lngCode);			
				
		JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(con.getInputStream()));
		
		return jsonObject;
	}
	
	/**
	 * Posts a JSON array with one {Vote, Id} object per project slot. A slot is skipped when
	 * either its points or its id is zero, e.g. points (5, 0, 3) with ids (10, 11, 12) give
	 * [{"Vote":5,"Id":10},{"Vote":3,"Id":12}]. If every slot is skipped, "[]" is still posted.
	 */
	public String PostImage(String session, String lngCode, int pointsProject1, int pointsProject2, int pointsProject3, long project1Id, long project2Id, 
			long project3Id) throws IOException, JSONException {
		getHttpsUrlConnection(URL_POST_IMAGE);

        // These headers are set before the array is built; any point before getOutputStream works.
        con.setRequestProperty("LngCode",lngCode);
        con.setRequestProperty("Session",session);
        JSONArray jsonArray = new JSONArray();

        if (pointsProject1 != 0 && project1Id != 0) {
	   		JSONObject jsonObject = new JSONObject();
			jsonObject.put("Vote", pointsProject1);
			jsonObject.put("Id", project1Id);
			jsonArray.put(jsonObject);
        }	            

        if (pointsProject2 != 0 && project2Id != 0) {
        		JSONObject jsonObject = new JSONObject();
			jsonObject.put("Vote", pointsProject2);
			jsonObject.put("Id", project2Id);
			jsonArray.put(jsonObject);
        }

        if (pointsProject3 != 0 && project3Id != 0) {
	   		JSONObject jsonObject = new JSONObject();
			jsonObject.put("Vote", pointsProject3);
			jsonObject.put("Id", project3Id);
			jsonArray.put(jsonObject);
        }

        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/json");

        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(jsonArray.toString());
        wr.close();    

        String response = Utils.convertStreamToString(con.getInputStream());

		return response;
	}
	
	/**
	 * A POST whose only data are the picID query parameter and the session and lngCode headers; no
	 * body is written.
	 */
	public String PostLikeImage(String session, long imgID, String lngCode) throws IOException, JSONException {
		getHttpsUrlConnection(URL_POST_IMAGE_LIKE + "picID=" + imgID);
	    
		con.setRequestProperty("lngCode", lngCode);
		con.setRequestProperty("session", session);
		
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded"); 

        String response = Utils.convertStreamToString(con.getInputStream());
		
		return response;
	}
	
	public String PostPreviewImgSetTitle(String session, String title, String lngCode) throws IOException, JSONException {
		// Only the title is URL-encoded, so a space becomes "+". Session and lngCode are appended
		// as they are.
		getHttpsUrlConnection(URL_PREVIEW_IMG_SET_TITLE + "session=" + session + "&title=" + URLEncoder.encode(title, "UTF-8") + "&lngCode=" + lngCode);		
	    
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);
        
        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/x-www-form-urlencoded"); 
        
        String response = Utils.convertStreamToString(con.getInputStream());
		
		return response;
	}
	
	/**
	 * The JSON body is assembled before the connection is opened. The image travels as the Base64
	 * string img inside the "ImageBase64" field, and "isOnlyLink" is always false.
	 */
	public String PreviewImage(String session, int avatar, String img, String lngCode, int points, int frameId) throws IOException, JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("Points", points);
		jsonObject.put("Frame", frameId);
		jsonObject.put("Avatar", avatar);
		jsonObject.put("ImageBase64", img);
		jsonObject.put("isOnlyLink", false);
		
		getHttpsUrlConnection(URL_PREVIEW_IMAGE);

        con.setRequestProperty("LngCode", lngCode);
        con.setRequestProperty("Session", session);
		
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/json");

        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(jsonObject.toString());
        wr.close();    

        String response = Utils.convertStreamToString(con.getInputStream());
		
		return response;
	}
	
	/**
	 * Sends a list of email addresses with the points of the current quiz as one JSON object. A
	 * null or empty list still posts "EmailAddresses":[].
	 */
	public String PostEmailsBonusPoints(String session, String lngCode, ArrayList<String> emailsArray, int points) throws IOException, JSONException {		
		JSONArray jArray = new JSONArray();
		
        if (emailsArray != null && emailsArray.size() > 0) {
	        for (int i = 0; i < emailsArray.size(); i++) {
	           // Each address is wrapped in a Gson JsonPrimitive and read straight back as a
	           // string, so the value put into the array is the same text.
	           JsonPrimitive element = new JsonPrimitive(emailsArray.get(i));
             jArray.put(element.getAsString());
	        }	            
        }
   
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("EmailAddresses", jArray);
		jsonObject.put("PointsFromCurrentQuiz", points);
		
		// The connection is opened only after the body is built, so a JSONException during
		// building leaves con from the previous call untouched.
		getHttpsUrlConnection(URL_POST_EMAIL_BONUS_POINTS);

        con.setRequestProperty("LngCode", lngCode);
        con.setRequestProperty("Session", session);
		
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(10000); 
        con.setUseCaches(false);

        con.setRequestProperty("Accept", "application/x-www-form-urlencoded"); 
        con.setRequestProperty("Content-type", "application/json");

        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(jsonObject.toString());
        wr.close();    

        String response = Utils.convertStreamToString(con.getInputStream());
		
		return response;
	}
}
