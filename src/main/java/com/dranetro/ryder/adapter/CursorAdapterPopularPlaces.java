/*
 * Binds popular-place cursor rows to item views, building a DataLocation from each row and making
 * the whole row clickable. A tap reports that location through onNameClick, and the row's icon is
 * picked from the location_type column. isEmpty always returns false, so an AdapterView using this
 * adapter treats it as having content and does not switch to its empty view, even with zero rows.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.LocationCursorItemClickCallbacks;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.utils.Log;

public class CursorAdapterPopularPlaces extends CursorAdapter {

    private static final String TAG = "RYA:CAPopularPlaces";

    private LayoutInflater mInflater;
    private LocationCursorItemClickCallbacks mCallbacks;

    public void setCallbacks(LocationCursorItemClickCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }


    public CursorAdapterPopularPlaces(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_popular_place, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // With a null cursor the inflated view is left unbound.
        if (cursor != null) {
            ImageView placeIcon = (ImageView) view.findViewById(R.id.place_icon);
            TextView name = (TextView) view.findViewById(R.id.placeName);
            TextView address = (TextView) view.findViewById(R.id.placeAddress);
            final DataLocation dataLocation = new DataLocation();
            dataLocation.setLat(cursor.getFloat(cursor.getColumnIndex("latitude")));
            dataLocation.setLng(cursor.getFloat(cursor.getColumnIndex("longitude")));
            // Same fallback as the address: full_address, or the address column when full_address
            // is null or empty.
            String tempAddress = cursor.getString(cursor.getColumnIndex("full_address"));
            if (TextUtils.isEmpty(tempAddress)) {
                tempAddress = cursor.getString(cursor.getColumnIndex("address"));
            }
            dataLocation.setAddress(tempAddress);
            dataLocation.setName(cursor.getString(cursor.getColumnIndex("name")) == null ? "" : cursor.getString(cursor.getColumnIndex("name")));

            // The listener sits on the whole row and only calls onNameClick; this adapter never
            // calls onIconClick.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "inside onCLick");
                    if (mCallbacks != null) {
                        mCallbacks.onNameClick(dataLocation);
                    }

                }
            };

            view.setOnClickListener(onClickListener);
            System.out.println("rows: " + cursor.getCount());

            System.out.println("name: " + cursor.getString(cursor.getColumnIndex("name")));
            System.out.println("add: " + cursor.getString(cursor.getColumnIndex("address")));


            name.setText(cursor.getString(cursor.getColumnIndex("name")));
            // Shows the raw address column, not the full_address-first value stored in
            // dataLocation.
            address.setText(cursor.getString(cursor.getColumnIndex("address")));

            // airport gets its own icon, while bus_station and railway_station share one. Any
            // other value leaves the ImageView's current image unchanged, which on a reused view
            // is whatever the last bind set.
            if (cursor.getString(cursor.getColumnIndex("location_type")).equals("airport")) {
                placeIcon.setImageResource(R.drawable.ic_airport);
            } else if (cursor.getString(cursor.getColumnIndex("location_type")).equals("bus_station")) {
                placeIcon.setImageResource(R.drawable.ic_railway_station);
            } else if (cursor.getString(cursor.getColumnIndex("location_type")).equals("railway_station")) {
                placeIcon.setImageResource(R.drawable.ic_railway_station);
            }
        }
    }

    /**
     * Reports non-empty whatever the cursor holds, which keeps an AdapterView from showing its
     * empty view.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
