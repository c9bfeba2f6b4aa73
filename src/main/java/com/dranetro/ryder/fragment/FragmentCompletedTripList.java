/*
 * Shows completed trips in a ListView, with a "no records" holder when there are none, and opens a
 * details screen when a trip is tapped. Callers push data through setList, which refills
 * mTripList, the list the adapter is built on. If the adapter exists, setList refreshes it and the
 * empty state. Otherwise it tries to build the views. Because onActivityCreated also builds the
 * views, data set before the view exists still appears once the adapter is created over the filled
 * list.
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
import com.dranetro.ryder.activity.ActivityCompletedTripDetails;
import com.dranetro.ryder.adapter.AdapterTripList;
import com.dranetro.ryder.callbacks.ListItemClickCallback;
import com.dranetro.ryder.data.DataDBEntityTrip;
import com.dranetro.ryder.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class FragmentCompletedTripList extends MyFragment {
	private static final String TAG = "RYA:FrCompletedTripList";
	private List<DataDBEntityTrip> mTripList = new ArrayList<>();
	private ListView mList;
	private AdapterTripList mAdapterTripList;
	private View mViewEmptyList;

	/**
	 * The caller's list is copied in, so later changes to it don't reach the adapter. Before the
	 * view exists, getView() is null and initViews does nothing.
	 */
	public void setList(List<DataDBEntityTrip> tripList) {
		mTripList.clear();
		mTripList.addAll(tripList);
		if (mAdapterTripList==null){
			initViews(getView());
		}else {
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
		if (view!=null) {
			mList = (ListView) view.findViewById(R.id.listView);
			mViewEmptyList = view.findViewById(R.id.holder_no_records);
			((TextView)view.findViewById(R.id.no_records_message)).setText(R.string.no_records);
			// The adapter wraps mTripList itself, so the in-place refill in setList is what it
			// displays.
			mAdapterTripList = new AdapterTripList(mContext, R.layout.item_pending_trip, mTripList, 11);
			mList.setAdapter(mAdapterTripList);
			mAdapterTripList.setItemClickCallback(mListItemClickCallback);
			updateEmptyListView();

		}
	}

	private void updateEmptyListView() {
		// An empty list shows the holder and hides the ListView; one or more trips do the reverse.
		if(mTripList.size()<=0){
			mViewEmptyList.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}else{
			mViewEmptyList.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
	}

	private ListItemClickCallback mListItemClickCallback = new ListItemClickCallback() {
		@Override
		public void onItemClick(int whichViewClicked, Object o) {
			// whichViewClicked is ignored, so a tap on any part of a row opens the details.
			DataDBEntityTrip dataDBEntityTrip = (DataDBEntityTrip) o;
			Log.d(TAG,"onItemClick dataDBEntityTrip "+dataDBEntityTrip);
			launchDetailsActivity(dataDBEntityTrip);
		}
	};

	/**
	 * Launch details activity
	 */
	private void launchDetailsActivity(DataDBEntityTrip dataDBEntityTrip) {
		Intent intent = new Intent(getActivity(), ActivityCompletedTripDetails.class);
		intent.putExtra("TRIP_DETAILS_JSON", dataDBEntityTrip.getExtraDetailsObj());
		intent.putExtra("TRIP_RAW_JSON", dataDBEntityTrip.getRawJSONObject());
		// Passing the trip object as an extra needs DataDBEntityTrip to be Serializable or
		// Parcelable.
		intent.putExtra("TRIP_DB_DATA", dataDBEntityTrip);
		getActivity().startActivity(intent);
	}
}
