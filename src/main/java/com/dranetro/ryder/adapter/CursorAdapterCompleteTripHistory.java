/*
 * Fills item_trip rows for completed trips from a Cursor. It reads the operator, from_place,
 * to_place, trip_time and dist columns by name on each bind. newView only inflates a row, and the
 * CursorAdapter calls bindView with the cursor already moved to that row.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.Util;

public class CursorAdapterCompleteTripHistory extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public CursorAdapterCompleteTripHistory(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;
        // The inflater is looked up once and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_trip, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Initiate the views
        TextView operator = (TextView) view.findViewById(R.id.tv_operator);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_operator_logo);
        TextView pickUpPlace = (TextView) view.findViewById(R.id.tv_pickup);
        TextView time = (TextView) view.findViewById(R.id.tv_time);
        TextView dropUpPlace = (TextView) view.findViewById(R.id.tv_drop);
        TextView distance = (TextView) view.findViewById(R.id.tv_distance);
        // Set data to the views
        operator.setText(cursor.getString(cursor.getColumnIndex("operator")));
        imageView.setImageResource(Util.getOperatorLogo(cursor.getString(cursor.getColumnIndex("operator"))));
        pickUpPlace.setText(cursor.getString(cursor.getColumnIndex("from_place")));
        dropUpPlace.setText(cursor.getString(cursor.getColumnIndex("to_place")));
        time.setText(cursor.getString(cursor.getColumnIndex("trip_time")));
        // Unlike AdapterTripList, a "0" distance is not replaced by "--" and is always formatted.
        distance.setText(mContext.getString(R.string.format_distance,
                cursor.getString(cursor.getColumnIndex("dist"))));
    }
}
