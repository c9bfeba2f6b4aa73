/*
 * Wraps a Google Play services client that sends fused location updates to the listener given at
 * construction, and turns coordinates into address text. The constructor builds the client and a
 * default request but does not connect. connectLocationService starts the connection, and updates
 * begin only in onConnected, after a Play services check, using mLocationRequest. Request setters
 * called before connecting therefore shape those updates. Addresses come from the platform
 * Geocoder on a background AsyncTask, or from a reverse geocoding network request when no Geocoder
 * exists, and reach an AddressListener. A static helper builds map bounds from a stored current
 * position.
 */
package com.dranetro.ryder.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataReverseGeocoding;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {


	/**
	 * Passed as the subTag to the package Log wrapper, which prefixes it with "RYA:".
	 */
	private static final String TAG = LocationUtils.class.getSimpleName();

	// Global constants for Location Data
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * 5 s times 1000 gives 5000 ms, the regular update interval of the default request.
	 */
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final int FAST_CEILING_IN_SECONDS = 1;
	/**
	 * 1 s times 1000 gives 1000 ms, set as the request's fastest interval, below the 5000 ms
	 * regular interval.
	 */
	private static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

	/**
	 * Request code 900 is sent both with the connection resolution activity and with the Play
	 * services error dialog, so results of both come back under the same code.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 900;

	private Context mContext;
	private LocationListener mLocationListener;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * Order matters: the client must exist before connecting, and create() must run before any
	 * setter touches mLocationRequest, or those setters throw NullPointerException.
	 */
	public LocationUtils(Context mContext , LocationListener mLocationListener) {
		this.mContext = mContext;
		this.mLocationListener = mLocationListener;
		buildGoogleApiClient(mContext);
		create();
		// The boolean result is discarded, so this call only logs whether GPS or network location
		// is on.
		isLocationServiceEnabled();
	}

	private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnectionSuspended(int arg0) {
			Log.d(TAG, "LocationLogMessage.location_services_disconnected");
		}

		@Override
		public void onConnected(Bundle bundle) {
			// servicesConnected may show an error dialog, and location updates start only when
			// Play services report SUCCESS.
			if (servicesConnected()) {
				startLocationUpdates();
			}
			Log.d(TAG, "LocationLogMessage.location_services_connected");
		}
	};

	/**
	 * Handles failed connections by starting a resolution activity when the result offers one.
	 */
	private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			if (connectionResult.hasResolution()) {
				// mContext must be an Activity for the cast to succeed; a ClassCastException is
				// not caught here, only SendIntentException.
				try {

					// Start an Activity that tries to resolve the error
					connectionResult.startResolutionForResult((Activity) mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);
				} catch (IntentSender.SendIntentException e) {
					Log.e(TAG, "", e);
				}
			} else {
				// With no resolution available, the error is logged and no new attempt is made.
				Log.e(TAG, "Location services connection failed: " + connectionResult.getErrorCode());
			}
		}
	};

	/**
	 * Registers both callback objects and the LocationServices API, so connection results go to
	 * mConnectionCallbacks and mConnectionFailedListener.
	 */
	private synchronized void buildGoogleApiClient(Context context) {
		mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(mConnectionCallbacks)
															   .addOnConnectionFailedListener(mConnectionFailedListener)
															   .addApi(LocationServices.API).build();
	}

	/**
	 * Connecting is asynchronous: location updates start later, from onConnected, not from this
	 * call.
	 */
	public void connectLocationService() {
		mGoogleApiClient.connect();
	}

	/**
	 * Updates are removed only while connected, and the client is disconnected in every case.
	 */
	public void disconnectLocationService() {
		if (mGoogleApiClient.isConnected()) {
			stopLocationUpdates();
		}
		mGoogleApiClient.disconnect();
	}

	/**
	 * Defaults: low-power priority, 5000 ms interval and 1000 ms fastest interval.
	 */
	private void create() {
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
	}

	/**
	 * Setters change the shared mLocationRequest that startLocationUpdates sends when the client
	 * connects.
	 */
	public void setInterval(long interval) {
		mLocationRequest.setInterval(interval);
	}

	public void setPriority(int priority) {
		mLocationRequest.setPriority(priority);
	}

	public void setFastestInterval(long fastestInterval) {
		mLocationRequest.setFastestInterval(fastestInterval);
	}

	public void setExpirationDuration(long milliSeconds) {
		mLocationRequest.setExpirationDuration(milliSeconds);
	}

	public void setExpirationTime(long time) {
		mLocationRequest.setExpirationTime(time);
	}

	public void setNumUpdates(int numUpdates) {
		// Zero or negative counts are ignored and leave the earlier setting in place; for example,
		// setNumUpdates(0) changes nothing.
		if (numUpdates > 0) mLocationRequest.setNumUpdates(numUpdates);
	}

	public void setSmallestDisplacement(float meters) {
		mLocationRequest.setSmallestDisplacement(meters);
	}

	/**
	 * Location changes will come to {@link LocationListener} passed in {@link LocationUtils} constructor
	 */
	private void startLocationUpdates() {
		//check permissions
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			Log.d(TAG, " NoLocation permission ACCESS_FINE_LOCATION");

		} else {

			// Reached when either fine or coarse permission is granted, because the check above
			// fails only when both are denied.
			LocationServices.FusedLocationApi
					.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
		}
	}

	private void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
	}

	/**
	 * private method to check Google play service is available or not
	 * @return true if service connected, false otherwise
	 */
	private boolean servicesConnected() {
		// Stays false unless isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS.
		boolean result = false;
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			Log.d(TAG, "LocationLogMessage.play_services_available");
			result = true;
		} else {// error processing
			// Like the resolution path, this cast requires mContext to be an Activity.
			GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
			Log.d(TAG, "LocationLogMessage.google_play_services_is_not_available_on_your_device_");
		}

		return result;
	}

	/**
	 * Returns null when the client is not connected, when both location permissions are denied, or
	 * when no last location is known.
	 */
	public Location getLocation() {
		Location location = null;
		if (mGoogleApiClient.isConnected()) {

			//Check method call permission
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {

				Log.d(TAG, " NoLocation permission ACCESS_FINE_LOCATION");

			} else {

				location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				if (location == null) {
					location = null;
				}
			}
		}
		return location;
	}

	/**
	 * get the address from location..
	 * @param addressListener
	 * @param isShowProgressDialog - indicate to show progress dialog or not
	 */
	@SuppressLint("NewApi")
    public void getAddressFromLocation(AddressListener addressListener, boolean isShowProgressDialog) {
		// Check that a Geocoder implementation is available
		if (Geocoder.isPresent()) {
			//check permissions
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {

				Log.d(TAG, " NoLocation permission ACCESS_FINE_LOCATION");

			} else {

				// The listener gets no callback when the client is not connected, both permissions
				// are denied or no last location is known. Only a missing Geocoder is reported
				// through errorMessage.
				Location location = mGoogleApiClient.isConnected()
						? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
				if (location != null) {
					GetAddressTask task = new GetAddressTask(addressListener, isShowProgressDialog, location.getLatitude(), location.getLongitude());
					task.execute();
				}
			}
		} else {
			addressListener.errorMessage("Service not available");
		}
	}

	/**
	 * True when either the GPS or the network provider is enabled; GPS is checked first and
	 * network only if GPS is off.
	 */
	public boolean isLocationServiceEnabled() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnable = false;

		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			isGPSEnable = true;
		} else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			isGPSEnable = true;
		}

		Log.d(TAG, "Location service enabled is : " + isGPSEnable);
		return isGPSEnable;
	}

	/**
	 * call to this method will stop further receiving location updates
	 */
	public void stopReceivingLocationUpdates() {
		// Unlike disconnectLocationService, this leaves the client connected, so a later reconnect
		// is not needed to query getLocation.
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
		}
	}

	@SuppressLint("NewApi")
	public void getAddressFromLocation(double lat, double lng,AddressListener addressListener) {
		// Use the Geocoder if available, otherwise fall back to the reverse geocoding request
		if (Geocoder.isPresent()) {
			GetAddressTask task = new GetAddressTask(addressListener, false, lat, lng);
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
				// Only getAddress is called on this path; getCityName is never called for network
				// results.
				DataLocation dataLocation=new DataLocation();
				dataLocation.setLat(lat);
				dataLocation.setLng(lng);
				Util.getCorrectAddress(dataLocation,response);
				addressListener.getAddress(dataLocation.getAddress());
			}

			// None of the error callbacks reaches the listener, so a failed request produces no
			// callback at all.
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

	/**
	 * This method return the lat-lng bounds according to the current location within the range
	 * @param radius - Range in meters within which we need to get bounds from the current location
	 * @return - LatLngBounds, or null if no current location is stored.
	 */
	public static LatLngBounds getLatBoundsForCurrentLocation(float radius) {
		// Reads the stored position and returns a square around it, or null when either stored
		// value is 0.
		LatLngBounds latLngBounds = null;

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
		double latitude = preferenceUtil.getFloatValue("LOCATION_CURRENT_LATITUDE");
		double longitude = preferenceUtil.getFloatValue("LOCATION_CURRENT_LONGITUDE");
		// A stored 0 latitude or longitude counts as no stored position.
		if(latitude != 0 && longitude != 0) {
			LatLng latLng = new LatLng(latitude, longitude);
			// Offsetting radius times sqrt(2) at 225 and 45 degrees reaches the corners of a
			// square whose half-side is radius. For example, radius 1000 gives corners about 1414
			// m away and a square about 2000 m per side.
			LatLng southwestBounds = SphericalUtil.computeOffset(latLng, radius * Math.sqrt(2), 225);
			LatLng northeastBounds = SphericalUtil.computeOffset(latLng, radius * Math.sqrt(2), 45);
			latLngBounds = new LatLngBounds(southwestBounds, northeastBounds);
		}
		return latLngBounds;
	}

	/**
	 * Runs the Geocoder lookup off the main thread and sends the results to the listener on the
	 * main thread.
	 */
	private class GetAddressTask extends AsyncTask<Void,Void,String>{

		private double latitude;
		private double longitude;
		private AddressListener addressListener;
		private ProgressDialog mProgressDialog;
		private boolean isShowProgressDialog;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when no address is
		 * found.
		 */
		private String mCityName;

		public GetAddressTask(AddressListener addressListener,boolean isShowProgressDialog,double latitude,double longitude) {
			this.addressListener = addressListener;
			this.isShowProgressDialog = isShowProgressDialog;
			this.latitude = latitude;
			this.longitude = longitude;
		}

        @Override
        protected void onPreExecute() {
			if(isShowProgressDialog) {
				// Shown on the main thread before the lookup; mProgressDialog is set only when
				// isShowProgressDialog is true.
				mProgressDialog = ProgressDialog.show(mContext, "", "Please wait..");
			}
        }

        @Override
		protected String doInBackground(Void... params) {
			// Stays empty when the lookup throws IOException or returns no addresses.
			String address="";
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

			List<Address> listAddress = null;

			try {
				// Asks for at most one result; an IOException leaves listAddress null, which the
				// check below handles.
				listAddress=geocoder.getFromLocation(latitude,longitude,1);
			} catch (IOException e) {
				Log.d(TAG, "Error in getting address"+e.getMessage().toString());
			}

			if(null!=listAddress && listAddress.size()>0){
				Address addressObject = listAddress.get(0);
				// The first address line is included only when there is at least one line. A
				// null locality or country prints as the text "null".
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
			if(isShowProgressDialog) {
				// Guarded by the same flag that created the dialog, since mProgressDialog is null
				// otherwise.
				mProgressDialog.dismiss();
			}
			
			// A null result becomes "", so the listener always receives a non-null address string.
			if(TextUtils.isEmpty(result)){
				result ="";
			}
			if (!TextUtils.isEmpty(result)) {
				Log.d(TAG, "Address: " + result );
			}
            // The city, possibly null, is reported before the address, so listeners see
            // getCityName first.
            addressListener.getCityName(mCityName);
			addressListener.getAddress(result);
		}
	}
}
