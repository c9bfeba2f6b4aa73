/*
 * Row that shows one alternative travel option from a DataOperator: a name made of the operator
 * and its product type, a formatted fare and a duration. Each constructor inflates the row layout
 * and caches its three text views, so updateViews can be called right after construction;
 * showTopDivider toggles a divider in the same layout.
 */
package com.dranetro.ryder.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.DataOperator;
import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

public class ViewAlternativeMode extends LinearLayout {
    private static final String TAG = "RYA:ViewAlternativeMode";
    TextView time,fare, name;

    public ViewAlternativeMode(Context context) {
        super(context);
        inflateXML();
    }

    public ViewAlternativeMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateXML();
    }

    public ViewAlternativeMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateXML();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewAlternativeMode(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateXML();
    }

    public void updateViews(DataOperator dataOperator) {
        // Logs the operator, fare and duration before the row is filled.
        Log.d(TAG, "dataOperator.getOperator LEG_DEBUG " + dataOperator.getOperator());
        Log.d(TAG, "dataOperator.getFare LEG_DEBUG " + dataOperator.getFare());
        Log.d(TAG, "dataOperator.getDuration LEG_DEBUG " + dataOperator.getDuration());
        // The name is the operator, a space, then the product type's name; getOperatorProductType
        // must not be null here, or getName throws.
        name.setText(dataOperator.getOperator() + " " + dataOperator.getOperatorProductType().getName());
        fare.setText(Util.priceFormat(dataOperator.getFare()));
        // The duration is cast to int before formatting, so any fractional part is dropped.
        time.setText(DateUtil.getTimeDurationStringFromSeconds((int) dataOperator.getDuration()));
    }

    private void inflateXML() {
        inflate(getContext(), R.layout.layout_alternative_modes, this);
        name = (TextView) findViewById(R.id.name);
        fare = (TextView) findViewById(R.id.fare);
        time = (TextView) findViewById(R.id.time);
    }

    /**
     * Shows the divider above this row when true and removes it from the layout when false.
     */
    public void showTopDivider(boolean b) {
        findViewById(R.id.top_divider).setVisibility(b ? VISIBLE : GONE);
    }
}
