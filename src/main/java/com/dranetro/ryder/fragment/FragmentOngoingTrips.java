/*
 * Shows the user's ongoing trips in a list with an empty-state message when there are none. The
 * caller pushes trips in through setList, which may run before or after the views exist. Tapping a
 * trip opens the ride-tracking activity for it and closes the current one.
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

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.adapter.AdapterTripList;
import com.dranetro.ryder.callbacks.ListItemClickCallback;
import com.dranetro.ryder.data.DataDBEntityTrip;

import java.util.ArrayList;
import java.util.List;

public class FragmentOngoingTrips extends MyFragment {
    private static final String TAG = "RYA:FrOngoingTrips";


    /**
     * One list instance that the adapter is built around; setList changes its contents in place
     * instead of replacing it.
     */
    private List<DataDBEntityTrip> mTripList = new ArrayList<>();
    private AdapterTripList mAdapterTripList;
    private View mViewEmptyList;
    private ListView mList;

    public FragmentOngoingTrips() {
    }

    /**
     * Copies the given trips into mTripList; a null argument throws on addAll. Before the views
     * exist, initViews receives a null view and does nothing, and onActivityCreated later builds
     * the adapter over the list already filled here.
     */
    public void setList(List<DataDBEntityTrip> tripsEntityList) {
        mTripList.clear();
        mTripList.addAll(tripsEntityList);

        if (mAdapterTripList == null) {
            initViews(getView());
        } else {
            // The adapter was given mTripList itself, so notifying it is enough to redraw the new
            // contents.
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
        if (view != null) {
            mList = (ListView) view.findViewById(R.id.listView);
            mViewEmptyList = view.findViewById(R.id.holder_no_records);
            ((TextView) view.findViewById(R.id.no_records_message)).setText(R.string.no_records);
            // The adapter is built over mTripList with the item_pending_trip row layout and the
            // value 11.
            mAdapterTripList = new AdapterTripList(mContext, R.layout.item_pending_trip, mTripList, 11);
            mList.setAdapter(mAdapterTripList);
            mAdapterTripList.setItemClickCallback(mListItemClickCallback);
            updateEmptyListView();
        }
    }


    private void updateEmptyListView() {
        // An empty list shows the no-records holder and hides the list; otherwise the reverse.
        if (mTripList.size() <= 0) {
            mViewEmptyList.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        } else {
            mViewEmptyList.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    private ListItemClickCallback mListItemClickCallback = new ListItemClickCallback() {
        @Override
        public void onItemClick(int position, Object data) {
            // Rows are assumed to hold DataDBEntityTrip objects; the cast fails on any other type.
            DataDBEntityTrip dataTrip = (DataDBEntityTrip) data;
            Intent intent = new Intent(getActivity(), ActivityTrachRide.class);
            intent.putExtra("KEY_TRIP_ID", dataTrip.getTripRequestId());
            intent.putExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID", dataTrip.getTripId());
            intent.putExtra("KEY_OPERATOR", dataTrip.getOperator());
            // Passes the trip request id, trip id and operator to the tracking screen, marks the
            // confirmation as already shown, and finishes the current activity so back does not
            // return to it.
            intent.putExtra("KEY_CONFIRMATION_SHOWN", true);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };

}
