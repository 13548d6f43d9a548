/*
 * Builds a paged grid of gallery pictures. The constructor works out the page count from a total
 * picture count and the screen density. Each page made by instantiateItem starts two AsyncTasks:
 * GetTopUsersService fills three top-user slots, and GalleryService fetches that page's pictures
 * into square image views. Page 0 fetches one picture more than it shows and keeps that picture's
 * id in firstPicId, which the later pages send with their own requests. Clicking a picture opens
 * GalleryPicturePreviewActivity with the clicked id and a ';'-separated list of ids.
 */
package com.dalnetix.android.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetix.android.GalleryPicturePreviewActivity;
import com.dalnetix.android.HomeActivity;
import com.dalnetix.android.LoginActivity;
import com.dalnetix.android.R;
import com.dalnetix.android.models.ResponseModelGallery;
import com.dalnetix.android.models.ResponseModelGalletyData;
import com.dalnetix.android.models.ResponseModelTopUsers;
import com.dalnetix.android.models.ResponseModelTopUsersData;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each page view is created fresh for its position and is also its own key object. Per-page state
 * lives only in the tasks each page starts, while firstPicId and arrImgId are shared by all pages.
 */
public class GalleryPageAdapter extends PagerAdapter {
	private static final String TAG = "GalleryPagesAdapter";
	private int size;
	private Context ctx;
	private WebServices webServices;
	/**
	 * Stays 0 until page 0's GalleryService stores its extra picture's id here. A request for any
	 * other page sends whatever value this holds when its task runs.
	 */
	private long firstPicId = 0;
	/**
	 * Shared by every page and never cleared. Each loaded picture's id is appended once, as "id;",
	 * in the order the tasks finish, and the whole string goes to the preview.
	 */
	private StringBuilder arrImgId;
	private int padding = 1;
	/**
	 * Used three ways: as the divisor for the page count, as the number of four-cell rows each
	 * page builds, and as the count requested for every page after the first.
	 */
	private int GALLERY_PAGE_SIZE;
	/**
	 * Number of pictures shown on page 0; page 0 requests one more than this.
	 */
	private int counterPageSize = 8;

