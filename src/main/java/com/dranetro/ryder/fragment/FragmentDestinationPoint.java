/*
 * Lets the rider choose a start place, a destination and a start time, then creates a trip on the
 * server and opens the operator list for it. Taps on the three fields open picker activities
 * through startActivityForResult, and onActivityResult copies each result into the two
 * DataLocation fields, the time fields and the visible text. Alongside this, LocationUtils
 * delivers one device location fix; its coordinates and the address looked up for them are cached
 * in PreferenceUtil and fill the start field unless the rider has already picked a start place.
 * doBroadCastRide validates the state, sends a NetDataCreateTrip request and, on success, passes
 * the trip and its server id to ActivityShowOperatorsList. The GoogleApiClient and the location
 * service are connected in onStart and disconnected in onStop.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityPlacePicker;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.activity.ActivityTimePicker;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataReverseGeocoding;
import com.dranetro.ryder.utils.AddressListener;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.LocationUtils;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.MyEditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentDestinationPoint extends MyFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = "RYA:FrDestinationPint";
    /**
     * Start and destination coordinates plus their names; doBroadCastRide treats a latitude of -1
     * as "no place chosen".
     */
    private DataLocation mDataLocationFrom = new DataLocation();
    private DataLocation mDataLocationTo = new DataLocation();
    /**
     * Request codes tell picker results apart in onActivityResult, so they must stay distinct from
     * each other and from RC_GET_TIME.
     */
    private static final int RC_GET_FROM_PLACE = 1000;
    private static final int RC_GET_TO_PLACE = 1001;

    private MyEditText mTo;
    private MyEditText mFrom;

    private MyEditText mAt;
    private GoogleApiClient mGoogleApiClient;
    private Button mBroadcastRide;


    /**
     * Start time in epoch seconds sent with the trip; it is -1 until the time picker sets it, and
     * it is replaced by the current time when the time field still reads "now".
     */
    private long mTimeInSeconds = -1;
    private Button mReferAndEarn;


    /**
     * Set to true once the rider picks a start place and never set back to false here, so from
     * then on location fixes and address callbacks leave the start field alone.
     */
    private boolean mFromManuallySelected = false;
    private LocationUtils mLocationUtils;

    public FragmentDestinationPoint() {
    }


    /**
     * Every field and button shares one click listener. Key and focus listeners are cleared so the
     * three fields act as buttons that open pickers rather than as typed input. The time field
     * starts as the "now" string, which doBroadCastRide and the analytics code later compare
     * against.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_destination_point, container, false);

        mTo = (MyEditText) v.findViewById(R.id.destination_to);
        mFrom = (MyEditText) v.findViewById(R.id.destination_from);
        mAt = (MyEditText) v.findViewById(R.id.destination_at);

        mBroadcastRide = (Button) v.findViewById(R.id.destination_go);
        mReferAndEarn = (Button) v.findViewById(R.id.skip_all);
        View timerButton = v.findViewById(R.id.timer_button);

        timerButton.setOnClickListener(mOnClickListener);

        mTo.setClickable(true);
        mFrom.setClickable(true);
        mAt.setClickable(true);

        mTo.setOnClickListener(mOnClickListener);
        mFrom.setOnClickListener(mOnClickListener);
        mAt.setOnClickListener(mOnClickListener);

        mTo.setOnKeyListener(null);
        mFrom.setOnKeyListener(null);
        mAt.setOnKeyListener(null);

        mTo.setOnFocusChangeListener(null);
        mFrom.setOnFocusChangeListener(null);
        mAt.setOnFocusChangeListener(null);

        mBroadcastRide.setOnClickListener(mOnClickListener);
        mReferAndEarn.setOnClickListener(mOnClickListener);

        mAt.setText(R.string.now);

        return v;
    }

    /**
     * Every tap first calls showErrorMessage(false) and then dispatches on the view id; the time
     * field and the timer button both open the time picker.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showErrorMessage(false);

            switch (v.getId()) {
                case R.id.destination_go:
                    doBroadCastRide();
                    break;
                case R.id.destination_at:
                case R.id.timer_button:
                    launchTimePicker();
                    break;
                case R.id.destination_from:
                    launchPlacePicker(RC_GET_FROM_PLACE);
                    break;

                case R.id.destination_to:
                    launchPlacePicker(RC_GET_TO_PLACE);
                    break;
                case R.id.skip_all:
                    Util.referFriend(getActivity());
                    break;
            }
        }
    };


    /**
     * Both LocationUtils and the Places-enabled GoogleApiClient must exist before onStart connects
     * them; this fragment is the callback target for both.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLocationUtils = new LocationUtils(getActivity(), this);


        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Fills the start place from the cached location in preferences, but only when the address is
     * non-empty and neither coordinate is exactly 0 or -1. The coordinates come back from float
     * preferences, so they have float precision. The field shows the generic "current location"
     * text, not the address.
     */
    private void initCurrentLocation() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        double lat = preferenceUtil.getFloatValue("LOCATION_CURRENT_LATITUDE");
        double lng = preferenceUtil.getFloatValue("LOCATION_CURRENT_LONGITUDE");
        String address = preferenceUtil.getStringValue("LOCATION_CURRENT_ADDRESS");

        Log.d(TAG, "inside initCurrentLocation " + lat + " " + lng + " " + address);
        if (!TextUtils.isEmpty(address) && lat != -1.0 && lng != -1.0 && lat != 0 && lng != 0) {
            mDataLocationFrom.setLat(lat);
            mDataLocationFrom.setLng(lng);
            mDataLocationFrom.setName(address);
            mDataLocationFrom.setAddress(address);
            mFrom.setText(R.string.current_location);
        }

    }

    /**
     * Progress is shown before launching, and onActivityResult hides it again. Any code other than
     * RC_GET_FROM_PLACE gets the "to" title.
     */
    private void launchPlacePicker(int rc) {
        showProgress(true);
        Intent intent = new Intent(getActivity(), ActivityPlacePicker.class);
        if (rc == RC_GET_FROM_PLACE) {
            intent.putExtra("INTENT_KEY_TITLE", getString(R.string.from));
        } else {
            intent.putExtra("INTENT_KEY_TITLE", getString(R.string.to));

        }
        startActivityForResult(intent, rc);
    }


    /**
     * Checks run in a fixed order, and each failure shows its message and returns: empty fields,
     * unset start, unset destination, identical coordinates (exact double equality), then no
     * internet. Only after all pass is the request built.
     */
    private void doBroadCastRide() {
        Log.d(TAG, "doBroadCastRide");

        if (Util.isEditTextEmpty(mContext, mFrom, R.string.select_from)
                || Util.isEditTextEmpty(mContext, mTo, R.string.select_to)
                || Util.isEditTextEmpty(mContext, mAt, R.string.select_time)) {
            return;
        }


        if (mDataLocationFrom.getLat() == -1) {
            setErrorMessage(R.string.invalid_from_place);
            return;
        }


        if (mDataLocationTo.getLat() == -1) {
            setErrorMessage(R.string.invalid_to_place);
            return;
        }

        if (mDataLocationTo.getLat() == mDataLocationFrom.getLat() && mDataLocationTo.getLng() == mDataLocationFrom.getLng()) {
            setErrorMessage(R.string.to_and_from_cant_be_same);
            return;
        }

        if (!Util.isInternetConnected(mContext)) {
            setErrorMessage(R.string.no_internet);
            return;
        }


        final NetDataCreateTrip netDataCreateTrip = new NetDataCreateTrip();
        netDataCreateTrip.setDestinationLocation(mDataLocationTo);
        netDataCreateTrip.setStartLocation(mDataLocationFrom);

        // A case-insensitive match on "now" means the trip starts at the current time: for
        // example, 1234567 ms divided by 1000 gives 1234 s, because integer division drops the
        // rest. Otherwise the value stored by setTimeFromTimePicker is used.
        if (mAt.getText().toString().equalsIgnoreCase(getString(R.string.now))) {
            mTimeInSeconds = new Date().getTime() / 1000;
        }

        netDataCreateTrip.setStartTime(mTimeInSeconds);
        netDataCreateTrip.setMode("hitching");
        netDataCreateTrip.setNumberOfPassengers(1);


        showProgress(true);
        // Every callback path hides the progress indicator. onResponseCode posts through a
        // main-looper Handler so that the view work runs on the UI thread whichever thread calls
        // it.
        new MyNetUtil().request(netDataCreateTrip, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
                // Navigation and analytics happen only when the request object reports success.
                // The "Now"/"Later" label is decided by re-reading the time field at response
                // time.
                if (netDataCreateTrip.isSuccess()) {
                    saveTripIdAndLaunchList(netDataCreateTrip, response);
                    String when;
                    if (mAt.getText().toString().equalsIgnoreCase(getString(R.string.now))) {
                        when = "Now";
                    } else {
                        when = "Later";
                    }
                    Analytics.trackEvent("Trip Created", "Taxi", when);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Type", "Taxi");
                    params.put("When", when);
                    params.put("Mode", "p2p");
                    Analytics.trackLocalytics("Trip Created", params);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
                showProgress(false);
            }

            @Override
            public void onResponseCode(int responseCode) {

                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                };
                mainHandler.post(myRunnable);
            }
        });

    }

    /**
     * Parses the raw response; if it is not JSON, a booking error is shown and nothing is
     * launched. Otherwise the numeric "id" becomes the trip id string (42 becomes "42"). The
     * displayed place and time texts are copied into the same object, which travels to the
     * operator list as the NET_TRIP_DATA extra.
     */
    private void saveTripIdAndLaunchList(NetDataCreateTrip netDataCreateTrip, String response) {
        JSONObject jsonObject = Util.getJSONFromString(response);
        if (jsonObject == null) {
            setErrorMessage(R.string.booking_not_done_try_other);
        } else {
            Log.d(TAG, Util.getIntFromJson(jsonObject, "id") + " id ");
            Intent intent = new Intent(getActivity(), ActivityShowOperatorsList.class);
            netDataCreateTrip.setTripId(Util.getIntFromJson(jsonObject, "id") + "");
            netDataCreateTrip.setStartPlaceName(mFrom.getText().toString());
            netDataCreateTrip.setDestinationPlaceName(mTo.getText().toString());
            netDataCreateTrip.setStartTimeString(mAt.getText().toString());

            netDataCreateTrip.setFareChartClassificationName("p2p");
            intent.putExtra("NET_TRIP_DATA", netDataCreateTrip);
            startActivity(intent);
        }
    }

    /**
     * Request code for the time picker, kept distinct from the two place codes.
     */
    private static final int RC_GET_TIME = 1003;

    private void launchTimePicker() {
        showProgress(true);
        Intent intent = new Intent(getActivity(), ActivityTimePicker.class);
        startActivityForResult(intent, RC_GET_TIME);
    }


    /**
     * Progress is hidden for every result, including cancelled ones, because each launch showed
     * it. Only RESULT_OK results change state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
        Log.d(TAG, "resultCode " + resultCode);
        Log.d(TAG, "requestCode " + requestCode);
        Log.d(TAG, "data " + data);

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Log.d(TAG, "PlacePicker.getPlace(mContext, data) " + PlacePicker.getPlace(mContext, data));
                switch (requestCode) {
                    case RC_GET_FROM_PLACE:
                        // Marking the start as manual stops later location callbacks from
                        // replacing this choice.
                        mFromManuallySelected = true;
                        mDataLocationFrom.setDataFromBundle(data.getExtras());
                        initialiseAddressText(mDataLocationFrom, mFrom);
                        break;
                    case RC_GET_TO_PLACE:
                        mDataLocationTo.setDataFromBundle(data.getExtras());
                        initialiseAddressText(mDataLocationTo, mTo);
                        break;
                    case RC_GET_TIME:
                        setTimeFromTimePicker(data);
                        break;
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                switch (requestCode) {
                    case RC_GET_FROM_PLACE:
                        restDataLocation(mDataLocationFrom, mFrom);
                        break;
                    case RC_GET_TO_PLACE:
                        restDataLocation(mDataLocationTo, mTo);
                        break;
                    case RC_GET_TIME:
                        setTimeFromTimePicker(null);
                        break;
                }
            }
        }
    }

    /**
     * Clearing the text as well as the location makes the empty-field check in doBroadCastRide
     * stop the trip until the rider picks again.
     */
    private void restDataLocation(DataLocation dataLocation, EditText editText) {

        dataLocation.rest();
        editText.setText("");
    }

    /**
     * Whenever the picked location has a non-empty address, that address is shown, whether or not
     * it contains the latitude text. A network reverse-geocode runs only when the address is
     * empty.
     */
    private void initialiseAddressText(DataLocation dataLocation, EditText editText) {
        Log.d(TAG, "inside initialiseAddress " + dataLocation);
        if (!TextUtils.isEmpty(dataLocation.getAddress()) && !dataLocation.getAddress().contains(dataLocation.getLat() + "")) {
            editText.setText(dataLocation.getAddress());
        } else if (!TextUtils.isEmpty(dataLocation.getAddress())) {
            editText.setText(dataLocation.getAddress());
        } else {
            requestGeoReverse(dataLocation, editText);
        }
    }

    /**
     * With no intent, the device's current time becomes both the label and the UTC seconds.
     * Otherwise both come from the picker's extras, and a missing seconds extra yields -1.
     */
    private void setTimeFromTimePicker(Intent data) {
        String strTime;
        if (data == null) {
            mAt.setText(DateUtil.getDeviceTime());
            strTime = DateUtil.getDeviceTime();
            mTimeInSeconds = DateUtil.getUTCCurrentTimeSeconds();

        } else {
            strTime = data.getStringExtra("KEY_TIME_STRING");
            mAt.setText(data.getStringExtra("KEY_TIME_STRING"));
            mTimeInSeconds = data.getLongExtra("KEY_TIME_IN_SECONDS", -1);
        }
        Log.d(TAG, "TIME " + strTime + " seconds " + mTimeInSeconds);
    }


    private void requestGeoReverse(final DataLocation dataLocation, final EditText editText) {
        // The query is "lat,lng" built by string concatenation; for example, 12.5 and 77.25 give
        // "12.5,77.25".
        NetDataReverseGeocoding netDataReverseGeocoding = new NetDataReverseGeocoding(dataLocation.getLat() + "," + dataLocation.getLng());

        showProgress(true);
        new MyNetUtil().request(netDataReverseGeocoding, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
                // Util.getCorrectAddress fills the address into the same DataLocation, so the text
                // is read back from it afterwards.
                Util.getCorrectAddress(dataLocation, response);
                editText.setText(dataLocation.getAddress());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
                showProgress(false);
            }

            @Override
            public void onResponseCode(int responseCode) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }

    /**
     * Connections opened here are matched by the disconnects in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
        mLocationUtils.connectLocationService();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
        mLocationUtils.disconnectLocationService();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Location updates stop after the first non-null fix, so a single fix feeds the address
     * lookup.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            mLocationUtils.stopReceivingLocationUpdates();

            // a manually picked start place must not be overwritten by the device location
            if (!mFromManuallySelected)
                getAddressFromLocation(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Coordinates are cached as floats before the asynchronous address lookup, because
     * initCurrentLocation later reads them back together with the address that mAddressListener
     * stores.
     */
    private void getAddressFromLocation(double lat, double lng) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.setFloatValue("LOCATION_CURRENT_LATITUDE", (float) lat);
        preferenceUtil.setFloatValue("LOCATION_CURRENT_LONGITUDE", (float) lng);
        mLocationUtils.getAddressFromLocation(lat, lng, mAddressListener);
    }


    /**
     * The address callback does nothing once the fragment is detached, so views are not touched
     * after that. The address must be written to preferences before initCurrentLocation runs,
     * since that method reads it back from there.
     */
    private AddressListener mAddressListener = new AddressListener() {
        @Override
        public void getAddress(String address) {
            if (isAdded() && !TextUtils.isEmpty(address)) {
                PreferenceUtil.getInstance().setStringValue("LOCATION_CURRENT_ADDRESS", address);
                if (!mFromManuallySelected)
                    initCurrentLocation();
            }
        }

        @Override
        public void getCityName(String cityName) {
            if (!TextUtils.isEmpty(cityName))
                PreferenceUtil.getInstance().setStringValue("LOCATION_CURRENT_CITY", cityName);

        }

        @Override
        public void errorMessage(String message) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
