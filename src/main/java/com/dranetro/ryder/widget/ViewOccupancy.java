/*
 * Shows how full a vehicle is as an icon and a label in an inflated layout. updateViews maps the
 * enumOccupancy field to a drawable and string resource for each of the five levels, and
 * setEnumOccupancy stores the level and redraws. setText and setDrawable write straight to the
 * child views instead, so a later setEnumOccupancy or redraw replaces what they set.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumOccupancy;

public class ViewOccupancy extends LinearLayout {
    private static final String TAG = "RYA:ViewOccupancy";

    /**
     * With the NO_DATA default, the first updateViews called from inflateXML shows the no-data
     * icon and label.
     */
    private EnumOccupancy enumOccupancy = EnumOccupancy.NO_DATA;
    private Drawable drawable;
    private String text;

    private ImageView imageView;
    private TextView textView;

    private Context context;

    public ViewOccupancy(Context context) {
        super(context, null);
        this.context = context;
        inflateXML();
    }

    public ViewOccupancy(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    public ViewOccupancy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributeSet(attrs);
        inflateXML();
    }

    /**
     * Index 0 of R.styleable.ViewOccupancy is a drawable and index 1 a string, both stored in
     * fields. A failure while reading is logged and leaves the fields as they were, and the array
     * is recycled in every case.
     */
    private void applyAttributeSet(AttributeSet attrs) {
        if(attrs != null){
            final TypedArray styledAttributes = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.ViewOccupancy, 0, 0);

            try{
                drawable = styledAttributes.getDrawable(0);
                text = styledAttributes.getString(1);
            }catch (Exception e){
                Log.d(TAG, "Exception", e);
            }finally{
                styledAttributes.recycle();
            }
        }
    }

    private void inflateXML() {
        inflate(getContext(), R.layout.view_occupancy, this);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        updateViews();
    }

    private void updateViews() {
        // Image and label come only from enumOccupancy here. For example, STANDING_ONLY selects
        // the standing-only icon and its label.
        switch (enumOccupancy) {
            case NO_DATA:
                imageView.setImageResource(R.drawable.ic_occupancy_no_data);
                textView.setText(R.string.lbl_occupancy_no_data);
                break;
            case NO_SPACE:
                imageView.setImageResource(R.drawable.ic_occupancy_no_space);
                textView.setText(R.string.lbl_occupancy_no_space);
                break;
            case STANDING_ONLY:
                imageView.setImageResource(R.drawable.ic_occupancy_standing_only);
                textView.setText(R.string.lbl_occupancy_standing_only);
                break;
            case FEW_SEATS:
                imageView.setImageResource(R.drawable.ic_occupancy_fewer_seats);
                textView.setText(R.string.lbl_occupancy_few_seats);
                break;
            case MANY_SEATS:
                imageView.setImageResource(R.drawable.ic_occupancy_many_seats);
                textView.setText(R.string.lbl_occupancy_many_seats);
                break;
        }
    }

    /**
     * This writes the text view directly without calling updateViews, so the text lasts only until
     * the next occupancy change.
     */
    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    /**
     * Like setText, this bypasses updateViews, and setEnumOccupancy later replaces the image with
     * the one for its level.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        imageView.setImageDrawable(drawable);
    }

    public EnumOccupancy getEnumOccupancy() {
        return enumOccupancy;
    }

    public void setEnumOccupancy(EnumOccupancy enumOccupancy) {
        this.enumOccupancy = enumOccupancy;
        updateViews();
    }
}
