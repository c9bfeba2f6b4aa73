/*
 * Shows a booked cab ride on a map and keeps the screen in step with trip-request updates relayed
 * by a bound messenger service. The launching intent supplies the trip, request and operator
 * identifiers. onStart binds ServiceTrackMessengerCallback, and onServiceConnected registers this
 * activity's Messenger and sends it those identifiers. Each incoming what=5 message carries a
 * DataFirebaseInitiatorTripRequest that goes through showStatus, which holds back far-off
 * scheduled pickups, into postHandleStatus; that method picks the dialogs, map markers and
 * navigation from the request and booking status strings, then sends the request back to the
 * service. The fields mDataFirebaseInitiatorTripRequest, mConfiramationShown and
 * mPauseServerNotification are shared between these paths and copied into outgoing messages, and
 * the exit paths finish with a result holding mDataAlternativeCab.
 */
package com.dranetro.ryder.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.BaseApplication;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataAlternativeCab;
import com.dranetro.ryder.data.DataFirebaseBooking;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataFirebaseTrip;
import com.dranetro.ryder.data.DataFirebaseUser;
import com.dranetro.ryder.data.DataFirebaseVehicle;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.fragment.LatLngInterpolator;
import com.dranetro.ryder.fragment.SyncedMapFragment;
import com.dranetro.ryder.helper.DialogueHelper;
import com.dranetro.ryder.netdata.NetDataCancelTrip;
import com.dranetro.ryder.service.ServiceTrackMessengerCallback;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.MyCircularNetworkImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map once the getMapAsync call made
 * in onCreate completes.
 */
