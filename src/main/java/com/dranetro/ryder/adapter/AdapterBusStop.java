/*
 * An ArrayAdapter that shows a string array of bus stop names, one TextView per row. The
 * ViewHolder is cached in the row tag on first inflation and reused when the row is recycled.
 */
package com.dranetro.ryder.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranetro.ryder.R;

public class AdapterBusStop extends ArrayAdapter<String>  {

    private Context mcontext;
    private String[] mbusStops;

    public AdapterBusStop (Context context,String[] object){
        super(context,R.layout.fragment_destination_item,object);

        mcontext = context;
        mbusStops =object;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

     if (convertView == null) {
         // Inflating through the Activity's inflater means the context passed in must be an
         // Activity.
         convertView = ((Activity) mcontext).getLayoutInflater().
                 inflate(R.layout.fragment_destination_item, null);

         viewHolder = new ViewHolder();

         viewHolder.mName = (TextView) convertView.findViewById(R.id.busStopName);
         convertView.setTag(viewHolder);


         convertView.setTag(R.id.busStopName,viewHolder.mName);

     }

     else {
         viewHolder = (ViewHolder) convertView.getTag();
     }

     // The position indexes the same array given to the base adapter, so it always lies within the
     // row count.
     viewHolder.mName.setText(mbusStops[position]);
     return convertView;
    }

     static class ViewHolder {

        protected TextView mName;
    }

}
