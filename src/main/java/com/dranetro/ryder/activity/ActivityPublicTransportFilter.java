/*
 * Lets the user pick one sort order and a set of transport options, then returns both to the
 * caller. Starting choices come from the KEY_SORT_BY and KEY_TRANSPORT extras, and the transport
 * value is a bit set built from EnumHexValuePublicTrans numbers. Sort toggles act as a single
 * choice: each click clears all five and selects the one clicked. Apply packs the toggles back
 * into the same two extras with RESULT_OK, and cancel returns RESULT_CANCELED with no data.
 */
package com.dranetro.ryder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumHexValuePublicTrans;
import com.dranetro.ryder.data.EnumPublicTransSort;
import com.dranetro.ryder.widget.MyToggleView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityPublicTransportFilter extends AppCompatActivity {
    private static final String TAG = "RYA:AcPublicTransportFilter";


    private MyToggleView mToggleViewFewTransfers, mToggleViewsLessWalk, mToggleViewsArrivalTime, mToggleViewsDepartureTime, mToggleViewsTravelTime;
    private MyToggleView mBus, mTrain, mACService, mNoTransfer;

    public static final String KEY_SORT_BY = "SORT_BY";
    public static final String KEY_TRANSPORT = "TRANSPORT";

    /**
     * Bit set of transport options, where 0 means none is selected.
     */
    private int mFilterTransport = 0;
    /**
     * Kept when the intent carries no KEY_SORT_BY extra.
     */
    private EnumPublicTransSort mFilterSortBy = EnumPublicTransSort.ARRIVAL_TIME;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_transport_filter);
        getSupportActionBar().hide();
        findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.color_tint));
        handleIntent(getIntent());

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Missing extras keep the current field values as defaults, so a new intent without extras
     * leaves the earlier choices. Views are looked up and set on every call, including calls from
     * onNewIntent.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            mFilterSortBy = EnumPublicTransSort.getEnum(intent.getIntExtra(KEY_SORT_BY, mFilterSortBy.getNumVal()));
            mFilterTransport = intent.getIntExtra(KEY_TRANSPORT, mFilterTransport);
        }
        initViews();
        initPreSelectFilter();
    }

    private void initViews() {
        mToggleViewFewTransfers = (MyToggleView)findViewById(R.id.fewer_transfers);
        mToggleViewsLessWalk = (MyToggleView)findViewById(R.id.less_walking);
        mToggleViewsArrivalTime = (MyToggleView)findViewById(R.id.arrival_time);
        mToggleViewsDepartureTime = (MyToggleView)findViewById(R.id.departure_time);
        mToggleViewsTravelTime = (MyToggleView)findViewById(R.id.travel_time);

        mBus = (MyToggleView)findViewById(R.id.bus);
        mTrain = (MyToggleView)findViewById(R.id.train);
        mACService = (MyToggleView)findViewById(R.id.ac_service);
        mNoTransfer = (MyToggleView)findViewById(R.id.no_transfer);

        unSelectAllSortBy();

        // After the clear above, only the toggle matching mFilterSortBy is selected, and a value
        // with no case here leaves none selected.
        switch (mFilterSortBy) {
            case FEW_TRANSFER:
                mToggleViewFewTransfers.setSelected(true);
                break;
            case LESS_WALK:
                mToggleViewsLessWalk.setSelected(true);
                break;
            case ARRIVAL_TIME:
                mToggleViewsArrivalTime.setSelected(true);
                break;
            case DEPARTURE_TIME:
                mToggleViewsDepartureTime.setSelected(true);
                break;
            case TRAVEL_TIME:
                mToggleViewsTravelTime.setSelected(true);
                break;
        }

        // A transport toggle is selected when every bit of its number is set in the filter. For
        // example, if BUS were 1 and TRAIN 2, a value of 3 would select both and 2 only the train.
        if ((mFilterTransport & EnumHexValuePublicTrans.BUS.getNumVal()) == EnumHexValuePublicTrans.BUS.getNumVal()) {
            mBus.setSelected(true);
        }
        if ((mFilterTransport & EnumHexValuePublicTrans.TRAIN.getNumVal()) == EnumHexValuePublicTrans.TRAIN.getNumVal()) {
            mTrain.setSelected(true);
        }
        if ((mFilterTransport & EnumHexValuePublicTrans.AC_SERVICE.getNumVal()) == EnumHexValuePublicTrans.AC_SERVICE.getNumVal()) {
            mACService.setSelected(true);
        }
        if ((mFilterTransport & EnumHexValuePublicTrans.NO_TRANSFERS.getNumVal()) == EnumHexValuePublicTrans.NO_TRANSFERS.getNumVal()) {
            mNoTransfer.setSelected(true);
        }

        mToggleViewFewTransfers.setOnClickListener(mOnClickListener);
        mToggleViewsLessWalk.setOnClickListener(mOnClickListener);
        mToggleViewsArrivalTime.setOnClickListener(mOnClickListener);
        mToggleViewsDepartureTime.setOnClickListener(mOnClickListener);
        mToggleViewsTravelTime.setOnClickListener(mOnClickListener);

        findViewById(R.id.button_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_apply).setOnClickListener(mOnClickListener);
    }

    private void initPreSelectFilter() {

    }

    /**
     * With apply true the toggle state is packed into the result; with false, RESULT_CANCELED is
     * returned with no data. In both cases setResult runs before finish.
     */
    private void killWithResult(boolean apply) {
        Intent intent = new Intent();
        if (apply) {
            // Each selected toggle adds its number once, so with distinct single-bit values the
            // sum equals the bit set that initViews reads back.
            int filterData = 0;
            if (mBus.isSelected()) {
                filterData += EnumHexValuePublicTrans.BUS.getNumVal();
            }
            if (mTrain.isSelected()) {
                filterData += EnumHexValuePublicTrans.TRAIN.getNumVal();
            }
            if (mACService.isSelected()) {
                filterData += EnumHexValuePublicTrans.AC_SERVICE.getNumVal();
            }
            if (mNoTransfer.isSelected()) {
                filterData += EnumHexValuePublicTrans.NO_TRANSFERS.getNumVal();
            }

            // Checks run in a fixed order and the first selected toggle wins. If none is selected
            // the result falls back to ARRIVAL_TIME.
            EnumPublicTransSort sortBy = EnumPublicTransSort.ARRIVAL_TIME;
            if (mToggleViewFewTransfers.isSelected()) {
                sortBy = EnumPublicTransSort.FEW_TRANSFER;
            } else if (mToggleViewsLessWalk.isSelected()) {
                sortBy = EnumPublicTransSort.LESS_WALK;
            } else if (mToggleViewsArrivalTime.isSelected()) {
                sortBy = EnumPublicTransSort.ARRIVAL_TIME;
            } else if (mToggleViewsDepartureTime.isSelected()) {
                sortBy = EnumPublicTransSort.DEPARTURE_TIME;
            } else if (mToggleViewsTravelTime.isSelected()) {
                sortBy = EnumPublicTransSort.TRAVEL_TIME;
            }
            intent.putExtra(KEY_TRANSPORT, filterData);
            intent.putExtra(KEY_SORT_BY, sortBy.getNumVal());
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * One listener serves the five sort toggles and the two buttons, and ids not listed here are
     * ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:
                    killWithResult(false);
                    break;
                case R.id.button_apply:
                    killWithResult(true);
                    break;
                case R.id.fewer_transfers:
                    unSelectAllSortBy();
                    mToggleViewFewTransfers.setSelected(true);
                    break;
                case R.id.less_walking:
                    unSelectAllSortBy();
                    mToggleViewsLessWalk.setSelected(true);
                    break;
                case R.id.arrival_time:
                    unSelectAllSortBy();
                    mToggleViewsArrivalTime.setSelected(true);
                    break;
                case R.id.departure_time:
                    unSelectAllSortBy();
                    mToggleViewsDepartureTime.setSelected(true);
                    break;
                case R.id.travel_time:
                    unSelectAllSortBy();
                    mToggleViewsTravelTime.setSelected(true);
                    break;
            }
        }
    };

    /**
     * Clears only the five sort toggles, so the transport toggles keep their state.
     */
    private void unSelectAllSortBy() {
        mToggleViewFewTransfers.setSelected(false);
        mToggleViewsLessWalk.setSelected(false);
        mToggleViewsArrivalTime.setSelected(false);
        mToggleViewsDepartureTime.setSelected(false);
        mToggleViewsTravelTime.setSelected(false);
    }
}
