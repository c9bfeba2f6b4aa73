/*
 * Lets the user search bus stops by name and pick one for the alert being built in ActivityAlerts.
 * Typing three or more characters, or triggering the keyboard's editor action, URL-encodes the
 * text and sends a GET request. A reply that is a JSON array replaces the contents of
 * mDataBusStops, which the list adapter shares, so notifyDataSetChanged redraws the rows. Tapping
 * a row writes the chosen stop and its id into the activity's shared NetDataAlerts and switches to
 * the bus-number fragment, so the host activity must be an ActivityAlerts.
 */
package com.dranetro.ryder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityAlerts;
import com.dranetro.ryder.adapter.AdapterSelectBusStop;
import com.dranetro.ryder.data.DataBusStop;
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

public class FragmentAlertFindBusStops extends MyFragment {
    private static final String TAG = "RYA:ActivityAlerts";

    View divider;
    EditText mEditTextBusStop;
    ListView mListViewStops;
    /**
     * This fragment owns the backing list and hands it to the adapter in initViews. initAdapter
     * clears and refills it in place rather than replacing it, so the adapter keeps reading the
     * same instance.
     */
    List<DataBusStop> mDataBusStops = new ArrayList<>();
    AdapterSelectBusStop mAdapterSelectBusStop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout params from the container apply.
        // The views are wired later, in onActivityCreated.
        return inflater.inflate(R.layout.fragment_alert_find_bus_stops, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are bound here, after the activity exists, because showSoftKeyboard calls
        // getActivity().
        initViews(getView());
    }

    private void initViews(View view) {
        if (view != null) {
            mEditTextBusStop = (EditText) view.findViewById(R.id.bus_stop);
            mListViewStops = (ListView) view.findViewById(R.id.listview_stops);
            // The adapter gets the same list instance that initAdapter later refills. It starts
            // empty.
            mAdapterSelectBusStop = new AdapterSelectBusStop(mContext, -1, mDataBusStops);
            mListViewStops.setAdapter(mAdapterSelectBusStop);
            divider = view.findViewById(R.id.view_separator);

            mListViewStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position is used directly as an index into mDataBusStops, the list the
                    // adapter was built on. Both the stop object and its id are stored, and
                    // FragmentAlertSave refuses to save while the stop id is empty.
                    if (getActivity() != null) {
                        ((ActivityAlerts) getActivity()).getNetDataAlerts().setDataBusStop(mDataBusStops.get(position));
                        ((ActivityAlerts) getActivity()).getNetDataAlerts().setStopId(mDataBusStops.get(position).getId());
                        ((ActivityAlerts) getActivity()).switchFragment(ActivityAlerts.FragmentEnum.ENUM_BUS_NUMBER);
                    }

                }
            });


            // Focuses the search box and opens the keyboard as soon as the screen is set up.
            showSoftKeyboard(mEditTextBusStop);
            mEditTextBusStop.setOnEditorActionListener(mOnEditorActionListener);
            mEditTextBusStop.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // search as soon as at least three characters are typed
                    if (s.toString().length() >= 3) {

                        // Each change that leaves three or more characters sends its own request.
                        // For example, typing "main" fires one request for "mai" and another for
                        // "main".
                        sendDataToServer(s.toString());

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Scrolls the list back to the top after every edit. Any exception thrown
                        // by the scroll is ignored.
                        mListViewStops.smoothScrollToPosition(0);
                    } catch (Exception e) {}
                }
            });

        }
    }

    private void sendDataToServer(String word) {

        // Blank or whitespace-only text sends nothing. This matters for the editor-action path,
        // which has no length check.
        if (word == null || TextUtils.isEmpty(word.trim())) {
            return;
        }

        try {
            // Encodes the text for a query string, so "main st" becomes "main+st". If encoding
            // throws, the raw text is used instead.
            word = URLEncoder.encode(word, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        NetDataGenericGetRequest netDataGenericGetRequest = new NetDataGenericGetRequest();
        String getURL = "https://api.transit.example/public_transport/stops.json?name=:name".replace(":name", word);
        netDataGenericGetRequest.setGetURL(getURL);

        MyNetUtil myNetUtil = new MyNetUtil();
        // Only a successful reply changes the list. All three error callbacks leave the previous
        // results as they were.
        myNetUtil.request(netDataGenericGetRequest, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                initAdapter(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onErrorResponseData(ErrorResponseData error) {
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
        // A reply that is not a JSON array, or is an empty one, keeps the previous results visible
        // rather than clearing them.
        if (jsonArray != null && jsonArray.length() > 0) {
            mDataBusStops.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = Util.getJSONObjectFromJSONArray(jsonArray, i);
                // Each element is mapped to a DataBusStop through Gson, in the server's order.
                DataBusStop dataBusStop = (DataBusStop) GSONHelper.getGson(jsonObject, DataBusStop.class);
                mDataBusStops.add(dataBusStop);
            }
            mAdapterSelectBusStop.notifyDataSetChanged();
            // The divider and the list stay hidden until the first non-empty result arrives.
            divider.setVisibility(View.VISIBLE);
            mListViewStops.setVisibility(View.VISIBLE);
        }

    }


    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action, including Enter, searches the current text whatever its length.
            // Returning true consumes the event.
            sendDataToServer(v.getText().toString());
            return true;
        }
    };


    public void showSoftKeyboard(View view) {
        // getActivity() is used without a null check, so this must run while the fragment is
        // attached, as it does from initViews.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

}
