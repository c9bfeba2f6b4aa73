/*
 * Clips a Volley NetworkImageView's drawing to a circle. onSizeChanged rebuilds the circular path
 * whenever the view's size changes, and onDraw applies that path around the normal drawing.
 */
package com.dranetro.ryder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView whose image (downloaded, default or error) is drawn clipped to the largest
 * circle centred in the view.
 */
public class MyCircularNetworkImageView extends NetworkImageView {
	private final Path mClipPath = new Path();

	public MyCircularNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		// The radius is half the shorter side, so a 200×120 view gets a circle of radius 60
		// centred at (100, 60).
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring the canvas removes the clip, so later drawing on it is not cut.
		canvas.restoreToCount(saveCount);
	}
}
