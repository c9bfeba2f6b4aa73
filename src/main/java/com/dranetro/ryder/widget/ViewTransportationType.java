/*
 * Shows a transportation type as a pair of child views, one with the selected look and one with
 * the unselected look, each holding an icon and the type's name. initViews fills both children for
 * the current type. updateViewSelectState shows one child and hides the other. The type comes from
 * an XML integer attribute or from setEnumTransportationType. Selection changes only through
 * setViewSelected, because a tap just forwards to the caller's listener.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.data.EnumTransportationType;

public class ViewTransportationType extends LinearLayout {
	private static final String TAG = "RYA:TransportationType";
	private Context context;
	private View viewSelected;
	private View viewUnSelected;
	private boolean selected = false;
	private EnumTransportationType enumTransportationType = EnumTransportationType.TAXI;
	private View.OnClickListener mParentClickListener;

	/**
	 * Reports this widget as the clicked view, not the tapped child, and does not change the
	 * selected flag.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mParentClickListener != null) {
				mParentClickListener.onClick(ViewTransportationType.this);
			}
		}
	};

	public ViewTransportationType(Context context) {
		super(context, null);
		this.context = context;
		inflateXML();
	}

	public ViewTransportationType(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		applyAttributeSet(attrs);
		inflateXML();
	}


	public ViewTransportationType(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		applyAttributeSet(attrs);
		inflateXML();
	}

	public boolean isViewSelected() {
		return selected;
	}

	public void setViewSelected(boolean selected) {
		this.selected = selected;
		updateViewSelectState();
	}

	public EnumTransportationType getEnumTransportationType() {
		return enumTransportationType;
	}

	public void setEnumTransportationType(EnumTransportationType enumTransportationType) {
		this.enumTransportationType = enumTransportationType;
		initViews();
	}

	private void applyAttributeSet(AttributeSet attrs) {
		if (attrs != null) {
			// Reads an integer at index 0, defaulting to 0, and maps it with
			// EnumTransportationType.getEnum. If anything throws, the error is logged and the TAXI
			// default stays. The array is recycled in finally, so it is released on both paths.
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewOccupancy, 0, 0);
			try {
				int occupancy = a.getInt(0, 0);
				enumTransportationType = EnumTransportationType.getEnum(occupancy);

				Log.d(TAG, " apply attributed enumTransportationType : " + enumTransportationType);
			} catch (Exception e) {
				Log.d(TAG, "Exception", e);
			} finally {
				a.recycle();
			}
		}

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The forwarder is attached to both children whenever they exist, even for a null
		// listener. The listener's null check happens at click time.
		mParentClickListener = l;
		if (viewUnSelected != null) {
			viewUnSelected.setOnClickListener(mOnClickListener);
			viewSelected.setOnClickListener(mOnClickListener);
		}
	}

	private void inflateXML() {
		inflate(getContext(), R.layout.view_transportation_type, this);
		viewSelected = findViewById(R.id.selected);
		viewUnSelected = findViewById(R.id.un_selected);
		// Only the content is set here. Which child is visible is left to the layout until
		// setViewSelected is called.
		initViews();
	}

	private void initViews() {
		if (viewSelected != null) {
			// Taxi resources are the starting values, so TAXI and any type not listed in the
			// switch keep them.
			int selectedDrawable = R.drawable.ic_taxi_white;
			int unSelectedDrawable = R.drawable.ic_taxi;
			int name = R.string.taxi;
			switch (enumTransportationType) {
				case SHARED_TAXI:
					selectedDrawable = R.drawable.ic_share_taxi_white;
					unSelectedDrawable = R.drawable.ic_share_taxi;
					name = R.string.share_taxi;
					break;
				case BIKE:
					selectedDrawable = R.drawable.ic_bike_taxi_white;
					unSelectedDrawable = R.drawable.ic_bike_taxi;
					name = R.string.bike;
					break;
				case PUBLIC_TRANSPORT:
					selectedDrawable = R.drawable.ic_public_transportation_white;
					unSelectedDrawable = R.drawable.ic_public_transportation;
					name = R.string.public_transportation;
					break;
			}

			// Both children get the same name string and differ only in their icon.
			ImageView imageViewSelected = (ImageView) viewSelected.findViewById(R.id.image_selected);
			ImageView imageViewUnSelected = (ImageView) viewUnSelected.findViewById(R.id.image_un_selected);
			TextView textViewSelected = (TextView) viewSelected.findViewById(R.id.text_selected);
			TextView textViewUnSelected = (TextView) viewUnSelected.findViewById(R.id.text_un_selected);
			imageViewSelected.setImageResource(selectedDrawable);
			imageViewUnSelected.setImageResource(unSelectedDrawable);
			textViewSelected.setText(name);
			textViewUnSelected.setText(name);
		}
	}

	private void updateViewSelectState() {
		if (selected) {
			viewSelected.setVisibility(VISIBLE);
			viewUnSelected.setVisibility(GONE);
		} else {
			viewSelected.setVisibility(GONE);
			viewUnSelected.setVisibility(VISIBLE);
		}
	}

}
