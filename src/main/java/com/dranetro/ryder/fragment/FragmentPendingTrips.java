/*
 * Lists the rider's pending trips and opens the tracking screen for a tapped one. setList copies
 * trips into mTripList, the same list object the adapter reads, so later updates only need a
 * notify; the first update before the adapter exists builds the views instead, which does nothing
 * while there is no view. onActivityCreated also builds the views, and updateEmptyListView
 * switches between the list and a "no records" placeholder after each build or update.
 */
package com.dranetro.ryder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.adapter.AdapterTripList;
import com.dranetro.ryder.callbacks.ListItemClickCallback;
import com.dranetro.ryder.data.DataDBEntityTrip;

import java.util.ArrayList;
import java.util.List;

public class FragmentPendingTrips extends MyFragment {
    private static final String TAG = "RYA:FrPendingTrips";
    private MyNetUtil mMyNetUtil = new MyNetUtil();
    private ListView mList;
    private AdapterTripList mAdapterTripList;
    private List<DataDBEntityTrip> mTripList = new ArrayList<>();
    private View mViewEmptyList;



    /**
     * Copies the entries into the fragment's own list, so the caller's list can change later
     * without affecting the adapter.
     */
    public void setList(List<DataDBEntityTrip> tripList){
        mTripList.clear();
        mTripList.addAll(tripList);

        // A null adapter means the views were never built; initViews builds them around the list
        // just filled.
        if( mAdapterTripList == null){
            initViews(getView());
        }else{
            mAdapterTripList.notifyDataSetChanged();
            updateEmptyListView();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_holder, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    private void initViews(View view) {
        if (view == null) return;

        mList = (ListView) view.findViewById(R.id.listView);
        mViewEmptyList = view.findViewById(R.id.holder_no_records);


        TextView noDataMessageTextView = (TextView) view.findViewById(R.id.no_records_message);
        noDataMessageTextView.setText(R.string.no_records);


        // The adapter is given mTripList itself, which is why setList can refresh by changing that
        // list and calling notifyDataSetChanged.
        mAdapterTripList = new AdapterTripList(mContext, R.layout.item_pending_trip, mTripList,11);
        mList.setAdapter(mAdapterTripList);
        mAdapterTripList.setItemClickCallback(mListItemClickCallback);

        updateEmptyListView();
    }

    private ListItemClickCallback mListItemClickCallback = new ListItemClickCallback() {
        @Override
        public void onItemClick(int position, Object data) {
            DataDBEntityTrip item = (DataDBEntityTrip) data;

            Intent intent = new Intent(getActivity(), ActivityTrachRide.class);
            // The request id goes under KEY_TRIP_ID, while the trip id goes under the initiator
            // trip request key.
            intent.putExtra("KEY_TRIP_ID",item.getTripRequestId());
            intent.putExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID",item.getTripId());
            intent.putExtra("KEY_OPERATOR",item.getOperator());
            intent.putExtra("KEY_CONFIRMATION_SHOWN",true);
            getActivity().startActivity(intent);
            // The host activity is finished after the start, so back navigation from tracking does
            // not return to this list.
            getActivity().finish();
        }
    };

    /**
     * An empty list shows the placeholder and hides the ListView; any entry reverses this.
     */
    private void updateEmptyListView(){
        if(mTripList.size() <= 0){
            mViewEmptyList.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }else{
            mViewEmptyList.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }
}
