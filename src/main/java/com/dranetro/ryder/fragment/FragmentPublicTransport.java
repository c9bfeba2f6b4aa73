/*
 * Fetches public transport options for one trip from the server and shows them in a ListView with
 * a from/to header, a floating sort and filter menu, swipe to refresh and two empty-state panels.
 * A fetch starts from initView, swipe refresh, the try-again button or refreshList. Its JSON
 * response is parsed by initAdapter into mDataOperatorsTempList, copied into mDataOperators by
 * getOriginalList, and then sorted by arrival time. Sorting, filtering and clearing filters only
 * reorder or refill mDataOperators in place and then notify the adapter. The trip id from
 * setTripDetails must be set before any fetch, and setCallback must be called before rows are
 * tapped.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranetro.ryder.MyNetUtil;
import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityPublicTransportFilter;
import com.dranetro.ryder.activity.ActivityShowOperatorsList;
import com.dranetro.ryder.adapter.AdapterPublicTransportList;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.EnumHexValuePublicTrans;
import com.dranetro.ryder.data.EnumPublicTransSort;
import com.dranetro.ryder.data.EnumTransportationType;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.helper.GSONHelper;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * This fragment will list all the public transport options
 */
public class FragmentPublicTransport extends MyFragment {
    private static final String TAG = "RYA:PublicTransport";
    private AdapterPublicTransportList mAdapterOperatorList;
    private ListView mListView;
    /**
     * Parsed results of the last successful response, left unsorted and unfiltered;
     * getOriginalList restores the displayed list from it.
     */
    private List<DataPublicTransport> mDataOperatorsTempList = new ArrayList<>();
    /**
     * List handed to the adapter in initView; afterwards the code changes it only in place through
     * sort, clear, add and remove, followed by notifyDataSetChanged.
     */
    private List<DataPublicTransport> mDataOperators = new ArrayList<>();
    private NetDataCreateTrip mNetDataCreateTrip;

    //filter
    private int mFilterTransport = 0;
    /**
     * Sort choice sent to the filter activity as SORT_BY and read back in onActivityResult;
     * clearAllFilters resets it to ARRIVAL_TIME.
     */
    private EnumPublicTransSort mFilterSortBy = EnumPublicTransSort.ARRIVAL_TIME;

    /**
     * When this is empty, getMatchDataFromServer shows a toast instead of sending a request.
     */
    private String mTripId;
    private View mHolderNoFilterResult, mHolderNoSearchResult, mHeaderView;
    private FloatingActionMenu mFloatingActionMenu;
    private FloatingActionButton mFloatingActionButtonMoreFlilter;
    private FloatingActionButton mFloatingActionButtonSortByCost;
    private FloatingActionButton mFloatingActionButtonSortByETA;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * First visible position recorded at the previous scroll state change; the next change
     * compares against it to find the scroll direction.
     */
    private int mLastFirstVisibleItem;
    private ActivityShowOperatorsList.CallBackPublicTransport mCallBackPublicTransport;
    private boolean mIsScrollingUp;
    /**
     * Request code that onActivityResult matches to pick out results from the filter activity.
     */
    private static final int ACTIVITY_MORE_FILTER = 21;

    /**
     * Receives button taps from inside adapter rows. Positions here index mDataOperators directly
     * with no header offset, unlike mOnItemClickListener, which subtracts the header count.
     */
    private AdapterPublicTransportList.ItemDetailsClickListener mItemDetailsClickListener = new AdapterPublicTransportList.ItemDetailsClickListener() {
        @Override
        public void onItemClick(int pos) {
            Util.toast("onItemClick " + pos);
        }

        @Override
        public void onBookNowClick(int pos) {
            // Hands the selected option and its position to the host activity;
            // mCallBackPublicTransport must already be set through setCallback.
            mCallBackPublicTransport.onDetailsClick(mDataOperators.get(pos), pos);
        }

        @Override
        public void onDeleteClick(int itemId) {

        }

        @Override
        public void onDetailsClick(int itemId) {
            mCallBackPublicTransport.onDetailsClick(mDataOperators.get(itemId), itemId);
        }
    };

