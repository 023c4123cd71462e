/*
 * Runs MapActivity under Robolectric with a last known GPS fix at 6.2, -75.6 and a geocoder that
 * answers Medellin. Each test starts only after the markers and the region name have arrived.
 * markers reads the names drawn on the map, and zoomScale and centreLongitude turn the visible
 * region into a zoom figure and a centre. The tests cover the startup view, the staged overlay,
 * panel and back handling, searching with filters, the location and search buttons, and tapping a
 * marker.
 */
package com.teldavan;

import static com.teldavan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirefen.TestGeocoder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.utils.SharedPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class MapActivityTest {
    private MapActivity map;
    private SupportMapFragment mapFragment;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.awaitServer();
    }

    @Before
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(6.2);
        fix.setLongitude(-75.6);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager shadow hands this fix to the activity as the last known
        // position, so the map centres on 6.2, -75.6.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address medellin = new Address(Locale.getDefault());
        medellin.setLocality("Medellin");
        medellin.setAddressLine(0, "Medellin, Antioquia");
        // Every Geocoder lookup in these tests returns this one address, whose locality becomes
        // the region name.
        TestGeocoder.results = Arrays.asList(medellin);
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // Markers and the region name arrive asynchronously, and a test needs both.
        waitUntil(() -> markers().size() > 0 && map.getUpdatedregionname() != null);
    }

    private List<String> markers() {
        List<String> names = new ArrayList<>();
        // The map fragment's view is read as a ViewGroup whose children are TextViews, one per
        // marker. Their texts give the marker names in drawing order.
        ViewGroup entries = (ViewGroup) mapFragment.getView();
        for (int i = 0; i < entries.getChildCount(); i++) {
            names.add(((TextView) entries.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Width of the visible region in degrees of longitude per pixel of the map view, times 256. */
    private double zoomScale() {
        LatLngBounds bounds = mapFragment.getMap().getProjection().getVisibleRegion().latLngBounds;
        // At zoom z, a 256-pixel tile spans 360/2^z degrees, so degrees per pixel times 256/360
        // equals 1/2^z. At zoom 8 that is 1/256, as the first test expects.
        return (bounds.northeast.longitude - bounds.southwest.longitude) / mapFragment.getView().getWidth() * 256 / 360;
    }

    private double centreLongitude() {
        LatLngBounds bounds = mapFragment.getMap().getProjection().getVisibleRegion().latLngBounds;
        // Midpoint of the visible region's east and west edges, compared with the fix's longitude
        // of -75.6.
        return (bounds.northeast.longitude + bounds.southwest.longitude) / 2;
    }

    @Test
    public void startCentresOnLastLocationAndDrawsThePropertiesInView() {
        assertEquals(-75.6, centreLongitude(), 1e-9);
        assertEquals(1 / Math.pow(2, 8), zoomScale(), 1e-12);
        // Three properties lie in the starting view, in drawing order. Casa Sabana, near 4.7,
        // -74.1, is not among them.
        assertEquals(Arrays.asList("Finca El Roble", "Cabana La Loma", "Finca La Ceja"), markers());
        assertEquals("Medellin", map.getUpdatedregionname());
    }

    @Test
    public void overlayCalendarAndBackWorkInStages() {
        View overlay = map.findViewById(R.id.transprent_layer);
        View panel = map.findViewById(R.id.btn_relative_layout);
        View regionButton = map.findViewById(R.id.search_with_region);
        Toolbar toolbar = (Toolbar) map.findViewById(R.id.tool_bar);
        // The calendar item stays hidden while the overlay covers the map.
        assertFalse(toolbar.getMenu().findItem(R.id.calander).isVisible());

        // A touch on the overlay dismisses it, and the 100 ms idle lets the hide finish before the
        // checks.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, regionButton.getVisibility());
        MenuItem calendar = toolbar.getMenu().findItem(R.id.calander);
        assertTrue(calendar.isVisible());

        // Each calendar tap toggles the filter panel: shown, hidden, then shown again, leaving it
        // open for the back presses.
        map.onOptionsItemSelected(calendar);
        assertEquals(View.VISIBLE, panel.getVisibility());
        map.onOptionsItemSelected(calendar);
        assertEquals(View.GONE, panel.getVisibility());
        map.onOptionsItemSelected(calendar);

        // Back works in stages. The first press closes the panel with the overlay still hidden.
        // The second brings the overlay back and hides the region button and calendar. Only the
        // third finishes the activity.
        map.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
        map.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, regionButton.getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.calander).isVisible());
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void buscarSavesTheFiltersAndTheMarkersFollowThem() throws Exception {
        // The month is zero-based: 0 is saved below as 2035-01-12.
        TestSupport.pickDate(map, R.id.arrivaldatepicker, 2035, 0, 12);
        ((Spinner) map.findViewById(R.id.numberOfPeopleSpinner)).setSelection(Arrays.asList(com.utils.AppConstants.numberOfPeople).indexOf("6"));
        map.findViewById(R.id.buscar_button).performClick();

        // Cabana La Loma takes 4 people; Finca La Ceja is booked from the 10th to the 15th.
        waitUntil(() -> markers().equals(Arrays.asList("Finca El Roble")));
        SharedPref saved = new SharedPref(map);
        assertEquals("2035-01-12", saved.getString("arriveldate"));
        // No departure was picked, yet 2035-01-13 is saved, one day after the arrival.
        assertEquals("2035-01-13", saved.getString("depaturedate"));
        // The saved value is the spinner's own text, 6.
        assertEquals("6", saved.getString("numberofpeople"));

        // Moved to Casa Sabana while a second search loads: the markers are the last load's alone.
        map.findViewById(R.id.buscar_button).performClick();
        // Zoom 10 around 4.7, -74.1 leaves only Casa Sabana in view.
        mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(4.7, -74.1), 10));
        waitUntil(() -> markers().equals(Arrays.asList("Casa Sabana")));
    }

    @Test
    public void buttonsShowMyLocationAndOpenTheSearchFormWithOrWithoutTheRegion() {
        map.findViewById(R.id.map_search_button).performClick();
        // The my-location button zooms to 14, giving 1/2^14 by the zoomScale formula, while the
        // map stays centred on the fix.
        assertEquals(1 / Math.pow(2, 14), zoomScale(), 1e-12);
        assertEquals(-75.6, centreLongitude(), 1e-9);

        map.findViewById(R.id.search_button).performClick();
        Intent form = shadowOf(map).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        // The plain search button sends no regionName extra.
        assertNull(form.getStringExtra("regionName"));

        map.findViewById(R.id.search_with_region).performClick();
        form = shadowOf(map).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        // The region button passes the geocoded locality to the form.
        assertEquals("Medellin", form.getStringExtra("regionName"));
    }

    @Test
    public void tappingAMarkerOpensThatPropertysDetails() {
        ((ViewGroup) mapFragment.getView()).getChildAt(2).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The third marker child is Finca La Ceja, uid 105, and the intent carries both the uid
        // and the name.
        assertEquals("105", details.getStringExtra("propertys_uid"));
        assertEquals("Finca La Ceja", details.getStringExtra("property_name"));
    }
}
