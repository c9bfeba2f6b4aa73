// Stand-in for Google Play services (Marker): a marker on a GoogleMap that keeps its position and icon.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + (icon == null ? "default" : "res " + icon.resourceId) + "}";
    }
}
