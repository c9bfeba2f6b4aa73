/*
 * An ArrayAdapter that shows each DataCountryCode as a row with its name and code. getView reuses
 * a recycled row when there is one and inflates item_country_code otherwise. Count, items and ids
 * all come from the list kept in mDataCountryCodes.
 */
package com.dranetro.ryder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataCountryCode;

import java.util.List;

public class AdapterCountryCodeList extends ArrayAdapter<DataCountryCode> {

    private static final String TAG = "RYA:AdCountryCodeList";

    private List<DataCountryCode> mDataCountryCodes;
    private Context mContext;

    public AdapterCountryCodeList(Context context, List<DataCountryCode> dataCountryCodes) {
        // The resource id -1 is never inflated by this adapter's getView, which inflates
        // item_country_code itself.
        super(context, -1, dataCountryCodes);
        mDataCountryCodes = dataCountryCodes;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataCountryCodes.size();
    }

    @Override
    public DataCountryCode getItem(int position) {
        return mDataCountryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the object's hashCode, so it follows DataCountryCode's own hashCode.
        return mDataCountryCodes.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        // A recycled row already has the item_country_code layout, so only its text is rewritten
        // below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            retView = inflater.inflate(R.layout.item_country_code, parent, false);
        }

        DataCountryCode dataCountryCode = mDataCountryCodes.get(position);

        TextView name = (TextView) retView.findViewById(R.id.name);
        name.setText(dataCountryCode.getName());

        TextView code = (TextView) retView.findViewById(R.id.code);
        code.setText(dataCountryCode.getCode());
        return retView;
    }

}
