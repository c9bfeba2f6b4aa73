/*
 * animateMarkerToGB moves the marker from its current position to finalPosition through the
 * main-thread handler, one step about every 16 ms. Each step eases the time progress with
 * AccelerateDecelerateInterpolator, and the given LatLngInterpolator turns it into a position.
 */
package com.dranetro.ryder.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Map fragment that moves a marker smoothly to a new position. A new animation stops the one
 * still running, so the marker follows only the latest position.
 */
public class SyncedMapFragment extends SupportMapFragment {
    private static final int FRAME_MS = 16;
    /**
     * Bound to the main looper so that marker.setPosition runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator
            latLngInterpolator, final int durationMs) {
        // Clearing every pending callback cancels the previous animation. The start point is read
        // from the marker's current spot, so the new animation carries on from wherever the old
        // one stopped.
        mHandler.removeCallbacksAndMessages(null);
        final LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is elapsed time over duration, capped at 1. Example: a 500 ms duration
                // with 250 ms elapsed gives 0.5. A duration of 0 or less jumps straight to the end
                // on the first frame.
                float t = durationMs <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) durationMs);
                marker.setPosition(latLngInterpolator.interpolate(interpolator.getInterpolation(t), startPosition,
                        finalPosition));
                // Reposting stops once t reaches 1. The eased value at 1 is also 1, so the last
                // frame puts the marker exactly on finalPosition.
                if (t < 1f) {
                    mHandler.postDelayed(this, FRAME_MS);
                }
            }
        });
    }
}
