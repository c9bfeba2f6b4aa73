/*
 * Lists bus stops by name in item_bus_stop rows. It keeps its own reference to the list and
 * answers count, item and view from it, inflating a row only when no recycled convertView is
 * given.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataBusStop;

import java.util.List;

public class AdapterSelectBusStop extends ArrayAdapter<DataBusStop> {

    Context mContext;
    List<DataBusStop> mDataBusStops;
    public AdapterSelectBusStop(Context context, int resource,
                                List<DataBusStop> objects) {
        super(context, resource, objects);
        mContext = context;
        mDataBusStops = objects;
    }

    @Override
    public int getCount() {
        return mDataBusStops.size();
    }

    @Override
    public DataBusStop getItem(int position) {
        return mDataBusStops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the stop's hashCode, so two equal stops share an id, and ids are not promised
        // to be unique.
        return mDataBusStops.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as is, and only its name text is overwritten.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_stop, parent, false);
        }
        DataBusStop dataBusStop = mDataBusStops.get(position);
        ((TextView)convertView.findViewById(R.id.placeName)).setText(dataBusStop.getName());
        return convertView;
    }
}
