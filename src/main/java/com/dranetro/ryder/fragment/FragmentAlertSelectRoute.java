/*
 * Lists the routes serving the stop already stored in the shared NetDataAlerts, then collects a
 * route and a start time for the alert. On setup it requests the stop's routes, fills
 * mDataBusRouteDetails from the JSON array reply and shows the list. Submit copies the first route
 * marked selected into NetDataAlerts and launches ActivityTimePicker. The returned time string and
 * seconds are stored back, and the activity switches to the save fragment. The public
 * isBusSelected flag, set by FragmentAlertSave, opens the time picker as soon as the fragment's
 * activity is created.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityAlerts;
import com.dranetro.ryder.activity.ActivityTimePicker;
import com.dranetro.ryder.adapter.AdapterBusRoute;
import com.dranetro.ryder.data.DataBusRouteDetails;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.helper.GSONHelper;
import com.dranetro.ryder.netdata.NetDataGenericGetRequest;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAlertSelectRoute extends MyFragment {
    /**
     * Request code that onActivityResult matches to recognise the time picker's result.
     */
    private static final int RC_GET_TIME = 103;
    private static final String TAG = "RYA:AlertSelectRoute";
    private AdapterBusRoute mAdapterBusRoute;
    private Button mButtonSubmit;
    private List<DataBusRouteDetails> mDataBusRouteDetails = new ArrayList();
    private ListView mListViewBusRoute;
    /**
     * FragmentAlertSave sets this before switching here, and when it is true the time picker opens
     * on creation. It is separate from the isBusSelected() method, which inspects the route list.
     */
    public boolean isBusSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_select_route, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());

        // initViews has already sent the route request, so the list loads behind the picker.
        if (isBusSelected) {
            launchTimePicker();
        }
    }

    private void initViews(View view) {
        if (view != null) {
            mListViewBusRoute = (ListView) view.findViewById(R.id.route_list);
            mButtonSubmit = (Button) view.findViewById(R.id.submit);
            mButtonSubmit.setOnClickListener(mOnClickListener);
            mAdapterBusRoute = new AdapterBusRoute(mContext, mDataBusRouteDetails);
            mListViewBusRoute.setAdapter(mAdapterBusRoute);
            // Routes are fetched again every time the views are set up.
            sendDataToServer();
        }
    }

    private void sendDataToServer() {

        // A request needs a host activity with alert data and a non-blank stop id. Otherwise
        // nothing is sent and no progress is shown.
        if (getActivity() == null || ((ActivityAlerts) getActivity()).getNetDataAlerts() == null) {
            return;
        }

        String getStopId = ((ActivityAlerts) getActivity()).getNetDataAlerts().getStopId();

        if (getStopId == null || TextUtils.isEmpty(getStopId.trim())) {
            return;
        }

        // Progress is turned on only after the checks pass. Each response callback turns it off.
        showProgress(true);

        try {
            // Encodes the id for use as a path segment. If encoding throws, the raw id is used.
            getStopId = URLEncoder.encode(getStopId, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        NetDataGenericGetRequest netDataGenericGetRequest = new NetDataGenericGetRequest();
        String getURL = "https://api.transit.example/public_transport/stops/:stop_id/routes.json".replace(":stop_id", getStopId);
        netDataGenericGetRequest.setGetURL(getURL);

        MyNetUtil myNetUtil = new MyNetUtil();
        myNetUtil.request(netDataGenericGetRequest, new MyNetUtil.MyNetCallbacks() {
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
                showProgress(false);
            }

            @Override
            public void onResponseCode(int responseCode) {
            }
        });

    }

    private void initAdapter(String response) {

        if (response == null || TextUtils.isEmpty(response)) {
            return;
        }

        JSONArray jsonArray = Util.getJSONArrayFromString(response);
        // Replies that are not a JSON array, or are empty, keep the previous routes on screen.
        if (jsonArray != null && jsonArray.length() > 0) {
            // The list is cleared and refilled in place because the adapter holds this same
            // instance.
            mDataBusRouteDetails.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = Util.getJSONObjectFromJSONArray(jsonArray, i);
                DataBusRouteDetails dataBusRouteDetails = (DataBusRouteDetails) GSONHelper.getGson(jsonObject, DataBusRouteDetails.class);
                mDataBusRouteDetails.add(dataBusRouteDetails);
            }
            mAdapterBusRoute.notifyDataSetChanged();
            mListViewBusRoute.setVisibility(View.VISIBLE);
        }

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Submit opens the picker only if some route is marked selected. With none selected,
            // the tap does nothing.
            if (isBusSelected()) {
                launchTimePicker();
            }

        }
    };

    // stores the first selected route in the alert data; false if none is selected
    private boolean isBusSelected() {
        // Routes are scanned in list order. If two are marked, the earlier one is stored and the
        // rest are ignored.
        for (DataBusRouteDetails dataBusRouteDetails : mDataBusRouteDetails) {
            if (dataBusRouteDetails.isSelected()) {
                // Without a host activity the choice cannot be stored, so it counts as no
                // selection.
                if (getActivity() == null) {
                    return false;
                }
                ((ActivityAlerts) getActivity()).getNetDataAlerts().setDataBusRouteDetails(dataBusRouteDetails);
                ((ActivityAlerts) getActivity()).getNetDataAlerts().setRouteId(dataBusRouteDetails.getId());
                ((ActivityAlerts) getActivity()).getNetDataAlerts().setDirection(dataBusRouteDetails.getDirection());
                ((ActivityAlerts) getActivity()).getNetDataAlerts().setPatternId(dataBusRouteDetails.getPatternId());
                return true;
            }
        }
        return false;
    }


    private void launchTimePicker() {
        // Progress stays on while the picker is open. onActivityResult clears it whatever the
        // result.
        showProgress(true);
        Intent intent = new Intent(getActivity(), ActivityTimePicker.class);
        intent.putExtra("HIDE_RADIO", true);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, RC_GET_TIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Progress is hidden before the result check, so a cancelled picker does not leave it
        // showing.
        showProgress(false);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // Only RC_GET_TIME is handled. Results for other request codes are ignored.
        switch (requestCode) {
            case RC_GET_TIME:
                setTimeFromTimePicker(data);
                break;
        }
    }

    /**
     * Stores the picked display string and start seconds in NetDataAlerts, using -1 when the
     * seconds extra is absent, then moves to the save screen in either case.
     */
    private void setTimeFromTimePicker(Intent data) {

        if (data == null || getActivity() == null) {
            return;
        }

        ((ActivityAlerts) getActivity()).getNetDataAlerts().setDisplayTime(data.getStringExtra("KEY_TIME_STRING"));
        ((ActivityAlerts) getActivity()).getNetDataAlerts().setStartTime(data.getLongExtra("KEY_TIME_IN_SECONDS", -1L));
        ((ActivityAlerts) getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_SAVE_ALERT);

    }


}
