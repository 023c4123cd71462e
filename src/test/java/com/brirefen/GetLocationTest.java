/*
 * Checks GetLocation.find_Location against a geocoder whose answer each test sets through
 * TestGeocoder's static fields. The Config annotation registers TestGeocoder as the Geocoder
 * shadow. The find helper builds one Address with the given locality, admin area and country, and
 * optionally one address line, then looks it up at a fixed point. The tests pin which name comes
 * back and which answers give null.
 */
package com.brirefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class GetLocationTest {

    private static String find(String locality, String adminArea, String country, boolean hasLines) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        if (hasLines) {
            address.setAddressLine(0, "Calle 10");
        }
        TestGeocoder.results = Arrays.asList(address);
        // The coordinates are arbitrary, since the shadow ignores them and returns whatever
        // results holds.
        return new GetLocation(RuntimeEnvironment.getApplication()).find_Location(6.2, -75.6);
    }

    @Test
    public void theNameIsTheLocalityElseTheAdminAreaElseTheCountry() {
        assertEquals("Medellin", find("Medellin", "Antioquia", "Colombia", true));
        assertEquals("Antioquia", find(null, "Antioquia", "Colombia", true));
        assertEquals("Colombia", find(null, null, "Colombia", true));
    }

    @Test
    public void noMatchANullAnswerAMatchWithoutAddressLinesOrAFailedLookupGiveNull() {
        assertNull(find("Medellin", "Antioquia", "Colombia", false));
        TestGeocoder.results = Collections.emptyList();
        assertNull(new GetLocation(RuntimeEnvironment.getApplication()).find_Location(6.2, -75.6));
        TestGeocoder.results = null;
        assertNull(new GetLocation(RuntimeEnvironment.getApplication()).find_Location(6.2, -75.6));
        // fails is static and shared by every Geocoder under the shadow, so finally resets it even
        // when the assertion throws.
        TestGeocoder.fails = true;
        try {
            assertNull(new GetLocation(RuntimeEnvironment.getApplication()).find_Location(6.2, -75.6));
        } finally {
            TestGeocoder.fails = false;
        }
    }
}
