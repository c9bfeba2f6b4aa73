/*
 * Shows an image above a text label. Both come from XML attributes or setters, and updateViews
 * pushes them to the inflated child views on every change. Styled text, once set, takes precedence
 * over the plain string.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.Log;

public class ViewTopImage extends LinearLayout {
	private static final String TAG = "RYA:ViewTopImage";
	private Context context;
	private ImageView imageView;
	private TextView textView;
	private String text = "";
	private Spanned spannedText;
	private int drawableRes = 0;

	public ViewTopImage(Context context) {
		super(context, null);
		this.context = context;
		inflateXML();
	}

	public ViewTopImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are applied before inflation, so the first refresh uses them.
		applyAttributeSet(attrs);
		inflateXML();
	}


	public ViewTopImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		applyAttributeSet(attrs);
		inflateXML();
	}

	private void inflateXML() {
		inflate(getContext(), R.layout.view_top_image, this);
		imageView = (ImageView) findViewById(R.id.image);
		textView = (TextView) findViewById(R.id.text);
		updateViews();
	}

	private void updateViews() {
		Log.d(TAG, "drawableRes " + drawableRes);
		Log.d(TAG, "text " + text);
		imageView.setImageResource(drawableRes);
		// spannedText is never cleared. After setText(Spanned), a later setText(String) updates
		// the stored string and getText(), but the display keeps the styled text.
		if (spannedText != null)
			textView.setText(spannedText);
		else textView.setText(text);
	}

	private void applyAttributeSet(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ViewTopImage, 0, 0);
			// The text is null when the attribute is missing, and resource 0 leaves the image
			// empty.
			text = a.getString(0);
			drawableRes = a.getResourceId(1, 0);
			a.recycle();
		}
	}

	public String getText() {
		return text;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public void setDrawableRes(int drawableRes) {
		this.drawableRes = drawableRes;
		updateViews();
	}

	public void setText(String text) {
		this.text = text;
		updateViews();
	}

	public void setText(Spanned text) {
		spannedText = text;
		updateViews();
	}
}
