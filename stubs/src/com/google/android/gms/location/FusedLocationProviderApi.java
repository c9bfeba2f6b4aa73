// Stand-in for Google Play services (FusedLocationProviderApi): hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix among the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String p : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(p);
            if (l != null && (best == null || l.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) best = l;
        }
        return best;
    }

    /** Low-power requests use the network provider, others GPS; the other one when that is off. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, final LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        // No connected client is needed here, unlike the real API, which throws when the client is
        // not connected.
        final LocationManager lm = manager(client);
        String first = request.priority == LocationRequest.PRIORITY_LOW_POWER
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String second = first.equals(LocationManager.GPS_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String provider = lm.isProviderEnabled(first) ? first : lm.isProviderEnabled(second) ? second : null;
        if (provider == null) return;
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            int delivered;

            @Override
            public void onLocationChanged(Location location) {
                // Expiry and update count are checked only when a fix arrives, so a lapsed request
                // holds the provider until one more fix; the real API ends it on time.
                if (SystemClock.elapsedRealtime() > request.expirationTime || delivered >= request.numUpdates) {
                    lm.removeUpdates(this);
                    return;
                }
                delivered++;
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);
        lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forwarder,
                Looper.getMainLooper());
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) manager(client).removeUpdates(forwarder);
    }
}
