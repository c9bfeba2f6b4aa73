/*
 * Shows stored trips in item_pending_trip rows, in one of two modes chosen at construction. In the
 * ongoing mode, tapping a row passes its position and trip to the ListItemClickCallback. In the
 * pending mode, tapping a row shows or hides its cancel panel, and the cancel button calls that
 * callback. At most one panel is open at a time: mOpenItem holds the open position, and
 * mCancelViewHolder holds the panel to hide before another one is shown. Every bind also fills in
 * the operator, logo, places, time and distance.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.ListItemClickCallback;
import com.dranetro.ryder.data.DataDBEntityTrip;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.util.List;

public class AdapterTripList extends ArrayAdapter<DataDBEntityTrip> {
    /**
     * Any whatList other than LIST_ONGOING, including LIST_PENDING, gets the pending behaviour.
     */
    public final static int LIST_ONGOING = 11;
    public final static int LIST_PENDING = 12;
    private final static String TAG = "RYA:AdapterTripList";
    /**
     * Cancel panel of the open row, or of the row most recently tapped. It is hidden before another
     * row's panel is shown.
     */
    private View mCancelViewHolder;
    private ListItemClickCallback mItemClickCallback;
    private List<DataDBEntityTrip> mTripList;
    private int mWhatList = LIST_ONGOING;
    /**
     * -1 means that no row's cancel panel is open.
     */
    private int mOpenItem = -1;
    private final Context mContext;

    public AdapterTripList(Context context, int resource,
                           List<DataDBEntityTrip> objects, int whatList) {
        super(context, resource, objects);
        mTripList = objects;
        mWhatList = whatList;
        mContext = context;
    }

    public void setItemClickCallback(ListItemClickCallback itemClickCallback) {
        mItemClickCallback = itemClickCallback;
    }

    @Override
    public int getCount() {
        return mTripList.size();
    }

    @Override
    public DataDBEntityTrip getItem(int position) {
        return mTripList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTripList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_pending_trip, parent, false);
        }
        final View retView = convertView;

        // Captures this bind's position and looks the trip up when tapped. Nothing happens when no
        // callback is set.
        final View.OnClickListener callBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mItemClickCallback != null) {
                    mItemClickCallback.onItemClick(position, mTripList.get(position));
                }
            }
        };
        // Every bind sets the panel from mOpenItem, because convertView may come from a row that was
        // open.
        View cancelHolder = convertView.findViewById(R.id.cancel_holder);
        cancelHolder.setVisibility(position == mOpenItem ? View.VISIBLE : View.GONE);

        if (mWhatList == AdapterTripList.LIST_ONGOING) {
            convertView.findViewById(R.id.view_holder).setOnClickListener(callBackClickListener);
        } else {
            // finding the views
            if (position == mOpenItem) {
                // When the open row is rebound, its panel is remembered so that tapping another
                // row can hide it.
                mCancelViewHolder = cancelHolder;
            }
            // In the pending mode, the item callback fires from the cancel button, not from
            // tapping the row.
            convertView.findViewById(R.id.cancel_trip).setOnClickListener(callBackClickListener);
            // Click listener for the view button
            View.OnClickListener viewHideShowListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, " mCancelViewHolder button click " + mCancelViewHolder);

                    // Hide the previously open item
                    if (mCancelViewHolder != null) {
                        mCancelViewHolder.setVisibility(View.GONE);
                    }

                    Log.d(TAG, " details button click " + retView.findViewById(R.id.details_holder));
                    // The panel is taken from the row this listener was bound to. Example: with
                    // row 5 open, tapping row 2 hides row 5's panel, shows row 2's and sets
                    // mOpenItem to 2. Tapping row 2 again hides it and resets mOpenItem to -1.
                    mCancelViewHolder = retView.findViewById(R.id.cancel_holder);

                    // Toggle this item
                    if (mOpenItem == position) {
                        mCancelViewHolder.setVisibility(View.GONE);
                        mOpenItem = -1;
                    } else {
                        mCancelViewHolder.setVisibility(View.VISIBLE);
                        mOpenItem = position;
                    }

                }
            };

            convertView.findViewById(R.id.view_holder).setOnClickListener(viewHideShowListener);
        }
        // Initiate the views
        TextView operator = (TextView) convertView.findViewById(R.id.tv_operator);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_operator_logo);
        TextView pickUpPlace = (TextView) convertView.findViewById(R.id.tv_pickup);
        TextView time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView dropUpPlace = (TextView) convertView.findViewById(R.id.tv_drop);
        TextView distance = (TextView) convertView.findViewById(R.id.tv_distance);


        // Get the data item
        DataDBEntityTrip dataDBEntityTrip = mTripList.get(position);
        // Set data to the views
        operator.setText(dataDBEntityTrip.getOperator());
        // The logo is chosen from the operator name through Util.getOperatorLogo.
        imageView.setImageResource(Util.getOperatorLogo(dataDBEntityTrip.getOperator()));
        pickUpPlace.setText(dataDBEntityTrip.getFromPlace());
        dropUpPlace.setText(dataDBEntityTrip.getToPlace());
        time.setText(dataDBEntityTrip.getTime());
        // Only the string "0" shows "--". Any other value, such as "3.2", goes through
        // format_distance.
        if (dataDBEntityTrip.getDist().equalsIgnoreCase("0")) {
            distance.setText("--");
        } else {
            distance.setText(mContext.getString(R.string.format_distance, dataDBEntityTrip.getDist()));
        }
        return convertView;
    }
}
