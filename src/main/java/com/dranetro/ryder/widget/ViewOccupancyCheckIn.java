/*
 * Shows an occupancy level as an icon and a label, and lets a tap toggle a checked-in flag. The
 * occupancy value and the flag drive the display. Their setters and each handled tap end in
 * updateViews, which picks the icon and label for the level and then swaps in the selected icon
 * when checked in. Taps toggle the flag only after a non-null listener is set, because the
 * internal handler is attached to the holder view only then.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumOccupancy;

public class ViewOccupancyCheckIn extends LinearLayout {
	private static final String TAG = "RYA:ViewCheckIn";
	private Context context;
	private Drawable drawable;
	private String text;
	private EnumOccupancy enumOccupancy = EnumOccupancy.NO_SPACE;
	private boolean isCheckedIn;
	private ImageView imageView;
	private TextView textView;
	private View viewHolder;
	private View.OnClickListener mParentOnClickListener;

	/**
	 * The flag flips before the caller's listener runs, so a listener reading isCheckedIn() sees
	 * the new value. The icon is refreshed only after the listener returns.
	 */
	private View.OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isCheckedIn = !isCheckedIn;
			if (mParentOnClickListener != null) {
				mParentOnClickListener.onClick(ViewOccupancyCheckIn.this);
			}
			updateViews();
		}
	};

	public ViewOccupancyCheckIn(Context context) {
		super(context, null);
		this.context = context;
		inflateXML();
	}

	public ViewOccupancyCheckIn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyAttributeSet(attrs);
		inflateXML();
	}


	public ViewOccupancyCheckIn(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		applyAttributeSet(attrs);
		inflateXML();
	}

	private void applyAttributeSet(AttributeSet attrs) {

	}

	private void inflateXML() {
		inflate(getContext(), R.layout.view_occupancy_checkin, this);
		imageView = (ImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.text);
		viewHolder = findViewById(R.id.holder);
		updateViews();
	}

	/**
	 * The label always follows the occupancy level. The image is overwritten when checked in, so
	 * FEW_SEATS while checked in shows the few-seats label with the selected icon.
	 */
	private void updateViews() {
		switch (enumOccupancy) {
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
		if (isCheckedIn) {
			imageView.setImageResource(R.drawable.ic_occupancy_selected);
		}
	}

	/**
	 * Text set here is replaced by the occupancy label on the next updateViews call, for example
	 * after a tap or setEnumOccupancy.
	 */
	public void setText(String text) {
		this.text = text;
		textView.setText(text);
	}

	/**
	 * This drawable is likewise replaced by the occupancy or selected icon at the next refresh.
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

	public boolean isCheckedIn() {
		return isCheckedIn;
	}

	public void setCheckedIn(boolean checkedIn) {
		isCheckedIn = checkedIn;
		updateViews();
	}

	/**
	 * A null listener detaches the handler from the holder, so taps no longer toggle the flag. Any
	 * other listener re-enables toggling and receives this widget as the clicked view, not the
	 * holder.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (l == null) {
			viewHolder.setOnClickListener(null);
			mParentOnClickListener = null;
		} else {
			viewHolder.setOnClickListener(mOnClickListener);
			mParentOnClickListener = l;
		}
	}
}
