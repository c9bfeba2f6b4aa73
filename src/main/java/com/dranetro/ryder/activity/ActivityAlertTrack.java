package com.dranetro.ryder.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.adapter.OtherOptionsAdapter;
import com.dranetro.ryder.data.AlertDetails;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.data.Optimal;
import com.dranetro.ryder.helper.GSONHelper;
import com.dranetro.ryder.netdata.NetDataGenericGetRequest;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.URLS;

import java.util.ArrayList;

/**
 * Shows one alert's departures: the optimal option and the others, each as "now + duration in
 * minutes". The refresh button asks the server to work the options out again.
 */
public class ActivityAlertTrack extends BaseActivity {

    private String mAlertId;
    private TextView mOptimalTime;
    private TextView mOptimalDuration;
    private RecyclerView mOtherOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_track);
        initBaseActivityViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.alert_details);

        mAlertId = getIntent().getStringExtra("id");
        mOptimalTime = (TextView) findViewById(R.id.optimal_time);
        mOptimalDuration = (TextView) findViewById(R.id.optimal_duration);
        mOtherOptions = (RecyclerView) findViewById(R.id.other_options);
        mOtherOptions.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAlertDetails(URLS.REFRESH_ALERT);
            }
        });
        loadAlertDetails(URLS.GET_ALERT);
    }

    private void loadAlertDetails(String url) {
        showProgress(true);
        new MyNetUtil().request(new NetDataGenericGetRequest(url.replace(":id", mAlertId)), new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
                showAlertDetails((AlertDetails) GSONHelper.getGson(response, AlertDetails.class));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                setErrorMessage(R.string.please_try_again);
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
            }

            @Override
            public void onResponseCode(int responseCode) {
            }
        });
    }

    private void showAlertDetails(AlertDetails alertDetails) {
        if (alertDetails == null || alertDetails.getTransit() == null) {
            setErrorMessage(R.string.no_records);
            return;
        }
        clearMessage();
        long now = DateUtil.getUTCCurrentTimeSeconds();
        Optimal optimal = alertDetails.getTransit().getOptimal();
        if (optimal != null) {
            mOptimalTime.setText(DateUtil.convertToLocalTimeZone((Long.parseLong(optimal.getDuration()) * 60 + now) * 1000, "hh:mm a"));
            mOptimalDuration.setText(getString(R.string.format_minutes, optimal.getDuration()));
        }
        ArrayList<Optimal> others = alertDetails.getTransit().getOthers();
        mOtherOptions.setAdapter(new OtherOptionsAdapter(this, others == null ? new ArrayList<Optimal>() : others, now));
    }
}