	public GalleryPageAdapter(Context ctx, long counter) {
		// HomeActivity.density must hold a DisplayMetrics density before this runs. Any value not
		// listed, such as DENSITY_TV, takes the default branch with padding 10.
		switch (HomeActivity.density) {
		case DisplayMetrics.DENSITY_LOW:
			GALLERY_PAGE_SIZE = 16;
			padding = 1;
			counterPageSize = 8;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			GALLERY_PAGE_SIZE = 20;
			padding = 1;
			counterPageSize = 8;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			GALLERY_PAGE_SIZE = 20;
			padding = 5;
			counterPageSize = 12;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			GALLERY_PAGE_SIZE = 20;
			padding = 5;
			counterPageSize = 12;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			GALLERY_PAGE_SIZE = 20;
			padding = 5;
			counterPageSize = 12;
			break;
		default:
			GALLERY_PAGE_SIZE = 20;
			padding = 10;
			counterPageSize = 8;
			break;
		}

		// The first page holds counterPageSize pictures, the others GALLERY_PAGE_SIZE each
		if (counter > counterPageSize) {
			// Example at high density (counterPageSize 12, GALLERY_PAGE_SIZE 20) with counter 50:
			// 38 / 20 rounds up to 2, and adding page 0 gives 3 pages. divide keeps
			// counterBigDec's scale of 0, so RoundingMode.UP yields a whole number.
			BigDecimal counterBigDec = new BigDecimal(counter - counterPageSize);
			BigDecimal pageSizeBigDec = new BigDecimal(GALLERY_PAGE_SIZE);
			BigDecimal pagesBigDec = counterBigDec.divide(pageSizeBigDec,
					RoundingMode.UP);
			size = pagesBigDec.intValue() + 1;
		} else {
			// Here the whole counter fits on page 0, so any counter from 1 up to counterPageSize
			// gives 1 page, and a counter of 0 gives 0 pages.
			BigDecimal counterBigDec = new BigDecimal(counter);
			BigDecimal pageSizeBigDec = new BigDecimal(GALLERY_PAGE_SIZE);
			BigDecimal pagesBigDec = counterBigDec.divide(pageSizeBigDec,
					RoundingMode.UP);
			size = pagesBigDec.intValue();
		}

		this.ctx = ctx;
		arrImgId = new StringBuilder();
		// If WebServices cannot be built, the error is only logged and webServices stays null.
		// Each task's request then throws and ends in its generic catch.
		try {
			webServices = new WebServices();
		} catch (KeyManagementException e) {
			Log.e(TAG, e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gallery, null);

		// Collects the grid cells row by row, so index i sits in row i / 4, column i % 4.
		// GalleryService puts the picture at data index i into arr.get(i).
		ArrayList<ImageView> arr = new ArrayList<ImageView>();
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		LinearLayout gallery_layout1 = (LinearLayout) view
				.findViewById(R.id.gallery_layout1);

		ImageView img1 = (ImageView) view.findViewById(R.id.img1_);
		TextView txt1 = (TextView) view.findViewById(R.id.txt1_);
		ImageView img2 = (ImageView) view.findViewById(R.id.img2_);
		TextView txt2 = (TextView) view.findViewById(R.id.txt2_);
		ImageView img3 = (ImageView) view.findViewById(R.id.img3_);
		TextView txt3 = (TextView) view.findViewById(R.id.txt3_);

		TextView txt1_1 = (TextView) view.findViewById(R.id.txt1_1_);
		TextView txt2_1 = (TextView) view.findViewById(R.id.txt2_1_);
		TextView txt3_1 = (TextView) view.findViewById(R.id.txt3_1_);

		// HomeActivity.valuesMap must yield a non-null 'Boosts' label here. If it doesn't,
		// toUpperCase throws and no page is made.
		txt1_1.setText(HomeActivity.valuesMap.get("Boosts").toUpperCase());
		txt2_1.setText(HomeActivity.valuesMap.get("Boosts").toUpperCase());
		txt3_1.setText(HomeActivity.valuesMap.get("Boosts").toUpperCase());

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

		// Only page 0 shows layout. Its top padding on gallery_layout1 is 15 for high and unlisted
		// densities and 1 for the others.
		if (position == 0) {
			layout.setVisibility(View.VISIBLE);

			switch (HomeActivity.density) {
			case DisplayMetrics.DENSITY_LOW:
				gallery_layout1.setPadding(0, 1, 0, 0);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				gallery_layout1.setPadding(0, 1, 0, 0);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				gallery_layout1.setPadding(0, 15, 0, 0);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				gallery_layout1.setPadding(0, 1, 0, 0);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				gallery_layout1.setPadding(0, 1, 0, 0);
				break;
			default:
				gallery_layout1.setPadding(0, 15, 0, 0);
				break;
			}
		} else {

			// Other pages hide layout and set the top padding to 0, except at high density, which
			// uses 30.
			layout.setVisibility(View.GONE);
			gallery_layout1.setPadding(0, 0, 0, 0);
			switch (HomeActivity.density) {
			case DisplayMetrics.DENSITY_HIGH:
				gallery_layout1.setPadding(0, 30, 0, 0);
				break;
			default:
				break;
			}
		}

		// Builds GALLERY_PAGE_SIZE rows of four cells each, so a size of 20 gives 80 cells. Cells
		// with no matching picture in the response stay empty.
		for (int j = 0; j < GALLERY_PAGE_SIZE; j++) {
			LinearLayout linearLayout = new LinearLayout(ctx);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < 4; i++) {
				ImageView imageView = new ImageView(ctx);
				imageView.setLayoutParams(new TableRow.LayoutParams(
						point.x / 4, point.x / 4)); // Square
				imageView.setPadding(padding, padding, padding, padding);
				linearLayout.addView(imageView);
				arr.add(imageView);
			}
			gallery_layout1.addView(linearLayout);
		}

		// The three top-user slots are a fifth of the screen width, for example 216 px on a 1080
		// px wide screen.
		img1.setLayoutParams(new TableRow.LayoutParams(point.x / 5, point.x / 5));
		img2.setLayoutParams(new TableRow.LayoutParams(point.x / 5, point.x / 5));
		img3.setLayoutParams(new TableRow.LayoutParams(point.x / 5, point.x / 5));

		// Both tasks start for every page created, so the top-user request and its dialog also run
		// on pages that hide layout.
		GetTopUsersService getTopUsersService = new GetTopUsersService(img1,
				txt1, img2, txt2, img3, txt3);
		getTopUsersService.execute();

		GalleryService galleryService = new GalleryService(arr, position);
		galleryService.execute();

		((VerticalViewPager) container).addView(view, 0);

		return view;
	}

