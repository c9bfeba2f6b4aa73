/*
 * Marker animations call interpolate with the eased fraction on every frame to place the marker
 * between its start and end.
 */
package com.dranetro.ryder.fragment;

import com.google.android.gms.maps.model.LatLng;

/**
 * Position between a (fraction 0) and b (fraction 1), for animating a marker.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight line in degrees that crosses the ±180° meridian when that way is shorter.
     */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Takes the short way round. Example: a at 170 and b at -170 give a delta of -340,
            // which becomes +20, so the marker moves east across 180.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            // Brings the result back into range. Example: at fraction 0.75 of that move, 170 + 15
            // = 185 becomes -175.
            if (lng > 180) {
                lng -= 360;
            } else if (lng < -180) {
                lng += 360;
            }
            return new LatLng(lat, lng);
        }
    }
}
