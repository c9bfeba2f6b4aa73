/*
 * Loads, filters, sorts and shows the operators offered for one trip, identified by the trip id
 * given through setTripDetails. initView wires the views and, if nothing is loaded yet, calls
 * getMatchTaxisFromServer. Its response goes to initAdapter, which parses the JSON array into
 * mDataOperatorsTempList as the unfiltered master list. applyFilter then rebuilds mDataOperators,
 * the list handed to the adapter, from that master using the operator set and car-type bitmask,
 * and sorts it by the chosen key. Filter state goes to ActivityFilter as intent extras and comes
 * back under the same keys in onActivityResult; mDataOperators is only cleared and refilled, never
 * reassigned.
 */
package com.dranetro.ryder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityFilter;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.adapter.AdapterOperatorList;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.data.EnumCarType;
import com.dranetro.ryder.data.EnumOperatorsHexVal;
import com.dranetro.ryder.data.EnumSortBy;
import com.dranetro.ryder.data.EnumTransportationType;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataGetMatchCabs;
import com.dranetro.ryder.utils.Analytics;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the list of operators matching a trip.
 */
public class FragmentShowOperatorsList extends MyFragment {

    private static final String TAG = "RYA:FrShowOperators";

    private EnumTransportationType mEnumTransportationType;
    private AdapterOperatorList mAdapterOperatorList;
    private NetDataCreateTrip mNetDataCreateTrip;
    private ListView mListView;
    /**
     * Unfiltered operators from the last server response; the source for every filter pass and for
     * clearing filters.
     */
    private List<DataOperator> mDataOperatorsTempList;
    /**
     * Filtered and sorted operators given to the adapter; item-click positions index into this
     * list.
     */
    private List<DataOperator> mDataOperators;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionMenu mFloatingActionMenu;
    private FloatingActionButton mFloatingActionButtonMoreFlilter, mFloatingActionButtonSortByCost, mFloatingActionButtonSortByETA;
    /**
     * Every operator enum seen in the last response, sent to the filter screen as the available
     * choices.
     */
    private HashSet<EnumOperatorsHexVal> mOperatorsSet;
    /**
     * Operators chosen on the filter screen; an empty set means no operator filter.
     */
    private HashSet<EnumOperatorsHexVal> mOperatorsSelectSet;
    /**
     * Bitmask of EnumCarType values; 0 means no car-type filter.
     */
    private int mFilterCars;
    private EnumSortBy mFilterSortBy;
    private ActivityShowOperatorsList.CallBack mCallback;

    private View mHeaderView;
    private View mHolderNoFilterResult;
    private View mHolderNoSearchResult;

    private boolean mIsScrollingUp;
    /**
     * First visible list position at the last scroll-state change, compared against the current
     * one to tell scroll direction.
     */
    private int mLastFirstVisibleItem;

    private static final int RC_CODE_ACTIVITY_FILTER = 1000;

    /**
     * Needed before any fetch; when empty, getMatchTaxisFromServer only shows a toast.
     */
    private String mTripId;

    /**
     * Defaults give taxis with no filters, sorted by cost; clearAllFilters restores the same
     * filter values.
     */
    public FragmentShowOperatorsList() {
        mEnumTransportationType = EnumTransportationType.TAXI;
        mDataOperatorsTempList = new ArrayList<>();
        mDataOperators = new ArrayList<>();
        mOperatorsSet = new HashSet<>();
        mOperatorsSelectSet = new HashSet<>();
        mFilterCars = 0;
        mFilterSortBy = EnumSortBy.SORT_BY_COST;
    }

    public void setTransportationType(EnumTransportationType transportationType) {
        this.mEnumTransportationType = transportationType;
    }

    public void setCallback(ActivityShowOperatorsList.CallBack callBack) {
        this.mCallback = callBack;
    }

