/*
 * Shows a full-screen, swipeable preview of gallery images and lets the user like the image on
 * screen. The image ids arrive as one semicolon-separated intent extra. onCreate parses them,
 * gives them to the pager adapter, selects the page of the passed id and wires the arrows, the
 * close button and the bottom bar. Selecting a page sets imgIdLike and counterImageViewId and
 * shows the count cached in the static mapLikes. With a session and an event that has not expired,
 * it also starts GetImageLikeStatusService; otherwise the like button shows the voted image. The
 * like button starts PostLikeImageService for imgIdLike, and both tasks apply their results on the
 * UI thread or show an alert.
 */
package com.dalnetix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetix.android.adapters.GalleryPreviewPageAdapter;
import com.dalnetix.android.models.ResponseModelLikeImgStatus;
import com.dalnetix.android.models.ResponseModelPostLikeImg;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.lorrorix.slidemenu.SlideMenu;
import com.lorrorix.slidemenu.SlideMenuInterface;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GalleryPicturePreviewActivity extends Activity implements SlideMenuInterface.OnSlideMenuItemClickListener
{
	private static final String TAG = "GalleryPicturePreviewA";
	/**
	 * Like counts keyed by image id, shared by every instance of this activity. It is read when a
	 * page is shown and updated after a successful like, and a missing id shows as the text
	 * "null".
	 */
	public static HashMap<Long, Long> mapLikes = new HashMap<Long, Long>();
	private ViewPager viewPager;	
	public static TextView likesView;
	private TextView likesTxt;
	/**
	 * Id of the image on screen, starting as the "imgId" extra. Both tasks are started with it,
	 * and a successful like stores its count under it.
	 */
	private long imgIdLike = 0;
	private ImageView likeBtn;
	/**
	 * Index of the page on screen, which the next and back arrows step from.
	 */
	private int counterImageViewId = 0;
	private SlideMenu slidemenu;
	private ProgressDialog progressDialog;
	private WebServices webServices;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Lifts the StrictMode checks for this thread, so disk or network calls made on the UI
		// thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery_picture_preview);
		
		likesView = (TextView) findViewById(R.id.likes);
		likesTxt = (TextView) findViewById(R.id.likes_txt);
		likesTxt.setText(HomeActivity.valuesMap.get("Photo.Likes").toUpperCase());
		likeBtn = (ImageView) findViewById(R.id.likeBtn);
		
		// Both ids are -1 when the extra is absent.
		long imgId = getIntent().getLongExtra("imgId", -1);
		long firstPicId = getIntent().getLongExtra("firstPicId", -1);
		
		String imgIdsStr = getIntent().getStringExtra("arrImgId");
		imgIdLike = imgId;
        // Each part must parse as a long or onCreate throws. "12;34;56" gives the ids 12, 34 and
        // 56, and a trailing ";" is dropped by split.
        String imgIdsArr[] = imgIdsStr.split(";");
        final ArrayList<Long> arrImgId = new ArrayList<Long>(imgIdsArr.length);
		for (String item : imgIdsArr) 
		{
			arrImgId.add(Long.parseLong(item));
		}
        
		ImageView close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(GalleryPicturePreviewActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView nextBtnImg = (ImageView)findViewById(R.id.next_btn_img);
		nextBtnImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// The pager keeps the step within its pages; onPageSelected then stores the
					// page in the counter, for these buttons and for swipes alike.
					viewPager.setCurrentItem(counterImageViewId + 1, true);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		
		ImageView backBtnImg = (ImageView)findViewById(R.id.back_btn_img);
		backBtnImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Same as the next arrow: the pager keeps the step in range and onPageSelected
					// stores the new index.
					viewPager.setCurrentItem(counterImageViewId - 1, true);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
				
		//get the screen size.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		GalleryPreviewPageAdapter adapter = new GalleryPreviewPageAdapter(GalleryPicturePreviewActivity.this, arrImgId.size(), imgId, firstPicId, arrImgId);
		viewPager.setAdapter(adapter);
		// Finds the page of the passed id. Long and long are compared by value after unboxing. If
		// the id is absent, the pager stays on page 0, the counter stays 0 and no status query
		// runs. If it appears twice, the last match wins and a query runs for each match.
		for (int cVal = 0; cVal < arrImgId.size(); cVal ++) 
		{
			if (arrImgId.get(cVal) == imgId)
			{
				counterImageViewId = cVal;
				viewPager.setCurrentItem(cVal);
				likesView.setText(String.valueOf(mapLikes.get(imgId)));
				
        		if (LoginActivity.sessionId != null && !HomeActivity.isEventExpired) 
        		{
        			new GetImageLikeStatusService().execute(imgIdLike);
				}
        		else
        		{
        			likeBtn.setImageResource(R.drawable.like_vote_btn);
				}
			}
		}
		
		// The listener is registered after the first selection above, so that setCurrentItem did
		// not fire it. This is why the loop above updates the count and button itself.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			
			@Override
			public void onPageSelected(int position) 
			{
				// Only the index equal to position matches, so the loop acts once per selection
				// while position is a valid index.
				for (int cVal = 0; cVal < arrImgId.size(); cVal ++) 
				{
					if (cVal == position) 
					{
						imgIdLike = arrImgId.get(cVal);
						counterImageViewId = cVal;
						likesView.setText(String.valueOf(mapLikes.get(imgIdLike)));
						
		        		if (LoginActivity.sessionId != null && !HomeActivity.isEventExpired) 
		        		{
		        			new GetImageLikeStatusService().execute(imgIdLike);
						}
		        		else
		        		{
		        			likeBtn.setImageResource(R.drawable.like_vote_btn);
						}
		        		
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}
		});
		
		ImageView gallery = (ImageView)findViewById(R.id.gallery);
		ImageView care = (ImageView)findViewById(R.id.care);
		ImageView plus = (ImageView)findViewById(R.id.plus);
		ImageView challenge = (ImageView)findViewById(R.id.challenge);
		
		RelativeLayout gallery_layout = (RelativeLayout)findViewById(R.id.gallery_layout);
		LinearLayout plus_layout = (LinearLayout)findViewById(R.id.plus_layout);
		LinearLayout care_layout = (LinearLayout)findViewById(R.id.care_layout);
		LinearLayout challenge_layout = (LinearLayout)findViewById(R.id.challenge_layout);
		
		// For example, a 1080 px wide screen gives each of the plus, care and challenge layouts
		// 270 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(p.x/4,LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		plus_layout.setLayoutParams(layoutParams);
		care_layout.setLayoutParams(layoutParams);
		challenge_layout.setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.gravity = Gravity.CENTER;
		care.setLayoutParams(layoutParams2);
		plus.setLayoutParams(layoutParams2);
		challenge.setLayoutParams(layoutParams2);
		
		care_layout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(GalleryPicturePreviewActivity.this, CareActivity.class);
				intent.putExtra("isVoteActivity", false);
				startActivity(intent);
			}
		});
		
		likeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Likes are sent only while the event has not expired, and there is no session
				// check here: the task sends LoginActivity.sessionId as it is.
				if (!HomeActivity.isEventExpired)
				{	
					new PostLikeImageService().execute(imgIdLike);
				}
			}
		});
		
		ImageView menu_icon_lines = (ImageView)findViewById(R.id.menu_icon_lines);
		menu_icon_lines.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				slidemenu.show();
			}
		});
		
		challenge_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(GalleryPicturePreviewActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		
		gallery_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(GalleryPicturePreviewActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		});
		
		plus_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				slidemenu.show();
			}
		});
		
		if(Utils.LNG_CODE.equals("fr"))
		{
			gallery.setImageResource(R.drawable.gallery_icon_fr);
		}
		else
		{
			gallery.setImageResource(R.drawable.gallery_icon_en);
		}
		
		// The menu is built last, but the listeners that call show() read the field only when
		// clicked, which is after this line has run.
		slidemenu = Utils.SlideMenuCustom(GalleryPicturePreviewActivity.this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is reported as not handled here. Every other key gets the default handling.
		return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSlideMenuItemClick(int itemId) 
	{
		// Item ids are handled by the shared Utils handler, with this activity as the context.
		Utils.onSlideMenuItemClickCustom(itemId, GalleryPicturePreviewActivity.this);
	}
	
	/**
	 * Posts a like for one image id. On success it updates the button, the count and mapLikes from
	 * the server's counter.
	 */
	private class PostLikeImageService extends AsyncTask<Long, Void, ResponseModelPostLikeImg>
	{
		@Override
		protected ResponseModelPostLikeImg doInBackground(Long... params) 
		{
			ResponseModelPostLikeImg responseModelPostLikeImg = new ResponseModelPostLikeImg();
			
			try 
			{
				// Each run creates a new client and stores it in the field shared with the status
				// task.
				webServices = new WebServices();
				String jsonResponse = webServices.PostLikeImage(LoginActivity.sessionId, params[0], Utils.LNG_CODE);
				// Gson gives null for an empty body.
				if (jsonResponse.trim().isEmpty())
					throw new JSONException("Empty response");
				responseModelPostLikeImg = new Gson().fromJson(jsonResponse, ResponseModelPostLikeImg.class);
			} 
			catch (IOException ioExc)
			{
				Log.e(TAG, ioExc.getMessage());
				responseModelPostLikeImg.setStatus(Utils.ERROR);
				responseModelPostLikeImg.setMessage(ioExc.getMessage());
			}
			catch (JSONException jsonExc)
			{
				Log.e(TAG, jsonExc.getMessage());
				responseModelPostLikeImg.setStatus(Utils.ERROR);
				responseModelPostLikeImg.setMessage(jsonExc.getMessage());
			}
			catch (Exception exc)
			{
				Log.e(TAG, exc.getMessage());
				responseModelPostLikeImg.setStatus(Utils.ERROR);
				responseModelPostLikeImg.setMessage(exc.getMessage());
			}
			// A model is returned in every case: the parsed reply, or status ERROR with the
			// exception message.
			return responseModelPostLikeImg;
		}
		
		@Override
		protected void onPostExecute(ResponseModelPostLikeImg responseModelPostLikeImg) 
		{
			// The status is compared with Utils.SUCCESS ignoring case. A success shows the voted
			// button and the server's counter.
			if(responseModelPostLikeImg.getStatus().equalsIgnoreCase(Utils.SUCCESS))
			{
				likeBtn.setImageResource(R.drawable.like_vote_btn);
				likesView.setText(String.valueOf(responseModelPostLikeImg.getData().getCounter()));
				// imgIdLike is read when the task finishes. If the user swiped meanwhile, it names
				// the page shown then, not params[0].
				mapLikes.put(imgIdLike, (long) responseModelPostLikeImg.getData().getCounter());
			} 
			else 
				Utils.alertDialog(GalleryPicturePreviewActivity.this, responseModelPostLikeImg.getStatus() + ":\n" + responseModelPostLikeImg.getMessage());
		}
	} 
	
	/**
	 * Asks the server whether the current session has already liked an image, then sets the like
	 * button to the like image if not and to the voted image if so.
	 */
	private class GetImageLikeStatusService extends AsyncTask<Long, Void, ResponseModelLikeImgStatus>
	{
		@Override
		protected ResponseModelLikeImgStatus doInBackground(Long... params)
		{
			ResponseModelLikeImgStatus responseModelLikeImgStatus = new ResponseModelLikeImgStatus();
			
			try 
			{
				webServices = new WebServices();
				// The reply is already a JSONObject. It is turned back into text so Gson can map
				// it onto the model.
				JSONObject jsonResponse = webServices.GetLikeStatus(LoginActivity.sessionId, params[0], Utils.LNG_CODE);
				responseModelLikeImgStatus = new Gson().fromJson(jsonResponse.toString(), ResponseModelLikeImgStatus.class);
			} 
			catch (IOException ioExc) 
			{
				Log.e(TAG, ioExc.getMessage());
				responseModelLikeImgStatus.setStatus(Utils.ERROR);
				responseModelLikeImgStatus.setMessage(ioExc.getMessage());
			}
			catch (JSONException jsonExc)
			{
				Log.e(TAG, jsonExc.getMessage());
				responseModelLikeImgStatus.setStatus(Utils.ERROR);
				responseModelLikeImgStatus.setMessage(jsonExc.getMessage());
			}
			catch (Exception exc)
			{
				Log.e(TAG, exc.getMessage());
				responseModelLikeImgStatus.setStatus(Utils.ERROR);
				responseModelLikeImgStatus.setMessage(exc.getMessage());
			}
			// As in the like task, errors come back as a model with status ERROR and the exception
			// message, never as an exception.
			return responseModelLikeImgStatus;
		}
	
		@Override
		protected void onPostExecute(ResponseModelLikeImgStatus responseModelLikeImgStatus)
		{
			if (responseModelLikeImgStatus.getStatus().equalsIgnoreCase(Utils.SUCCESS))
			{
				// canLike is true only when the server reports no existing like for this image and
				// session.
				boolean canLike = false;
				if(!responseModelLikeImgStatus.getData().isHasLike())
				{
					canLike = true;
				}
				
				if (canLike)
				{
	                likeBtn.setImageResource(R.drawable.like_btn);
	            }
	            else
	            {
	            	likeBtn.setImageResource(R.drawable.like_vote_btn);
				}
			} 
			else 
				Utils.alertDialog(GalleryPicturePreviewActivity.this, responseModelLikeImgStatus.getStatus() + ":\n" + responseModelLikeImgStatus.getMessage());
		}
	}
}
