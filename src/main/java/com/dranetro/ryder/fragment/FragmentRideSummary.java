/*
 * Shows the summary of a finished taxi ride: start and end places, distance, ride and wait times,
 * payable fare, a three-row fare breakdown, booking id and operator. Data arrives through setData,
 * which may run before or after the view exists, so both setData and onViewCreated call initView.
 * initView fills the widgets only when both a view and a ride summary are present. The fare
 * breakdown also reads the trip request's booking, so a non-null summary needs a non-null trip
 * request with a booking. Pressing pay records analytics and asks the host ActivityRideSummary to
 * show the driver-rating fragment.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.selrevo.Selrevo;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityRideSummary;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FragmentRideSummary extends MyFragment {
    private static final String TAG = "RYA:FrRideSummary";

    private TextView mTextViewBookingId;
    private ImageView mImageViewOperatorLogo;
    private TextView mTextViewOperatorName;
    private EditText mEditTextFromPlace;
    private EditText mEditTextToPlace;
    private TextView mTextViewDistance;
    private TextView mTextViewRideTime;
    private TextView mTextViewWaitTime;
    private TextView mTextViewToPay;
    private TextView mTextViewStartTime;
    private TextView mTextViewEndTime;
    private EditText mEditTextTariff;
    private View mActualFareHolder;
    private View mDiscountFareHolder;
    private View mWalletFareHolder;
    private Button mButtonSubmit;
    private DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest;

    /**
     * Stores both objects and refills the screen. Before onCreateView has returned, getView() is
     * null, so initView does nothing and onViewCreated fills the screen later.
     */
    public void setData(DataRideSummary dataRideSummary, DataFirebaseInitiatorTripRequest dataFirebaseInitiatorTripRequest) {
        mDataRideSummary = dataRideSummary;
        mDataFirebaseInitiatorTripRequest = dataFirebaseInitiatorTripRequest;
        initView(getView());
    }

    /**
     * While this is null, initView binds the widgets but writes no values and attaches no pay
     * listener.
     */
    private DataRideSummary mDataRideSummary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so no parent applies the root element's layout
        // params here.
        return inflater.inflate(R.layout.fragment_ride_summery, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the screen if setData already ran. The event is tracked every time the view is
        // created.
        initView(getView());
        Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
    }

    /**
     * Looks up every widget on each call, so a later call from setData rebinds to the same views
     * before writing values.
     */
    private void initView(View view) {
        if (view != null) {
            mTextViewOperatorName = (TextView) view.findViewById(R.id.operator_name);
            mEditTextFromPlace = (EditText) view.findViewById(R.id.summary_start_point);
            mEditTextToPlace = (EditText) view.findViewById(R.id.summary_end_point);
            mTextViewDistance = (TextView) view.findViewById(R.id.distance);
            mTextViewRideTime = (TextView) view.findViewById(R.id.summary_ride_time);
            mTextViewWaitTime = (TextView) view.findViewById(R.id.summary_wait_time);
            mTextViewToPay = (TextView) view.findViewById(R.id.to_pay_fare_value);
            mTextViewStartTime = (TextView) view.findViewById(R.id.start_time);
            mTextViewEndTime = (TextView) view.findViewById(R.id.end_time);
            mEditTextTariff = (EditText) view.findViewById(R.id.tariff);
            mActualFareHolder = view.findViewById(R.id.holder_view_actual_fare);
            mDiscountFareHolder = view.findViewById(R.id.holder_view_discount);
            mWalletFareHolder = view.findViewById(R.id.holder_view_vendor_wallet);
            mTextViewBookingId = (TextView) view.findViewById(R.id.booking_id);
            mImageViewOperatorLogo = (ImageView) view.findViewById(R.id.taxi_type_logo);

            if (mDataRideSummary != null) {
                initFareImages();
                mEditTextFromPlace.setText(mDataRideSummary.getStartPlace());
                mEditTextToPlace.setText(mDataRideSummary.getEndPlace());

                // Zero or negative values show the "--" placeholder instead of a formatted number.
                // Ride time and wait time below follow the same rule.
                if (mDataRideSummary.getDistance() <= 0) {
                    mTextViewDistance.setText("--");
                } else {
                    // The number is turned into text by string concatenation and then used as the
                    // format argument.
                    mTextViewDistance.setText(getString(R.string.format_distance, ("" + mDataRideSummary.getDistance())));
                }

                if (mDataRideSummary.getRideTime() <= 0) {
                    mTextViewRideTime.setText("--");
                } else {
                    mTextViewRideTime.setText(getString(R.string.format_minutes, ("" + mDataRideSummary.getRideTime())));
                }

                if (mDataRideSummary.getWaitTime() <= 0) {
                    mTextViewWaitTime.setText("--");
                } else {
                    mTextViewWaitTime.setText(getString(R.string.format_minutes, ("" + mDataRideSummary.getWaitTime())));
                }

                // The fare is cast to int both for the check and for display. So 0.9 counts as
                // zero and shows the as-per-meter text, while 149.7 shows as 149.
                if (((int) mDataRideSummary.getPayableFare()) <= 0) {
                    mTextViewToPay.setText(R.string.as_per_meter);
                } else {
                    mTextViewToPay.setText(getString(R.string.format_rupees, ("" + (int) mDataRideSummary.getPayableFare())));
                }

                // Each time label comes from a string resource and is joined to the value with a
                // single space.
                mTextViewStartTime.setText(getString(R.string.start_time) + " " + mDataRideSummary.getStartTime());
                mTextViewEndTime.setText(getString(R.string.end_time) + " " + mDataRideSummary.getEndTime());
                mEditTextTariff.setText(mDataRideSummary.getTariff());
                mTextViewBookingId.setText(mDataRideSummary.getBookingId());
                // The cab type goes through Util.filterNullString before it is appended after the
                // operator name and a space.
                mTextViewOperatorName.setText(mDataRideSummary.getOperator() + " " + Util.filterNullString(mDataRideSummary.getCabType()));
                mImageViewOperatorLogo.setImageResource(Util.getOperatorLogo(mDataRideSummary.getOperator()));

                // The pay listener is attached only inside the summary null check, so the button
                // does nothing until setData has supplied data.
                mButtonSubmit = (Button) view.findViewById(R.id.button_pay);
                mButtonSubmit.setOnClickListener(mOnClickListener);
            }
        }
    }

    /**
     * Reads mDataRideSummary without a null check, which holds because the listener is only
     * attached once the summary exists. The host activity is cast to ActivityRideSummary, so any
     * other host throws ClassCastException.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Onclick");
            Map<String, String> mMap = new HashMap<>();
            mMap.put("Type", "Taxi");
            mMap.put("Payment Mode", "Cash");
            mMap.put("Mode", "p2p");
            mMap.put("Operator", mDataRideSummary.getOperator());
            Analytics.trackEvent("Pay Now", "Cash");
            Analytics.trackLocalytics("Pay Now", mMap);
            ((ActivityRideSummary) getActivity()).switchFragment(ActivityRideSummary.FRAGMENT_RATE_DRIVER);
        }
    };

    /**
     * Fills the actual-fare, discount and wallet rows. Each holder uses the same child ids: image,
     * title and fare. It is called only from initView after the summary null check, and it
     * dereferences the trip request and its booking without checks.
     */
    private void initFareImages() {
        ((ImageView) mActualFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_actual_fare);
        ((ImageView) mDiscountFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_discount);
        ((ImageView) mWalletFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_from_wallet);

        ((TextView) mActualFareHolder.findViewById(R.id.title)).setText(R.string.actual_fare);
        ((TextView) mDiscountFareHolder.findViewById(R.id.title)).setText(R.string.discount);
        ((TextView) mWalletFareHolder.findViewById(R.id.title)).setText(R.string.vendor_wallet);

        ((TextView) mActualFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataRideSummary.getActualFare()));

        // A non-positive actual fare shows "--"; otherwise the value is formatted by
        // Util.getCurrency.
        if (mDataRideSummary.getActualFare() <= 0) {
            ((TextView) mActualFareHolder.findViewById(R.id.fare)).setText("--");
        } else {
            ((TextView) mActualFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataRideSummary.getActualFare()));
        }

        // The discount and wallet amounts come from the booking inside the trip request, not from
        // the ride summary. Each non-positive amount shows "--".
        if (mDataFirebaseInitiatorTripRequest.getBooking().getOperator_discount() <= 0) {
            ((TextView) mDiscountFareHolder.findViewById(R.id.fare)).setText("--");
        } else {
            ((TextView) mDiscountFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_discount()));
        }

        if (mDataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_through_wallet() <= 0) {
            ((TextView) mWalletFareHolder.findViewById(R.id.fare)).setText("--");
        } else {
            ((TextView) mWalletFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_through_wallet()));
        }
    }
}
