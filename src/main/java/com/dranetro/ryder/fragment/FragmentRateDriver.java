/*
 * Shows a finished ride's summary (operator, logo, fare, distance, ride time and wait time) next
 * to a rating bar, and submits the chosen rating. initView reads mDataRideSummary directly, so
 * setRideSummary has to supply it before the view is created or at the same moment; setRideSummary
 * also rebinds an existing view. Submitting checks that a rating was chosen, sends a
 * NetDataRateDriver request through MyNetUtil, and in onResponseCode posts to the main thread to
 * thank the user, log analytics and return to ActivityMain.
 */
package com.dranetro.ryder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataRateDriver;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FragmentRateDriver extends MyFragment {

    private static final String TAG = "RYA:FrRateDriver";

    /**
     * Supplies both the displayed values and the driver and journey ids for the request; it must
     * be non-null whenever initView runs with a view.
     */
    private DataRideSummary mDataRideSummary;

    private TextView mTextViewProviderName;
    private TextView mDistance;
    private TextView mTextViewRideTime;
    private TextView mTextViewWaitTime;
    private TextView mTextViewPayableBill;

    private ImageView mImageViewOperatorLogo;

    private RatingBar mRatingBar;
    private Button mButtonSubmit;

    /**
     * Clears any earlier error first; an unrated bar (rating 0) shows a prompt instead of sending
     * the request.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showErrorMessage(false);
            if(mRatingBar.getRating() <= 0)
                setErrorMessage(R.string.please_rate);
            else
                rateDriver();

        }
    };


    public void setRideSummary(DataRideSummary dataRideSummary) {
        mDataRideSummary = dataRideSummary;
        initView(getView());
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the root element are ignored.
        View view = inflater.inflate(R.layout.fragment_rate_driver, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(getView());
    }

    /**
     * Looks the views up again on every call, because both onViewCreated and setRideSummary invoke
     * this method.
     */
    private void initView(View view) {
        if(view == null)
            return;

        mTextViewProviderName = (TextView) view.findViewById(R.id.service_provider_name);
        mTextViewPayableBill = (TextView) view.findViewById(R.id.total_bill_value);
        mDistance = (TextView) view.findViewById(R.id.distance_value);
        mTextViewRideTime = (TextView) view.findViewById(R.id.ride_time_value);
        mTextViewWaitTime = (TextView) view.findViewById(R.id.wait_time_value);

        mImageViewOperatorLogo = (ImageView) view.findViewById(R.id.service_provider_icon);
        mRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        mTextViewProviderName.setText(mDataRideSummary.getOperator());
        // The fare is truncated by the int cast, so 149.9 is shown as 149. Each "" + call converts
        // a number to the string the format resource expects.
        mTextViewPayableBill.setText(getString(R.string.format_rupees, ""+(int)mDataRideSummary.getPayableFare()));
        mDistance.setText(getString(R.string.format_distance, ""+mDataRideSummary.getDistance()));
        mTextViewRideTime.setText(getString(R.string.format_minutes, ""+mDataRideSummary.getRideTime()));
        mTextViewWaitTime.setText(getString(R.string.format_minutes, ""+mDataRideSummary.getWaitTime()));


        // The logo resource is chosen from the operator name.
        mImageViewOperatorLogo.setImageResource(Util.getOperatorLogo(mDataRideSummary.getOperator()));

        mButtonSubmit = (Button) view.findViewById(R.id.submit_button);
        mButtonSubmit.setOnClickListener(mOnClickListener);

    }

    private void rateDriver() {
        NetDataRateDriver netDataRateDriver = new NetDataRateDriver();

        netDataRateDriver.setDriverId(mDataRideSummary.getDriverId());
        netDataRateDriver.setJourneyId(mDataRideSummary.getJourneyId());
        // The float rating is truncated to an int, so a half-star value of 3.5 is sent as 3.
        netDataRateDriver.setRating((int) mRatingBar.getRating());

        // Progress stays shown until one of the callbacks below hides it.
        showProgress(true);
        new MyNetUtil().request(netDataRateDriver, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
                showProgress(false);
            }

            // This is the only path that thanks the user and navigates away; it runs for whatever
            // code is passed, without checking the value.
            @Override
            public void onResponseCode(int code) {

                // The work is posted to the main looper so that the toast, the progress and the
                // navigation run on the UI thread, whichever thread delivered the callback.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        Util.toast(R.string.thank_you_for_feedback);
                        // The label is the mode and the cab type joined by a colon, so a mode of
                        // CAB and a type of MINI give "CAB:MINI".
                        Analytics.trackEvent("Rating Provided", mDataRideSummary.getOperator(), mDataRideSummary.getMode() + ":" + mDataRideSummary.getCabType());

                        Map<String, String> map = new HashMap<String,String>();
                        map.put("Operator", mDataRideSummary.getOperator());
                        map.put("VEHICLE", mDataRideSummary.getCabType());
                        map.put("Mode", mDataRideSummary.getMode());
                        // The float rating is turned into text, so 4 stars is sent as "4.0".
                        map.put("Rating", mRatingBar.getRating() + "");

                        Analytics.trackLocalytics("Rating Provided", map);

                        // The fragment may already be detached when the runnable runs; in that
                        // case navigation is skipped and the analytics above have still been sent.
                        if (getActivity() == null)
                            return;

                        Intent intent = new Intent(getActivity(), ActivityMain.class);
                        // CLEAR_TOP reuses an ActivityMain already in the task and removes the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finishActivity();
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }
}
