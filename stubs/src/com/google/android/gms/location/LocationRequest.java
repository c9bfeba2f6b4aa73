// Stand-in for Google Play services (LocationRequest): how often, how far and how many updates to ask Android for.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;
    long interval, expirationTime = Long.MAX_VALUE;
    int priority, numUpdates = Integer.MAX_VALUE;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // A negative interval is kept here, while the real LocationRequest rejects it with an
        // IllegalArgumentException.
        interval = millis;
        return this;
    }

    /** LocationManager has no separate fastest rate; the interval is its minimum time. */
    public LocationRequest setFastestInterval(long millis) {
        // The argument is dropped, while the real LocationRequest stores it as the fastest
        // interval.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        long now = SystemClock.elapsedRealtime();
        expirationTime = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + millis;
        return this;
    }

    /** Time in SystemClock.elapsedRealtime() terms. */
    public LocationRequest setExpirationTime(long millis) {
        expirationTime = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
