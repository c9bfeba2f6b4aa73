/*
 * A RecyclerView adapter that shows one row per DataAlert from the list it was given: route
 * headsign, stop name, bus details and a formatted start time. Taps on the delete icon and on the
 * row layout go to the CallbackAlertClick set through setCallbackAlertClick. That callback must be
 * set before the user can tap, because both listeners call it without a null check.
 */
package com.dranetro.ryder.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.CallbackAlertClick;
import com.dranetro.ryder.data.DataAlert;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.widget.ViewBusDetails;

import java.util.List;

public class AdapterAlerts extends RecyclerView.Adapter<AdapterAlerts.ViewHolder> {

    CallbackAlertClick mCallbackAlertClick;
    private List<DataAlert> mDataAlerts;


    /**
     * Keeps the caller's list itself, so any change to it must be followed by a notify call on
     * this adapter.
     */
    public AdapterAlerts(List<DataAlert> dataAlert) {
        mDataAlerts = dataAlert;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_active_alerts, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the item at the holder's current adapter position rather than the bind-time
        // argument.
        final DataAlert dataAlert = mDataAlerts.get(holder.getAdapterPosition());
        holder.title.setText(dataAlert.getRoute().getHeadsign());
        holder.address.setText(dataAlert.getStop().getName());
        holder.viewBusDetails.setBusRouteDetails(dataAlert);
        // The start time is multiplied by 1000L to turn seconds into milliseconds in long
        // arithmetic, so large values don't overflow int; for example 1,500,000,000 becomes
        // 1,500,000,000,000.
        holder.time.setText(DateUtil.convertToLocalTimeZone(dataAlert.getStartTime() * 1000L, "hh:mm a"));

        holder.delete.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so it reflects any moves made since
                        // the row was bound.
                        mCallbackAlertClick.deleteClick(holder.getAdapterPosition());
                    }
                });

        holder.alertLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbackAlertClick.alertClick(holder.getAdapterPosition());
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mDataAlerts.size();
    }

    public void setCallbackAlertClick(CallbackAlertClick callbackAlertClick) {
        mCallbackAlertClick = callbackAlertClick;
    }

    /**
     * Looks up each child view once per inflated row, so rebinding doesn't search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView time;
        public TextView address;
        public ViewBusDetails viewBusDetails;
        public View delete;
        public LinearLayout alertLayout;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            time = (TextView) v.findViewById(R.id.tv_subtime);
            address = (TextView) v.findViewById(R.id.address);
            viewBusDetails = (ViewBusDetails) v.findViewById(R.id.bus_details);
            delete = v.findViewById(R.id.image_delete);
            alertLayout = (LinearLayout) v.findViewById(R.id.alert_layout);
        }
    }
}