    /**
     * If the view does not exist yet, getView() is null and initView does nothing; onViewCreated
     * does the setup later. If the view exists, the views are rewired and data is fetched when the
     * list is empty.
     */
    public void setTripDetails(NetDataCreateTrip netDataCreateTrip) {
        mTripId = netDataCreateTrip.getTripId();
        mNetDataCreateTrip = netDataCreateTrip;
        initView(getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the layout's root are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_show_operators_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(getView());
        hideKeyboard(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Util.hideKeyBoard(mContext, getView());
    }

    /**
     * Safe to call more than once: it returns early on a null view, and otherwise builds a new
     * adapter over the same mDataOperators list on each call.
     */
    private void initView(View view) {
        if (view != null) {
            mListView = view.findViewById(R.id.operator_list);
            mListView.setOnScrollListener(mOnScrollListener);
            mAdapterOperatorList = new AdapterOperatorList(mContext, R.layout.item_operator_list, mDataOperators);
            mAdapterOperatorList.setOnItemClickListener(mItemDetailsClickListener);
            mFloatingActionMenu = view.findViewById(R.id.fab_menu);
            mFloatingActionMenu.setIconAnimated(false);
            mFloatingActionButtonMoreFlilter = view.findViewById(R.id.fab_more_filter);
            mFloatingActionButtonSortByCost = view.findViewById(R.id.fab_sort_by_cost);
            mFloatingActionButtonSortByETA = view.findViewById(R.id.fab_sort_by_eta);

            mFloatingActionButtonMoreFlilter.setOnClickListener(mOnClickListener);
            mFloatingActionButtonSortByCost.setOnClickListener(mOnClickListener);
            mFloatingActionButtonSortByETA.setOnClickListener(mOnClickListener);

            mHolderNoFilterResult = view.findViewById(R.id.holder_no_filter_result);
            mHolderNoSearchResult = view.findViewById(R.id.holder_no_taxis);
            mHolderNoFilterResult.setVisibility(View.GONE);
            mHolderNoSearchResult.setVisibility(View.GONE);
            mHolderNoFilterResult.findViewById(R.id.button_clear_filters).setOnClickListener(mOnClickListener);
            mHolderNoSearchResult.findViewById(R.id.button_try_other_type).setOnClickListener(mOnClickListener);

            // The no-results text defaults to the taxi message, so only bike taxis need their own
            // text.
            if (mEnumTransportationType == EnumTransportationType.BIKE) {
                ((TextView) mHolderNoSearchResult.findViewById(R.id.no_taxi_message)).setText(R.string.sorry_no_bike_taxis);
            }

            mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            // Pull-to-refresh starts a new fetch and records analytics; Mode is sent only when
            // trip details exist, and otherwise the event mode is an empty string.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
                    getMatchTaxisFromServer();

                    Map<String, String> map = new HashMap<>();
                    map.put("Category", mEnumTransportationType.toString());
                    String mode = "";
                    if (mNetDataCreateTrip != null) {
                        map.put("Mode", mNetDataCreateTrip.getFareChartClassificationName());
                        mode = mNetDataCreateTrip.getFareChartClassificationName();
                    }
                    Analytics.trackEvent("List Refreshed", mEnumTransportationType.toString(), mode);
                    Analytics.trackLocalytics("List Refreshed", map);

                    setRefreshing(false);
                }
            });

            // Shows the list area and hides both empty-state holders before any data exists.
            showList(true);
            // With operators already loaded, for example when the view is recreated, data is not
            // fetched again; only the header is restored.
            if (mDataOperators == null || mDataOperators.isEmpty()) {
                getMatchTaxisFromServer();
            } else {
                addListHeader();
            }
            // Set after addListHeader so the header is in place when the adapter is attached.
            mListView.setAdapter(mAdapterOperatorList);
        }
    }

    /**
     * Used by the header's edit area: editing the trip goes back through the host activity's
     * confirm dialog, but only when the host is ActivityShowOperatorsList.
     */
    private void handleBackPressed() {
        if (!isNullActivity()) {
            if (getActivity() instanceof ActivityShowOperatorsList) {
                ((ActivityShowOperatorsList) getActivity()).handleBackPressWithDialogue();
            }
        }
    }

    /**
     * Four callbacks end the request. onResponse parses and shows results. onErrorResponse hides
     * both progress and the refresh spinner. onErrorResponseData hides progress only.
     * onResponseCode shows the no-taxis screen when the request did not succeed.
     */
    private void getMatchTaxisFromServer() {
        Log.d(TAG, "inside --------- getMatchTaxisFromServer , tripId : " + mTripId);
        if (TextUtils.isEmpty(mTripId)) {
            Util.toast(R.string.please_try_again);
        } else {
            final NetDataGetMatchCabs netDataGetMatchCabs = new NetDataGetMatchCabs(mTripId);
            netDataGetMatchCabs.setEnumTransportationType(mEnumTransportationType);
            showProgress(true);
            MyNetUtil myNetUtil = new MyNetUtil();
            myNetUtil.request(netDataGetMatchCabs, new MyNetUtil.MyNetCallbacks() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, " response ");
                    initAdapter(response);

                    // There is no default branch, so a transportation type other than these three
                    // records no Refresh List event.
                    switch (mEnumTransportationType) {
                        case TAXI:
                            Analytics.trackEvent("Refresh List", "Taxi");
                            Analytics.trackLocalytics("Refresh List", "Taxi");
                            break;
                        case SHARED_TAXI:
                            Analytics.trackEvent("Refresh List", "Shared Taxi");
                            Analytics.trackLocalytics("Refresh List", "Shared Taxi");
                            break;
                        case BIKE:
                            Analytics.trackEvent("Refresh List", "Bike Taxi");
                            Analytics.trackLocalytics("Refresh List", "Bike Taxi");
                            break;
                    }

                    showProgress(false);
                    setRefreshing(false);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    setRefreshing(false);
                }

                @Override
                public void onErrorResponseData(ErrorResponseData errorResponseData) {
                    showProgress(false);
                }

                @Override
                public void onResponseCode(int code) {
                    // A detached fragment has no activity, so the UI update is skipped.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // View updates are posted to the activity's main looper so they run on the UI
                    // thread.
                    Handler mainHandler = new Handler(activity.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            setRefreshing(false);
                            if (!netDataGetMatchCabs.isSuccess()) {
                                showNoTaxis();
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        }
    }

    /**
     * Master list and operator set are cleared before parsing, so a refresh replaces earlier
     * results instead of adding to them.
     */
    private void initAdapter(String response) {
        showProgress(true);
        JSONArray json = Util.getJSONArrayFromString(response);
        mDataOperatorsTempList.clear();

        Log.d(TAG, " json size " + json.length());
        mOperatorsSet.clear();
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = Util.getJSONObjectFromJSONArray(json, i);
            DataOperator dataOperator = DataOperator.getDataOperator(jsonObject.toString());
            Log.d(TAG, " dataOperator " + dataOperator);
            // Collects the distinct operators in this response for the filter screen.
            mOperatorsSet.add(dataOperator.getOperatorHexEnum());
            mDataOperatorsTempList.add(dataOperator);
        }

        // An empty response shows the no-taxis holder; onResponse hides progress afterwards in
        // both branches.
        if (mDataOperatorsTempList.isEmpty()) {
            showNoTaxis();
        } else {
            // The header is added first, so position 0 is the header and setSelection(1) points at
            // the first operator row.
            addListHeader();
            getOriginalList();
            sortListByCost();
            mListView.setSelection(1);

            // The cost sort above is overwritten here: applyFilter rebuilds the list from the
            // master with the current filters and sort key.
            applyFilter();

            showProgress(false);
        }

    }

    /**
     * Copies the master list into the display list in response order, clearing it first so the
     * adapter's list object stays the same.
     */
    private void getOriginalList() {
        if (mDataOperators != null && mDataOperatorsTempList != null) {
            mDataOperators.clear();
            for (DataOperator dataOperator : mDataOperatorsTempList) {
                mDataOperators.add(dataOperator);
            }
        }
    }

    /**
     * Ascending by duration; Collections.sort is stable, so equal durations keep their order, e.g.
     * 12, 5, 5 becomes 5, 5, 12 with the two 5s unchanged.
     */
    private void sortListByETA() {
        if (mDataOperators != null) {
            showProgress(true);
            Collections.sort(mDataOperators, new Comparator<DataOperator>() {
                @Override
                public int compare(DataOperator lhs, DataOperator rhs) {
                    return lhs.getDuration() < rhs.getDuration() ? -1 : (lhs.getDuration() > rhs.getDuration()) ? 1 : 0;
                }
            });
            showList(true);
            mAdapterOperatorList.notifyDataSetChanged();
            showProgress(false);
        }

    }

    /**
     * Ascending by fare, in the same way as sortListByETA; showList(true) also hides the
     * no-filter-result holder.
     */
    private void sortListByCost() {
        if (mDataOperators != null) {
            showProgress(true);
            Collections.sort(mDataOperators, new Comparator<DataOperator>() {
                @Override
                public int compare(DataOperator lhs, DataOperator rhs) {
                    return lhs.getFare() < rhs.getFare() ? -1 : (lhs.getFare() > rhs.getFare()) ? 1 : 0;
                }
            });
            showList(true);
            mAdapterOperatorList.notifyDataSetChanged();
            showProgress(false);
        }
    }

    /**
     * The header is added only when the list has none, so repeated calls do not stack headers, but
     * the trip texts are refreshed every time.
     */
    private void addListHeader() {

        if (mListView != null) {

            Log.d(TAG, " mListView.getHeaderViewsCount() " + mListView.getHeaderViewsCount());
            if (mListView.getHeaderViewsCount() == 0) {
                mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.holder_header_from_to, null);
                mHeaderView.setOnClickListener(null);
                mHeaderView.findViewById(R.id.edit_holder).setOnClickListener(mOnClickListener);

                // The adapter is removed while addHeaderView runs, since older platform versions
                // reject adding a header after an adapter is set.
                mListView.setAdapter(null);
                mListView.addHeaderView(mHeaderView);
                mListView.setAdapter(mAdapterOperatorList);
            }
            if (mNetDataCreateTrip != null && mHeaderView != null) {
                ((TextView) mHeaderView.findViewById(R.id.text_from)).setText(mNetDataCreateTrip.getStartPlaceName());
                ((TextView) mHeaderView.findViewById(R.id.text_to)).setText(mNetDataCreateTrip.getDestinationPlaceName());
                ((TextView) mHeaderView.findViewById(R.id.text_time)).setText(mNetDataCreateTrip.getStartTimeString());
                // A destination label, when present, replaces the destination place name in the To
                // field.
                if (!TextUtils.isEmpty(mNetDataCreateTrip.getDestinationLabel())) {
                    ((TextView) mHeaderView.findViewById(R.id.text_to)).setText(mNetDataCreateTrip.getDestinationLabel());
                }
            }
        }
    }

    /**
     * Only an OK result for the filter request with data changes anything; cancelling keeps the
     * current filters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "data " + data);
            if (requestCode == RC_CODE_ACTIVITY_FILTER && data != null) {
                // The three extras use the same keys the fab_more_filter click writes, and the car
                // type defaults to 0, meaning no car filter.
                mFilterSortBy = EnumSortBy.getEnum(data.getIntExtra("KEY_SORT_BY", 0));
                mOperatorsSelectSet = (HashSet<EnumOperatorsHexVal>) data.getSerializableExtra("KEY_OPERATORS_SELECT_SET");
                mFilterCars = data.getIntExtra("KEY_CAR_TYPE", 0);

                applyFilter();
            }
        }
    }

    /**
     * Filtering runs in two stages over the master list. First it keeps operators in
     * mOperatorsSelectSet, or all of them when the set is empty. Then it keeps those whose product
     * classification name matches a type set in mFilterCars. Results are grouped by car type in
     * auto, hatchback, sedan, suv, luxury order until the final sort. Example: cars = AUTO|SEDAN
     * keeps only rows named "auto" or "sedan", compared without regard to case.
     */
    private void applyFilter() {
        Log.d(TAG, "inside applyFilter");
        Log.d(TAG, " mFilterSortBy " + mFilterSortBy);
        Log.d(TAG, " mFilterCars " + mFilterCars);

        showProgress(true);

        mDataOperators.clear();

        List<DataOperator> tempList = new ArrayList<>();

        if (mOperatorsSelectSet.size() > 0) {
            ArrayList<EnumOperatorsHexVal> operator = new ArrayList<>();

            // Each DataOperator has one operator enum, so this stage adds each row at most once.
            for (EnumOperatorsHexVal enumOperatorsHexVal : mOperatorsSelectSet) {
                operator.add(enumOperatorsHexVal);
            }

            Log.d(TAG, "--operator--" + operator);
            for (EnumOperatorsHexVal s : operator) {
                for (DataOperator dataOperator : mDataOperatorsTempList) {
                    Log.d(TAG, "--dataOperator.getOperator()--" + dataOperator.getOperator());
                    if (s == dataOperator.getOperatorHexEnum()) {
                        tempList.add(dataOperator);
                        Log.d(TAG, "--added--" + dataOperator.getOperator());
                    }
                }
            }
        } else {
            for (DataOperator dataOperator : mDataOperatorsTempList) {
                tempList.add(dataOperator);
            }
        }

        Log.d(TAG, "--Size List--" + tempList.size());

        // Each set bit adds one name; a row's single classification name can match only one of
        // them, so rows are not duplicated.
        if (mFilterCars > 0) {
            ArrayList<String> carType = new ArrayList<>();
            if ((mFilterCars & EnumCarType.CAR_AUTO.getNumVal()) == EnumCarType.CAR_AUTO.getNumVal()) {
                carType.add("auto");
            }
            if ((mFilterCars & EnumCarType.CAR_HATCHBACK.getNumVal()) == EnumCarType.CAR_HATCHBACK.getNumVal()) {
                carType.add("hatchback");
            }
            if ((mFilterCars & EnumCarType.CAR_SEDAN.getNumVal()) == EnumCarType.CAR_SEDAN.getNumVal()) {
                carType.add("sedan");
            }
            if ((mFilterCars & EnumCarType.CAR_SUV.getNumVal()) == EnumCarType.CAR_SUV.getNumVal()) {
                carType.add("suv");
            }
            if ((mFilterCars & EnumCarType.CAR_LUXURY.getNumVal()) == EnumCarType.CAR_LUXURY.getNumVal()) {
                carType.add("luxury");
            }

            for (String s : carType) {
                for (DataOperator dataOperator : tempList) {
                    if (s.equalsIgnoreCase(dataOperator.getOperatorProductType().getProductClassification().getName())) {
                        mDataOperators.add(dataOperator);
                    }
                }
            }
        } else {
            for (DataOperator dataOperator : tempList) {
                mDataOperators.add(dataOperator);
            }
        }

        if (mOperatorsSelectSet.size() > 0 || mFilterCars > 0 || mDataOperators.size() > 0) {
            // filters are set or the list has elements: keep the filtered list

        } else {
            mDataOperators.clear();
            for (DataOperator dataOperator : mDataOperatorsTempList) {
                mDataOperators.add(dataOperator);
            }
        }


        // An empty result shows the no-filter-result holder with its clear-filters button, not the
        // no-taxis holder.
        if (mDataOperators.size() > 0) {
            showList(true);
            switch (mFilterSortBy) {
                case SORT_BY_COST:
                    sortListByCost();
                    break;
                case SORT_BY_ETA:
                    sortListByETA();
                    break;
                case SORT_BY_RIDE_TIME:// falls back to cost
                    sortListByCost();
                    break;
                case SORT_BY_RATING:// falls back to cost
                    sortListByCost();
                    break;
            }
            showProgress(false);
        } else {
            showList(false);
        }

    }

    /**
     * Swaps the list for the no-filter-result holder or back; the false branch does not touch the
     * no-search holder.
     */
    public void showList(boolean showList) {
        showProgress(true);
        setRefreshing(false);
        if (showList) {
            mFloatingActionMenu.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mHolderNoSearchResult.setVisibility(View.GONE);
            mHolderNoFilterResult.setVisibility(View.GONE);
        } else {
            mFloatingActionMenu.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mHolderNoFilterResult.setVisibility(View.VISIBLE);

        }
        showProgress(false);
    }

    /**
     * Unlike showList(false), the swipe layout stays visible and the no-search holder, with its
     * try-other-type button, is shown.
     */
    private void showNoTaxis() {
        mFloatingActionMenu.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mHolderNoSearchResult.setVisibility(View.VISIBLE);
        setRefreshing(false);
    }

    /**
     * Resets the filters to the constructor defaults, then refills from the master list and sorts
     * by cost, which also brings the list back through showList(true).
     */
    private void clearAllFilters() {
        showProgress(true);
        mListView.setVisibility(View.VISIBLE);
        mFloatingActionMenu.setVisibility(View.VISIBLE);
        mOperatorsSelectSet.clear();
        mFilterCars = 0;
        mFilterSortBy = EnumSortBy.SORT_BY_COST;
        getOriginalList();
        sortListByCost();
        showProgress(false);
    }

    /**
     * Only stops the swipe spinner if it is running; the argument is not read.
     */
    private void setRefreshing(boolean isRefreshing) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private AdapterOperatorList.ItemDetailsClickListener mItemDetailsClickListener = new AdapterOperatorList.ItemDetailsClickListener() {
        @Override
        public void onItemClick(int position) {
        }

        @Override
        public void onBookNowClick(int position) {
            Log.d(TAG, "inside onBookNowClick");
            DataOperator dataOperator = mDataOperators.get(position);
            dataOperator.setCoupon("");
            dataOperator.setEnumTransportationType(mEnumTransportationType);
            dataOperator.setMode(mNetDataCreateTrip.getFareChartClassificationName());
            // Now when the trip's start-time text equals the localized now string, ignoring case;
            // otherwise Later.
            dataOperator.setAnalyticsTagTime(mNetDataCreateTrip.getStartTimeString().equalsIgnoreCase(getString(R.string.now)) ? "Now" : "Later");
            if (mCallback != null) {
                mCallback.onBookNowClick(dataOperator, position);
            }
        }

        @Override
        public void onDetailsClick(int position) {
            DataOperator dataOperator = mDataOperators.get(position);
            dataOperator.setEnumTransportationType(mEnumTransportationType);
            dataOperator.setMode(mNetDataCreateTrip.getFareChartClassificationName());
            dataOperator.setAnalyticsTagTime(mNetDataCreateTrip.getStartTimeString().equalsIgnoreCase(getString(R.string.now)) ? "Now" : "Later");
            if (mCallback != null) {
                mCallback.onDetailsClick(dataOperator, position);
            }

            // Details views are logged with the operator name and product type name.
            Analytics.trackEvent("View Operator Details", mDataOperators.get(position).getOperator(), mDataOperators.get(position).getOperatorProductType().getName());
            Map<String, String> map = new HashMap<>();
            map.put("Operator", mDataOperators.get(position).getOperator());
            map.put("VEHICLE", mDataOperators.get(position).getOperatorProductType().getName());

            Analytics.trackLocalytics("Search-P2P", map);
        }
    };

    /**
     * One listener serves the filter and sort buttons, the header's edit area and both empty-state
     * buttons, told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_more_filter:
                    // Sends the current filters and the operators available in this response; the
                    // result comes back in onActivityResult.
                    Intent intent = new Intent(getActivity(), ActivityFilter.class);
                    intent.putExtra("KEY_SORT_BY", mFilterSortBy.getNumVal());
                    intent.putExtra("KEY_CAR_TYPE", mFilterCars);
                    intent.putExtra("KEY_OPERATORS_SELECT_SET", mOperatorsSelectSet);
                    intent.putExtra("KEY_OPERATORS_SET", mOperatorsSet);
                    startActivityForResult(intent, RC_CODE_ACTIVITY_FILTER);

                    mFloatingActionMenu.close(true);
                    break;

                // The ETA and cost buttons only re-sort the current list without changing
                // mFilterSortBy, so the next applyFilter sorts by the stored key again.
                case R.id.fab_sort_by_eta:
                    mFloatingActionMenu.close(true);
                    sortListByETA();
                    break;

                case R.id.fab_sort_by_cost:
                    mFloatingActionMenu.close(true);
                    sortListByCost();
                    break;

                case R.id.edit_holder:
                    handleBackPressed();
                    break;

                case R.id.button_clear_filters:
                    clearAllFilters();
                    break;

                // Lets the host switch to another transportation type when this one returned
                // nothing.
                case R.id.button_try_other_type:
                    if (getActivity() != null && getActivity() instanceof ActivityShowOperatorsList) {
                        ((ActivityShowOperatorsList) getActivity()).tryOtherOption(mEnumTransportationType);
                    }
                    break;
            }

        }
    };

    /**
     * Shows or hides the filter menu by comparing the first visible position at each scroll-state
     * change. Example: last 3, now 5 hides the menu; last 5, now 3 shows it; an equal position
     * leaves it as it is.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (view.getId() == mListView.getId()) {
                final int currentFirstVisibleItem = mListView.getFirstVisiblePosition();

                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    mIsScrollingUp = false;
                    Log.d(TAG, "SCROLLING DOWN");
                    mFloatingActionMenu.setVisibility(View.GONE);
                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    mIsScrollingUp = true;
                    Log.d(TAG, "SCROLLING UP");
                    mFloatingActionMenu.setVisibility(View.VISIBLE);
                }

                mLastFirstVisibleItem = currentFirstVisibleItem;

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }


    };

    /**
     * Public way for the host to re-fetch operators for the current trip id.
     */
    public void refreshList() {
        getMatchTaxisFromServer();
    }
}
