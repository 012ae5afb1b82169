/*
 * Stand-in for Google Play services' LocationRequest: the settings FusedLocationApi passes on to
 * Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_LOW_POWER = 104;

    long interval = 3600000L;
    float smallestDisplacement = 0F;
    int priority = PRIORITY_LOW_POWER;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * The argument is dropped here; the library keeps the fastest interval.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
