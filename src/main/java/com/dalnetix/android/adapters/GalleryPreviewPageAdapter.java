/*
 * Pages through single pictures, one page per position, each showing the picture whose id sits at
 * that position in arrImgId. Each page's GalleryService downloads its picture, shows it and
 * records its like count in GalleryPicturePreviewActivity.mapLikes under the picture id. It sets
 * GalleryPicturePreviewActivity.likesView only for the first successful load across the adapter. A
 * failed load shows an alert with the status and message.
 */
package com.dalnetix.android.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnetix.android.GalleryPicturePreviewActivity;
import com.dalnetix.android.R;
import com.dalnetix.android.models.ResponseModelGalleryPreview;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPreviewPageAdapter extends PagerAdapter {
	private static final String TAG = "GalleryPagesAdapter";
	private int size;
	private Context ctx;
	private WebServices webServices;
	/**
	 * Overwritten with each picture's id as its load succeeds, so it follows the last finished
	 * load rather than the page on screen.
	 */
	private long imgId = 0;
	private long firstPicId = 0;
	private ArrayList<Long> arrImgId;
	/**
	 * Shared by all pages. It is cleared after the first successful load, so later loads only
	 * update mapLikes.
	 */
	private boolean flagFirstLoadLike = true;

	/**
	 * size must not exceed arrImgId.size(). A later position makes get throw in the task, which
	 * ends as an ERROR alert.
	 */
	public GalleryPreviewPageAdapter(Context ctx, int size, long imgId,
			long firstPicId, ArrayList<Long> arrImgId) {
		this.size = size;
		this.ctx = ctx;
		this.imgId = imgId;
		this.firstPicId = firstPicId;
		this.arrImgId = arrImgId;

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
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gallery_preview, null);

		ImageView imageView1 = (ImageView) view.findViewById(R.id.img);

		// The page position goes to the task as args[0] and selects the id from arrImgId.
		GalleryService galleryService = new GalleryService(imageView1);
		galleryService.execute(position);

		// add view to viewpager
		((ViewPager) container).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	private class GalleryService extends
			AsyncTask<Integer, Void, ResponseModelGalleryPreview> {
		ProgressDialog progressDialog;
		ImageView imageView1;

		public GalleryService(ImageView imageView1) {
			this.imageView1 = imageView1;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = Utils.progressDialogDownload(ctx,
					ctx.getString(R.string.please_wait));
		}

		/**
		 * Any exception, including an out-of-range position or a null webServices, comes back as a
		 * new model with status Utils.ERROR and the exception's message.
		 */
		@Override
		protected ResponseModelGalleryPreview doInBackground(Integer... args) {
			ResponseModelGalleryPreview responseModelGalleryPreview = new ResponseModelGalleryPreview();
			JSONObject jsonObject;
			try {
				jsonObject = webServices.GetImage(arrImgId.get(args[0]),
						Utils.LNG_CODE);
				responseModelGalleryPreview = new Gson().fromJson(jsonObject
						.toString(), ResponseModelGalleryPreview.class);

			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModelGalleryPreview.setStatus(Utils.ERROR);
				responseModelGalleryPreview.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModelGalleryPreview.setStatus(Utils.ERROR);
				responseModelGalleryPreview.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModelGalleryPreview.setStatus(Utils.ERROR);
				responseModelGalleryPreview.setMessage(exc.getMessage());
			}
			System.out.println(args[0]);
			return responseModelGalleryPreview;
		}

		@Override
		protected void onPostExecute(
				ResponseModelGalleryPreview responseModelGalleryPreview) {
			super.onPostExecute(responseModelGalleryPreview);
			progressDialog.cancel();

			// The status is compared with Utils.SUCCESS ignoring case; any other status takes the
			// alert branch.
			if (responseModelGalleryPreview.getStatus().equalsIgnoreCase(
					Utils.SUCCESS)) {
				byte[] byte_array = Base64.decode(responseModelGalleryPreview
						.getData().getImg(), Base64.DEFAULT); // Response image
				InputStream is = new ByteArrayInputStream(byte_array);
				Bitmap bmp = BitmapFactory.decodeStream(is);
				// Bytes that BitmapFactory cannot decode yield null, which leaves the page empty
				// while its likes are still recorded.
				imageView1.setPadding(5, 5, 5, 5);
				imageView1.setImageBitmap(bmp);
				GalleryPicturePreviewActivity.mapLikes.put(
						responseModelGalleryPreview.getData().getImgId(),
						responseModelGalleryPreview.getData().getLikes());
				imgId = responseModelGalleryPreview.getData().getImgId();
				// Whichever page succeeds first sets the likes text, and that need not be the page
				// on screen when neighbouring pages load too.
				if (flagFirstLoadLike) {
					GalleryPicturePreviewActivity.likesView
							.setText(responseModelGalleryPreview.getData()
									.getLikes()
									+ "");
					flagFirstLoadLike = false;
				}
			} else {
				Utils.alertDialog(ctx, responseModelGalleryPreview.getStatus()
						+ ":\n" + responseModelGalleryPreview.getMessage());
			}
		}
	}
}
