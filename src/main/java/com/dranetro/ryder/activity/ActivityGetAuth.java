/*
 * Hosts a login fragment that collects an operator's credentials and forwards them to the server
 * to link that operator. The operator comes from the launching intent. When the fragment reports
 * success through CallBackAuth, handleAuthCallback builds a NetDataAddOperatorAuth from the
 * returned map, tags it with the operator name in lower case, and sends it. Only a successful
 * reply ends the activity, returning AUTH_SENT_SUCCESS set to true in a RESULT_OK intent.
 */
package com.dranetro.ryder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.fragment.FragmentLoginForAuth;
import com.dranetro.ryder.netdata.NetDataAddOperatorAuth;

import java.util.Map;

public class ActivityGetAuth extends MyActivityFragmentHolder {

    public static final String AUTH_SENT_SUCCESS = "AUTH_SENT_SUCCESS";
    public static final String OPERATOR = "OPERATOR";

    FragmentLoginForAuth mFragmentLoginForAuth = new FragmentLoginForAuth();
    private DataOperator mDataOperator;
    private ActivityShowOperatorsList.CallBackAuth mCallBackAuth = new ActivityShowOperatorsList.CallBackAuth() {
        @Override
        public void onAuthSuccess(Map<String, String> map) {
            handleAuthCallback(map);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is attached before switchContent, so the fragment already holds it when it
        // is shown.
        mFragmentLoginForAuth.setCallBackAuth(mCallBackAuth);
        handleIntent(getIntent());
        switchContent(mFragmentLoginForAuth);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The operator must be present in the intent, because handleAuthCallback calls
            // getOperator on it without a null check.
            mDataOperator = (DataOperator) intent.getSerializableExtra(OPERATOR);
        }
    }

    private void handleAuthCallback(Map<String, String> map) {
        final NetDataAddOperatorAuth netDataAddOperatorAuth = new NetDataAddOperatorAuth();
        netDataAddOperatorAuth.initFromMap(map);
        // The provider name is sent in lower case; for example "Abc" goes out as "abc".
        netDataAddOperatorAuth.setProvider(mDataOperator.getOperator().toLowerCase());

        showProgress(true);
        new MyNetUtil().request(netDataAddOperatorAuth, new MyNetUtil.MyNetCallbacks() {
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
                showProgress(false);
            }

            // Outcome handling is posted to the main looper. On failure, progress is hidden and
            // the screen stays open with no result set.
            @Override
            public void onResponseCode(int code) {
                Handler mainHandler = new Handler(getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if (netDataAddOperatorAuth.isSuccess()) {
                            Intent intent = new Intent();
                            intent.putExtra(AUTH_SENT_SUCCESS, true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }


}
