/*
 * A place-selection screen that lists popular places under a header row for the saved home and
 * work locations, and returns the chosen place to the hosting activity as its result. On view
 * creation the fragment either fetches places from the server or reuses the local database. Server
 * text goes through the UpdatePopularPlaces AsyncTask, where storeToDB saves it off the main
 * thread, and onPostExecute then binds a cursor adapter to the list. Editing home or work opens
 * PlacePicker, whose result comes back through onActivityResult and updateMyAddress and is then
 * posted by postHomeWorkToServer. The host activity must be an ActivityPlacePicker, since
 * showProgress casts to it; the mLocationHome and mLocationWork snapshots are re-read each time
 * the header is refreshed.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityPlacePicker;
import com.dranetro.ryder.adapter.CursorAdapterPopularPlaces;
import com.dranetro.ryder.callbacks.LocationCursorItemClickCallbacks;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.data.DataLocationHistory;
import com.dranetro.ryder.data.EnumLocationType;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.database.DataSource;
import com.dranetro.ryder.netdata.NetDataGetPopularPlace;
import com.dranetro.ryder.netdata.NetDataPostLocations;
import com.dranetro.ryder.utils.AddressListener;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.MapUtils;
import com.dranetro.ryder.utils.MyLocationUtils;
import com.dranetro.ryder.utils.PreferenceUtil;
import com.dranetro.ryder.utils.Util;
import com.dranetro.ryder.utils.Utility;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

public class FragmentPopularPlaces extends MyFragment {
    private static final String TAG = "RYA:FrLocHistory";
    /**
     * These request codes let onActivityResult tell picker results apart: 1000 sets home, 1001
     * sets work, and 999 returns any place picked near a list row straight to the caller.
     */
    private static final int RC_GET_HOME_PLACE = 1000;
    private static final int RC_GET_WORK_PLACE = 1001;
    private static final int RC_GO_BACK_TO_DESTINATION = 999;

    /**
     * Snapshots of the stored home and work, re-read on each initialiseHomeWorkLocation call; the
     * select methods test their location id and the edit picker uses their coordinates.
     */
    private DataLocation mLocationHome;
    private DataLocation mLocationWork;


    private View mViewEmptyList;
    private View mViewHeader;
    private CursorAdapterPopularPlaces mAdapter;
    private ListView mList;
    MyNetUtil mMyNetUtil = new MyNetUtil();
    private DataSource mDataSource;
    private Cursor mCursor;
    /**
     * Stays true until the first UpdatePopularPlaces finishes. While true, updateDataFromServer
     * tries the network; afterwards it only reloads the database, so a recreated view on the same
     * instance skips the server.
     */
    private boolean mDataNotSet = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // getView() returns the view onCreateView just produced. mDataSource must exist before
        // updateDataFromServer, because storeToDB queries it without a null check whenever the
        // response is empty.
        initViews(getView());
        mDataSource = new DataSource(mContext);
        updateDataFromServer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The data source is closed but the field is not cleared, so the null check in storeToDB
        // won't reopen it.
        mDataSource.close();
    }

    private void initViews(View view) {
        if (view != null) {
            // hide the Current Location bar
            view.findViewById(R.id.holder_currentlocation).setVisibility(View.GONE);
            view.findViewById(R.id.holder_currentlocation_divider).setVisibility(View.GONE);


            mList = (ListView) view.findViewById(R.id.listView);
            mViewEmptyList = view.findViewById(R.id.holder_no_records);
            // The no-records view starts hidden and nothing in this fragment shows it again.
            mViewEmptyList.setVisibility(View.GONE);


            // The header's icon and name views select the saved place, and the two edit views open
            // PlacePicker with their request code.
            mViewHeader = LayoutInflater.from(mContext).inflate(R.layout.holder_home_work_location_item, null);
            mViewHeader.findViewById(R.id.edit_home).setOnClickListener(mOnClickListener);
            mViewHeader.findViewById(R.id.edit_work).setOnClickListener(mOnClickListener);
            mViewHeader.findViewById(R.id.home_name_holder).setOnClickListener(mOnClickListener);
            mViewHeader.findViewById(R.id.home_icon).setOnClickListener(mOnClickListener);
            mViewHeader.findViewById(R.id.work_icon).setOnClickListener(mOnClickListener);
            mViewHeader.findViewById(R.id.work_name_holder).setOnClickListener(mOnClickListener);
            initialiseHomeWorkLocation(mViewHeader);

            // The header is added before any adapter is set, since setAdapter runs only later in
            // onPostExecute; older Android versions require that order, and list positions then
            // count the header.
            mList.addHeaderView(mViewHeader);
        }
    }

    /**
     * Given to each adapter built in onPostExecute. An icon tap opens the picker bounded around
     * that row's coordinates, while a name tap returns the row at once.
     */
    private LocationCursorItemClickCallbacks mLocationCursorItemClickCallbacks = new LocationCursorItemClickCallbacks() {
        @Override
        public void onIconClick(DataLocation dataLocation) {
            Log.d(TAG, " dataLocation "+dataLocation);
            launchPlacePicker(dataLocation.getLat(), dataLocation.getLng());
        }

        @Override
        public void onNameClick(DataLocation dataLocation) {
            Log.d(TAG, " onNamce CLick "+dataLocation);
            Intent data = new Intent();
            data.putExtras(dataLocation.getBundle());
            // The row's bundle becomes the activity result, and finishing the activity hands it
            // back to whoever started the picker screen.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Icon and name views share a case so either tap selects the place; only the edit
            // views go through the picker.
            switch (v.getId()) {
                case R.id.work_name_holder:
                case R.id.work_icon:
                    selectWorkPlace();
                    break;
                case R.id.home_icon:
                case R.id.home_name_holder:
                    selectHomePlace();
                    break;
                case R.id.edit_home:
                    launchLocationPicker(FragmentPopularPlaces.RC_GET_HOME_PLACE);
                    break;
                case R.id.edit_work:
                    launchLocationPicker(FragmentPopularPlaces.RC_GET_WORK_PLACE);
                    break;
            }
        }
    };

    /**
     * An empty location id means no work place is stored, so a toast is shown. Otherwise the place
     * is read again from DataLocation.getWork() rather than taken from the mLocationWork snapshot.
     */
    private void selectWorkPlace() {
        if (TextUtils.isEmpty(mLocationWork.getLocationId())) {
            Util.toast(R.string.address_not_set);
        } else {
            DataLocation dataLocation = DataLocation.getWork();
            Intent data = new Intent();
            data.putExtras(dataLocation.getBundle());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private void selectHomePlace() {
        if (TextUtils.isEmpty(mLocationHome.getLocationId())) {
            Util.toast(R.string.address_not_set);
        } else {
            DataLocation dataLocation = DataLocation.getHome();
            Intent data = new Intent();
            data.putExtras(dataLocation.getBundle());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Progress is shown before the picker starts and is cleared in onActivityResult, or here when
     * Play Services fails. The bounds from MapUtils open the map around the given point.
     */
    private void launchPlacePicker(double lat, double lng) {
        try {
            showProgress(true);
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            builder.setLatLngBounds(MapUtils.getLatLngBounds(new LatLng(lat, lng)));
            startActivityForResult(builder.build(getActivity()), RC_GO_BACK_TO_DESTINATION);
        } catch (GooglePlayServicesRepairableException e) {
            showProgress(false);
            Log.e(TAG, "GooglePlayServicesRepairableException", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            showProgress(false);
            Log.e(TAG, "GooglePlayServicesNotAvailableException", e);
        }
    }

    private void launchLocationPicker(int requestCode) {
        try {
            showProgress(true);
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // Bounds are set only when a saved address exists for that request code; otherwise the
            // builder keeps its default viewport.
            if ((requestCode == FragmentPopularPlaces.RC_GET_HOME_PLACE) && (!TextUtils.isEmpty(mLocationHome.getAddress()))) {
                Log.d(TAG, " mLocationHome inside LaunchPlacePicker " + mLocationHome);
                builder.setLatLngBounds(MapUtils.getLatLngBounds(new LatLng(mLocationHome.getLat(), mLocationHome.getLng())));
            } else if ((requestCode == FragmentPopularPlaces.RC_GET_WORK_PLACE) && (!TextUtils.isEmpty(mLocationWork.getAddress()))) {
                Log.d(TAG, " mLocationHome inside LaunchPlacePicker " + mLocationWork);
                builder.setLatLngBounds(MapUtils.getLatLngBounds(new LatLng(mLocationWork.getLat(), mLocationWork.getLng())));
            }
            startActivityForResult(builder.build(getActivity()), requestCode);
        } catch (GooglePlayServicesRepairableException e) {
            showProgress(false);
            Log.e(TAG, "GooglePlayServicesRepairableException", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            showProgress(false);
            Log.e(TAG, "GooglePlayServicesNotAvailableException", e);
        }
    }


    /**
     * Re-reads the stored home and work and fills the header's four text views. It runs at view
     * setup, after server data arrives and after each edit, so the header follows the stored
     * values.
     */
    private void initialiseHomeWorkLocation(View view) {
        view.setOnClickListener(null);
        mLocationHome = DataLocation.getHome();
        mLocationWork = DataLocation.getWork();

        Log.d(TAG, " WORK " + mLocationWork);
        Log.d(TAG, " HOME " + mLocationHome);

        String homeAddress;
        // The placeholder is chosen when the name is empty; when a name exists, the address text
        // is shown as it is.
        if (TextUtils.isEmpty(mLocationHome.getName())) {
            homeAddress = getString(R.string.address_not_set);
        } else {
            homeAddress = mLocationHome.getAddress();
        }

        Utility.setStringToTextView((TextView) view.findViewById(R.id.home_place_name), R.string.lbl_home);
        Utility.setStringToTextView((TextView) view.findViewById(R.id.home_place_address), homeAddress);

        String workAddress;
        if (TextUtils.isEmpty(mLocationWork.getName())) {
            workAddress = getString(R.string.address_not_set);
        } else {
            workAddress = mLocationWork.getAddress();
        }
        Utility.setStringToTextView((TextView) view.findViewById(R.id.work_place_name), R.string.lbl_work);
        Utility.setStringToTextView((TextView) view.findViewById(R.id.work_place_address), workAddress);
    }

    /**
     * Coordinates come from preferences saved as floats and are widened to double. On success the
     * raw response goes to UpdatePopularPlaces. The error paths only hide the progress, so
     * mDataNotSet stays true and the list gets no adapter from this request.
     */
    private void getPopularPlacesFromServer() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
        double lat = preferenceUtil.getFloatValue("LOCATION_CURRENT_LATITUDE");
        double lng = preferenceUtil.getFloatValue("LOCATION_CURRENT_LONGITUDE");
        NetDataGetPopularPlace data = new NetDataGetPopularPlace("", lat, lng);
        mMyNetUtil.request(data, new MyNetUtil.MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
                new UpdatePopularPlaces().execute(response);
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
                // Posts to the main looper so showProgress runs on the UI thread, whichever thread
                // delivers this callback.
                Handler mainHandler = new Handler(Looper.getMainLooper());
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

    /**
     * There are three paths. Once data is loaded, the database is reloaded; on first load with
     * internet, the server is asked; offline, the cache is shown. The empty string makes storeToDB
     * skip parsing and just query the table.
     */
    private void updateDataFromServer() {
        if (!mDataNotSet) {
            new UpdatePopularPlaces().execute("");
        } else {
            if (Util.isInternetConnected(mContext)) {
                showProgress(true);
                getPopularPlacesFromServer();
            }else {
                new UpdatePopularPlaces().execute("");
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread. A non-empty JSON array replaces every stored popular
     * row, and an empty or unparsable response leaves the table as it is and returns the cached
     * rows. Example: an array with types "home", "cafe", "work" updates DataLocation home and
     * work, inserts one row, and posts two header refreshes.
     */
    private Cursor storeToDB(String response) {
        Cursor cursor;
        if (!TextUtils.isEmpty(response)) {
            JSONArray jsonArray = Util.getJSONArrayFromString(response);
            if (jsonArray != null && jsonArray.length() > 0) {
                // mDataSource is recreated here only when the field is null; a closed but non-null
                // instance is used as it is.
                if (mDataSource == null) {
                    mDataSource = new DataSource(mContext);
                }
                mDataSource.deleteAllPopularLocations();
                for (int i = 0; i < jsonArray.length(); i++) {
                    DataLocationHistory data = DataLocationHistory.getDataFromJSON(Util.getJSONObjectFromJSONArray(jsonArray, i));
                    // Type matching ignores case, so "HOME" and "home" both set the stored home
                    // instead of adding a list row.
                    if (data.getLocationType().equalsIgnoreCase("home")) {
                        DataLocation.setHome(data);
                        // The header can only be changed on the main thread, so the refresh is
                        // posted there from this worker thread.
                        initialiseHomeWorkLocationOnUiThread();
                    } else if (data.getLocationType().equalsIgnoreCase("work")) {
                        DataLocation.setWork(data);
                        initialiseHomeWorkLocationOnUiThread();
                    } else {
                        mDataSource.insertDataLocationPopularPlaces(data);
                    }
                }
                cursor = mDataSource.getLocationPopularPlaces();
            } else {
                cursor = mDataSource.getLocationPopularPlaces();
            }
        } else {
            cursor = mDataSource.getLocationPopularPlaces();
        }
        return cursor;
    }

    /**
     * Posts the header refresh to the main looper so that code running on a worker thread can
     * update the views.
     */
    private void initialiseHomeWorkLocationOnUiThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialiseHomeWorkLocation(mViewHeader);
            }
        });
    }

    /**
     * An inner class that calls the fragment's storeToDB in the background and rebinds the list on
     * the main thread.
     */
    class UpdatePopularPlaces extends AsyncTask<String, Void, Cursor> {
        @Override
        protected Cursor doInBackground(String... params) {
            return storeToDB(params[0]);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // Progress is hidden and mDataNotSet cleared whatever the outcome, including an empty
            // or offline load, so later calls read only the database.
            showProgress(false);
            mDataNotSet = false;
            // A null cursor still gets a new adapter, after the data source is closed first; the
            // non-null branch binds the same way without closing.
            if (cursor == null) {
                if (mDataSource != null) {
                    mDataSource.close();
                }
                mCursor = cursor;
                mList.setVisibility(View.VISIBLE);
                mAdapter = new CursorAdapterPopularPlaces(mContext, cursor, 0);
                mAdapter.setCallbacks(mLocationCursorItemClickCallbacks);
                mList.setAdapter(mAdapter);
            } else {
                mCursor = cursor;
                mList.setVisibility(View.VISIBLE);
                mAdapter = new CursorAdapterPopularPlaces(mContext, cursor, 0);
                mAdapter.setCallbacks(mLocationCursorItemClickCallbacks);

                mList.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult requestCode " + requestCode + " requestCode " + requestCode + " data " + data);
        // Every picker launch showed progress, so it is cleared here first, including for
        // cancelled results that skip the switch below.
        showProgress(false);
        Log.d(TAG, "resultCode " + resultCode);
        Log.d(TAG, "requestCode " + requestCode);
        Log.d(TAG, "data " + data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            Log.d(TAG, "PlacePicker.getPlace(mContext, data) " + PlacePicker.getPlace(mContext, data));
            switch (requestCode) {
                case RC_GO_BACK_TO_DESTINATION:
                    final Place place = PlacePicker.getPlace(mContext, data);
                    if (place != null) {
                        DataLocation dataLocation = new DataLocation();
                        dataLocation.setDataFromPlace(place);
                        // The picker's own result intent is reused with the DataLocation bundle
                        // added, so the caller receives both sets of extras.
                        data.putExtras(dataLocation.getBundle());
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                    break;
                case RC_GET_HOME_PLACE:
                    updateMyAddress(true, data);
                    break;
                case RC_GET_WORK_PLACE:
                    updateMyAddress(false, data);
                    break;
            }
        }
    }

    /**
     * Set when a reverse-geocode lookup is started, which moves the server post into that lookup's
     * callback.
     */
    private void updateMyAddress(final boolean isHome, Intent data) {
        boolean getAddress = false;
        final Place place = PlacePicker.getPlace(mContext, data);
        if (place != null) {
            DataLocation dataLocation = new DataLocation();
            dataLocation.setDataFromPlace(place);
            // picked place has no real address: look it up before posting
            if (TextUtils.isEmpty(dataLocation.getAddress()) || dataLocation.getAddress().contains("" + dataLocation.getLat()) || dataLocation.getAddress().contains("" + dataLocation.getLng())) {
                MyLocationUtils myLocationUtils = new MyLocationUtils(mContext);
                getAddress = true;
                // The lookup is asynchronous. On success it stores the address under the home or
                // work key, refreshes the header and posts to the server. On error it only shows a
                // toast, so nothing is posted for that edit.
                myLocationUtils.getAddressFromLocation(dataLocation.getLat(), dataLocation.getLng(), new AddressListener() {
                    @Override
                    public void getAddress(String address) {
                        Log.d(TAG, " inside getAddress address " + address);
                        if (isHome) {
                            DataLocation.updateAddress("HOME_ADDRESS", address);
                        } else {
                            DataLocation.updateAddress("WORK_ADDRESS", address);
                        }
                        initialiseHomeWorkLocation(mViewHeader);
                        postHomeWorkToServer(isHome);
                    }

                    @Override
                    public void getCityName(String cityName) {
                        Log.d(TAG, " inside getAddress cityName " + cityName);
                    }

                    @Override
                    public void errorMessage(String message) {
                        Log.d(TAG, " inside getAddress errorMessage " + message);
                        Util.toast(message);
                    }
                });

            }

            // The picked Place is stored at once, even while a lookup is pending; the lookup later
            // overwrites only the address.
            if (isHome) {
                DataLocation.setHome(PlacePicker.getPlace(mContext, data));

            } else {
                DataLocation.setWork(PlacePicker.getPlace(mContext, data));
            }
            // The post is made here only when no lookup started, so a looked-up place is posted
            // from the callback with its filled-in address.
            if (!getAddress) {
                postHomeWorkToServer(isHome);
            }
            // The header shows the picker's data right away and is refreshed again if the lookup
            // returns an address.
            initialiseHomeWorkLocation(mViewHeader);
        }
    }

    @Override
    public void showProgress(boolean show) {
        // Does nothing when the fragment is detached, for example when a network callback arrives
        // after the activity has gone.
        if (!isNullActivity()) {
            ((ActivityPlacePicker) getActivity()).showProgress(show);
        }
    }

    @Override
    public boolean isNullActivity() {
        return getActivity() == null;
    }

    /**
     * Reads back the home or work place just stored in DataLocation and sends its address, type
     * string and coordinates. The response callbacks only clear the progress and change no local
     * data.
     */
    private void postHomeWorkToServer(boolean home) {
        DataLocation dataLocation;
        String locationType;
        if (home) {
            dataLocation = DataLocation.getHome();
            locationType = EnumLocationType.HOME.getLocationType();
        } else {
            dataLocation = DataLocation.getWork();
            locationType = EnumLocationType.WORK.getLocationType();
        }
        if (dataLocation != null) {
            NetDataPostLocations data = new NetDataPostLocations();
            data.setAddress(dataLocation.getAddress());
            data.setLocationType(locationType);
            data.setLatitude(dataLocation.getLat());
            data.setLongitude(dataLocation.getLng());
            showProgress(true);
            mMyNetUtil.request(data, new MyNetUtil.MyNetCallbacks() {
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

                @Override
                public void onResponseCode(int responseCode) {
                    // The same main-looper hop as in getPopularPlacesFromServer, so the progress
                    // is hidden on the UI thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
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
    }
}
