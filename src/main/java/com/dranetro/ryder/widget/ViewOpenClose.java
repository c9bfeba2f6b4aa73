/*
 * Switches between an open and a closed state, each with its own icon and text, and shows the pair
 * for the current state. Icons and texts come from XML attributes or the setters. When only one
 * state's value is given, it fills in for the other. A tap on the holder flips the state even with
 * no listener set, because the internal handler is attached during inflation. A caller's listener
 * is then told of each flip.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;

public class ViewOpenClose extends LinearLayout {
	private static final String TAG = "RYA:ViewOpenClose";
	private Context context;
	private ImageView imageView;
	private TextView textView;
	private String openText = "";
	private String closeText = "";
	private int closeDrawableRes = 0;
	private int openDrawableRes = 0;
	private boolean isOpen = true;
	private View viewHolder;
	private View.OnClickListener mParentOnClickListener;

	/**
	 * The state flips before the caller's listener runs, so isSelected() inside the listener
	 * already returns the new state. The views update afterwards.
	 */
	private View.OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isOpen = !isOpen;
			if (mParentOnClickListener != null) {
				mParentOnClickListener.onClick(ViewOpenClose.this);
			}
			updateViews();
		}
	};

	public ViewOpenClose(Context context) {
		super(context, null);
		this.context = context;
		inflateXML();
	}

	public ViewOpenClose(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are applied before inflation, so the first updateViews call shows the XML
		// values. The one-argument constructor keeps the empty-text and resource-0 defaults.
		applyAttributeSet(attrs);
		inflateXML();
	}


	public ViewOpenClose(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		applyAttributeSet(attrs);
		inflateXML();
	}

	private void inflateXML() {
		inflate(getContext(), R.layout.view_open_close, this);
		imageView = (ImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.text);
		viewHolder = findViewById(R.id.holder);
		viewHolder.setOnClickListener(mOnClickListener);
		updateViews();
	}

	private void updateViews() {
		if (isOpen) {
			// A resource id of 0 leaves the image view with no image.
			imageView.setImageResource(openDrawableRes);
			textView.setText(openText);
		} else {
			imageView.setImageResource(closeDrawableRes);
			textView.setText(closeText);
		}
	}

	private void applyAttributeSet(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ViewOpenClose, 0, 0);
			// Attributes are read by index in the ViewOpenClose styleable: 2 and 3 for the texts,
			// 0 and 1 for the drawables. A missing text comes back null and a missing drawable
			// comes back as 0.
			openText = a.getString(2);
			closeText = a.getString(3);
			openDrawableRes = a.getResourceId(0, 0);
			closeDrawableRes = a.getResourceId(1, 0);
			// When the open text is empty, the close text is copied into it, even if that is also
			// empty. Only when the open text is set and the close text is empty does the close
			// text copy it. Example: if only the open text is given, both states show it.
			if (TextUtils.isEmpty(openText)) {
				openText = closeText;
			} else if (TextUtils.isEmpty(closeText)) {
				closeText = openText;
			}
			// Icons use the same one-way fallback, with 0 meaning unset.
			if (openDrawableRes == 0) {
				openDrawableRes = closeDrawableRes;
			} else if (closeDrawableRes == 0) {
				closeDrawableRes = openDrawableRes;
			}
			a.recycle();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// A null listener also detaches the internal handler, so taps stop toggling the state
		// until a listener is set again.
		if (l == null) {
			viewHolder.setOnClickListener(null);
			mParentOnClickListener = null;
		} else {
			viewHolder.setOnClickListener(mOnClickListener);
			mParentOnClickListener = l;
		}
	}

	/**
	 *
	 * @param open flag to set open/close condition
	 */
	public void setOpen(boolean open) {
		isOpen = open;
		updateViews();
	}

	/**
	 *
	 * @param closeText text to show on close state
	 */
	public void setCloseText(String closeText) {
		this.closeText = closeText;
		updateViews();
	}

	/**
	 *
	 * @param closeDrawableRes drawable to show on close state
	 */
	public void setCloseDrawableRes(int closeDrawableRes) {
		this.closeDrawableRes = closeDrawableRes;
		updateViews();
	}

	/**
	 *
	 * @param openDrawableRes drawable to show on open state
	 */
	public void setOpenDrawableRes(int openDrawableRes) {
		this.openDrawableRes = openDrawableRes;
		updateViews();
	}

	/**
	 *
	 * @param openText text to show on open state
	 */
	public void setOpenText(String openText) {
		this.openText = openText;
		updateViews();
	}

	/**
	 * Reports the open state in place of the view's selected state.
	 */
	@Override
	public boolean isSelected() {
		return isOpen;
	}

	/**
	 *
	 * @return return text to show on open state
	 */
	public String getOpenText() {
		return openText;
	}

	/**
	 *
	 * @return return text to show on close state
	 */
	public String getCloseText() {
		return closeText;
	}

	/**
	 *
	 * @return return drawable to show on close state
	 */
	public int getCloseDrawableRes() {
		return closeDrawableRes;
	}

	/**
	 *
	 * @return return drawable to show on open state
	 */
	public int getOpenDrawableRes() {
		return openDrawableRes;
	}
}
