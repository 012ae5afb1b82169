/*
 * Stand-in for Google Play services' fused location provider. Fixes come from Android's own
 * LocationManager: GPS for high accuracy, the network provider otherwise.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    @SuppressLint("MissingPermission")
    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            Location last = null;
            for (String provider : manager(client).getProviders(true)) {
                Location l = manager(client).getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            return last;
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener wrapper = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            listeners.put(listener, wrapper);
            // Only high accuracy selects GPS. Every other priority falls back to the network
            // provider, and only the request's interval and smallest displacement are read, unlike
            // the fused provider, which honours the other request fields too.
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Updates are always delivered on the main looper, whereas Play services delivers a
            // listener's updates on the looper of the thread that made the request.
            manager(client).requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                    wrapper, Looper.getMainLooper());
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener wrapper = listeners.remove(listener);
            if (wrapper != null) {
                manager(client).removeUpdates(wrapper);
            }
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
