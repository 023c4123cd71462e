package com.brirefen;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The geocoder's answers for every Geocoder the app makes: its results (null with no match), or a failure. */
@Implements(Geocoder.class)
public class TestGeocoder {
    public static List<Address> results;
    public static boolean fails;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (fails) {
            throw new IOException("no geocoder service");
        }
        return results;
    }
}