    /**
     * Stores the trip, then rebuilds the view. If the view does not exist yet, getView returns
     * null and initView does nothing, so onActivityCreated builds it later using the stored trip
     * id.
     */
    public void setTripDetails(NetDataCreateTrip data) {
        this.mTripId = data.getTripId();
        this.mNetDataCreateTrip = data;
        initView(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_transport, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Can run in addition to setTripDetails; each run creates a fresh adapter over the same
        // mDataOperators list and registers the listeners again.
        initView(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Util.hideKeyBoard(mContext, getView());
    }

    /**
     * Binds the list, menu buttons, empty-state holders and swipe refresh. It then either fetches
     * data, when the list is empty, or only adds or refreshes the header, so returning to the
     * fragment does not send a new request.
     */
    private void initView(View view) {
        if (view != null) {
            mListView = (ListView) view.findViewById(R.id.operator_list);
            mListView.setOnScrollListener(mOnScrollListener);
            mAdapterOperatorList = new AdapterPublicTransportList(mContext, R.layout.item_operator_list, mDataOperators);
            mListView.setOnItemClickListener(mOnItemClickListener);
            mAdapterOperatorList.setOnItemClickListener(mItemDetailsClickListener);

            mFloatingActionMenu = (FloatingActionMenu) view.findViewById(R.id.fab_menu);
            mFloatingActionMenu.setIconAnimated(false);
            mFloatingActionButtonMoreFlilter = (FloatingActionButton) view.findViewById(R.id.fab_more_filter);
            mFloatingActionButtonSortByCost = (FloatingActionButton) view.findViewById(R.id.fab_sort_by_cost);
            mFloatingActionButtonSortByETA = (FloatingActionButton) view.findViewById(R.id.fab_sort_by_eta);

            mFloatingActionButtonMoreFlilter.setOnClickListener(mOnClickListener);
            mFloatingActionButtonSortByCost.setOnClickListener(mOnClickListener);
            mFloatingActionButtonSortByETA.setOnClickListener(mOnClickListener);


            mHolderNoFilterResult = view.findViewById(R.id.holder_no_filter_result);
            mHolderNoSearchResult = view.findViewById(R.id.holder_no_taxis);
            ((TextView) view.findViewById(R.id.no_taxi_message)).setText("Sorry, no public transport options available now. Try Again.");
            mHolderNoFilterResult.setVisibility(View.GONE);
            mHolderNoSearchResult.setVisibility(View.GONE);


            // Clear-filters button inside the no-filter-result panel; it restores the full list
            // sorted by arrival time.
            mHolderNoFilterResult.findViewById(R.id.button_clear_filters).setOnClickListener(mOnClickListener);
            ((Button) mHolderNoSearchResult.findViewById(R.id.button_try_other_type)).setText(R.string.try_again);
            // The no-results panel's button is relabelled as try again and sends a new fetch for
            // the same trip.
            mHolderNoSearchResult.findViewById(R.id.button_try_other_type).setOnClickListener(mOnClickListener);

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
                            // Starts the asynchronous fetch; the setRefreshing call below stops
                            // the spinner right away, before the response arrives, and the
                            // response callbacks stop it again.
                            getMatchDataFromServer();
                            Map<String, String> properties = new HashMap<String, String>();
                            properties.put("Category", "Public Transport");
                            Analytics.trackEvent("List Refreshed", "Public Transport");
                            Analytics.trackLocalytics("List Refreshed", properties);
                            setRefreshing(false);
                        }
                    }
            );
            // Resets the screen to the list state, hiding both empty-state panels before any new
            // data arrives.
            showList(true);
            if (mDataOperators == null || mDataOperators.isEmpty()) {
                // With no trip id yet, this fetch only shows a toast; setTripDetails calls
                // initView again once an id exists.
                getMatchDataFromServer();
            } else {
                addListHeader();
            }
            // The adapter is set after addListHeader may already have attached the header, so the
            // header row sits at position 0.
            mListView.setAdapter(mAdapterOperatorList);
        }
    }

    /**
     * Adds the from/to header only once, because repeated calls find the header count above zero.
     * The adapter is detached and reattached around addHeaderView, since older Android versions
     * reject a header added after setAdapter.
     */
    private void addListHeader() {
        if (mListView != null) {
            Log.d(TAG, " mListView.getHeaderViewsCount() " + mListView.getHeaderViewsCount());
            if (mListView.getHeaderViewsCount() == 0) {
                mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.holder_header_from_to, null);
                mHeaderView.setOnClickListener(null);
                mHeaderView.findViewById(R.id.edit_holder).setOnClickListener(mOnClickListener);
                mListView.setAdapter(null);
                mListView.addHeaderView(mHeaderView);
                mListView.setAdapter(mAdapterOperatorList);
            }
            // Header texts are rewritten on every call, so a new trip passed to setTripDetails
            // updates them.
            if (mNetDataCreateTrip != null && mHeaderView != null) {
                ((TextView) mHeaderView.findViewById(R.id.text_from)).setText(mNetDataCreateTrip.getStartPlaceName());
                ((TextView) mHeaderView.findViewById(R.id.text_to)).setText(mNetDataCreateTrip.getDestinationPlaceName());
                ((TextView) mHeaderView.findViewById(R.id.text_time)).setText(mNetDataCreateTrip.getStartTimeString());
                // A non-empty destination label replaces the destination place name already
                // written to text_to.
                if (!TextUtils.isEmpty(mNetDataCreateTrip.getDestinationLabel()))
                    ((TextView) mHeaderView.findViewById(R.id.text_to)).setText(mNetDataCreateTrip.getDestinationLabel());

            }
        }
    }

    /**
     * Shared click handler for the three menu buttons, the header's edit area and both empty-state
     * buttons; menu actions also collapse the menu.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_more_filter:
                    launchMoreFilter();
                    mFloatingActionMenu.close(true);
                    break;
                case R.id.fab_sort_by_eta:
                    mFloatingActionMenu.close(true);
                    sortListByETA();
                    break;
                case R.id.fab_sort_by_cost:
                    mFloatingActionMenu.close(true);
                    sortListByCost();
                    break;
                case R.id.edit_holder:
                    // Tapping the header's edit area goes back through the host activity's
                    // confirmation dialog, so the user can change the trip.
                    handleBackPressed();
                    break;
                case R.id.button_clear_filters:
                    mFloatingActionMenu.close(true);
                    clearAllFilters();
                    break;
                case R.id.button_try_other_type:
                    getMatchDataFromServer();
                    break;
            }
        }
    };

    /**
     * Implements AbsListView.OnScrollListener to hide or show the FAB.
     **/
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Direction is judged only at scroll state changes, not on every frame. For example, a
            // first visible position going from 3 to 5 hides the menu, and going from 5 to 2 shows
            // it again; an unchanged position leaves it as it is.
            if (absListView.getId() == mListView.getId()) {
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
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void handleBackPressed() {
        // Does nothing unless the host is ActivityShowOperatorsList and still attached.
        if (!isNullActivity() && getActivity() instanceof ActivityShowOperatorsList) {
            ((ActivityShowOperatorsList) getActivity()).handleBackPressWithDialogue();
        }
    }

    private void launchMoreFilter() {
        Intent intent = new Intent(getActivity(), ActivityPublicTransportFilter.class);
        // Sends the current sort and transport filter so the filter screen opens with them
        // selected.
        intent.putExtra("SORT_BY", mFilterSortBy.getNumVal());
        intent.putExtra("TRANSPORT", mFilterTransport);
        startActivityForResult(intent, ACTIVITY_MORE_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored; a missing extra reads as 0.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_MORE_FILTER && data != null) {
            mFilterSortBy = EnumPublicTransSort.getEnum(data.getIntExtra("SORT_BY", 0));

            mFilterTransport = data.getIntExtra("TRANSPORT", 0);

            // Reorders the current mDataOperators without fetching again.
            applyFilter();
        }
    }

    /**
     * This will fetch matching public transport options for the given trip
     */
    private void getMatchDataFromServer() {
        Log.d(TAG, "inside --------- getMatchTaxisFromServer , tripId : " + mTripId);
        if (TextUtils.isEmpty(mTripId)) {
            Util.toast(R.string.please_try_again);
        } else {
            final NetDataGetMatchCabs netDataGetMatchCabs = new NetDataGetMatchCabs(mTripId);
            // Limits the match request to public transport rather than cabs.
            netDataGetMatchCabs.setEnumTransportationType(EnumTransportationType.PUBLIC_TRANSPORT);
            showProgress(true);
            MyNetUtil myNetUtil = new MyNetUtil();
            myNetUtil.request(netDataGetMatchCabs, new MyNetUtil.MyNetCallbacks() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, " response ");
                    // Parses and displays the results; an empty array switches to the no-results
                    // panel.
                    initAdapter(response);
                    Analytics.trackEvent("Refresh List", "Public Transport");
                    Analytics.trackLocalytics("Refresh List", "Public Transport");
                    showProgress(false);
                    setRefreshing(false);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);
                    setRefreshing(false);
                }

                @Override
                public void onErrorResponseData(ErrorResponseData error) {
                    // Unlike the other error path, this one stops only the progress indicator, not
                    // the refresh spinner.
                    showProgress(false);
                }

                @Override
                public void onResponseCode(int code) {

                    // The UI work is posted to a handler on the main looper so it runs on the main
                    // thread; it is skipped once the fragment has no activity.
                    if (isNullActivity())
                        return;
                    Handler mainHandler = new Handler(getActivity().getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            setRefreshing(false);
                            // A request the netdata object marks as unsuccessful replaces the list
                            // with the no-results panel.
                            if (!netDataGetMatchCabs.isSuccess())
                                showNoTaxis();
                        }
                    };
                    mainHandler.post(myRunnable);

                }
            });
        }
    }

    /**
     * Converts each element of the response array into a DataPublicTransport through Gson and
     * calls initOtherItems on it. It then rebuilds the displayed list from those results and sorts
     * them by arrival time.
     */
    private void initAdapter(String response) {
        showProgress(true);
        JSONArray jsonArray = Util.getJSONArrayFromString(response);

        // Cleared first so that a refresh replaces the earlier results instead of appending to
        // them.
        mDataOperatorsTempList.clear();
        Log.d(TAG, " json size " + jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            DataPublicTransport dataPublicTransport = (DataPublicTransport) GSONHelper.
                    getGson(Util.getJSONObjectFromJSONArray(jsonArray, i),
                            DataPublicTransport.class);
            dataPublicTransport.initOtherItems();
            mDataOperatorsTempList.add(dataPublicTransport);
            Log.d(TAG, " mDataOperatorsTempList " + mDataOperatorsTempList);
        }
        if (mDataOperatorsTempList.isEmpty()) {
            showNoTaxis();
        } else {
            addListHeader();
            getOriginalList();
            // Position 0 is the header, so selecting 1 scrolls to the first option.
            mListView.setSelection(1);
            sortListByETA();
            showProgress(false);
        }
    }

    /**
     * This will sort the given list by duration in ascending order
     */
    private void sortListByETA(List<DataPublicTransport> dataPublicTransports) {
        if (dataPublicTransports != null) {
            showProgress(true);
            Collections.sort(dataPublicTransports, new Comparator<DataPublicTransport>() {
                @Override
                public int compare(DataPublicTransport lhs, DataPublicTransport rhs) {
                    // Compares durations explicitly, returning 0 for ties; Collections.sort is
                    // stable, so tied entries keep their previous order.
                    return lhs.getDuration() < rhs.getDuration() ? -1 : (lhs.getDuration() > rhs.getDuration()) ? 1 : 0;
                }
            });
        }
    }

    /**
     * This will sort the list by ETA in ascending order
     */
    private void sortListByETA() {
        // Clears the suggested and more labels, because the grouping from applyFilter no longer
        // holds after reordering. It then sorts by end time ascending, earliest arrival first; for
        // example, end times 900, 600, 600 become 600, 600, 900, with the two 600s in their
        // earlier order.
        if (mDataOperators != null) {
            for (DataPublicTransport taxi : mDataOperators) {
                taxi.setSuggestionText("");
            }
            showProgress(true);
            Collections.sort(mDataOperators, new Comparator<DataPublicTransport>() {
                @Override
                public int compare(DataPublicTransport lhs, DataPublicTransport rhs) {
                    return lhs.getEndTime() < rhs.getEndTime() ? -1 : (lhs.getEndTime() > rhs.getEndTime()) ? 1 : 0;
                }
            });
            showList(true);
            mAdapterOperatorList.notifyDataSetChanged();
            showProgress(false);
        }
    }

    /**
     * This will apply filters
     */
    private void applyFilter() {
        // Moves matching options to the front instead of hiding the rest. An option counts as a
        // match when no check fails. If mFilterTransport equals a single flag, the option must
        // satisfy willSatisfyTransport for that flag. For every flag bit set in mFilterTransport,
        // the option must also pass hasTransport for that flag.
        List<DataPublicTransport> mSuggestedList = new ArrayList<>();
        for (DataPublicTransport dataPublicTransport : mDataOperators) {
            dataPublicTransport.setSuggestionText("");
            if (!((mFilterTransport == EnumHexValuePublicTrans.BUS.getNumVal() && !dataPublicTransport.willSatisfyTransport(EnumHexValuePublicTrans.BUS)) ||
                    (mFilterTransport == EnumHexValuePublicTrans.TRAIN.getNumVal() && !dataPublicTransport.willSatisfyTransport(EnumHexValuePublicTrans.TRAIN)) ||
                    (mFilterTransport == EnumHexValuePublicTrans.AC_SERVICE.getNumVal() && !dataPublicTransport.willSatisfyTransport(EnumHexValuePublicTrans.AC_SERVICE)) ||
                    (mFilterTransport == EnumHexValuePublicTrans.NO_TRANSFERS.getNumVal() && !dataPublicTransport.willSatisfyTransport(EnumHexValuePublicTrans.NO_TRANSFERS)) ||
                    (((mFilterTransport & EnumHexValuePublicTrans.BUS.getNumVal()) == EnumHexValuePublicTrans.BUS.getNumVal() && !dataPublicTransport.hasTransport(EnumHexValuePublicTrans.BUS)) ||
                            ((mFilterTransport & EnumHexValuePublicTrans.TRAIN.getNumVal()) == EnumHexValuePublicTrans.TRAIN.getNumVal() && !dataPublicTransport.hasTransport(EnumHexValuePublicTrans.TRAIN)) ||
                            ((mFilterTransport & EnumHexValuePublicTrans.AC_SERVICE.getNumVal()) == EnumHexValuePublicTrans.AC_SERVICE.getNumVal() && !dataPublicTransport.hasTransport(EnumHexValuePublicTrans.AC_SERVICE)) ||
                            ((mFilterTransport & EnumHexValuePublicTrans.NO_TRANSFERS.getNumVal()) == EnumHexValuePublicTrans.NO_TRANSFERS.getNumVal() && !dataPublicTransport.hasTransport(EnumHexValuePublicTrans.NO_TRANSFERS)))))
                mSuggestedList.add(dataPublicTransport);
        }
        if (mSuggestedList.size() >= 1) {
            for (DataPublicTransport dataPublicTransport : mSuggestedList) {
                // Takes the matches out of the working list so that only the non-matching options
                // remain to follow them.
                mDataOperators.remove(dataPublicTransport);
            }
            // Only the first match gets the suggested label, and it heads the reordered list.
            mSuggestedList.get(0).setSuggestionText(getString(R.string.suggested));
        }
        // The first remaining option gets the more label; when nothing matched, that is simply the
        // first option in the list.
        if (mDataOperators.size() >= 1)
            mDataOperators.get(0).setSuggestionText(getString(R.string.more));

        switch (mFilterSortBy) {
            default:
                break;
        }
        // Rebuilds the displayed list in place, with matches first and the rest after them, each
        // group in its previous order.
        mSuggestedList.addAll(mDataOperators);
        mDataOperators.clear();
        mDataOperators.addAll(mSuggestedList);
        mAdapterOperatorList.notifyDataSetChanged();
    }

    /**
     * This will show the no results holder
     */
    private void showNoTaxis() {
        // Hides the list and the menu and shows the no-results panel; showList(true) undoes this.
        mFloatingActionMenu.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mHolderNoSearchResult.setVisibility(View.VISIBLE);
        setRefreshing(false);
    }

    private void clearAllFilters() {
        // Resets both filter fields, restores the full response list, makes the list and menu
        // visible again, and sorts by arrival time.
        showProgress(true);
        mListView.setVisibility(View.VISIBLE);
        mFloatingActionMenu.setVisibility(View.VISIBLE);
        mFilterTransport = 0;
        mFilterSortBy = EnumPublicTransSort.ARRIVAL_TIME;
        getOriginalList();
        sortListByETA();
        showProgress(false);
    }

    /**
     * This will remove the applied filters from mDataOperators
     */
    private void getOriginalList() {
        // Copies references from the response list, not new objects, so suggestion labels set by
        // applyFilter remain on the items until one of the sort methods clears them.
        if (mDataOperators != null && mDataOperatorsTempList != null) {
            mDataOperators.clear();
            for (DataPublicTransport taxi : mDataOperatorsTempList) {
                mDataOperators.add(taxi);
            }
        }
    }

    /**
     * This will sort the list by Cost in ascending order
     */
    private void sortListByCost() {
        // Sorts by regular fare in cents, cheapest first; every item needs a non-null fare chain,
        // or compare throws a NullPointerException. Labels are cleared first, for the same reason
        // as in sortListByETA.
        if (mDataOperators != null) {
            for (DataPublicTransport taxi : mDataOperators) {
                taxi.setSuggestionText("");
            }
            showProgress(true);
            Collections.sort(mDataOperators, new Comparator<DataPublicTransport>() {
                @Override
                public int compare(DataPublicTransport lhs, DataPublicTransport rhs) {
                    return lhs.getFare().getFare().getRegular().getCents() < rhs.getFare().getFare().getRegular().getCents() ? -1 : (lhs.getFare().getFare().getRegular().getCents() > rhs.getFare().getFare().getRegular().getCents()) ? 1 : 0;
                }
            });
            showList(true);
            mAdapterOperatorList.notifyDataSetChanged();
            showProgress(false);
        }
    }

    /**
     * True shows the list, menu and swipe layout and hides both panels; false hides them and shows
     * the no-filter-result panel, not the no-search-result one.
     */
    public void showList(boolean bool) {
        showProgress(true);
        setRefreshing(false);

        if (bool) {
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


    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                long id) {
            Log.d(TAG, "====================== mOnItemClickListener " + pos);
            // pos counts header rows, so the header count is subtracted to index mDataOperators;
            // with one header, pos 1 maps to index 0. The callback still receives the raw pos.
            mCallBackPublicTransport.onDetailsClick(mDataOperators.get(pos - mListView.getHeaderViewsCount()), pos);
        }
    };

    /**
     * Only stops an active refresh spinner, whatever value is passed; it never starts one.
     */
    private void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Lets the host activity fetch again for the stored trip id.
     */
    public void refreshList() {
        getMatchDataFromServer();
    }

    /**
     * Must be called before any row or button tap, because every click handler calls this
     * callback.
     */
    public void setCallback(ActivityShowOperatorsList.CallBackPublicTransport callBackPublicTransport) {
        this.mCallBackPublicTransport = callBackPublicTransport;
    }
}
