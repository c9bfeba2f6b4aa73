/*
 * An ArrayAdapter listing public transport journeys. Each row shows an optional suggestion line
 * and a JourneyDetailView bound to its DataPublicTransport. Clicks on the journey view go by
 * position to the ItemDetailsClickListener: onDeleteClick for a view with id delete,
 * onBookNowClick for anything else. That listener must be set before the user can tap, because it
 * is called without a null check.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.widget.JourneyDetailView;

import java.util.List;

public class AdapterPublicTransportList extends ArrayAdapter<DataPublicTransport> {


    private static final String TAG = "RYA:AdOperatorList";
    private List<DataPublicTransport> mDataOperators;
    private Context mContext;
    private ItemDetailsClickListener mItemDetailsClickListener;
    private View mDetailsView;

    private int mOpenItem = -1;

    public AdapterPublicTransportList(Context context, int resource, List<DataPublicTransport> dataOperators) {
        super(context, resource, dataOperators);
        mContext = context;
        mDataOperators = dataOperators;
    }

    public void setOnItemClickListener(ItemDetailsClickListener itemDetailsClickListener) {
        mItemDetailsClickListener = itemDetailsClickListener;
    }

    @Override
    public int getCount() {
        return mDataOperators.size();
    }

    @Override
    public DataPublicTransport getItem(int position) {
        return mDataOperators.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataOperators.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;

        View retView = convertView;

        if (retView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            retView = inflater.inflate(R.layout.item_public_transport, parent, false);
        }

        // TextUtils.isEmpty is true for both null and "", so either hides the line. Both branches
        // set visibility because rows are recycled.
        if (TextUtils.isEmpty(mDataOperators.get(position).getSuggestionText())) {
            retView.findViewById(R.id.suggestion_text).setVisibility(View.GONE);
        } else {
            retView.findViewById(R.id.suggestion_text).setVisibility(View.VISIBLE);
            ((TextView) retView.findViewById(R.id.suggestion_text)).setText(mDataOperators.get(position).getSuggestionText());
        }

        JourneyDetailView journeyDetailView = ((JourneyDetailView) retView.findViewById(R.id.journey_details_view));

        DataPublicTransport dataOperator = mDataOperators.get(pos);


        journeyDetailView.setDataPublicTransport(dataOperator);

        // Only a click whose view has id delete goes to onDeleteClick; any other view id goes to
        // onBookNowClick.
        journeyDetailView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.delete) {
                            mItemDetailsClickListener.onDeleteClick(pos);
                        } else {
                            mItemDetailsClickListener.onBookNowClick(pos);
                        }
                    }
                });

        return retView;
    }


    /**
     * In this adapter, only onDeleteClick and onBookNowClick are ever called.
     */
    public interface ItemDetailsClickListener {

        void onItemClick(int pos);

        void onDetailsClick(int pos);

        void onBookNowClick(int pos);

        void onDeleteClick(int pos);
    }
}
