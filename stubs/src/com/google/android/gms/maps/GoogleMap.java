// Stand-in for Google Play services (GoogleMap): keeps its markers, camera, map type and my-location flag; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private OnCameraChangeListener cameraListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Like a real map, the change listener hears of the new camera after this call returns. */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        final CameraPosition moved = camera;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraListener != null) cameraListener.onCameraChange(moved);
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored; the real map also needs a location permission and throws
        // SecurityException without one.
        myLocationEnabled = enabled;
    }

    @Override
    public String toString() {
        return "GoogleMap{type=" + mapType + ", myLocation=" + myLocationEnabled + ", camera=" + camera
                + ", markers=" + markers + "}";
    }
}
