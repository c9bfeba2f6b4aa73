/*
 * An ArrayAdapter for arrival times that shows each time next to an occupancy indicator.
 * mArrivalTime and mOccupancyType are parallel arrays indexed by the same position, and only
 * mArrivalTime is handed to the base adapter, so it sets the row count. Rows cache their views in
 * a ViewHolder stored as the row's tag.
 */
package com.dranetro.ryder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumOccupancy;
import com.dranetro.ryder.widget.ViewOccupancy;

public class AdapterArrivingTime extends ArrayAdapter<String> {

    private Context mcontext;
    private String[] mArrivalTime;
    private String[] mOccupancyType;

    public AdapterArrivingTime(Context context, String[] object, String[] occupancyType) {
        super(context, R.layout.fragment_arrivingtime_item, object);
        mcontext = context;
        mArrivalTime = object;
        mOccupancyType = occupancyType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The context is cast to Activity to reach its inflater, so constructing this with any
            // other Context fails here with a ClassCastException.
            convertView = ((Activity) mcontext).getLayoutInflater().
                    inflate(R.layout.fragment_arrivingtime_item, null);

            viewHolder = new ViewHolder();

            viewHolder.mTime = (TextView) convertView.findViewById(R.id.arriving_at_time);
            viewHolder.mOccupancy = (ViewOccupancy) convertView.findViewById(R.id.occupancy_type);
            convertView.setTag(viewHolder);


            // These keyed tags also store each child under its own id, but this method reads back
            // only the plain holder tag.
            convertView.setTag(R.id.arriving_at_time, viewHolder.mTime);
            convertView.setTag(R.id.occupancy_type, viewHolder.mOccupancy);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position must be within mArrivalTime, the same array handed to the base adapter, and
        // mOccupancyType holds the matching EnumOccupancy name.
        viewHolder.mTime.setText(mArrivalTime[position]);
        // EnumOccupancy.valueOf throws IllegalArgumentException for any string that isn't an exact
        // constant name.
        viewHolder.mOccupancy.setEnumOccupancy(EnumOccupancy.valueOf(mOccupancyType[position]));
        return convertView;
    }

    static class ViewHolder {
        protected TextView mTime;
        private ViewOccupancy mOccupancy;
    }

}
