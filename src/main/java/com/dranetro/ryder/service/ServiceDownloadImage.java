package com.dranetro.ryder.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

/**
 * This class is responsible to:
 * 1) Download the server image.
 */
public class ServiceDownloadImage extends IntentService {
	private static final String TAG = "RYA:SrDownloadImage";

	private Context mContext;

	// The worker thread is named after TAG.
	public ServiceDownloadImage() {
		super(TAG);
		// The service itself is kept as the Context that the response listener hands to
		// Util.updateProfile.
		mContext = this;
	}

	/**
	 * This method gets called when intent is passed to this service through
	 * startService and downloads the image whose path the intent carries.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and nothing is downloaded.
		if (intent != null) {
			String profilePath = intent.getStringExtra("BUNDLE_KEY_IMAGE_PATH_NAME");
			fetchImageFromServer(profilePath, "profileImage.png");
		}
	}

	/**
	 * This method downloads the image from server and hands it to
	 * Util.updateProfile.
	 * @param imageURL server image path to download from the server.
	 * @param fileName file name of the downloaded image.
	 */
	private void fetchImageFromServer(String imageURL, String fileName) {
		// A missing or empty path sends no request.
		if (!TextUtils.isEmpty(imageURL)) {
			Log.d(TAG, "Image url:" + imageURL);
			ImageRequest imgRequest = new ImageRequest(
					imageURL,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							Util.updateProfile(mContext, bitmap);
						}
					},
					0, 0, ImageView.ScaleType.CENTER_CROP,
					Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Download errors are ignored.
						}
					});
			// The request is only queued here. onHandleIntent returns before the download ends,
			// and the callbacks arrive through the queue, not on this worker thread.
			BaseApplication.getInstance().addToHTTPRequestQueue(imgRequest, "");
		}
	}
}
