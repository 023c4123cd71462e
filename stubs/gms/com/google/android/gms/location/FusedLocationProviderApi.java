// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
// Fixes come from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return lastKnown(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        locationManager(client.getContext()).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                location -> listener.onLocationChanged(location), Looper.getMainLooper());
    }

    /**
     * The newest last-known fix of the enabled providers, or null when there is none.
     */
    public static Location lastKnown(Context context) {
        LocationManager manager = locationManager(context);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
