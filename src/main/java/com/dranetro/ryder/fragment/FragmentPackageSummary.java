/*
 * Shows a package ride's fare summary and lets the rider move on to rating the driver. setData
 * stores the ride summary and the trip request, and both setData and onViewCreated route through
 * initView, which does nothing until a view exists and fills only the view fields until the
 * summary is set, so either call order ends with filled views. initView binds the views, has
 * initFareImages fill the three fare breakdown rows, then writes the formatted ride fields, using
 * "--" for values that are zero or less. The pay button logs analytics and asks the host activity
 * to switch to the rating fragment.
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

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityRideSummary;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FragmentPackageSummary extends MyFragment {
    private static final String TAG = "RYA:FrPackageSummary";

    private DataRideSummary mDataRideSummary;
    private DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest;

    private View
        mActualFareHolder,
        mDiscountFareHolder,
        mWalletFareHolder;


    private EditText
        mEditTextTariff,
        mEditTextFromPlace,
        mEditTextToPlace,
        mPackageType;

    private TextView
        mTextViewDistance,
        mTextViewRideTime,
        mTextViewWaitTime,
        mTextViewToPay,
        mTextViewStartTime,
        mTextViewEndTime,
        mTextViewBookingId,
        mTextViewOperatorName;


    private ImageView
        mImageViewOperatorLogo;

    private Button mButtonSubmit;


    /**
     * Stores the data and fills the screen at once if the view already exists; when called
     * earlier, initView returns at its null check and onViewCreated fills the screen later from
     * the stored fields.
     */
    public void setData(DataRideSummary dataRideSummary, DataFirebaseInitiatorTripRequest dataFirebaseInitiatorTripRequest){
        mDataRideSummary = dataRideSummary;
        mDataFirebaseInitiatorTripRequest = dataFirebaseInitiatorTripRequest;
        initView(getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_package_summery, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(getView());
    }

    private void initView(View view){
        // Before the view is created there is nothing to bind, so the call is a no-op.
        if(view==null)return;

        mTextViewOperatorName = view.findViewById(R.id.operator_name);
        mEditTextFromPlace = view.findViewById(R.id.summary_start_point);
        mEditTextToPlace = view.findViewById(R.id.summary_end_point);
        mTextViewDistance = view.findViewById(R.id.distance);
        mTextViewRideTime = view.findViewById(R.id.summary_ride_time);
        mTextViewWaitTime = view.findViewById(R.id.summary_wait_time);
        mTextViewToPay = view.findViewById(R.id.to_pay_fare_value);
        mPackageType = view.findViewById(R.id.package_type);
        mEditTextTariff = view.findViewById(R.id.tariff);
        mTextViewStartTime = view.findViewById(R.id.start_time);
        mTextViewEndTime = view.findViewById(R.id.end_time);
        mTextViewBookingId = view.findViewById(R.id.booking_id);
        mImageViewOperatorLogo = view.findViewById(R.id.taxi_type_logo);

        //Operator Fare Breakdown views
        mActualFareHolder = view.findViewById(R.id.holder_view_actual_fare);
        mDiscountFareHolder = view.findViewById(R.id.holder_view_discount);
        mWalletFareHolder = view.findViewById(R.id.holder_view_vendor_wallet);


        // Views stay bound but empty until a summary arrives, and a later setData runs this method
        // again to fill them.
        if(mDataRideSummary==null)return;

        // Needs the trip request as well as the summary, since the discount and wallet rows read
        // its booking.
        initFareImages();

        mEditTextFromPlace.setText(mDataRideSummary.getStartPlace());
        mEditTextToPlace.setText(mDataRideSummary.getEndPlace());

        // A distance of zero or less shows "--"; a distance of 12 is passed as the string "12"
        // into the format_distance resource.
        if(mDataRideSummary.getDistance() <= 0){
            mTextViewDistance.setText("--");
        }else{
            mTextViewDistance.setText(getString(R.string.format_distance,""+mDataRideSummary.getDistance()));
        }

        if(mDataRideSummary.getRideTime() <= 0){
            mTextViewRideTime.setText("--");
        }else{
            mTextViewRideTime.setText(getString(R.string.format_minutes,""+mDataRideSummary.getRideTime()));
        }

        if(mDataRideSummary.getWaitTime() <= 0){
            mTextViewWaitTime.setText("--");
        }else{
            mTextViewWaitTime.setText(getString(R.string.format_minutes,""+mDataRideSummary.getWaitTime()));
        }

        // Both the check and the shown amount use the fare cast to int, so the rupee figure has no
        // fractional part, and a cast result of zero or less shows the as-per-meter text instead.
        if((int)mDataRideSummary.getActualFare() <= 0){
            mTextViewToPay.setText(R.string.as_per_meter);
        }else{
            mTextViewToPay.setText(getString(R.string.format_rupees,""+(int)mDataRideSummary.getActualFare()));
        }

        mTextViewStartTime.setText(getString(R.string.start_time)+" "+mDataRideSummary.getStartTime());
        mTextViewEndTime.setText(getString(R.string.end_time)+" "+mDataRideSummary.getEndTime());

        // Each replace works on the output of the previous one, putting spaces around the unit
        // tokens of the classification name for display.
        String packageName = mDataRideSummary.getFareChartClassificationName()
                .replace("hr"," hr ")
                .replace("kms"," kms ")
                .replace("km"," km ");
        mPackageType.setText(packageName);
        mEditTextTariff.setText(mDataRideSummary.getTariff());
        mTextViewBookingId.setText(mDataRideSummary.getBookingId());
        // The cab type goes through Util.filterNullString before being appended after the operator
        // name.
        mTextViewOperatorName.setText(mDataRideSummary.getOperator()+" "+ Util.filterNullString(mDataRideSummary.getCabType()));
        mImageViewOperatorLogo.setImageResource(Util.getOperatorLogo(mDataRideSummary.getOperator()));

        // The pay button gets its listener only on this path, so it responds only once a summary
        // has been set.
        mButtonSubmit = (Button)view.findViewById(R.id.button_pay);
        mButtonSubmit.setOnClickListener(mOnClickListener);
    }

    /**
     * Each holder row contains children with the same ids (image, title, fare), so one lookup per
     * id fills the icon, label and amount of each row.
     */
    private void initFareImages() {
        ((ImageView) mActualFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_actual_fare);
        ((ImageView) mDiscountFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_discount);
        ((ImageView) mWalletFareHolder.findViewById(R.id.image)).setImageResource(R.drawable.ic_from_wallet);

        ((TextView) mActualFareHolder.findViewById(R.id.title)).setText(R.string.actual_fare);
        ((TextView) mDiscountFareHolder.findViewById(R.id.title)).setText(R.string.discount);
        ((TextView) mWalletFareHolder.findViewById(R.id.title)).setText(R.string.vendor_wallet);

        ((TextView) mActualFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataRideSummary.getActualFare()));
        // The actual fare comes from the ride summary and shows "--" when zero or less, otherwise
        // the Util currency format.
        if(mDataRideSummary.getActualFare() <= 0){
            ((TextView) mActualFareHolder.findViewById(R.id.fare)).setText("--");
        }else{
            ((TextView) mActualFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataRideSummary.getActualFare()));
        }

        // Discount and wallet amounts are read from the booking in the trip request rather than
        // the ride summary, with the same "--" rule.
        if(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_discount() <= 0){
            ((TextView) mDiscountFareHolder.findViewById(R.id.fare)).setText("--");
        }else{
            ((TextView) mDiscountFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_discount()));
        }

        if(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_through_wallet() <= 0){
            ((TextView) mWalletFareHolder.findViewById(R.id.fare)).setText("--");
        }else{
            ((TextView) mWalletFareHolder.findViewById(R.id.fare)).setText(Util.getCurrency(mDataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_through_wallet()));
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap is logged as a cash taxi payment for a package ride. The host activity must
            // be ActivityRideSummary for the cast below, and it then switches to the rating screen.
            Map<String, String> mapLocal = new HashMap<>();
            mapLocal.put("Type", "Taxi");
            mapLocal.put("Payment Mode", "Cash");
            mapLocal.put("Mode", "package");
            // The summary is non-null here because the listener is attached only after initView
            // passed its summary check.
            mapLocal.put("Operator", mDataRideSummary.getOperator());

            // Recorded twice: once as a plain event and once with the attribute map built above.
            Analytics.trackEvent("Pay Now","Cash");
            Analytics.trackLocalytics("Pay Now", mapLocal);

            ((ActivityRideSummary)getActivity()).switchFragment(ActivityRideSummary.FRAGMENT_RATE_DRIVER);
        }
    };
}
