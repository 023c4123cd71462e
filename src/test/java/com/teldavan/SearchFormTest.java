/*
 * Drives MainActivity's search form against the server: the region spinner the service fills, the
 * arrival and departure pickers, and the search JSON that the Buscar button passes to
 * PropertyListviewActivity in the "AFC" extra. The regions load on a real background thread, so
 * each test polls with waitUntil until the spinner has an adapter before reading it. Dates are
 * entered through TestSupport.pickDate, which taps a picker button, sets the dialog's date and
 * accepts it.
 */
package com.teldavan;

import static com.teldavan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.utils.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.awaitServer();
    }

    /**
     * Opens the form with a regionName extra and returns only after the regions request has filled
     * the spinner, so callers can read its items at once.
     */
    private MainActivity openForm(String region) throws Exception {
        MainActivity form = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("regionName", region)).setup().get();
        Spinner regions = (Spinner) form.findViewById(R.id.regionSpinner);
        waitUntil(() -> regions.getAdapter() != null);
        return form;
    }

    private static String selectedRegion(MainActivity form) {
        return ((Spinner) form.findViewById(R.id.regionSpinner)).getSelectedItem().toString();
    }

    @Test
    public void regionsFillTheFormAndBuscarOpensTheListWithTheSearch() throws Exception {
        MainActivity form = openForm("Antioquia");
        Spinner regions = (Spinner) form.findViewById(R.id.regionSpinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < regions.getCount(); i++) {
            names.add(regions.getItemAtPosition(i).toString());
        }
        // The service's blank region is left out.
        assertEquals(Arrays.asList("Todo", "Antioquia", "Cundinamarca", "Boyaca"), names);
        // The region named in the extra is the one selected once loading ends.
        assertEquals("Antioquia", selectedRegion(form));

        // A chosen arrival moves the departure, and its picker's minimum, to the next day.
        TestSupport.pickDate(form, R.id.arrivaldatepicker, 2035, 0, 12);
        // Month index 0 is January, so arrival 12/1/2035 moves departure to 13/1/2035; the form
        // shows day and month without zero padding.
        assertEquals("13/1/2035", ((TextView) form.findViewById(R.id.depatureTextview)).getText().toString());
        DatePickerDialog departure = TestSupport.pickDate(form, R.id.depaturedatepicker, 2035, 0, 14);
        Calendar minimum = Calendar.getInstance();
        // getMinDate is in milliseconds, so it goes through a Calendar to compare the day: arrival
        // on the 12th gives a minimum on the 13th.
        minimum.setTimeInMillis(departure.getDatePicker().getMinDate());
        assertEquals(13, minimum.get(Calendar.DAY_OF_MONTH));
        assertEquals("14/1/2035", ((TextView) form.findViewById(R.id.depatureTextview)).getText().toString());

        ((Spinner) form.findViewById(R.id.numberOfPeopleSpinner)).setSelection(Arrays.asList(AppConstants.numberOfPeople).indexOf("6"));
        form.findViewById(R.id.buscar_button).performClick();
        Intent list = shadowOf(form).getNextStartedActivity();
        assertEquals(PropertyListviewActivity.class.getName(), list.getComponent().getClassName());
        JSONObject search = new JSONObject(list.getStringExtra("AFC"));
        assertEquals("Antioquia", search.getString("regionName"));
        assertEquals(1, search.getInt("region"));
        assertEquals("6", search.getString("numOfpeople"));
        // The form shows d/M/yyyy, but the search carries yyyy-MM-dd, so 12/1/2035 goes out as
        // 2035-01-12.
        assertEquals("2035-01-12", search.getString("arrDate"));
        assertEquals("2035-01-14", search.getString("depDate"));
    }

    @Test
    public void thePassedRegionIsPreselectedAfterABlankRegion() throws Exception {
        assertEquals("Cundinamarca", selectedRegion(openForm("Cundinamarca")));
    }

    @Test
    public void leavingTheFormWhileTheRegionsLoadClosesItsDialog() throws Exception {
        // Built step by step instead of with setup(), so the activity can be torn down while the
        // regions request is still running.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Spinner regions = (Spinner) controller.create().start().resume().get().findViewById(R.id.regionSpinner);
        // The newest dialog right after resume is taken to be the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        // Destroying the activity must dismiss that dialog, or it would be left showing for a
        // screen that is gone.
        assertFalse(loading.isShowing());
        // The request still finishes and sets the adapter after the activity is destroyed.
        waitUntil(() -> regions.getAdapter() != null);
    }
}
