/*
 * Turns each row of a location-history cursor into a DataLocation and binds it to an inflated item
 * view. Taps on the row's icon or name area are reported to the registered
 * LocationCursorItemClickCallbacks. newView only inflates the layout, and bindView does all the
 * per-row work each time a view is shown or reused. Callbacks may be set at any time; taps that
 * happen while none are set do nothing.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.LocationCursorItemClickCallbacks;
import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.utils.Log;

public class CursorAdapterLocationHistory extends CursorAdapter {

    private static final String TAG = "RYA:CALocationHistory";

    private LayoutInflater mInflater;
    private LocationCursorItemClickCallbacks mCallbacks;
    /**
     * These two fields hold only the views of the most recently bound row, because every bindView
     * call overwrites them.
     */
    private View mIcon;
    private View mNameHolder;

    public void setCallbacks(LocationCursorItemClickCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }


    public CursorAdapterLocationHistory(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_location_history, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.placeName);
        TextView address = (TextView) view.findViewById(R.id.placeAddress);
        // Clears any listener on the whole row, so a reused view responds only through the icon
        // and name-holder listeners set below.
        view.setOnClickListener(null);
        final DataLocation dataLocation = new DataLocation();
        dataLocation.setLat(cursor.getFloat(cursor.getColumnIndex("latitude")));
        dataLocation.setLng(cursor.getFloat(cursor.getColumnIndex("longitude")));
        // Prefers full_address and falls back to the address column when full_address is null or
        // empty.
        String tempAddress = cursor.getString(cursor.getColumnIndex("full_address"));
        if (TextUtils.isEmpty(tempAddress)) {
            tempAddress = cursor.getString(cursor.getColumnIndex("address"));
        }
        dataLocation.setAddress(tempAddress);
        // A null name is stored as "" in the DataLocation, but the TextView further down is given
        // the raw column value.
        dataLocation.setName(cursor.getString(cursor.getColumnIndex("name")) == null ? "" : cursor.getString(cursor.getColumnIndex("name")));
        Log.d(TAG, " dataLocation " + dataLocation);
        // A new listener is built on every bind, so it carries this row's dataLocation even when
        // the view is reused. Ids other than icon and name_holder are ignored.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.icon:
                        if (mCallbacks != null) {
                            mCallbacks.onIconClick(dataLocation);
                        }
                        break;
                    case R.id.name_holder:
                        if (mCallbacks != null) {
                            mCallbacks.onNameClick(dataLocation);
                        }
                        break;

                }
            }
        };
        mIcon = view.findViewById(R.id.icon);
        mNameHolder = view.findViewById(R.id.name_holder);
        mIcon.setOnClickListener(onClickListener);
        mNameHolder.setOnClickListener(onClickListener);
        Log.d(TAG, " name "+cursor.getString(cursor.getColumnIndex("name")));
        name.setText(cursor.getString(cursor.getColumnIndex("name")));
        // The subtitle shows the second_name column, not the address stored in dataLocation.
        address.setText(cursor.getString(cursor.getColumnIndex("second_name")));
    }
}
