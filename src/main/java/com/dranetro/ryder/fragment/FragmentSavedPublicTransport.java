/*
 * Lists public transport entries saved in the local database, letting the user open one for
 * tracking or delete it. Once the activity is created, initView attaches an adapter over
 * mDataOperators and starts a background load. The load's result replaces the list contents and
 * the adapter is notified. A delete runs the database removal off the main thread, then drops the
 * row by position on the main thread. Both tasks show progress while running and swap the list for
 * a no-records view when nothing is left.
 */
package com.dranetro.ryder.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityPublicTransportTrack;
import com.dranetro.ryder.adapter.AdapterPublicTransportList;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.database.DataSource;
import com.dranetro.ryder.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class FragmentSavedPublicTransport extends MyFragment {
    private static final String TAG = "RYA:FrSavedPublicTransport";

    private ListView mListView;
    private AdapterPublicTransportList mAdapterOperatorList;
    private View mViewNoRecords;
    /**
     * Passed to the adapter and only changed in place (clear, addAll, remove), never reassigned,
     * followed by notifyDataSetChanged.
     */
    private List<DataPublicTransport> mDataOperators = new ArrayList<>();
    /**
     * Book-now and details both open the tracking screen for the tapped row. An item click only
     * shows a toast with the position, and delete starts the background delete.
     */
    private AdapterPublicTransportList.ItemDetailsClickListener mItemDetailsClickListener = new AdapterPublicTransportList.ItemDetailsClickListener() {

        @Override
        public void onBookNowClick(int position) {
            launchDetails(position);
        }

        @Override
        public void onDetailsClick(int position) {
            launchDetails(position);
        }

        @Override
        public void onItemClick(int position) {
            Util.toast("onItemClick " + position);
        }

        @Override
        public void onDeleteClick(int position) {
            new AsyncDeleteSavedPublicTransport().execute(position);
        }
    };

    /**
     * Takes a row position and deletes that row's id in the background. It returns the same
     * position so onPostExecute removes the matching entry. The list is read on the background
     * thread but changed only on the main thread.
     */
    class AsyncDeleteSavedPublicTransport extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            DataSource dataSource = new DataSource(mContext);
            // The id is looked up by position when the task runs, not when the delete was tapped.
            dataSource.deleteSavedPublicTransport(mDataOperators.get(integers[0]).getId());
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            showProgress(false);
            // intValue() forces the index-based remove(int); passing the Integer would pick
            // remove(Object), which searches for an equal element instead of removing by index.
            mDataOperators.remove(integer.intValue());
            // Removing the last row hides the list and shows the no-records view.
            if (mDataOperators.size() <= 0) {
                mListView.setVisibility(View.GONE);
                mViewNoRecords.setVisibility(View.VISIBLE);
            }

            mAdapterOperatorList.notifyDataSetChanged();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_public_transport, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Hides the soft keyboard whenever the fragment saves its state.
        Util.hideKeyBoard(mContext, getView());
    }

    /**
     * Passes the whole DataPublicTransport under the "PUBLIC_TRANS_DATA" key. This compiles only
     * because that class is Parcelable or Serializable.
     */
    private void launchDetails(int position) {
        Intent intent = new Intent(getActivity(), ActivityPublicTransportTrack.class);
        intent.putExtra("PUBLIC_TRANS_DATA", mDataOperators.get(position));
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    /**
     * Each call builds a new adapter over the same list and starts a fresh load.
     */
    private void initView(View view) {
        if (view != null) {
            mListView = (ListView) view.findViewById(R.id.operator_list);
            mAdapterOperatorList = new AdapterPublicTransportList(mContext, R.layout.item_operator_list, mDataOperators);
            mAdapterOperatorList.setOnItemClickListener(mItemDetailsClickListener);
            mListView.setAdapter(mAdapterOperatorList);

            mViewNoRecords = view.findViewById(R.id.no_records);
            new AsyncGetSavedPublicTransportList().execute();
        }
    }

    class AsyncGetSavedPublicTransportList extends AsyncTask<Void, Void, List<DataPublicTransport>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected List<DataPublicTransport> doInBackground(Void... voids) {
            DataSource dataSource = new DataSource(mContext);
            return dataSource.getPublicTransportOfflineList();
        }

        @Override
        protected void onPostExecute(List<DataPublicTransport> dataPublicTransports) {
            super.onPostExecute(dataPublicTransports);
            showProgress(false);
            // A null or empty result shows the no-records view and leaves the list untouched.
            // Otherwise the result replaces the list contents.
            if (dataPublicTransports != null && dataPublicTransports.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mViewNoRecords.setVisibility(View.GONE);

                // clear followed by addAll keeps the same list object the adapter was given.
                mDataOperators.clear();
                mDataOperators.addAll(dataPublicTransports);
                mAdapterOperatorList.notifyDataSetChanged();
            } else {
                mListView.setVisibility(View.GONE);
                mViewNoRecords.setVisibility(View.VISIBLE);
            }
        }
    }
}
