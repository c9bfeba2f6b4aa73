/*
 * Turns a latitude and longitude into address text for an AddressListener, without tracking
 * location. getAddressFromLocation uses the platform Geocoder, run on a background AsyncTask, when
 * one is present, and otherwise a reverse geocoding network request. The Geocoder path reports the
 * city and then the address; the network path reports only the address and calls nothing on
 * errors.
 */
package com.dranetro.ryder.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataReverseGeocoding;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Utility class to get the address based on location
 */
public class MyLocationUtils {

	private static final String TAG = "RYA:MyLocationUtils";
	private Context mContext;

	public MyLocationUtils(Context mContext) {
		this.mContext = mContext;
	}

	public void getAddressFromLocation(double lat, double lng,AddressListener addressListener) {
		// Use the Geocoder if available, otherwise fall back to the reverse geocoding request
		if (Geocoder.isPresent()) {
			// Each call creates a new task, since an AsyncTask instance can run only once.
			GetAddressTask task = new GetAddressTask(addressListener, lat, lng);
			task.execute();
		} else {
			getLocationFromGoogleAPI(lat, lng, addressListener);
		}
	}

	/**
	 * Resolves the address through a reverse geocoding network request
	 */
	public void getLocationFromGoogleAPI(double lat,double lng,AddressListener addressListener){
		// The query is the two values joined by a comma; for example, 12.5 and 77.25 become
		// "12.5,77.25".
		NetDataReverseGeocoding netDataReverseGeocodingObject =new NetDataReverseGeocoding(lat+","+lng);
		MyNetUtil util=new MyNetUtil();
		util.request(netDataReverseGeocodingObject, new MyNetUtil.MyNetCallbacks() {
			@Override
			public void onResponse(String response) {
				DataLocation dataLocation=new DataLocation();
				dataLocation.setLat(lat);
				dataLocation.setLng(lng);
				Util.getCorrectAddress(dataLocation,response);
				addressListener.getAddress(dataLocation.getAddress());
			}

			// Errors are not passed on, so the listener receives no callback when the request
			// fails.
			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onErrorResponseData(ErrorResponseData error) {
			}

			@Override
			public void onResponseCode(int resp_code) {
			}
		});
	}
	
	private class GetAddressTask extends AsyncTask<Void,Void,String> {
		
		private double latitude;
		private double longitude;
		private AddressListener addressListener;
		private String mCityName;
		
		public GetAddressTask(AddressListener addressListener,double latitude,double longitude) {
			this.addressListener = addressListener;
			
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected String doInBackground(Void... params) {
			String address="";
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

			List<Address> listAddress = null;

			try {
				listAddress=geocoder.getFromLocation(latitude,longitude,1);
			} catch (IOException e) {
				Log.d(TAG, "Error in getting address"+e.getMessage().toString());
			}

			if(null!=listAddress&&listAddress.size()>0){
				Address addressObject = listAddress.get(0);
				// Joins the first line, locality and country; for example, "A", "B" and "C" give
				// "A, B, C", and a null part prints as "null".
				address=String.format("%s, %s, %s",
						addressObject.getMaxAddressLineIndex() >= 0 ? addressObject.getAddressLine(0) : "",
						addressObject.getLocality(),
						addressObject.getCountryName());
				mCityName = addressObject.getLocality();
			}
			
			return address;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Turns a null result into "", so getAddress never receives null.
			if(TextUtils.isEmpty(result)){
				result ="";
			}
			
			if (!TextUtils.isEmpty(result)) {
				Log.d(TAG, "Address: " + result );
			}
            // The city, possibly null, is reported before the address.
            addressListener.getCityName(mCityName);
			addressListener.getAddress(result);
		}
	}
}