	/**
	 * The container must be a VerticalViewPager, as in instantiateItem, or the cast throws.
	 * Nothing here cancels the two tasks started for the page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((VerticalViewPager) container).removeView((View) object);
	}

	/**
	 * Loads the top users for the current session and language and shows up to three of them. Each
	 * slot gets its points and a click that opens the preview.
	 */
	private class GetTopUsersService extends
			AsyncTask<Integer, Void, ResponseModelTopUsers> {
		ProgressDialog progressDialog;
		ImageView img1, img2, img3;
		TextView txt1, txt2, txt3;

		public GetTopUsersService(ImageView img1, TextView txt1,
				ImageView img2, TextView txt2, ImageView img3, TextView txt3) {
			this.img1 = img1;
			this.txt1 = txt1;
			this.img2 = img2;
			this.txt2 = txt2;
			this.img3 = img3;
			this.txt3 = txt3;

		}

		/**
		 * Each task opens its own dialog here and cancels it in onPostExecute, so every page made
		 * opens two dialogs.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = Utils.progressDialogDownload(ctx,
					ctx.getString(R.string.please_wait));

		}

		/**
		 * Requires LoginActivity.sessionId to be set. Any exception, including one from a null
		 * webServices, is logged and returned as a fresh model with status Utils.ERROR and the
		 * exception's message.
		 */
		@Override
		protected ResponseModelTopUsers doInBackground(Integer... args) {
			ResponseModelTopUsers responseModelTopUsers = new ResponseModelTopUsers();
			JSONObject jsonObject;
			try {
				jsonObject = webServices.GetTopUsers(LoginActivity.sessionId,
						Utils.LNG_CODE);
				responseModelTopUsers = new Gson().fromJson(jsonObject
						.toString(), ResponseModelTopUsers.class);

			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelTopUsers.setStatus(Utils.ERROR);
				responseModelTopUsers.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelTopUsers.setStatus(Utils.ERROR);
				responseModelTopUsers.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelTopUsers.setStatus(Utils.ERROR);
				responseModelTopUsers.setMessage(exc.getMessage());
			}
			return responseModelTopUsers;
		}

		@Override
		protected void onPostExecute(
				ResponseModelTopUsers responseModelTopUsers) {
			// Everything runs inside one try. A null data list or a failing entry is printed, and
			// any slot not yet filled keeps its previous state.
			try {
				super.onPostExecute(responseModelTopUsers);
				progressDialog.cancel();

				ArrayList<ResponseModelTopUsersData> arrayListResponseModelTopUsersData = responseModelTopUsers
						.getData();
				// This local shadows the adapter's arrImgId and lists only top-user ids. The
				// listeners read it at click time, when it holds every id the loop reached.
				final StringBuilder arrImgId = new StringBuilder();

				for (int i = 0; i < arrayListResponseModelTopUsersData.size(); i++) {

					final ResponseModelTopUsersData responseModelTopUsersData = arrayListResponseModelTopUsersData
							.get(i);
					arrImgId.append(responseModelTopUsersData.getImageId()
							+ ";");

					byte[] byte_array = Base64.decode(responseModelTopUsersData
							.getImageBase64(), Base64.DEFAULT);

					InputStream is = new ByteArrayInputStream(byte_array);
					Bitmap bmp = BitmapFactory.decodeStream(is);

					// Slot order: data index 0 fills img2, index 1 fills img1 and index 2 fills
					// img3. Any further entries only add their ids.
					if (i == 0) {
						img2.setImageBitmap(bmp);
						txt2.setText(responseModelTopUsersData.getPoints()
								+ "");
						img2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(),
										GalleryPicturePreviewActivity.class);
								intent.putExtra("imgId",
										responseModelTopUsersData.getImageId());
								// For top-user clicks, firstPicId carries the slot index 0, 1 or 2
								// rather than the picture id that gallery clicks send.
								intent.putExtra("firstPicId", (long) 0);
								intent.putExtra("arrImgId", arrImgId.toString());
								((Activity) v.getContext()).startActivityForResult(intent, 1);
							}
						});
					}
					if (i == 1) {
						img1.setImageBitmap(bmp);
						txt1.setText(responseModelTopUsersData.getPoints()
								+ "");
						img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(),
										GalleryPicturePreviewActivity.class);
								intent.putExtra("imgId",
										responseModelTopUsersData.getImageId());
								intent.putExtra("firstPicId", (long) 1);
								intent.putExtra("arrImgId", arrImgId.toString());
								((Activity) v.getContext()).startActivityForResult(intent, 1);
							}
						});
					}
					if (i == 2) {
						img3.setImageBitmap(bmp);
						txt3.setText(responseModelTopUsersData.getPoints()
								+ "");
						img3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(),
										GalleryPicturePreviewActivity.class);
								intent.putExtra("imgId",
										responseModelTopUsersData.getImageId());
								intent.putExtra("firstPicId", (long) 2);
								intent.putExtra("arrImgId", arrImgId.toString());
								((Activity) v.getContext()).startActivityForResult(intent, 1);
							}
						});
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GalleryService extends
			AsyncTask<Integer, Void, ResponseModelGallery> {
		ProgressDialog progressDialog;
		ArrayList<ImageView> arr;
		int position;

		public GalleryService(ArrayList<ImageView> arr, int position) {
			this.arr = arr;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = Utils.progressDialogDownload(ctx,
					ctx.getString(R.string.please_wait));
		}

		@Override
		protected ResponseModelGallery doInBackground(Integer... args) {
			ResponseModelGallery responseModelGallery = new ResponseModelGallery();
			JSONObject jsonObject;
			try {
				// Page 0 asks for counterPageSize + 1 pictures with 0 and 0L. Page n asks for
				// GALLERY_PAGE_SIZE with n - 1 and firstPicId, so page 1 passes 0 and page 2
				// passes 1.
				if (position == 0)
					jsonObject = webServices.GetImages(counterPageSize + 1,
							position, 0L, Utils.LNG_CODE);
				else {
					jsonObject = webServices.GetImages(GALLERY_PAGE_SIZE,
							position - 1, firstPicId, Utils.LNG_CODE);
				}
				responseModelGallery = new Gson().fromJson(jsonObject
						.toString(), ResponseModelGallery.class);

				// Keeps the id at index counterPageSize, the extra picture; with counterPageSize
				// 12 that is the 13th. With 12 or fewer pictures, get throws and the catch marks
				// the already parsed response ERROR. onPostExecute ignores status, so those
				// pictures still show while firstPicId stays 0.
				if (position == 0)
					firstPicId = responseModelGallery.getData().get(
							counterPageSize).getImgId();

			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelGallery.setStatus(Utils.ERROR);
				responseModelGallery.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelGallery.setStatus(Utils.ERROR);
				responseModelGallery.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelGallery.setStatus(Utils.ERROR);
				responseModelGallery.setMessage(exc.getMessage());
			}
			return responseModelGallery;
		}

		/**
		 * Runs without a try and does not check status. A null or empty data list leaves the page
		 * blank.
		 */
		@Override
		protected void onPostExecute(ResponseModelGallery responseModelGallery) {
			super.onPostExecute(responseModelGallery);
			progressDialog.cancel();

			ArrayList<ResponseModelGalletyData> arrayListResponseModelGalletyData = responseModelGallery
					.getData();
			if (arrayListResponseModelGalletyData != null
					&& arrayListResponseModelGalletyData.size() > 0) {
				int size = arrayListResponseModelGalletyData.size();
				// The extra page-0 picture is never displayed; it is there only when more pictures
				// than counterPageSize came back.
				if (position == 0 && size > counterPageSize)
					size--;
				for (int i = 0; i < size; i++) {
					// The ';' prefix makes the first id match only as a whole token. With '12;5;'
					// and id 2, ';12;5;' does not contain ';2;', so 2 is appended.
					final ResponseModelGalletyData responseModelGalletyData = arrayListResponseModelGalletyData
							.get(i);
					// A page made again after a swipe back finds its ids listed already.
					if (!(";" + arrImgId).contains(";" + responseModelGalletyData.getImgId() + ";"))
						arrImgId.append(responseModelGalletyData.getImgId() + ";");

					byte[] byte_array = Base64.decode(
							responseModelGalletyData.getImg(), Base64.DEFAULT); // Response
																				// image
					InputStream is = new ByteArrayInputStream(byte_array);
					Bitmap bmp = BitmapFactory.decodeStream(is);

					ImageView imageView = arr.get(i);
					imageView.setImageBitmap(bmp);

					// The listener reads firstPicId and the shared arrImgId at click time. The
					// preview therefore gets ids from every page loaded by then, not only this
					// one.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(v.getContext(),
									GalleryPicturePreviewActivity.class);
							intent.putExtra("imgId",
									responseModelGalletyData.getImgId());
							intent.putExtra("firstPicId", firstPicId);
							intent.putExtra("arrImgId", arrImgId.toString());
							((Activity) v.getContext()).startActivityForResult(intent, 1);
						}
					});
				}
			}
		}
	}
}
