/*
 * Shows the rider's saved location history as a list inside the place-picker activity, so the user
 * can pick a past location or refine it on a map. When the view is created, the latest history is
 * requested from the server. A background task then replaces the local database copy with the
 * response and returns a cursor over the stored rows. That cursor is bound to the list, and the
 * fragment keeps it and the database handle open until onDestroy closes them. Picking a name
 * returns the location at once; tapping its icon opens the Google place picker near it, and the
 * chosen place is returned instead.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityPlacePicker;
import com.dranetro.ryder.adapter.CursorAdapterLocationHistory;
import com.dranetro.ryder.callbacks.LocationCursorItemClickCallbacks;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataLocationHistory;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.database.DataSource;
import com.dranetro.ryder.netdata.NetDataLocations;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.MapUtils;
import com.dranetro.ryder.utils.Util;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

public class FragmentLocationHistory extends MyFragment {
    private static final String TAG = "RYA:FrLocHistory";
    private DataSource mDataSource;
    private boolean mDataNotSet = true;
    private View mViewCurrentLocationHolder;
    private View mViewEmptyList;
    private ListView mList;
    private CursorAdapterLocationHistory mAdapter;
    /**
     * Request code for the place-picker launch, matched in onActivityResult to tell its result
     * apart.
     */
    private static final int RC_GO_BACK_TO_DESTINATION = 999;
    /**
     * Cursor bound to the list adapter; held here so onDestroy can close it once the list no
     * longer needs it.
     */
    private Cursor mCursor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The data source must exist before the server request, because storeToDB reads it without
        // a null check when the response is empty.
        mDataSource = new DataSource(mContext);
        // Views are looked up before the request starts, because onPostExecute writes to mList and
        // the empty view.
        initViews(getView());
        updateDataFromServer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Mass onCreate");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "Mass onDetach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Mass onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Mass onDestroy");
        // The cursor is closed before the data source it was queried from.
        if (mCursor != null) mCursor.close();
        if (mDataSource != null) mDataSource.close();
    }

    private void initViews(View view) {
        if (view != null) {
            mViewCurrentLocationHolder = view.findViewById(R.id.holder_currentlocation);
            mList = (ListView) view.findViewById(R.id.listView);
            mViewEmptyList = view.findViewById(R.id.holder_no_records);

            mViewCurrentLocationHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is dropped when the fragment is detached or hosted by a different
                    // activity, so the cast below cannot fail.
                    if (isAdded() && getActivity() instanceof ActivityPlacePicker) {
                        ((ActivityPlacePicker) getActivity()).currentLocation();
                    }
                }
            });

            // Any list-level item click listener is cleared; row taps reach
            // mLocationCursorItemClickCallbacks, which the adapter is given.
            mList.setOnItemClickListener(null);
        }
    }

    private void showEmptyView() {
        mViewEmptyList.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    /**
     * Row callbacks handed to the adapter: the icon opens the map picker around the row's point,
     * and the name returns the row directly.
     */
    private LocationCursorItemClickCallbacks mLocationCursorItemClickCallbacks = new LocationCursorItemClickCallbacks() {

        @Override
        public void onIconClick(DataLocation dataLocation) {
            Log.d(TAG, " dataLocation " + dataLocation);
            launchPlacePicker(dataLocation.getLat(), dataLocation.getLng());
        }

        @Override
        public void onNameClick(DataLocation dataLocation) {
            Log.d(TAG, " onNamce CLick " + dataLocation);
            Intent intent = new Intent();
            intent.putExtras(dataLocation.getBundle());
            // The location's bundle becomes the host's OK result, and finishing hands it back to
            // the activity that opened the picker.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    };

    private void launchPlacePicker(double latitude, double longitude) {
        try {
            // Progress is shown before launching; onActivityResult hides it again when the picker
            // returns.
            showProgress(true);
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // The picker opens on bounds that MapUtils builds around the given point, rather than
            // on the device's position.
            builder.setLatLngBounds(MapUtils.getLatLngBounds(new LatLng(latitude, longitude)));
            startActivityForResult(builder.build(getActivity()), RC_GO_BACK_TO_DESTINATION);
        } catch (GooglePlayServicesRepairableException e) {
            // No activity starts when Play Services throws, so no result will arrive to hide the
            // progress; it is hidden here instead.
            showProgress(false);
            Log.e(TAG, "GooglePlayServicesRepairableException", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            showProgress(false);
            Log.e(TAG, "GooglePlayServicesNotAvailableException", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode " + requestCode + " requestCode " + requestCode + " data " + data);
        // Hidden for every result, including cancellation, to undo the showProgress(true) from
        // launchPlacePicker.
        showProgress(false);
        // Make sure the request was successful
        Log.d(TAG, "resultCode " + resultCode);
        Log.d(TAG, "requestCode " + requestCode);
        Log.d(TAG, "data " + data);
        // A cancelled picker or a missing intent leaves the fragment open with nothing returned.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Log.d(TAG, "PlacePicker.getPlace(mContext, data) " + PlacePicker.getPlace(mContext, data));
            switch (requestCode) {
                case RC_GO_BACK_TO_DESTINATION: {
                    Place place = PlacePicker.getPlace(mContext, data);
                    if (place != null) {
                        DataLocation dataLocation = new DataLocation();
                        dataLocation.setDataFromPlace(place);

                        // The place's fields are added to the picker's own result intent, and that
                        // intent becomes this activity's result.
                        data.putExtras(dataLocation.getBundle());
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
                break;
            }

        }
    }

    @Override
    public void showProgress(boolean b) {
        // Skipped while detached; otherwise the host is assumed to be ActivityPlacePicker, and any
        // other host fails on the cast.
        if (!isNullActivity()) {
            ((ActivityPlacePicker) getActivity()).showProgress(b);
        }
    }

    @Override
    public boolean isNullActivity() {
        return getActivity() == null;
    }

    private void updateDataFromServer() {
        // Each callback path below turns this progress off again: errors directly, a response
        // through UpdateLocationHistory.onPostExecute, and a response code through the handler
        // post.
        showProgress(true);
        NetDataLocations net = new NetDataLocations();
        new MyNetUtil().request(net, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                // Parsing and database writes are moved into an AsyncTask so they run off the UI
                // thread.
                new UpdateLocationHistory().execute(response);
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
            public void onResponseCode(int code) {
                // When the fragment has no activity there is no looper to post to, so the progress
                // is left unchanged.
                if (getActivity() != null) {
                    // The hide is posted to the host's main looper so the view change runs on the
                    // UI thread.
                    Handler mainHandler = new Handler(getActivity().getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            }
        });
    }

    /**
     * Runs storeToDB in the background with the raw response, then binds the resulting cursor to
     * the list on the UI thread.
     */
    class UpdateLocationHistory extends AsyncTask<String, Void, Cursor> {

        @Override
        protected Cursor doInBackground(String... voids) {
            return storeToDB(voids[0]);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            showProgress(false);
            mDataNotSet = false;
            // A null cursor leaves the list hidden and shows the empty view; the data source is
            // closed because no cursor depends on it.
            if (cursor == null) {
                if (mDataSource != null) mDataSource.close();
                showEmptyView();
            } else {
                // The new cursor is stored so onDestroy can close it, and the adapter is rebuilt
                // around it with the row callbacks attached.
                mCursor = cursor;
                mList.setVisibility(View.VISIBLE);
                mAdapter = new CursorAdapterLocationHistory(mContext, cursor, 0);
                mAdapter.setCallbacks(mLocationCursorItemClickCallbacks);
                mList.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Returns a cursor over the local history, first replacing every stored row when the response
     * holds a non-empty JSON array. An empty response, a null parse result or an array with no
     * elements keeps the existing rows. For example, a two-element array deletes all rows, inserts
     * those two, and the returned cursor holds exactly two rows.
     */
    private Cursor storeToDB(String data) {
        Cursor cursor = null;

        if (TextUtils.isEmpty(data)) {
            cursor = mDataSource.getLocationHistory();
        } else {
            JSONArray jsonArray = Util.getJSONArrayFromString(data);
            if (jsonArray != null && jsonArray.length() > 0) {
                if (mDataSource == null) mDataSource = new DataSource(mContext);
                // Old rows are wiped first so the table mirrors the server list instead of
                // accumulating duplicates across loads.
                mDataSource.deleteAllLocationHistory();
                for (int i = 0; i < jsonArray.length(); i++) {
                    mDataSource.insertLocationHistory(DataLocationHistory.getDataFromJSON(Util.getJSONObjectFromJSONArray(jsonArray, i)));
                }
                cursor = mDataSource.getLocationHistory();
            } else {
                cursor = mDataSource.getLocationHistory();
            }
        }
        return cursor;
    }
}
