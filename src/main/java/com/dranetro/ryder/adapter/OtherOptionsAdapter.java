/*
 * RecyclerView adapter that shows, for each Optimal in the list, the clock time reached by adding
 * that option's duration to one shared creation timestamp. Each row holds a single time text.
 */
package com.dranetro.ryder.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.Optimal;
import com.dranetro.ryder.utils.DateUtil;

import java.util.ArrayList;

public class OtherOptionsAdapter extends RecyclerView.Adapter<OtherOptionsAdapter.ViewHolder> implements View.OnClickListener {

    private Activity activity;
    private ArrayList data;
    /**
     * One base timestamp shared by every row.
     */
    private Long createdTs;

    public OtherOptionsAdapter(Activity iActivity, ArrayList iData, Long iCreatedTs) {
        activity = iActivity;
        data = iData;
        createdTs = iCreatedTs;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_option_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The raw list must hold Optimal objects, and each duration must parse as a long, or
        // binding throws.
        Optimal otherOptionsModel = (Optimal) data.get(position);
        Long dur =  Long.parseLong(otherOptionsModel.getDuration());
        // duration is in minutes, timestamps in seconds
        Long otherTime = dur*60+createdTs;
        // Example: duration "15" and createdTs 1000 give 15*60+1000 = 1900 s, passed as 1,900,000
        // ms and formatted as a 12-hour time with AM/PM.
        holder.timeText.setText(DateUtil.convertToLocalTimeZone(otherTime*1000,"hh:mm a"));
    }

    /**
     * The id is the position, so ids follow list order rather than the items themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

    }
}
