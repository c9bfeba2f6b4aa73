/*
 * Lets the rider book an hourly package trip by choosing a pickup place, one of two fixed
 * hour/distance packages and a start time, then sending a create-trip request. The pickup starts
 * from the device's first location fix, stored in preferences and turned into an address. A place
 * picked in the picker activity replaces it and blocks later fix-based updates through
 * mFromManuallySelected. The time and place pickers run as activities for result and come back
 * through onActivityResult, keyed by the request codes. A successful trip response opens the
 * operators list with the filled-in trip data and sends analytics events.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

/**
 * Implements the location and Google API callbacks itself; only onLocationChanged acts, and the
 * connection callbacks are empty.
 */
public class FragmentDestinationHourly extends MyFragment implements LocationListener,
                                                     GoogleApiClient.ConnectionCallbacks,
                                                     GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "RYA:FrDestHourlyPackage";

    /**
     * Request codes let onActivityResult tell results apart; launchPlacePicker also uses
     * RC_GET_FROM_PLACE to pick the screen title.
     */
    private static final int RC_GET_TIME = 1003;
    private static final int RC_GET_FROM_PLACE = 1000;

    private MyEditText mPackageName;
    private MyEditText mFrom;
    private MyEditText mAt;
    private Button mGo;
    private Button mReferAndEarn;
    private ImageButton mTimer;

    /**
     * Classification key sent to the server; it stays empty until a row in the package dialog is
     * chosen, and only that dialog writes it.
     */
    private String mHourlyPackage = "";
    /**
     * Pickup location shared by the GPS path, the place picker and the trip request; its latitude
     * is tested against -1 before booking.
     */
    private DataLocation mDataLocationFrom = new DataLocation();
    private GoogleApiClient mGoogleApiClient;
    private LocationUtils mLocationUtils;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_destination_hourly, container, false);


        mPackageName = (MyEditText) rootView.findViewById(R.id.package_name);
        mFrom = (MyEditText) rootView.findViewById(R.id.destination_hour_from);
        mAt = (MyEditText) rootView.findViewById(R.id.destination_at);
        mGo = (Button) rootView.findViewById(R.id.destination_go);
        mReferAndEarn = (Button) rootView.findViewById(R.id.skip_all);
        mTimer = (ImageButton) rootView.findViewById(R.id.timer_button);

        return rootView;
    }

    @Override public void onViewCreated(View view,
                                        @Nullable
                                        Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLocationUtils = new LocationUtils(getActivity(), this);

        // The client is built here but only connected and disconnected in onStart/onStop, so this
        // must run before onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Places.GEO_DATA_API)
          .addApi(Places.PLACE_DETECTION_API)
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .build();
        // getView() is the same view passed in here, since onCreateView has already returned it.
        initViews(getView());
    }

    private void initViews(View view) {
        // Clearing the key and focus listeners below leaves the shared click listener as the only
        // handler on these fields, which acts as buttons that open pickers or the package dialog.
        mFrom.setClickable(true);
        mAt.setClickable(true);

        mPackageName.setOnClickListener(mOnClickListener);
        mFrom.setOnClickListener(mOnClickListener);
        mAt.setOnClickListener(mOnClickListener);
        mTimer.setOnClickListener(mOnClickListener);
        mReferAndEarn.setOnClickListener(mOnClickListener);

        mPackageName.setOnKeyListener(null);
        mFrom.setOnKeyListener(null);
        mAt.setOnKeyListener(null);

        mPackageName.setOnFocusChangeListener(null);
        mFrom.setOnFocusChangeListener(null);
        mAt.setOnFocusChangeListener(null);

        mGo.setOnClickListener(mOnClickListener);
        mReferAndEarn.setOnClickListener(mOnClickListener);
        // The start field defaults to the "now" string, which doBroadCastRide compares against to
        // decide whether to use the current clock.
        mAt.setText(R.string.now);
    }


    private void launchPlacePicker(int rcGetFromPlace) {
        // The progress shown here is hidden again by onActivityResult, which calls
        // showProgress(false) for every result, including a cancel.
        showProgress(true);
        Intent intent = new Intent(getActivity(), ActivityPlacePicker.class);
        if (rcGetFromPlace == RC_GET_FROM_PLACE) {
            intent.putExtra("INTENT_KEY_TITLE", getString(R.string.from));
        } else {
            intent.putExtra("INTENT_KEY_TITLE", getString(R.string.to));
        }
        startActivityForResult(intent, rcGetFromPlace);
    }


    private void initHourlyPackage(Dialog view, View.OnClickListener onClickListener) {

        // Each package row in the dialog layout holds its own text_hourly_package view, so the
        // lookup goes through the row first. The hours and kilometres passed to the format match
        // the keys set in launchPackageSelectDialogue: 4 and 40 for "4hr40km", 8 and 80 for
        // "8hr80km".
        TextView hourSelectOne = (TextView) view.findViewById(R.id.package_one).findViewById(R.id.text_hourly_package);
        hourSelectOne.setText(getString(R.string.format_hourly_package_name, 4, 40));

        TextView hourSelectTwo = (TextView) view.findViewById(R.id.package_two).findViewById(R.id.text_hourly_package);
        hourSelectTwo.setText(getString(R.string.format_hourly_package_name, 8, 80));

        view.findViewById(R.id.package_one).setOnClickListener(onClickListener);
        view.findViewById(R.id.package_two).setOnClickListener(onClickListener);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Any earlier error message is cleared before acting on a tap. The timer button and
            // the start-time field both open the same time picker.
            showErrorMessage(false);
            switch (v.getId()) {
                case R.id.skip_all:
                    Util.referFriend(getActivity());
                    break;

                case R.id.timer_button:
                case R.id.destination_at:
                    launchTimePicker();
                    break;

                case R.id.destination_hour_from:
                    launchPlacePicker(RC_GET_FROM_PLACE);
                    break;

                case R.id.package_name:
                    launchPackageSelectDialogue();
                    break;

                case R.id.destination_go:
                    doBroadCastRide();
                    break;
            }
        }
    };


    /**
     * Fills the pickup from the preference values written by getAddressFromLocation and the
     * address listener. Coordinates of -1 or 0 and an empty address are rejected, leaving the
     * pickup and its field as they were. The field shows the "current location" label, not the
     * address.
     */
    private void initCurrentLocation() {
        PreferenceUtil pf = PreferenceUtil.getInstance();
        double currentLat = pf.getFloatValue("LOCATION_CURRENT_LATITUDE");
        double currentLng = pf.getFloatValue("LOCATION_CURRENT_LONGITUDE");
        String currentAddress = pf.getStringValue("LOCATION_CURRENT_ADDRESS");

        Log.d(TAG, "inside initCurrentLocation " + currentLat + " " + currentLng + " " + currentAddress);
        if (!TextUtils.isEmpty(currentAddress) && currentLat != -1 && currentLng != -1 && currentLat != 0 && currentLng != 0) {
            mDataLocationFrom.setLat(currentLat);
            mDataLocationFrom.setLng(currentLng);
            mDataLocationFrom.setName(currentAddress);
            mDataLocationFrom.setAddress(currentAddress);

            mFrom.setText(R.string.current_location);
        }
    }


    private void launchTimePicker() {
        showProgress(true);

        Intent intent = new Intent(getActivity(), ActivityTimePicker.class);
        startActivityForResult(intent, RC_GET_TIME);
    }



    /**
     * Start time in epoch seconds. It stays -1 until a time is picked or "now" is resolved at
     * booking.
     */
    private long mTimeInSeconds = -1;
    private boolean mFromManuallySelected = false;
    private void doBroadCastRide() {
        Log.d(TAG, "Hourly Go Click");
        // Checks run in order and stop at the first failure: an empty pickup field or package
        // field, then a pickup latitude still at -1, then no network.
        if (Util.isEditTextEmpty(mContext, mFrom) || Util.isEditTextEmpty(mContext, mPackageName, R.string.select_hourly_package)) {
            return;
        } else if (mDataLocationFrom.getLat() == -1) {
            setErrorMessage(R.string.invalid_from_place);
            return;
        } else if (!Util.isInternetConnected(mContext)) {
            setErrorMessage(R.string.no_internet);
            return;
        }

        final NetDataCreateTrip netDataCreateTrip = new NetDataCreateTrip();
        netDataCreateTrip.setStartLocation(mDataLocationFrom);
        netDataCreateTrip.setFareChartClassificationName(mHourlyPackage);

        // With "now" selected the start time is taken at tap time: milliseconds divided by 1000
        // with truncation, so 5,250 ms gives 5 seconds. Otherwise the value from the time picker
        // is sent as is, which is -1 if none was chosen.
        if (mAt.getText().toString().equalsIgnoreCase(getString(R.string.now))) {
            mTimeInSeconds = (new Date().getTime() / 1000);
        }

        netDataCreateTrip.setStartTime(mTimeInSeconds);
        netDataCreateTrip.setMode("hitching");
        netDataCreateTrip.setNumberOfPassengers(1);

        netDataCreateTrip.setFareChartClassificationName(mHourlyPackage);


        showProgress(true);
        new MyNetUtil().request(netDataCreateTrip, new MyNetUtil.MyNetCallbacks() {
            @Override public void onResponse(String response) {
                showProgress(false);
                String when;
                // Only a success reported by the request object leads on. On a failed create
                // nothing is shown beyond hiding the progress.
                if (netDataCreateTrip.isSuccess()) {
                    saveTripIdAndLaunchList(netDataCreateTrip, response);

                    // The label is worked out from the start field's text when the response
                    // arrives: "Now" if it still reads the now string, else "Later".
                    when = "Now";
                    if (!mAt.getText().toString().equalsIgnoreCase(getString(R.string.now))) {
                        when = "Later";
                    }
                    Analytics.trackEvent("Trip Created", "Taxi", when);
                    Map<String, String> eventValue = new HashMap<>();
                    eventValue.put("Type", "Taxi");
                    eventValue.put("When", when);
                    eventValue.put("Mode", "package");
                    Analytics.trackLocalytics("Trip Created", eventValue);
                }
            }

            @Override public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override public void onErrorResponseData(ErrorResponseData errorResponseData) {
                showProgress(false);
            }

            // The hide is posted through a Handler on the main looper, so showProgress runs on the
            // UI thread whichever thread delivers the response code.
            @Override public void onResponseCode(int responseCode) {
                // Hide the progress on the main thread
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
     * The response is parsed as JSON. If that yields null, an error message is shown and no screen
     * opens. The integer "id" is turned into a string trip id, and the start, package label and
     * start-time text are copied from the fields so the next screen can show them.
     */
    private void saveTripIdAndLaunchList(NetDataCreateTrip netDataCreateTrip, String response) {
        JSONObject response1 = Util.getJSONFromString(response);
        if (response1 == null) {
            setErrorMessage(R.string.booking_not_done_try_other);
        } else {
            Log.d(TAG, Util.getIntFromJson(response1, "id") + " id ");
            Intent intent = new Intent(getActivity(), ActivityShowOperatorsList.class);
            netDataCreateTrip.setTripId(Util.getIntFromJson(response1, "id") + "");
            netDataCreateTrip.setStartPlaceName(mFrom.getText().toString());
            netDataCreateTrip.setDestinationPlaceName(mPackageName.getText().toString());
            netDataCreateTrip.setDestinationLabel(getString(R.string._package));
            netDataCreateTrip.setStartTimeString(mAt.getText().toString());
            intent.putExtra("NET_TRIP_DATA", netDataCreateTrip);
            intent.putExtra("KEY_MODE", "PACKAGE");
            startActivity(intent);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgress(false);
        Log.d(TAG, "resultCode " + resultCode);
        Log.d(TAG, "requestCode " + requestCode);
        Log.d(TAG, "data " + data);

        // A cancelled or failed result changes nothing. An OK result with data applies the picked
        // place or time. An OK result without data clears the pickup, or sets the start time to
        // the device clock.
        if (resultCode == Activity.RESULT_OK) {

            if (data != null) {
                Log.d(TAG, "PlacePicker.getPlace(mContext, data) " + PlacePicker.getPlace(mContext, data));
                switch (requestCode) {

                    case RC_GET_FROM_PLACE:

                        // Marking the pickup as chosen by hand stops later location fixes and
                        // address callbacks from overwriting it.
                        mDataLocationFrom.setDataFromBundle(data.getExtras());
                        mFromManuallySelected = true;
                        initialiseAddressText(mDataLocationFrom, mFrom);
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
                    case RC_GET_TIME:
                        setTimeFromTimePicker(null);
                        break;
                }
            }
        }
    }


    /**
     * Resets the location object through its own rest() and empties the field, so the pickup field
     * reads empty and booking stops at the first check.
     */
    private void restDataLocation(DataLocation dataLocation, EditText editText) {
        dataLocation.rest();
        editText.setText("");
    }

    /**
     * Without data the field shows the device time and the start is the current UTC second count.
     * With data both come from the picker's extras, and a missing seconds extra yields -1.
     */
    private void setTimeFromTimePicker(Intent data) {
        String time;
        if (data == null) {
            mAt.setText(DateUtil.getDeviceTime());
            time = DateUtil.getDeviceTime();
            mTimeInSeconds = DateUtil.getUTCCurrentTimeSeconds();
        } else {
            time = data.getStringExtra("KEY_TIME_STRING");
            mAt.setText(data.getStringExtra("KEY_TIME_STRING"));
            mTimeInSeconds = data.getLongExtra("KEY_TIME_IN_SECONDS", -1);
        }
        Log.d(TAG, "TIME " + time + " seconds " + mTimeInSeconds);

    }


    /**
     * Any non-empty address is written to the field, whether or not it contains the latitude text.
     * Only an empty address triggers a reverse-geocoding request.
     */
    private void initialiseAddressText(final DataLocation dataLocation, final EditText editText) {

        Log.d(TAG, "inside initialiseAddress " + dataLocation);
        if (!TextUtils.isEmpty(dataLocation.getAddress()) && !dataLocation.getAddress().contains(dataLocation.getLat() + "")) {
            editText.setText(dataLocation.getAddress());
        } else if (!TextUtils.isEmpty(dataLocation.getAddress())) {
            editText.setText(dataLocation.getAddress());
        } else {
            requestGeoReverse(dataLocation, editText);
        }

    }


    private void requestGeoReverse(final DataLocation dataLocation, final EditText editText) {

        // The query is "lat,lng" built by string concatenation of the two doubles.
        NetDataReverseGeocoding netDataReverseGeocoding = new NetDataReverseGeocoding(dataLocation.getLat() + "," + dataLocation.getLng());
        showProgress(true);
        new MyNetUtil().request(netDataReverseGeocoding, new MyNetUtil.MyNetCallbacks() {
            @Override public void onResponse(String response) {
                showProgress(false);
                // Util.getCorrectAddress fills the address on the shared location object, and the
                // field is then set from it.
                Util.getCorrectAddress(dataLocation, response);
                editText.setText(dataLocation.getAddress());
            }

            @Override public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override public void onErrorResponseData(ErrorResponseData errorResponseData) {
                showProgress(false);

            }

            @Override public void onResponseCode(int responseCode) {
                // Hide the progress on the main thread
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


    private void launchPackageSelectDialogue() {
        // A title-less dialog widened to the full screen width by copying its window attributes
        // and replacing the width. It can be cancelled by back or an outside tap.
        final Dialog mDialogueSelectPackage = new Dialog(getActivity());
        mDialogueSelectPackage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogueSelectPackage.setContentView(R.layout.layout_hourly_package_holder);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialogueSelectPackage.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mDialogueSelectPackage.getWindow().setAttributes(lp);
        mDialogueSelectPackage.setCancelable(true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.package_one:
                        // Each choice closes the dialog, copies the row's shown text into the
                        // package field and sets the matching classification key. The field text
                        // is what booking checks, and the key is what the server receives.
                        if (mDialogueSelectPackage != null) {
                            mDialogueSelectPackage.cancel();
                        }
                        mPackageName.setText(((TextView) v.findViewById(R.id.text_hourly_package)).getText());
                        mHourlyPackage = "4hr40km";
                        break;

                    case R.id.package_two:
                        if (mDialogueSelectPackage != null) {
                            mDialogueSelectPackage.cancel();
                        }
                        mPackageName.setText(((TextView) v.findViewById(R.id.text_hourly_package)).getText());
                        mHourlyPackage = "8hr80km";
                        break;
                }
            }
        };

        initHourlyPackage(mDialogueSelectPackage, onClickListener);
        mDialogueSelectPackage.show();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The API client and the location service are paired: connected in onStart, disconnected
        // in onStop.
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

    @Override
    public void onLocationChanged(Location location) {

        if (location == null)
            return;

        // Updates stop after the first non-null fix, so at most one fix per connection feeds the
        // pickup. A pickup already chosen by hand is left alone.
        mLocationUtils.stopReceivingLocationUpdates();
        if (!mFromManuallySelected) {
            getAddressFromLocation(location.getLatitude(), location.getLongitude());
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * The coordinates are stored as floats, so they lose precision before initCurrentLocation
     * reads them back into doubles. The address lookup answers through mAddressListener.
     */
    private void getAddressFromLocation(double lat, double lon) {
        PreferenceUtil pf = PreferenceUtil.getInstance();
        pf.setFloatValue("LOCATION_CURRENT_LATITUDE", (float) lat);
        pf.setFloatValue("LOCATION_CURRENT_LONGITUDE", (float) lon);
        mLocationUtils.getAddressFromLocation(lat, lon, mAddressListener);
    }

    private AddressListener mAddressListener = new AddressListener() {
        @Override
        public void getAddress(String address) {
            // The callback can arrive after the fragment is detached, and initCurrentLocation then
            // needs views and resources, so it returns early. An empty address leaves the stored
            // address and the pickup unchanged.
            if (!FragmentDestinationHourly.this.isAdded()) {
                return;
            }
            if (!TextUtils.isEmpty(address)) {
                PreferenceUtil pf = PreferenceUtil.getInstance();
                pf.setStringValue("LOCATION_CURRENT_ADDRESS", address);
                // mFromManuallySelected is checked again here because the place picker may have
                // returned while the lookup was running.
                if (!mFromManuallySelected) {
                    initCurrentLocation();
                }
            }
        }

        @Override
        public void getCityName(String cityName) {
            // The city is only saved to preferences. Nothing in this fragment reads it back.
            if (!TextUtils.isEmpty(cityName)) {
                PreferenceUtil pf = PreferenceUtil.getInstance();
                pf.setStringValue("LOCATION_CURRENT_CITY", cityName);
            }
        }

        @Override
        public void errorMessage(String errorMessage) {

        }
    };



    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
