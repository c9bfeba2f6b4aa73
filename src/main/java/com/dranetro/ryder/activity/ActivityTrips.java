/*
 * Shows the user's trips in three tabs (ongoing, pending and completed), built from a server
 * response or, when offline, from locally stored completed trips. When the device is online,
 * onCreate sends a request whose response updateList sorts by status into three lists before
 * calling setupViewPager; when it is offline, setupViewPager runs at once. setupViewPager gives
 * each fragment its list and builds the tab adapter only once. If there are no completed trips in
 * memory, it loads them from DataSource on a background task. Completed trips from the server also
 * go into a temp list that onStop saves, and a local broadcast repeats the download without the
 * progress wheel.
 */
package com.dranetro.ryder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.adapter.MyFragmentPagerAdapter;
import com.dranetro.ryder.data.DataDBEntityTrip;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.database.DataSource;
import com.dranetro.ryder.fragment.FragmentCompletedTripList;
import com.dranetro.ryder.fragment.FragmentOngoingTrips;
import com.dranetro.ryder.fragment.FragmentPendingTrips;
import com.dranetro.ryder.netdata.NetDataGetMyTrips;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTrips extends BaseActivity {

    private static String TAG = "RYA:ActivityTrips";
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private MyFragmentPagerAdapter mAdapter;

    private DataSource mDataSource;

    private List<DataDBEntityTrip> mDataDBEntityCompletedTrips = new ArrayList<>();
    /**
     * Holds the completed trips from the latest server response, which onStop saves locally.
     * updateList and UpdateDataCompletedTrips lock on this list, so a save never copies a
     * half-filled list.
     */
    private List<DataDBEntityTrip> mTempDataDBEntityCompletedTrips = new ArrayList<>();

    private List<DataDBEntityTrip> mDataDBEntityOngoingTrips = new ArrayList<>();
    private List<DataDBEntityTrip> mDataDBEntityPendingTrips = new ArrayList<>();

    /**
     * The three fragments are created once and kept for the whole activity, so later refreshes
     * only call setList on them.
     */
    private FragmentOngoingTrips mFragmentOngoingTrips = new FragmentOngoingTrips();
    private FragmentPendingTrips mFragmentPendingTrips = new FragmentPendingTrips();
    private FragmentCompletedTripList mFragmentCompletedTripList = new FragmentCompletedTripList();

    /**
     * True at start; the broadcast receiver sets it to false so that refreshes triggered later run
     * without showing the progress wheel, and nothing shown here sets it back.
     */
    private boolean mShowProgress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();

        mDataSource = new DataSource(mContext);

        // When a request was sent, setupViewPager runs later from updateList. When offline, the
        // tabs are built at once with empty ongoing and pending lists, and completed trips come
        // from local storage.
        if (!downloadLatestTrips()) {
            setupViewPager();
        }
    }

    private void initViews() {

        initBaseActivityViews();

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    // Sorts trips by id, newest first
    private void sortList(List<DataDBEntityTrip> list) {
        Collections.sort(list, new Comparator<DataDBEntityTrip>() {
            @Override
            public int compare(DataDBEntityTrip lhs, DataDBEntityTrip rhs) {
                // Returns 1 when the left id is smaller, so larger ids sort first; ids 3, 7, 5 end
                // up as 7, 5, 3.
                return lhs.getId() < rhs.getId() ? 1 : (lhs.getId() > rhs.getId() ? -1 : 0);
            }
        });
    }

    private void setupViewPager() {
        if (mShowProgress) {
            showProgress(true);
        }

        mFragmentOngoingTrips.setList(mDataDBEntityOngoingTrips);
        mFragmentPendingTrips.setList(mDataDBEntityPendingTrips);
        Log.d(TAG, "setupViewPager before mDataDBEntityCompletedTrips.size " + mDataDBEntityCompletedTrips.size());

        // This list is empty when offline, or when the response held no completed trips. In either
        // case it is filled from the database in the background, and the fragment receives it in
        // onPostExecute rather than here.
        if (mDataDBEntityCompletedTrips.size() <= 0) {
            new AsyncGetCompletedTripList().execute();
        } else {
            Log.d(TAG, "setupViewPager after mDataDBEntityCompletedTrips.size " + mDataDBEntityCompletedTrips.size());
            sortList(mDataDBEntityCompletedTrips);
            mFragmentCompletedTripList.setList(mDataDBEntityCompletedTrips);
        }

        // After the first call the adapter already exists, so a refresh only updates the fragment
        // lists set above and hides the wheel.
        if (mAdapter != null) {
            showProgress(false);
            return;
        }

        // Fragments are added in tab order: ongoing, pending, then completed.
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.addFragment(mFragmentOngoingTrips, getString(R.string.ongoing_caps));
        mAdapter.addFragment(mFragmentPendingTrips, getString(R.string.pending_caps));
        mAdapter.addFragment(mFragmentCompletedTripList, getString(R.string.completed_caps));
        mViewPager.setAdapter(mAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Bound after the adapter is set, so the tabs take their titles from the adapter's
        // fragment titles.
        mTabLayout.setupWithViewPager(mViewPager);

        showProgress(false);
    }

    // Returns false when there is no connection and no request was sent
    private boolean downloadLatestTrips() {
        boolean result = true;

        boolean isInternetConnected = Util.isInternetConnected(mContext);
        if ( !isInternetConnected ) {
            result = false;
        } else {
            if (mShowProgress) {
                showProgress(true);
            }

            NetDataGetMyTrips netDataGetMyTrips = new NetDataGetMyTrips();

            MyNetUtil myNetUtil = new MyNetUtil();

            myNetUtil.request(netDataGetMyTrips, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {
                    // The wheel is hidden before the list is processed; setupViewPager may show it
                    // again only if mShowProgress is still true.
                    showProgress(false);
                    updateList(response);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    // Any request error closes the screen after the toast, so the user never sees
                    // stale tabs from a failed load.
                    Util.toast(R.string.please_try_again);
                    finish();
                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {
                    showProgress(false);

                    Util.toast(R.string.please_try_again);
                    finish();
                }

                @Override
                public void onResponseCode(int code) {
                    // Posting through a main-looper Handler runs the view change on the UI thread,
                    // whatever thread delivers the response code.
                    Handler mainHandler = new Handler(getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        }
        return result;
    }

    private void updateList(String response) {
        JSONArray jsonArray = Util.getJSONArrayFromString(response);

        // A null or empty array leaves all three lists as they were, yet the tabs are still set
        // up, so an empty reply falls back to stored completed trips.
        if (jsonArray != null && jsonArray.length() > 0) {
            // The lists are cleared first so that a refresh replaces the previous trips rather
            // than adding to them.
            mDataDBEntityCompletedTrips.clear();
            mDataDBEntityOngoingTrips.clear();
            mDataDBEntityPendingTrips.clear();

            synchronized (mTempDataDBEntityCompletedTrips) {
                mTempDataDBEntityCompletedTrips.clear();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jo = Util.getJSONObjectFromJSONArray(jsonArray, i);
                    DataDBEntityTrip dataDBEntityTrip = DataDBEntityTrip.initFromJSON(jo);

                    dataDBEntityTrip.updateExtraDetails();

                    // Status matching ignores case. A trip whose status is not one of the ten
                    // listed here goes into no tab and is not saved.
                    if (dataDBEntityTrip.getStatus().equalsIgnoreCase("completed")
                            || dataDBEntityTrip.getStatus().equalsIgnoreCase("rejected")
                            || dataDBEntityTrip.getStatus().equalsIgnoreCase("cancelled")
                            || dataDBEntityTrip.getStatus().equalsIgnoreCase("archived")) {

                        mDataDBEntityCompletedTrips.add(dataDBEntityTrip);
                        mTempDataDBEntityCompletedTrips.add(dataDBEntityTrip);
                    } else if (dataDBEntityTrip.getStatus().equalsIgnoreCase("active")) {
                        mDataDBEntityOngoingTrips.add(dataDBEntityTrip);
                    } else if (dataDBEntityTrip.getStatus().equalsIgnoreCase("searching") ||
                            dataDBEntityTrip.getStatus().equalsIgnoreCase("ready") ||
                            dataDBEntityTrip.getStatus().equalsIgnoreCase("accepted")) {
                        mDataDBEntityPendingTrips.add(dataDBEntityTrip);
                    }
                }
            }
            setupViewPager();
        } else {
            Log.d(TAG, "------------------------- inside updateList ---------------- jsonArray null ");
            setupViewPager();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only broadcasts with exactly this action string, sent through LocalBroadcastManager,
        // trigger a refresh.
        IntentFilter intentFilter = new IntentFilter("BROAD_CAST_RECEIVER_UPDATE_TRIPS");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Inside mBroadcastReceiver onReceive");
            // Every refresh after this point is silent. If the device is offline,
            // downloadLatestTrips sends nothing and the screen keeps its current lists.
            mShowProgress = false;

            downloadLatestTrips();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the registration in onStart, so broadcasts are handled only while the
        // activity is started.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);

        // The save runs only when the server returned completed trips, so an empty or failed
        // response never clears the stored history.
        if (mTempDataDBEntityCompletedTrips.size() > 0) {
            new UpdateDataCompletedTrips().execute(mTempDataDBEntityCompletedTrips);
        }
    }

    private class AsyncGetCompletedTripList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mShowProgress) {
                showProgress(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, " inside get lIst Asyns ");
            // If the DataSource was not created yet, one is created here before reading.
            if (mDataSource == null) {
                mDataSource = new DataSource(mContext);
            }

            List<DataDBEntityTrip> tripList = mDataSource.getAllCompletedTripHistory();

            // When the database has no completed trips, the in-memory list stays as it was and the
            // tab is given that list unchanged.
            if (tripList != null && tripList.size() > 0) {
                mDataDBEntityCompletedTrips.clear();
                mDataDBEntityCompletedTrips.addAll(tripList);
                Log.d(TAG, "AsyncGetCompletedTripList doInBackground mDataDBEntityCompletedTrips size : " + mDataDBEntityCompletedTrips.size());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            super.onPostExecute(value);
            showProgress(false);

            // Sorting happens here on the UI thread, after the background read, and just before
            // the fragment receives the list.
            sortList(mDataDBEntityCompletedTrips);

            mFragmentCompletedTripList.setList(mDataDBEntityCompletedTrips);
        }
    }

    // Replaces the stored completed trips with the given list
    class UpdateDataCompletedTrips extends AsyncTask<List<DataDBEntityTrip>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mShowProgress) {
                showProgress(true);
            }
        }

        @Override
        protected Void doInBackground(List<DataDBEntityTrip>... params) {
            // Everything stored is deleted first, then each trip from the copy is inserted, so the
            // store ends up holding exactly the last server list.
            mDataSource.deleteAllCompletedTripHistory();

            List<DataDBEntityTrip> tempList = new ArrayList<>();

            // The list is copied while holding its lock, and the inserts then run from the copy,
            // so the lock is not held during database writes.
            synchronized (params[0]) {
                for (DataDBEntityTrip dataDBEntityTrip : params[0]) {
                    tempList.add(dataDBEntityTrip);
                }
            }

            for (DataDBEntityTrip dataDBEntityTrip : tempList) {
                mDataSource.insertCompletedTrip(dataDBEntityTrip);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            super.onPostExecute(value);
            showProgress(false);
        }
    }

}
