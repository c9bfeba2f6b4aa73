/*
 * Shows the trip and fare estimate for one operator's product: places, distance, type, tariff,
 * fare range and travel time, with a coupon field and a book button. The host calls setCallback,
 * setData and setForPickUpCab. setData fills the views at once if the view exists, and otherwise
 * onActivityCreated fills them later. Tapping book copies the coupon text into the DataOperator
 * and passes it to the callback. In pick-up mode the coupon field and the options menu are hidden.
 */
package com.dranetro.ryder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.DataUiDataBookCab;
import com.dranetro.ryder.data.EnumTaxiOperator;
import com.dranetro.ryder.utils.Log;

public class FragmentEstimationPrices extends MyFragment {
    private static final String TAG = "RYA:FrEstimationPrices";
    private TextView mTextViewPickUpPlace;
    private TextView mTextViewDropPlace;
    private TextView mTextViewDropLabel;
    private TextView mTextViewDistance;
    private TextView mTextViewTaxiType;
    private TextView mTextViewTarrifShort;
    private TextView mTextViewTarrifDetailed;
    private TextView mTextViewMinimumCost;
    private TextView mTextViewMaximumCost;
    private TextView mTextViewApproxTravelTime;
    private EditText mEditTextCouponCode;
    private Button mButtonBookNow;
    /**
     * Must be set before the book button is tapped, because the click handler calls it without a
     * null check.
     */
    private ActivityShowOperatorsList.CallBack mCallback;
    /**
     * Both data objects start non-null, but setData may set them to null. initViews then only
     * labels and wires the button.
     */
    private DataOperator mDataOperator = new DataOperator();
    private DataUiDataBookCab mDataUiDataBookCab = new DataUiDataBookCab();
    /**
     * Read by initViews and onCreateOptionsMenu, so it must be set before those run to change what
     * is shown.
     */
    private boolean mForPickUpCab;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_book_taxi:
                    // The coupon is taken as typed. A blank field gives an empty string, not null.
                    mDataOperator.setCoupon(mEditTextCouponCode.getText().toString());
                    mCallback.onBookNowClick(mDataOperator, -1);
                    break;
            }
        }
    };

    public void setCallback(ActivityShowOperatorsList.CallBack callback) {
        this.mCallback = callback;
    }

    /**
     * Works before or after the view exists. If getView() is null, initViews does nothing and
     * onActivityCreated fills the views later.
     */
    public void setData(DataOperator dataOperator, DataUiDataBookCab dataUiDataBookCab) {
        this.mDataOperator = dataOperator;
        this.mDataUiDataBookCab = dataUiDataBookCab;
        Log.d(TAG, " mDataOperator " + mDataOperator);
        Log.d(TAG, " mDataUiDataBookCab " + mDataUiDataBookCab);
        initViews(getView());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_estimate_prices, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    private void initViews(View view) {
        if (view != null) {
            mTextViewPickUpPlace = (TextView) view.findViewById(R.id.tv_pickup_value);
            mTextViewDropPlace = (TextView) view.findViewById(R.id.tv_drop_value);
            mTextViewDropLabel = (TextView) view.findViewById(R.id.tv_drop);
            mTextViewDistance = (TextView) view.findViewById(R.id.tv_distance_value);
            mTextViewTaxiType = (TextView) view.findViewById(R.id.tv_taxi_type_value);
            mTextViewTarrifShort = (TextView) view.findViewById(R.id.tv_tariff_short_value);
            mTextViewTarrifDetailed = (TextView) view.findViewById(R.id.tv_tariff_value);
            mTextViewMinimumCost = (TextView) view.findViewById(R.id.tv_min_approx_rate);
            mTextViewMaximumCost = (TextView) view.findViewById(R.id.tv_max_approx_rate);
            mTextViewApproxTravelTime = (TextView) view.findViewById(R.id.tv_approx_time_value);
            mEditTextCouponCode = (EditText) view.findViewById(R.id.et_apply_promo);
            mButtonBookNow = (Button) view.findViewById(R.id.bt_book_taxi);
            // The button is labelled and wired before the data null check, so it works even when
            // no data is shown.
            updateSubmitButtonText(mButtonBookNow);
            mButtonBookNow.setOnClickListener(mOnClickListener);
            if (mDataOperator == null || mDataUiDataBookCab == null) {
                return;
            }
            mTextViewPickUpPlace.setText(mDataUiDataBookCab.getFromPlace());
            mTextViewDropPlace.setText(mDataUiDataBookCab.getToPlace());
            // Values are cast to int, which drops the fraction, so a distance of 12.8 displays as
            // "12". The same holds for the fares and the duration.
            mTextViewDistance.setText(getString(R.string.format_distance, "" + (int) mDataOperator.getTripDistance()));
            mTextViewTaxiType.setText(mDataOperator.getOperatorAndProductName());
            mTextViewTarrifShort.setText(mDataUiDataBookCab.getPickUpTime());
            mTextViewTarrifDetailed.setText(mDataOperator.getOperatorFareChart().getDescription());
            mTextViewMinimumCost.setText(getString(R.string.format_rupees, "" + (int) mDataOperator.getMinFare()));
            mTextViewMaximumCost.setText(getString(R.string.format_rupees, "" + (int) mDataOperator.getMaxFare()));
            Log.d(TAG, " I am here ========");
            // A maximum fare of zero or less hides the maximum field; the minimum fare is still
            // shown.
            if (mDataOperator.getMaxFare() <= 0) {
                mTextViewMaximumCost.setVisibility(View.GONE);
            }
            mTextViewApproxTravelTime.setText(getString(R.string.format_minutes, "" + (int) mDataOperator.getTripDuration()));

            ((TextView) view.findViewById(R.id.text_from)).setText(mDataUiDataBookCab.getFromPlace());
            ((TextView) view.findViewById(R.id.text_to)).setText(mDataUiDataBookCab.getToPlace());
            // The drop label keeps its layout text unless a non-empty label is supplied.
            if (!TextUtils.isEmpty(mDataUiDataBookCab.getToLabel())) {
                mTextViewDropLabel.setText(mDataUiDataBookCab.getToLabel());
            }
            ((TextView) view.findViewById(R.id.text_time)).setText(mDataUiDataBookCab.getPickUpTime());


            // Pick-up bookings have no coupon entry; onCreateOptionsMenu also skips the
            // apply-coupon menu.
            if (mForPickUpCab) {
                mEditTextCouponCode.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coupon is cleared on every resume, so text typed before the fragment was paused is
        // dropped.
        mEditTextCouponCode.setText("");
    }

    /**
     * Compares the operator name, in lower case, with the operator strings of the enum. Uber and
     * Meru get the "book in app" label. Every other operator, and a missing DataOperator, gets
     * "book now".
     */
    private void updateSubmitButtonText(Button submitButton) {
        if (mDataOperator == null) {
            submitButton.setText(R.string.book_now_caps);
            return;
        }
        String operator = mDataOperator.getOperator();
        Log.d(TAG, "Operator " + operator);
        if (operator.toLowerCase().equals(EnumTaxiOperator.OLA.getOperator())) {
            submitButton.setText(R.string.book_now_caps);
        } else if (operator.toLowerCase().equals(EnumTaxiOperator.UBER.getOperator())) {
            submitButton.setText(R.string.book_in_app_caps);
        } else if (operator.toLowerCase().equals(EnumTaxiOperator.MERU.getOperator())) {
            submitButton.setText(R.string.book_in_app_caps);
        } else if (operator.toLowerCase().equals(EnumTaxiOperator.TAXI_FOR_SURE)) {
            submitButton.setText(R.string.book_now_caps);
        } else {
            submitButton.setText(R.string.book_now_caps);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The apply-coupon menu is added only when this is not a pick-up booking.
        if (!mForPickUpCab) {
            inflater.inflate(R.menu.menu_fragment_estimate, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_apply_coupon:
                // Focuses the coupon field and asks the input method to show the keyboard. The
                // item still falls through to super.onOptionsItemSelected, whose result is
                // returned.
                mEditTextCouponCode.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditTextCouponCode, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Safe to call before the views exist, because it does nothing then. It empties and refocuses
     * the field, and shows the keyboard only while attached to an activity.
     */
    public void clearCoupon() {
        if (mEditTextCouponCode != null) {
            mEditTextCouponCode.requestFocus();
            mEditTextCouponCode.setText("");
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditTextCouponCode, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void setForPickUpCab(boolean forPickUpCab) {
        this.mForPickUpCab = forPickUpCab;
    }
}
