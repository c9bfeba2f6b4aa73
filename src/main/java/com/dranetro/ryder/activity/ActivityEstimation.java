/*
 * Shows fare estimates for an alternative cab passed in through the intent. The trip's addresses,
 * pick-up time and destination label are copied into a booking UI object. FragmentEstimationPrices
 * is then set up in pick-up mode with this activity's callback and shown through switchContent.
 * When the user taps Book Now, the same alternative-cab object goes back to the caller as an OK
 * result.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranetro.ryder.data.DataAlternativeCab;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.DataUiDataBookCab;
import com.dranetro.ryder.fragment.FragmentEstimationPrices;
import com.dranetro.ryder.utils.Log;

public class ActivityEstimation extends MyActivityFragmentHolder {

    public static final String TAG = "RYA:AcEstimation";
    public static final String DATA_ALTERNATIVE_CAB = "DATA_ALTERNATIVE_CAB";
    /**
     * Created when the activity is constructed. handleIntent then configures it and puts it on
     * screen.
     */
    FragmentEstimationPrices mFragmentEstimationPrices = new FragmentEstimationPrices();
    DataAlternativeCab mDataAlternativeCab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if(intent != null) {
            // This extra is dereferenced without a check, so any intent reaching this point must
            // carry it.
            mDataAlternativeCab = (DataAlternativeCab) intent.getSerializableExtra(DATA_ALTERNATIVE_CAB);

            DataUiDataBookCab dataUiDataBookCab = new DataUiDataBookCab();
            showErrorMessage(false);
            Log.d(TAG, " mDataAlternativeCab.getNetDataCreateTrip().getStartPlaceName() "+mDataAlternativeCab.getNetDataCreateTrip().getStartAddress());
            dataUiDataBookCab.setFromPlace(mDataAlternativeCab.getNetDataCreateTrip().getStartAddress());
            dataUiDataBookCab.setToPlace(mDataAlternativeCab.getNetDataCreateTrip().getDestinationAddress());
            dataUiDataBookCab.setPickUpTime(mDataAlternativeCab.getNetDataCreateTrip().getStartTimeString());
            dataUiDataBookCab.setToLabel(  mDataAlternativeCab.getNetDataCreateTrip().getDestinationLabel());

            // b/c  now we are showing the Pick Up Trips
            mFragmentEstimationPrices.setForPickUpCab(true);
            // Pick-up mode is set before the data is passed in, and the whole fragment is
            // configured before switchContent shows it.
            mFragmentEstimationPrices.setData(mDataAlternativeCab.getDataOperator(), dataUiDataBookCab);

            mFragmentEstimationPrices.setCallback(mCallback);
            switchContent(mFragmentEstimationPrices);
        }

    }


    /**
     * As a field initializer, this runs at construction, so it is already non-null when onCreate
     * calls handleIntent.
     */
    private ActivityShowOperatorsList.CallBack mCallback = new ActivityShowOperatorsList.CallBack() {
        @Override
        public void onDetailsClick(DataOperator dataOperator, int position) {
        }

        @Override
        public void onBookNowClick(DataOperator dataOperator, int position) {
            Log.d(TAG, " On BookNow Click");
            Intent intent = new Intent();
            // The caller receives the cab object this activity was started with. The tapped
            // operator and position are not used.
            intent.putExtra(DATA_ALTERNATIVE_CAB, mDataAlternativeCab);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