public class ActivityTrachRide extends BaseActivity implements OnMapReadyCallback {
	private static final String TAG = "RYA:AcMapCabRoute";
	/**
	 * Intent extra keys read in handleIntent. KEY_DATA_ALTERNATIVE_CAB is also the key under which
	 * mDataAlternativeCab is handed back in result intents.
	 */
	public static final String KEY_DATA_ALTERNATIVE_CAB = "KEY_DATA_ALTERNATIVE_CAB";
	public static final String KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID = "KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID";
	public static final String KEY_FOR_STRING_TRIP_ID = "KEY_TRIP_ID";
	public static final String KEY_CONFIRMATION_SHOWN = "KEY_CONFIRMATION_SHOWN";
	public static final String KEY_OPERATOR = "KEY_OPERATOR";
	public static final String KEY_FROM_PUBLIC_TRANSPORT = "KEY_FROM_PUBLIC_TRANSPORT";
	public static final String KEY_USER_ID = "KEY_USER_ID";
	public static final String KEY_CREATED_AT = "KEY_CREATED_AT";
	public static final String KEY_TTL = "KEY_TTL";
	/**
	 * Starting zoom for camera moves, used until the user changes the zoom after the first
	 * placement.
	 */
	private static final float MAP_CAM_ZOOM = 14.0f;
	public static final String KEY_NET_DATA_CREATE_TRIP = "KEY_NET_DATA_CREATE_TRIP";
	/**
	 * Extra key under which launchRideSummary passes the whole trip request to
	 * ActivityRideSummary.
	 */
	public static final String KEY_FIREBASE_TRIP_REQUEST = "KEY_FIREBASE_TRIP_REQUEST";
	/**
	 * Passed as the duration argument to animateMarkerToGB each time the car marker moves to a new
	 * position.
	 */
	private static final int CAR_ANIMATION_SPEED = 1500;
	private TextView mCrnId;
	private DataAlternativeCab mDataAlternativeCab;
	private MyCircularNetworkImageView mDriverDp;
	/**
	 * Filled by updateDriverDetails and read by the call-driver button, which is only wired up
	 * once that number has been set.
	 */
	private String mDriverPhoneNo;
	private RatingBar mDriverRating;
	private TextView mTextViewDriverName;
	private TextView mTextViewDriverVehicleModel;
	private TextView mTextViewDriverVehicleRegNo;
	/**
	 * Both identifiers come from the intent and are stamped onto every message sent to the
	 * service; mTripRequestId also names the request in a cancellation.
	 */
	private String mTripId;
	private String mTripRequestId;
	private MyNetUtil mMyNetUtil = new MyNetUtil();
	private GoogleMap mMap;
	private SyncedMapFragment mMapFragment;
	/**
	 * Created together with the first car marker and reused for every later marker animation.
	 */
	private LatLngInterpolator mLatLngInterpolator;
	private Marker mMarker;
	private Marker mMarkerPickUp;
	/**
	 * Starts at MAP_CAM_ZOOM; once mIsFirstZoomSet is true, the camera listener overwrites it with
	 * the user's zoom so that later recentering keeps that zoom.
	 */
	private float mCamZoom = MAP_CAM_ZOOM;
	/**
	 * Stays false until drawPickUp or drawCar has placed the camera, so the map's own default
	 * camera never overwrites mCamZoom.
	 */
	private boolean mIsFirstZoomSet = false;
	/**
	 * One dialog reused as a status overlay; its text changes with the status, and it is shown or
	 * dismissed as driver data arrives.
	 */
	private Dialog mProgressDialogue;
	/**
	 * When true, the exit paths hand a result back to the caller without relaunching ActivityMain.
	 */
	private boolean mFromPublicTrans = false;
	/**
	 * Seeded from the intent, then replaced by each request's flag, and set true after the
	 * confirmation dialog is shown; it is sent to the service with every message.
	 */
	private boolean mConfiramationShown = false;
	private String mOperator;
	private TextView mRideInfo;
	private View mRideInfoHolder;
	/**
	 * Sent to the service as pauseListening: true after connecting and while updates are handled,
	 * false in onStop just before unbinding.
	 */
	private boolean mPauseServerNotification = false;
	/**
	 * Ensures the pickup marker is added and the camera centered on it only once.
	 */
	private boolean mPickUpDrawn = false;
	private boolean mShowCancelTrip = true;
	private TextView mCancelRide;
	/**
	 * Kept so that showCancelTrip(false) can close an open reason picker.
	 */
	private AlertDialog mCancelReasonDialogue;
	private String mUserId;
	/**
	 * Set by the first postHandleStatus call so that showStatus skips the scheduled-pickup check
	 * from then on.
	 */
	private boolean isLaterBookingChecked = false;
	/**
	 * Set when the reason picker is opened from the scheduled-ride dialog; dismissing the picker
	 * then leaves the screen.
	 */
	private boolean finishOnCancel = false;
	/**
	 * Both stay -1 when the intent lacks the matching extra.
	 */
	private long mTTL = -1;
	private long mCreatedAtSeconds = -1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The toolbar views are bound before handleIntent shows the progress dialog. The map
		// arrives asynchronously, so mMap stays null until onMapReady, and drawPickUp and drawCar
		// do nothing until then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track_ride);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// An empty title keeps the default title text from showing next to the toolbar's own home
		// and cancel views.
		toolbar.setTitle("");
		toolbar.findViewById(R.id.home_icon).setOnClickListener(mOnClickListener);
		mCancelRide = (TextView) toolbar.findViewById(R.id.cancel_ride);
		mCancelRide.setOnClickListener(mOnClickListener);
		setSupportActionBar(toolbar);
		// Binds the fields that postHandleStatus and updateDriverDetails write to; this must
		// happen before any status message can arrive.
		initViews();
		handleIntent(getIntent());
		mMapFragment = (SyncedMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mMapFragment.getMapAsync(this);
		// The App Indexing client is built here, connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	private void initViews() {
		mTextViewDriverName = (TextView) findViewById(R.id.dirver_name);
		mCrnId = (TextView) findViewById(R.id.crn);
		mTextViewDriverVehicleModel = (TextView) findViewById(R.id.dirver_car_model);
		mTextViewDriverVehicleRegNo = (TextView) findViewById(R.id.dirver_car_reg_no);
		mDriverDp = (MyCircularNetworkImageView) findViewById(R.id.driver_dp);
		mDriverRating = (RatingBar) findViewById(R.id.driver_average_rating);
		mRideInfo = (TextView) findViewById(R.id.ride_info);
		mRideInfoHolder = findViewById(R.id.ride_info_holder);
	}

	/**
	 * Takes a string resource id; zero or a negative value hides the whole info holder instead of
	 * setting text.
	 */
	private void setRideInfo(int info) {
		if (info <= 0) {
			mRideInfoHolder.setVisibility(View.GONE);
		} else {
			mRideInfoHolder.setVisibility(View.VISIBLE);
			mRideInfo.setText(info);
		}
	}

	/**
	 * A null or empty string hides the holder, mirroring the resource-id overload.
	 */
	private void setRideInfo(String info) {
		if (TextUtils.isEmpty(info)) {
			mRideInfoHolder.setVisibility(View.GONE);
		} else {
			mRideInfoHolder.setVisibility(View.VISIBLE);
			mRideInfo.setText(info);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			mDataAlternativeCab = (DataAlternativeCab) intent.getSerializableExtra(KEY_DATA_ALTERNATIVE_CAB);
			mTripId = intent.getStringExtra(KEY_FOR_STRING_TRIP_ID);
			mTripRequestId = intent.getStringExtra(KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID);
			mOperator = intent.getStringExtra(KEY_OPERATOR);
			mConfiramationShown = intent.getBooleanExtra(KEY_CONFIRMATION_SHOWN, false);
			mUserId = "" + DataUser.getUserIdFromPref();
			// -1 is the default when the extra is missing; no other line here reads these two
			// values.
			mTTL = intent.getLongExtra(KEY_TTL, -1);
			mCreatedAtSeconds = intent.getLongExtra(KEY_CREATED_AT, -1);
			mFromPublicTrans = intent.getBooleanExtra(KEY_FROM_PUBLIC_TRANSPORT, false);
			Log.d(TAG, " -----------------------------------------------");
			Log.d(TAG, " got_intent mTripId:" + mTripId);
			Log.d(TAG, " got_intent mTripRequestId:" + mTripRequestId);
			Log.d(TAG, " got_intent mConfiramationShown:" + mConfiramationShown);
			Log.d(TAG, " got_intent mUserId:" + mUserId);
			Log.d(TAG, " -----------------------------------------------");
			// Built with the operator's logo and shown at once, it covers the screen until a
			// status handler dismisses it.
			mProgressDialogue = DialogueHelper
					.getOperatorProgressDialogue(this, Util.getOperatorLogo(mOperator), "");
			mProgressDialogue.show();
		}
	}

