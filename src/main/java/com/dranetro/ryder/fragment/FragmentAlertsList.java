/*
 * Shows the user's alerts, loaded from the server, in a RecyclerView, with a "no records" view
 * when there is nothing to show. Once the activity exists, initViews ties the adapter to
 * mDataAlerts and wires the add button and row callbacks, then requests the alert list. The JSON
 * array in the reply is parsed into DataAlert objects that refill that same list in place. Tapping
 * a row opens ActivityAlertTrack with the alert's id. Deleting a row sends a delete request and
 * removes the row only after a 204 reply, while the add button asks ActivityAlerts to switch to
 * the save-alert fragment.
 */
package com.dranetro.ryder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityAlertTrack;
import com.dranetro.ryder.activity.ActivityAlerts;
import com.dranetro.ryder.adapter.AdapterAlerts;
import com.dranetro.ryder.callbacks.CallbackAlertClick;
import com.dranetro.ryder.data.DataAlert;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.helper.GSONHelper;
import com.dranetro.ryder.netdata.NetDataGenericDeleteRequest;
import com.dranetro.ryder.netdata.NetDataGenericGetRequest;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAlertsList extends MyFragment {
	private static final String TAG = "RYA:FragmentAlertsList";
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager ;
	private AdapterAlerts mAdapter;
	/**
	 * The adapter is built on this exact list instance, so it is cleared and refilled in place
	 * rather than reassigned.
	 */
	private List<DataAlert> mDataAlerts = new ArrayList<>();
	private MyNetUtil mMyNetUtil = new MyNetUtil();
	private View noRecords;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alert_list,null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set-up waits for the activity because the layout manager and the add-button handler both
		// use getActivity().
		initViews(getView());
	}

	private void initViews(View view) {
		if (view!=null) {
			noRecords = view.findViewById(R.id.no_records);
			mRecyclerView = (RecyclerView) view.findViewById(R.id.alert_list);
			mAdapter = new AdapterAlerts(mDataAlerts);
			mRecyclerView.setHasFixedSize(true);
			mLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);
			mRecyclerView.setAdapter(mAdapter);
			// The list starts hidden behind the placeholder until initAdapter gets a non-empty
			// array.
			mRecyclerView.setVisibility(View.GONE);
			noRecords.setVisibility(View.VISIBLE);

			mAdapter.setCallbackAlertClick(mCallbackAlertClick);
			view.findViewById(R.id.add_alert).setOnClickListener(mOnClickListener);
			// The request goes last so that the adapter and the placeholder exist before any reply
			// touches them.
			initDataFromServer();
		}
	}

	private  void initDataFromServer() {
		NetDataGenericGetRequest data = new NetDataGenericGetRequest();
		data.setGetURL("https://api.taxi-service.example/alerts.json");
		showProgress(true);
		mMyNetUtil.request(data, new MyNetUtil.MyNetCallbacks() {
			@Override
			public void onResponse(String response) {
				showProgress(false);
				initAdapter(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);

			}

			@Override
			public void onErrorResponseData(ErrorResponseData error) {

			}

			@Override
			public void onResponseCode(int code) {

			}
		});
	}

	private void initAdapter(String response) {
		// A null or empty reply, an unparsable one, or an empty array leaves the current rows and
		// visibility as they are, so a first load that returns [] keeps the placeholder showing.
		if(response!=null&&!TextUtils.isEmpty(response)){
			JSONArray jsonArray = Util.getJSONArrayFromString(response);
			if (jsonArray!=null&&jsonArray.length()>0) {
				mDataAlerts.clear();
				// Each element becomes one row in server order, for example three objects give
				// rows 0, 1 and 2, and the click and delete positions later index into this list.
				for (int i = 0;i < jsonArray.length();i++){
					JSONObject jsonObject = Util.getJSONObjectFromJSONArray(jsonArray, i);
					DataAlert dataAlert = (DataAlert) GSONHelper.getGson(jsonObject, DataAlert.class);
					mDataAlerts.add(dataAlert);
				}
				mAdapter.notifyDataSetChanged();
				mRecyclerView.setVisibility(View.VISIBLE);
				noRecords.setVisibility(View.GONE);
			}
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast requires the host to be ActivityAlerts, and a detached fragment with no
			// activity does nothing.
			if (getActivity()!=null)
				((ActivityAlerts)getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_SAVE_ALERT);
		}
	} ;


	private CallbackAlertClick mCallbackAlertClick = new CallbackAlertClick() {
		@Override
		public void deleteClick(final int position) {

			deleteAlert(position);

		}

		@Override
		public void alertClick(int position) {
			clickAlert(position);
		}
	};

	private void clickAlert(int position) {
		Intent intent = new Intent(getActivity(), ActivityAlertTrack.class);
		// The id is sent as a String extra, so id 42 becomes "42".
		intent.putExtra("id",""+mDataAlerts.get(position).getId());
		startActivity(intent);
	}

	private void deleteAlert(final int position) {

		NetDataGenericDeleteRequest dataRequest = new NetDataGenericDeleteRequest();
		// The ":id" token is replaced by the alert's id, so alert 42 gives a path ending in
		// "/alerts/42.json".
		dataRequest.setDeleteURL("https://api.taxi-service.example/alerts/:id.json".replace(":id",""+mDataAlerts.get(position).getId()));
		showProgress(true);
		mMyNetUtil.request(dataRequest, new MyNetUtil.MyNetCallbacks() {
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

			}

			@Override
			public void onResponseCode(int code) {
				// Only HTTP 204 No Content counts as success; any other code, including 200, shows
				// a retry toast and keeps the row.
				if(code!=HttpURLConnection.HTTP_NO_CONTENT) {
					Util.toast(R.string.please_try_again);
				}else{
					// The removal is posted to the main looper because the list and the
					// RecyclerView must change on the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							mDataAlerts.remove(position);
							// Removes just that row, at the position captured when delete was
							// tapped.
							mAdapter.notifyItemRemoved(position);
							// Deleting the last row brings the placeholder back.
							if (mDataAlerts.size()<=0){
								mRecyclerView.setVisibility(View.GONE);
								noRecords.setVisibility(View.VISIBLE);
							}
						}
					});

				}
			}
		});
	}

	/**
	 * Pops back to a back-stack entry named after the fragment's class if one exists; otherwise,
	 * when no fragment has that tag, it replaces the container and pushes an entry under the class
	 * name.
	 */
	private void replaceFragment(Fragment fragment){
		String backStateName =  fragment.getClass().getName();
		String fragmentTag = backStateName;

		FragmentManager manager = getActivity().getSupportFragmentManager();
		boolean fragmentPopped = manager.popBackStackImmediate (backStateName, 0);

		if (!fragmentPopped && manager.findFragmentByTag(fragmentTag) == null){ //fragment not in back stack, create it.
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.frame_container, fragment, fragmentTag);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(backStateName);
			ft.commit();
		}


	}
}
