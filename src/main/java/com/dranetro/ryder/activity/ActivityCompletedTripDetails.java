/*
 * Shows the details of a finished trip: the route, distance and times, the operator and booking
 * id, and a fare breakdown. The trip comes from a serialized intent extra. The fare figures come
 * from the raw JSON stored on that trip, which is parsed into a trip-request object. onCreate
 * reads the intent and then fills every view once. If the JSON cannot be parsed, the fare rows
 * keep their icons and titles but get no values.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataDBEntityTrip;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ActivityCompletedTripDetails extends BaseActivity {

    private static final String TAG = "RYA:AcCompletedTripDetails";

    /**
     * Intent extra keys that callers use to pass trip data to this screen.
     */
    public static final String TRIP_DETAILS_JSON = "TRIP_DETAILS_JSON";
    public static final String TRIP_RAW_JSON = "TRIP_RAW_JSON";
    public static final String TRIP_DB_DATA = "TRIP_DB_DATA";
    /**
     * Parsed from the trip's raw JSON in handleIntent. It stays null if parsing throws, and
     * initFareImages checks for that.
     */
    private DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest;
    private TextView mTextViewBookingId,
            mTextViewOperatorName,
            mTextViewStartTime,
            mTextViewRideTime,
            mTextViewWaitTime,
            mTextViewEndTime,
            mTextViewDistance;

    private EditText mEditTextFromPlace,
            mEditTextToPlace,
            mEditTextPackage;
    private ImageView mImageViewOperatorLogo;
    private View mActualFareHolder,
            mDiscountFareHolder,
            mWalletFareHolder;
    /**
     * This default instance is replaced in handleIntent by the TRIP_DB_DATA extra.
     */
    private DataDBEntityTrip mDataDBEntityTrip = new DataDBEntityTrip();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_trip_details);
        // The up arrow is enabled after the views are filled, so this step relies on the action
        // bar that setContentView set up.
        handleIntent(getIntent());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String extraData = intent.getStringExtra(TRIP_DETAILS_JSON);
        mDataDBEntityTrip.setExtraDetailsObj(extraData);
        mDataDBEntityTrip.setRawJSONObject(intent.getStringExtra(TRIP_RAW_JSON));
        // The trip that is shown, and the raw JSON parsed below, both come from this serialized
        // extra.
        mDataDBEntityTrip = (DataDBEntityTrip) intent.getSerializableExtra(TRIP_DB_DATA);
        Log.d(TAG, " insideHandleIntent " + mDataDBEntityTrip);
        ObjectMapper mObjectMapper = new ObjectMapper();
        try {
            // Util first turns the raw string into a Firebase object, and Jackson then maps that
            // object's string form onto the trip-request class.
            mDataFirebaseInitiatorTripRequest = mObjectMapper.readValue(
                    Util.getFirebaseObjectFromRawString(mDataDBEntityTrip.getRawJSONObject()).toString(),
                    DataFirebaseInitiatorTripRequest.class);
        } catch (IOException ex) {
            Log.e(TAG, " IO EXCEPTION ", ex);
            // initViews still runs after a parse failure, so the non-fare fields are still shown.
            setErrorMessage(R.string.please_try_again);
        }
        initViews();
    }

    private void initViews() {
        initBaseActivityViews();
        Log.d(TAG, " initViews mDataDBEntityTrip " + mDataDBEntityTrip);
        mTextViewOperatorName = (TextView) findViewById(R.id.operator_name);
        mEditTextFromPlace = (EditText) findViewById(R.id.summary_start_point);
        mEditTextToPlace = (EditText) findViewById(R.id.summary_end_point);
        mEditTextPackage = (EditText) findViewById(R.id.summary_package);

        mTextViewDistance = (TextView) findViewById(R.id.distance);
        mTextViewRideTime = (TextView) findViewById(R.id.summary_ride_time);
        mTextViewWaitTime = (TextView) findViewById(R.id.summary_wait_time);
        mImageViewOperatorLogo = (ImageView) findViewById(R.id.taxi_type_logo);
        mTextViewStartTime = (TextView) findViewById(R.id.start_time);
        mTextViewEndTime = (TextView) findViewById(R.id.end_time);
        mTextViewBookingId = (TextView) findViewById(R.id.booking_id);
        mActualFareHolder = findViewById(R.id.holder_view_actual_fare);
        mDiscountFareHolder = findViewById(R.id.holder_view_discount);
        mWalletFareHolder = findViewById(R.id.holder_view_vendor_wallet);

        mEditTextFromPlace.setText(mDataDBEntityTrip.getFromPlace());
        mEditTextToPlace.setText(mDataDBEntityTrip.getToPlace());


        // Only the exact string "0" shows "--". A value such as "0.0" goes through the distance
        // format like any other number.
        if (mDataDBEntityTrip.getDist().equalsIgnoreCase("0")) {
            mTextViewDistance.setText("--");
        } else {
            mTextViewDistance.setText(getString(R.string.format_distance, "" + mDataDBEntityTrip.getDist()));
        }

        // Ride time and wait time follow the same rule as distance: "0" shows "--", and anything
        // else is formatted as minutes.
        if (mDataDBEntityTrip.getRideTime().equalsIgnoreCase("0")) {
            mTextViewRideTime.setText("--");
        } else {
            mTextViewRideTime.setText(getString(R.string.format_minutes, "" + mDataDBEntityTrip.getRideTime()));
        }

        if (mDataDBEntityTrip.getWaitTime().equalsIgnoreCase("0")) {
            mTextViewWaitTime.setText("--");
        } else {
            mTextViewWaitTime.setText(getString(R.string.format_minutes, "" + mDataDBEntityTrip.getWaitTime()));
        }

        // filterNullString keeps a missing cab type from appearing as text next to the operator
        // name.
        mTextViewOperatorName.setText(mDataDBEntityTrip.getOperator() + " " + Util.filterNullString(mDataDBEntityTrip.getCabType()));
        mImageViewOperatorLogo.setImageResource(Util.getOperatorLogo(mDataDBEntityTrip.getOperator()));
        mTextViewStartTime.setText(getString(R.string.start_time) + " " + mDataDBEntityTrip.getStartTime());
        mTextViewEndTime.setText(getString(R.string.end_time) + " " + mDataDBEntityTrip.getEndTime());
        mTextViewBookingId.setText(mDataDBEntityTrip.getBookingId());
        // This must run after the holder views are found above, because it looks up child views
        // inside them.
        initFareImages();

        // A classification that is non-empty and not "p2p" means a package trip. The package label
        // then replaces the destination field.
        if (!TextUtils.isEmpty(mDataDBEntityTrip.getFareChartClassificationName()) &&
                !mDataDBEntityTrip.getFareChartClassificationName().equalsIgnoreCase("p2p")) {
            mEditTextPackage.setVisibility(View.VISIBLE);
            mEditTextToPlace.setVisibility(View.GONE);
            // "km" is only spaced where it is not part of "kms"
            String packageName = mDataDBEntityTrip.getFareChartClassificationName().replace("hr", " hr ").replace("kms", " kms ").replaceAll("km(?!s)", " km ");
            // For example, "8hr80km" becomes "8 hr 80 km " and "4hr40kms" becomes "4 hr 40 kms ".
            mEditTextPackage.setText(packageName);
        } else {
            mEditTextPackage.setVisibility(View.GONE);
            mEditTextToPlace.setVisibility(View.VISIBLE);
        }

    }

    private void initFareImages() {
        ((ImageView)mActualFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_actual_fare);
        ((ImageView)mDiscountFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_discount);
        ((ImageView)mWalletFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_from_wallet);
        ((TextView)mActualFareHolder.findViewById(R.id.title)).setText(R.string.actual_fare);
        ((TextView)mDiscountFareHolder.findViewById(R.id.title)).setText(R.string.discount);
        ((TextView)mWalletFareHolder.findViewById(R.id.title)).setText(R.string.vendor_wallet);
        // The icons and titles above are set even when parsing failed, but the fare values are
        // left unset.
        if (mDataFirebaseInitiatorTripRequest == null) {
            return;
        }

        // A non-positive total fare means "Paid by Meter". Otherwise the amount shown is the
        // payable total, a different field from the one checked here.
        if (mDataFirebaseInitiatorTripRequest.getBooking().getTotal_fare() <= 0){
            ((TextView)findViewById(R.id.to_pay_fare_value)).setText("Paid by Meter");
        } else
        ((TextView)findViewById(R.id.to_pay_fare_value)).setText(
                Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getTotal_fare_payable()));

        if (mDataFirebaseInitiatorTripRequest.getBooking().getTotal_fare() <= 0){
            ((TextView)mActualFareHolder.findViewById(R.id.fare)).setText("--");
        } else
        ((TextView)mActualFareHolder.findViewById(R.id.fare)).setText(
                Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getTotal_fare()));

        // For discount and wallet alike, zero or a negative amount shows "--" instead of a
        // currency value.
        if (mDataFirebaseInitiatorTripRequest.getBooking().getOperator_discount() <= 0){
            ((TextView)mDiscountFareHolder.findViewById(R.id.fare)).setText("--");
        } else
        ((TextView)mDiscountFareHolder.findViewById(R.id.fare)).setText(
                Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_discount()));

        if (mDataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_through_wallet() <= 0){
            ((TextView)mWalletFareHolder.findViewById(R.id.fare)).setText("--");
        } else
        ((TextView)mWalletFareHolder.findViewById(R.id.fare)).setText(
                Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_through_wallet()));
    }

}
