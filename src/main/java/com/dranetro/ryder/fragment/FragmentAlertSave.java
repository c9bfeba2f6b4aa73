/*
 * Shows a summary of the alert being assembled in ActivityAlerts' NetDataAlerts (stop, route
 * headsign and bus details, chosen time) and submits it. Tapping the stop row opens stop search.
 * Tapping the bus or time selector first sets isBusSelected on the activity's route fragment,
 * which decides whether that fragment opens the time picker at once, and then switches to route
 * selection. On save, the spinner's minutes become lead seconds and NetDataAlerts itself is sent
 * as the request. A successful save clears the shared alert data and returns to the main fragment.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityAlerts;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataAlerts;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.widget.ViewBusDetails;

import java.util.ArrayList;
import java.util.List;

public class FragmentAlertSave extends MyFragment {
    private static final String TAG = "RYA:FragmentAlertSave";
    /**
     * Holds the lead-time choices. Its selected item is read only when saving.
     */
    private Spinner spinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_save, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are bound and filled from the shared alert data once the activity exists,
        // because initData casts getActivity().
        initViews(getView());
    }

    private void initViews(View view) {
        if (view != null) {
            view.findViewById(R.id.holder_stop_name).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.select_bus).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.select_time).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.holder_stop_name).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.save_alert).setOnClickListener(mOnClickListener);
            this.spinner = (Spinner) view.findViewById(R.id.spinner);
            // The selection listener does nothing. sendDataToServer reads the selected item
            // straight from the spinner.
            this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // lead time choices in minutes
            List<String> categories = new ArrayList();
            // Each entry is later parsed as whole minutes, so it must be a plain integer. For
            // example, "20" becomes 1200 lead seconds.
            categories.add("10");
            categories.add("20");
            categories.add("30");
            // A spinner selects its first item by default, so an untouched spinner saves "10", a
            // 600-second lead.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spinner.setAdapter(dataAdapter);
            initData(getView());
        }
    }

    private void initData(View view) {
        // The host is cast to ActivityAlerts. Each field below is filled only if an earlier screen
        // has set it.
        NetDataAlerts netDataAlerts = ((ActivityAlerts) getActivity()).getNetDataAlerts();
        if (netDataAlerts != null && view != null) {
            if (netDataAlerts.getDataBusStop() != null) {
                ((TextView) view.findViewById(R.id.stop_name)).setText(netDataAlerts.getDataBusStop().getName());
            }
            if (netDataAlerts.getDataBusRouteDetails() != null) {
                ((TextView) view.findViewById(R.id.route_number)).setText("towards " + netDataAlerts.getDataBusRouteDetails().getHeadSign());
                // 0 is View.VISIBLE, so the bus details panel appears only once a route has been
                // chosen.
                view.findViewById(R.id.bus_details).setVisibility(0);
                ((ViewBusDetails) view.findViewById(R.id.bus_details)).setBusRouteDetails(netDataAlerts.getDataBusRouteDetails());
            }
            ((TextView) view.findViewById(R.id.time)).setText(netDataAlerts.getDisplayTime());
        }
    }

    private void sendDataToServer() {
        if (getActivity() != null) {
            final NetDataAlerts netDataAlerts = ((ActivityAlerts) getActivity()).getNetDataAlerts();
            // The lead time is written before validation. For example, "30" minutes times 60 gives
            // 1800 seconds.
            netDataAlerts.setLeadSeconds(Long.parseLong(this.spinner.getSelectedItem().toString()) * 60);
            // The stop, route and pattern ids must all be non-empty. If any one is missing, the
            // select-bus-stop message is shown and nothing is sent.
            if (netDataAlerts == null || TextUtils.isEmpty(netDataAlerts.getStopId()) || TextUtils.isEmpty(netDataAlerts.getRouteId()) || TextUtils.isEmpty(netDataAlerts.getPatternId())) {
                Util.toast(R.string.select_bus_stop);
                return;
            }
            // Progress stays on during the request. The success, network-error and error-data
            // callbacks each hide it again.
            showProgress(true);
            new MyNetUtil().request(netDataAlerts, new MyNetUtil.MyNetCallbacks() {
                public void onResponse(String response) {
                    FragmentAlertSave.this.showProgress(false);
                    // Resetting the shared alert data after a successful save means the next alert
                    // starts with empty fields.
                    netDataAlerts.clearData();
                    if (FragmentAlertSave.this.getActivity() != null) {
                        ((ActivityAlerts) FragmentAlertSave.this.getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_MAIN);
                    }
                }

                public void onResponseCode(int responseCode) {
                }

                public void onErrorResponse(VolleyError error) {
                    FragmentAlertSave.this.showProgress(false);
                    // Only network-level errors show the try-again message. Server error data just
                    // hides the progress indicator.
                    Util.toast(R.string.please_try_again);
                }

                public void onErrorResponseData(ErrorResponseData error) {
                    FragmentAlertSave.this.showProgress(false);
                }
            });
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The stop row goes to stop search. The bus and time rows both open route selection
            // and differ only in the isBusSelected flag they set first.
            switch (v.getId()) {
                case R.id.holder_stop_name:
                    if (FragmentAlertSave.this.getActivity() != null) {
                        ((ActivityAlerts) FragmentAlertSave.this.getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_BUS_STOP);
                        return;
                    }
                    return;
                // false makes the route fragment wait for a route to be submitted before it opens
                // the time picker.
                case R.id.select_bus:
                    ((ActivityAlerts) FragmentAlertSave.this.getActivity()).mFragmentAlertSelectRoute.isBusSelected = false;
                    ((ActivityAlerts) FragmentAlertSave.this.getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_BUS_NUMBER);
                    return;
                // true makes the route fragment open the time picker as soon as its activity is
                // created.
                case R.id.select_time:
                    ((ActivityAlerts) FragmentAlertSave.this.getActivity()).mFragmentAlertSelectRoute.isBusSelected = true;
                    ((ActivityAlerts) FragmentAlertSave.this.getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_BUS_NUMBER);
                    return;
                case R.id.save_alert:
                    FragmentAlertSave.this.sendDataToServer();
                    return;
                default:
                    return;
            }
        }
    };
}
