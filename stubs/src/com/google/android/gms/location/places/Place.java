// Stand-in for Google Play services (Place): a picked place (id, name, address, position).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Place here is a plain class built from four values, and each getter returns its value as given.
 */
public final class Place {
    private final String id;
    private final CharSequence name, address;
    private final LatLng latLng;

    public Place(String id, CharSequence name, CharSequence address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }
}
