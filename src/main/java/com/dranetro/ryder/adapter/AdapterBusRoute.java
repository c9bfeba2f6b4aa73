/*
 * A single-choice list of bus routes, where the selection is kept in each DataBusRouteDetails'
 * selected flag rather than in the adapter. Each row shows route details, a radio button and the
 * headsign. Tapping any of four views in the row clears every flag, sets this route's flag and
 * refreshes the list, so all radio buttons redraw from the flags. The list is the caller's own, so
 * the caller can read the chosen route back from it.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataBusRouteDetails;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.widget.ViewBusDetails;

import java.util.List;

public class AdapterBusRoute extends ArrayAdapter<DataBusRouteDetails> {

    private static final String TAG = "RYA:AdapterBusRoute";
    private Context mContext;
    private List<DataBusRouteDetails> mRouteList;

    public AdapterBusRoute(Context context, List<DataBusRouteDetails> busRoutes) {
        super(context, R.layout.fragment_destination_item, busRoutes);
        mContext = context;
        mRouteList = busRoutes;
    }

    @Override
    public int getCount() {
        return mRouteList.size();
    }

    @Override
    public DataBusRouteDetails getItem(int position) {
        return mRouteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mRouteList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        View returnView = convertView;

        if (returnView == null) {
            returnView = LayoutInflater.from(mContext).inflate(R.layout.item_alert_bus_route, parent, false);
        }

        final DataBusRouteDetails dataBusRouteDetails = mRouteList.get(pos);

        // A new listener is built on each bind, capturing this row's route object, so a recycled
        // view always selects the item it currently shows.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first leaves exactly one route selected. For example, with A
                // selected, tapping C sets A false and C true, then notifyDataSetChanged rebinds
                // every row.
                resetSelectedList();
                dataBusRouteDetails.setSelected(true);
                notifyDataSetChanged();
            }
        };

        Log.d(TAG, position + " " + dataBusRouteDetails.isSelected());

        ViewBusDetails viewBusDetails = (ViewBusDetails) returnView.findViewById(R.id.bus_details);
        viewBusDetails.setBusRouteDetails(dataBusRouteDetails);
        RadioButton radioButton = (RadioButton) returnView.findViewById(R.id.radiobutton).findViewById(R.id.radiobutton);
        // The radio button is set on every bind because a recycled row still carries the checked
        // state of the item it showed before.
        radioButton.setChecked(dataBusRouteDetails.isSelected());
        returnView.findViewById(R.id.ll_bus_route).setOnClickListener(onClickListener);
        returnView.findViewById(R.id.radiobutton).setOnClickListener(onClickListener);
        returnView.findViewById(R.id.bus_details).setOnClickListener(onClickListener);
        returnView.findViewById(R.id.head_sign).setOnClickListener(onClickListener);

        TextView textViewHeadsign = (TextView) returnView.findViewById(R.id.head_sign);
        textViewHeadsign.setText(dataBusRouteDetails.getHeadSign());

        return returnView;
    }

    /**
     * Sets the selected flag to false on every route in the shared list.
     */
    private void resetSelectedList() {
        for (int i = 0; i < mRouteList.size(); i++) {
            mRouteList.get(i).setSelected(false);
        }
    }

}