	/**
	 * Hiding the cancel action also cancels an open reason picker, so no reason can be chosen once
	 * the status no longer allows cancelling; that cancel fires the picker's onCancel listener,
	 * which leaves the screen if finishOnCancel is set.
	 */
	private void showCancelTrip(boolean b) {
		mShowCancelTrip = b;
		if (!b && mCancelReasonDialogue != null) {
			mCancelReasonDialogue.cancel();
		}
		mCancelRide.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * Handles the toolbar clicks. Home starts ActivityMain with task-clearing flags rather than
	 * calling finish here.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel_ride:
					showPopupDialog();
					break;
				case R.id.home_icon:
					freshLaunchMainActivity();
					break;
			}
		}
	};

	/**
	 * Offers the cancel reasons from the latest trip request when it has at least one; otherwise
	 * it falls back to the four built-in reasons below.
	 */
	private void showPopupDialog() {

		final List<String> cancelReasons = new ArrayList<String>();
		CharSequence[] items = {
				"Driver is late",
				"Changed my mind",
				"Booked another cab",
				"Driver denied duty"
		};
		if (mDataFirebaseInitiatorTripRequest != null
				&& mDataFirebaseInitiatorTripRequest.getCancel_reasons() != null
				&& mDataFirebaseInitiatorTripRequest.getCancel_reasons().size() > 0) {
			cancelReasons.clear();
			cancelReasons.addAll(mDataFirebaseInitiatorTripRequest.getCancel_reasons());
			Log.d(" Cancel reasons " + cancelReasons);
		} else {
			Log.d(" Cancel reason empty");
			for (CharSequence s : items) {
				cancelReasons.add(s.toString());
			}
		}

		// The array is captured by the click listener, so the tapped index maps straight back to
		// the same reason text.
		final CharSequence[] actualCancelReasons = cancelReasons.toArray(new String[cancelReasons.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Reason for cancellation ?");
		builder.setItems(actualCancelReasons, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				cancelRide(actualCancelReasons[item].toString());
			}
		});
		mCancelReasonDialogue = builder.create();
		// onCancel runs on back, outside tap or showCancelTrip(false); with finishOnCancel set, it
		// closes this screen and returns to main.
		mCancelReasonDialogue.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (finishOnCancel) {
					finishAndLaunchMain();
				}
			}
		});
		mCancelReasonDialogue.show();
	}

	/**
	 * Refuses with a toast when no trip request has arrived yet, or when the booking status is
	 * in_progress or arrived (in any case, for example "ARRIVED"). Otherwise it shows progress and
	 * posts a NetDataCancelTrip for mTripRequestId with the chosen reason.
	 */
	private void cancelRide(final String cancelReason) {
		boolean isConfirmed = false;
		if (mDataFirebaseInitiatorTripRequest == null) {
			Util.toast(R.string.cant_cancel);
			return;
		} else if (mDataFirebaseInitiatorTripRequest.getBooking() != null) {
			isConfirmed = mDataFirebaseInitiatorTripRequest.getBooking().getStatus()
					.equalsIgnoreCase("in_progress")
					|| mDataFirebaseInitiatorTripRequest.getBooking().getStatus()
					.equalsIgnoreCase("arrived");
		}
		if (isConfirmed) {
			Util.toast(R.string.cant_cancel);
		} else {
			((TextView) mProgressDialogue.findViewById(R.id.text_progress)).setText(R.string.processing_request);
			mProgressDialogue.show();
			showProgress(true);
			NetDataCancelTrip netDataCancelTrip = new NetDataCancelTrip(mTripRequestId, cancelReason);
			mMyNetUtil.request(netDataCancelTrip, new MyNetUtil.MyNetCallbacks() {
				@Override
				public void onResponse(String response) {
					showProgress(false);
					mProgressDialogue.dismiss();
					String vehicle = mDataFirebaseInitiatorTripRequest.getBooking() != null
							? mDataFirebaseInitiatorTripRequest.getBooking().getOperator_product_type().getName() : "";
					Analytics.trackEvent("Cancel Booking",
							mDataFirebaseInitiatorTripRequest.getOperator(),
							vehicle);
					Map<String, String> params
							= new HashMap<String, String>();
					params.put("Operator", mDataFirebaseInitiatorTripRequest.getOperator());
					params.put("Reason", cancelReason);
					params.put("VEHICLE", vehicle);
					Analytics.trackLocalytics("Cancel Booking", params);
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					showProgress(false);
					mProgressDialogue.dismiss();
				}

				@Override
				public void onErrorResponseData(ErrorResponseData error) {
					showProgress(false);
				}

				// The follow-up touches dialogs and starts activities, so it is posted to a
				// Handler on the main looper. It runs whatever code value arrives.
				@Override
				public void onResponseCode(int code) {
					Handler mainHandler = new Handler(getMainLooper());

					Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							showProgress(false);
							mProgressDialogue.dismiss();
							Util.toast(R.string.trip_canceled_successfully);
							// Launched for an alternative cab, the cab is marked unbooked and
							// returned to the caller; otherwise ActivityMain is brought forward
							// with CLEAR_TOP.
							if (mDataAlternativeCab != null) {
								mDataAlternativeCab.setBooked(false);
								finishForAlternativePickUp();
							} else {
								Intent intent = new Intent(ActivityTrachRide.this, ActivityMain.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					};
					mainHandler.post(myRunnable);
				}
			});
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
				.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission
				.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setMyLocationEnabled(true);
			mMap.setOnCameraChangeListener(mOnCameraChangeListener);
		}
	}

	/**
	 * Shows a failure dialog. On OK, the normal flow relaunches ActivityMain with the trip
	 * identifiers and finishes; the public-transport flow marks the cab unbooked and finishes
	 * through finishForAlternativePickUp, which sets the result again with the cab.
	 */
	private void showRegretDialogue(int message) {
		Dialog dialog = DialogueHelper.simpleDialogue(this, getString(R.string.booking_failed), getString(message));
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityTrachRide.this, ActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
						.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra(KEY_FOR_STRING_TRIP_ID, mTripId);
				intent.putExtra(KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID, mTripRequestId);
				if (!mFromPublicTrans) {
					startActivity(intent);
					ActivityTrachRide.this.finish();
				} else {
					if (mDataAlternativeCab != null) {
						mDataAlternativeCab.setBooked(false);
					}
					Intent resultIntent = new Intent();
					intent.putExtra(KEY_DATA_ALTERNATIVE_CAB, mDataAlternativeCab);
					setResult(RESULT_OK, resultIntent);
					finishForAlternativePickUp();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Uses the generic booking-cancelled message.
	 */
	private void showRegretDialogue() {
		showRegretDialogue(R.string.sorry_booking_cancelled);
	}

	/**
	 * The user's zoom is recorded only after the first programmatic camera placement.
	 */
	GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			if (mIsFirstZoomSet) {
				mCamZoom = cameraPosition.zoom;
			}
		}
	};
	/**
	 * The latest request from the service, or null before the first message; cancelRide and
	 * showPopupDialog read it.
	 */
	DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest;

	/**
	 * Gates scheduled ("later") pickups. If the start is more than 30 minutes away, or no booking
	 * or driver is assigned yet, a "details shared later" dialog replaces the progress dialog.
	 * Otherwise the request goes to postHandleStatus. Until postHandleStatus runs, this check is
	 * repeated on every update.
	 */
	private void showStatus(final DataFirebaseInitiatorTripRequest tripRequest) {
		mDataFirebaseInitiatorTripRequest = tripRequest;
		if (isLaterBookingChecked) {
			postHandleStatus(tripRequest);
		} else {
			if (!tripRequest.getPickup_mode().equalsIgnoreCase("later")) {
				postHandleStatus(tripRequest);
			} else {
				Date dateUTC = DateUtil.dateFromUTC(tripRequest.getInitiator().getStarts_at());
				Date now = new Date();
				// The difference is in milliseconds; integer division gives whole minutes. For 45
				// minutes ahead, 2,700,000 gives 45, which is over 30, so the dialog shows. For
				// 30m59s ahead, the result is 30, which is not over 30, so the status goes through
				// as long as a driver is assigned.
				long difference = dateUTC.getTime() - now.getTime();
				Log.d(TAG, "============ difference " + difference);
				if ((difference > 0 && (difference / 1000 / 60) > 30) || tripRequest.getBooking() == null
						|| tripRequest.getBooking().getDriver() == null) {
					// OK leaves to main. Cancel opens the reason picker with finishOnCancel set,
					// so backing out of the picker also leaves.
					DialogueHelper.simpleDialogueOkCancel(
							this, -1,
							getString(R.string.ride_status),
							getString(R.string.driver_details_will_be_shared_later),
							getString(R.string.ok),
							getString(R.string.cancel_trip), new DialogueHelper.OKCancelListener() {
								@Override
								public void onOKClick() {
									finishAndLaunchMain();
								}

								@Override
								public void onCancelClick() {
									finishOnCancel = true;
									showPopupDialog();
								}
							}).show();
					mProgressDialogue.cancel();
				} else {
					postHandleStatus(tripRequest);
				}
			}
		}
	}

	/**
	 * Does nothing unless the screen was launched with an alternative cab; the flag reaches the
	 * caller through the result intent.
	 */
	private void setBooked(boolean b) {
		Log.d(TAG, " mDataAlternativeCab " + mDataAlternativeCab + " status " + b);
		if (mDataAlternativeCab != null) {
			mDataAlternativeCab.setBooked(b);
		}
	}

	/**
	 * Two-level dispatch. With no booking status, the request status (accepted or one of the
	 * cancellations) decides; otherwise the booking status decides. Every path except completed
	 * ends by sending the request back to the service with code 7. A status that matches no branch
	 * leaves the UI as it was.
	 */
	private void postHandleStatus(DataFirebaseInitiatorTripRequest tripRequest) {
		isLaterBookingChecked = true;
		mDataFirebaseInitiatorTripRequest = tripRequest;
		// The flag carried by the request replaces the local value before the confirmation check.
		mConfiramationShown = tripRequest.isConfirmationShown();
		String bookingStatus = "";
		if (tripRequest.getBooking() != null) {
			bookingStatus = tripRequest.getBooking().getStatus();
		}
		Log.d(TAG, " bookingStatus " + bookingStatus + " tripRequestStatus " + tripRequest.getStatus());
		// Shows the operator confirmation once an accepted request has a booking. The local flag
		// is then set true and written into the request sent to the service at the end of this
		// method.
		if (!mConfiramationShown && tripRequest.getStatus().equalsIgnoreCase("accepted") && tripRequest
				.getBooking() != null) {
			setBooked(true);
			final Dialog dialog = DialogueHelper.getBookingConfirmationDialogue(this,
					Util.getOperatorLogo(mOperator), tripRequest.getBooking().getOperator_booking_reference());
			dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			mConfiramationShown = true;
		}
		// The booking reference is shown only when it is non-empty.
		if (tripRequest.getBooking() != null
				&& !tripRequest.getBooking().getOperator_booking_reference().equals("")) {
			mCrnId.setText(tripRequest.getBooking().getOperator_booking_reference());
		}
		// Runs before the dispatch so the driver card fills in whichever status branch is taken.
		updateDriverDetails(tripRequest);
		if (TextUtils.isEmpty(bookingStatus)) {
			Log.d(TAG, " inside TextUtils.isEmpty(bookingStatus) ");
			((TextView) mProgressDialogue.findViewById(R.id.text_progress)).setText(R.string.processing_request);
			// Accepted without a booking status: the progress dialog stays up with the processing
			// text until booking data arrives.
			if (tripRequest.getStatus().equalsIgnoreCase("accepted")) {
				setBooked(true);
				setRideInfo(R.string.operator_accepted);
				showCancelTrip(true);
				mProgressDialogue.show();
				Log.d(TAG, "----------------------  inside trip request accepted ");
			} else if (tripRequest.getStatus().equalsIgnoreCase("user_cancelled")) {
				setRideInfo(R.string.you_canceled_trip);
				setBooked(false);
				showCancelTrip(false);
				mProgressDialogue.dismiss();
				Log.d(TAG, "----------------------  inside trip request user cancelled ");
				finishAndLaunchMain();
			} else if (tripRequest.getStatus().equalsIgnoreCase("driver_cancelled")) {
				setRideInfo(R.string.request_not_confirmed);
				showCancelTrip(false);
				setBooked(false);
				mProgressDialogue.dismiss();
				showRegretDialogue(R.string.sorry_driver_cancelled);
				Log.d(TAG, "----------------------  inside trip request driver cancelled ");
			} else if (tripRequest.getStatus().equalsIgnoreCase("acceptor_cancelled")) {
				setRideInfo(R.string.request_not_confirmed);
				showCancelTrip(false);
				setBooked(false);
				mProgressDialogue.dismiss();
				showRegretDialogue();
				Log.d(TAG, "----------------------  inside trip request driver cancelled ");
			} else if (tripRequest.getStatus().equalsIgnoreCase("initiator_cancelled")) {
				setRideInfo(R.string.you_canceled_trip);
				showCancelTrip(false);
				setBooked(false);
				mProgressDialogue.dismiss();
				Log.d(TAG, "----------------------  inside trip request driver cancelled ");
				finishAndLaunchMain();
			}
		} else {
			if (bookingStatus.equalsIgnoreCase("user_cancelled")) {
				setRideInfo(R.string.you_canceled_trip);
				showCancelTrip(false);
				setBooked(false);
				mProgressDialogue.dismiss();
				Log.d(TAG, "----------------------  inside  Booking status  user cancelled ");
				finishAndLaunchMain();
			} else if (bookingStatus.equalsIgnoreCase("driver_cancelled")) {
				setRideInfo(R.string.request_not_confirmed);
				showCancelTrip(false);
				setBooked(false);
				mProgressDialogue.dismiss();
				Log.d(TAG, "----------------------  inside  Booking status  driver cancelled ");
				showRegretDialogue();
			} else if (bookingStatus.equalsIgnoreCase("acceptor_cancelled")) {
				setRideInfo(R.string.request_not_confirmed);
				showCancelTrip(false);
				mProgressDialogue.dismiss();
				setBooked(false);
				showRegretDialogue();
				Log.d(TAG, "----------------------  inside  Booking status driver cancelled ");
			} else if (bookingStatus.equalsIgnoreCase("initiator_cancelled")) {
				setRideInfo(R.string.you_canceled_trip);
				showCancelTrip(false);
				setBooked(false);
				mProgressDialogue.dismiss();
				Log.d(TAG, "----------------------  inside Booking status driver cancelled ");
				finishAndLaunchMain();
			} else if (bookingStatus.equalsIgnoreCase("pending")) {
				((TextView) mProgressDialogue.findViewById(R.id.text_progress)).setText(R.string
						.waiting_for_driver_location);
				setRideInfo(R.string.waiting_for_driver_location);
				mProgressDialogue.dismiss();
				// drawPickUp adds the pickup only once, so repeated pending updates just move the
				// car.
				drawPickUp(tripRequest.getInitiator());
				updateDriverDetails(tripRequest);
				drawCar(tripRequest.getBooking());
				showCancelTrip(true);
				Log.d(TAG, "----------------------  inside trip request booking  STATUS_PENDING ");
			} else if (bookingStatus.equalsIgnoreCase("enroute_pickup")) {
				mProgressDialogue.dismiss();
				showCancelTrip(true);
				setBooked(true);
				drawPickUp(tripRequest.getInitiator());
				updateDriverDetails(tripRequest);
				drawCar(tripRequest.getBooking());
				// The ETA from the request is formatted into the info line with format_cab_eta.
				setRideInfo(getString(R.string.format_cab_eta, tripRequest.getEta()));
				Log.d(TAG, "----------------------  inside trip request booking  STATUS_ENROUTE_PICKUP ");
			} else if (bookingStatus.equalsIgnoreCase("arrived")) {
				mProgressDialogue.dismiss();
				showCancelTrip(true);
				setBooked(true);
				drawCar(tripRequest.getBooking());
				setRideInfo(R.string.driver_arrived);
				Log.d(TAG, "----------------------  inside trip request booking  STATUS_ARRIVED ");
			} else if (bookingStatus.equalsIgnoreCase("in_progress")) {
				mProgressDialogue.dismiss();
				// Cancelling is hidden once the ride is in progress, matching the check in
				// cancelRide.
				showCancelTrip(false);
				setBooked(true);
				drawCar(tripRequest.getBooking());
				setRideInfo(R.string.your_trip_in_progress);
				Log.d(TAG, "----------------------  inside trip request booking  STATUS_IN_PROGRESS ");
			} else if (bookingStatus.equalsIgnoreCase("user_cancelled")) {
				mProgressDialogue.dismiss();
				showCancelTrip(false);
				setBooked(false);
				setRideInfo(R.string.you_canceled_trip);
				Log.d(TAG, "----------------------  inside trip request booking  STATUS_USER_CANCELLED ");
			} else if (bookingStatus.equalsIgnoreCase("driver_cancelled")) {
				mProgressDialogue.dismiss();
				showCancelTrip(false);
				setBooked(false);
				showRegretDialogue(R.string.sorry_driver_cancelled);
				setRideInfo(R.string.driver_canceled_trip);
			} else if (bookingStatus.equalsIgnoreCase("completed")) {
				mProgressDialogue.dismiss();
				showCancelTrip(false);
				setRideInfo(R.string.trip_ended);
				setBooked(true);
				// Returns straight after launching the summary, so no message is sent back to the
				// service for a completed booking.
				launchRideSummary(tripRequest);
				Log.d(TAG, "----------------------  inside trip request booking  STATUS_COMPLETED ");
				return;
			}
		}
		// Sends the request back with the current confirmation and pause flags stamped on it.
		sendTripDataToService(tripRequest, 7);
	}

	/**
	 * Passes both a summary bundle and the whole request to ActivityRideSummary, sets this
	 * screen's result, and finishes so back from the summary does not return here.
	 */
	private void launchRideSummary(DataFirebaseInitiatorTripRequest tripRequest) {
		Intent intent = new Intent(this, ActivityRideSummary.class);
		intent.putExtras(DataRideSummary.buildBundle(tripRequest));
		intent.putExtra(KEY_FIREBASE_TRIP_REQUEST, tripRequest);
		Util.printIntent(intent, TAG);
		startActivity(intent);
		Intent resultIntent = new Intent();
		resultIntent.putExtra(KEY_DATA_ALTERNATIVE_CAB, mDataAlternativeCab);
		setResult(RESULT_OK, resultIntent);
		finish();

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the number stored by updateDriverDetails; this listener is attached only in
			// that method, after the number is set.
			Util.actionCall(ActivityTrachRide.this, mDriverPhoneNo);
		}
	};

	/**
	 * Updates the driver card only when the acceptor, its user and its vehicle are all present;
	 * otherwise the card is left as it was.
	 */
	private void updateDriverDetails(DataFirebaseInitiatorTripRequest tripRequest) {
		if (tripRequest.getAcceptor() != null && tripRequest.getAcceptor().getUser() != null && tripRequest
				.getAcceptor().getVehicle() != null) {
			DataFirebaseUser user = tripRequest.getAcceptor().getUser();
			DataFirebaseVehicle vehicle = tripRequest.getAcceptor().getVehicle();
			findViewById(R.id.driver_details_holder).setVisibility(View.VISIBLE);
			findViewById(R.id.button_call_driver).setVisibility(View.VISIBLE);
			findViewById(R.id.button_call_driver).setOnClickListener(onClickListener);
			// The placeholder is set first and also as the error image, so it shows while the
			// network image loads or if loading fails.
			mDriverDp.setImageResource(R.drawable.profile_no_dp);
			mDriverDp.setErrorImageResId(R.drawable.profile_no_dp);
			Log.d(TAG, "Driver image URL ==============" + user.getImage_url());
			mDriverDp.setImageUrl(user.getImage_url(), BaseApplication.getInstance().getImageLoader());
			mDriverPhoneNo = user.getMobile_number();
			mTextViewDriverName.setText(user.getName());
			mTextViewDriverVehicleModel.setText(Util.filterNullString(vehicle.getColor() +
					" " + Util.filterNullString(vehicle.getMake()) + " " + Util.filterNullString(vehicle.getModel())));
			mTextViewDriverVehicleRegNo.setText(Util.filterNullString(vehicle.getRegistration()));
			mDriverRating.setRating(user.getAverage_rating());
		}
	}

	/**
	 * Runs once, and only when the map is ready and the trip has a start location. It moves the
	 * camera to the pickup at mCamZoom and then lets the camera listener track the user's zoom.
	 */
	private void drawPickUp(DataFirebaseTrip data) {
		if (!mPickUpDrawn && mMap != null && data != null && data.getStart() != null) {
			mPickUpDrawn = true;
			LatLng latLng = new LatLng(data.getStart().getLatitude(), data.getStart().getLongitude());
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_depart_at);
			mMarkerPickUp = mMap.addMarker(new MarkerOptions().position(latLng).icon(icon));
			CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng)
					.zoom(mCamZoom).build());
			mMap.moveCamera(myLoc);
			mIsFirstZoomSet = true;
		}
	}

	/**
	 * A latitude of zero is treated as "no driver location yet", so the progress dialog stays up.
	 * The first real fix creates the car marker; later ones animate it to the new position and
	 * recenter the camera at the remembered zoom.
	 */
	private void drawCar(DataFirebaseBooking booking) {
		if (mMap != null && booking != null) {
			if (booking.getLatitude() == 0 || booking.getLatitude() == 0) {
				mProgressDialogue.show();
			} else {
				mProgressDialogue.dismiss();
				LatLng latLng = new LatLng(booking.getLatitude(), booking.getLongitude());
				if (mMarker != null) {
					mMapFragment.animateMarkerToGB(mMarker, latLng, mLatLngInterpolator, CAR_ANIMATION_SPEED);
					CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target
							(latLng).zoom(mCamZoom).build());
					mMap.moveCamera(myLoc);
				} else {
					// The interpolator is created with the first marker so that every later
					// animateMarkerToGB call has one.
					mLatLngInterpolator = new LatLngInterpolator.LinearFixed();
					BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_track_car);
					mMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(icon));
					CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target
							(latLng).zoom(mCamZoom).build());
					mMap.moveCamera(myLoc);
				}
				mIsFirstZoomSet = true;
			}
		}
	}

	/**
	 * Null until onServiceConnected and again after a disconnect; sends are skipped while it is
	 * null.
	 */
	Messenger mService = null;
	/**
	 * Set as soon as bindService is called, before the connection completes, and cleared only by
	 * doUnbindService.
	 */
	boolean mIsBound;
	/**
	 * Receives the service's replies; built during construction, so its Handler uses the creating
	 * thread's looper.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private GoogleApiClient client;

	@Override
	protected void onStart() {
		// Binding starts here and is undone in onStop, so status messages arrive only while the
		// activity is started.
		super.onStart();
		client.connect();
		doBindService();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	/**
	 * Only what=5 is handled. The request in obj is sent straight back with code 7 and the pause
	 * flag set, then shown through showStatus; other codes are ignored.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					Log.d(TAG, "------------------- received " + msg.obj);
					mPauseServerNotification = true;
					sendTripDataToService((DataFirebaseInitiatorTripRequest) msg.obj, 7);
					showStatus((DataFirebaseInitiatorTripRequest) msg.obj);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onStop() {
		// The pause flag is cleared and sent with code 7 while still bound, so this last message
		// goes out before unbinding. An unbind failure is logged instead of thrown.
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		mPauseServerNotification = false;
		sendTripDataToService(builtTripReqData(), 7);
		try {
			doUnbindService();
		} catch (Throwable t) {
			Log.e(TAG, "Failed to unbind from the service", t);
		}
		client.disconnect();
	}

	/**
	 * Builds a request carrying only the identifiers and flags, with no status; onServiceConnected
	 * and onStop send it.
	 */
	private DataFirebaseInitiatorTripRequest builtTripReqData() {
		DataFirebaseInitiatorTripRequest tripRequest = new DataFirebaseInitiatorTripRequest();
		tripRequest.setTripRequestId(mTripRequestId);
		tripRequest.setUserId("" + DataUser.getUserIdFromPref());
		tripRequest.setTripId(mTripId);
		tripRequest.setOperator(mOperator);
		tripRequest.setPauseListening(mPauseServerNotification);
		tripRequest.setConfirmationShown(mConfiramationShown);
		return tripRequest;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// Registers this activity's messenger with code 1, then sends the identifiers with code 8
		// and the pause flag set. A RemoteException on registration is only logged, and the second
		// send is still attempted.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			Log.d(TAG, "Attached.");
			try {
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do anything with it
				Log.e(TAG, "RemoteException", e);
			}
			mPauseServerNotification = true;
			sendTripDataToService(builtTripReqData(), 8);
		}

		// Clearing mService makes sends skip; mIsBound stays true, so doUnbindService still
		// unbinds.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
			Log.d(TAG, "Disconnected.");
		}
	};

	void doBindService() {
		Intent intent = new Intent(this, ServiceTrackMessengerCallback.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
		Log.d(TAG, "Binding.");
	}

	/**
	 * Does nothing when not bound, so repeated calls are harmless. It sends code 2 before
	 * unbinding when still connected; a failed send does not stop the unbind.
	 */
	void doUnbindService() {
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Sends code 3 with the value in arg1, only when bound and connected; a failed send is dropped
	 * without logging.
	 */
	private void sendMessageToService(int intvaluetosend) {
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, 3, intvaluetosend, 0);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Binds only if the service reports that it is already running.
	 */
	private void CheckIfServiceIsRunning() {
		if (ServiceTrackMessengerCallback.isRunning()) {
			doBindService();
		}
	}

	/**
	 * Builds the App Indexing view action for this screen.
	 */
	public Action getIndexApiAction() {
		// A new Thing and Action are built on each call; onStart and onStop each pass one to
		// AppIndexApi.
		Thing object = new Thing.Builder()
				.setName("ActivityTrachRide Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	/**
	 * Overwrites the identifiers, confirmation flag and pause flag on the given request object,
	 * including one received from the service, then sends it with the given code. Nothing is sent
	 * unless bound and connected.
	 */
	private void sendTripDataToService(DataFirebaseInitiatorTripRequest tripRequest, int message) {
		if (mService != null && mIsBound) {
			tripRequest.setUserId("" + DataUser.getUserIdFromPref());
			tripRequest.setTripId(mTripId);
			tripRequest.setTripRequestId(mTripRequestId);
			tripRequest.setOperator(mOperator);
			tripRequest.setConfirmationShown(mConfiramationShown);
			tripRequest.setPauseListening(mPauseServerNotification);
			Message msg = Message.obtain(null, message);
			msg.obj = tripRequest;
			msg.replyTo = mMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException", e);
			}
		}
	}

	/**
	 * In the normal flow, ActivityMain is relaunched as a fresh task; in both flows, this screen
	 * returns the cab in its result and finishes.
	 */
	private void finishAndLaunchMain() {
		if (!mFromPublicTrans) {
			freshLaunchMainActivity();
		}
		Intent intent = new Intent();
		intent.putExtra(KEY_DATA_ALTERNATIVE_CAB, mDataAlternativeCab);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void freshLaunchMainActivity() {
		Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
		// NEW_TASK with CLEAR_TASK starts ActivityMain as the root of a cleared task, which also
		// removes this activity's task stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
				.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Ends the screen with the cab, whose booked flag the callers have already updated, as the
	 * result for the caller.
	 */
	public void finishForAlternativePickUp() {
		Intent intent = new Intent();
		intent.putExtra(KEY_DATA_ALTERNATIVE_CAB, mDataAlternativeCab);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (!mFromPublicTrans) {
			freshLaunchMainActivity();
		}
		Intent intent = new Intent();
		intent.putExtra(KEY_DATA_ALTERNATIVE_CAB, mDataAlternativeCab);
		setResult(RESULT_OK, intent);
		finish();
	}
}
