/*
 * Drives PropertyListviewActivity with a search JSON in the AFC extra, against the test server.
 * open fixes region 1 named Antioquia, any number of people (-1) and a departure of 2035-01-13.
 * Only the arrival string varies, so the second test can send a non-date and make the request
 * fail.
 */
package com.teldavan;

import static com.teldavan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PropertyListTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.awaitServer();
    }

    private static PropertyListviewActivity open(String arrival) {
        String search = "{\"regionName\":\"Antioquia\",\"region\":1,\"numOfpeople\":\"-1\",\"arrDate\":\"" + arrival
                + "\",\"depDate\":\"2035-01-13\"}";
        // setup runs create, start and resume, so the request is under way when open returns.
        return Robolectric.buildActivity(PropertyListviewActivity.class, new Intent().putExtra("AFC", search)).setup().get();
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theSearchFillsTheHeaderAndRowsAndARowOpensItsDetails() throws Exception {
        PropertyListviewActivity list = open("2035-01-12");
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The rows come from an asynchronous request, so the test waits until the adapter and both
        // rows exist.
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
        assertEquals("Antioquia", text(list.getWindow().getDecorView(), R.id.region_textView));
        assertEquals("Hasta Máximo Todo", text(list.getWindow().getDecorView(), R.id.numberofpeople_textView));
        assertEquals("12-Jan-2035 - 13-Jan-2035", text(list.getWindow().getDecorView(), R.id.arrivel_and_depature_textView));

        // Region 1 only, and not Finca La Ceja, booked on those days.
        assertEquals("Finca El Roble", text(rows.getChildAt(0), R.id.listiteamTextview));
        assertEquals("Cabana La Loma", text(rows.getChildAt(1), R.id.listiteamTextview));
        // Escaped tags are unescaped, then each run of tags becomes one space.
        assertEquals("Casa con piscina Cerca del pueblo", text(rows.getChildAt(0), R.id.detailstexview).trim());
        assertEquals("Cabana con vista al valle", text(rows.getChildAt(1), R.id.detailstexview).trim());
        // The second row's thumbnail is missing on the server.
        ImageView failed = (ImageView) rows.getChildAt(1).findViewById(R.id.imageView3);
        // The failed thumbnail falls back to the no_image resource, which is checked by the
        // resource id the drawable was created from.
        waitUntil(() -> failed.getDrawable() != null
                && shadowOf(failed.getDrawable()).getCreatedFromResId() == R.mipmap.no_image);

        // Position 1 is the second row, Cabana La Loma, whose uid 102 and name go to
        // DetailsActivity.
        shadowOf(rows).performItemClick(1);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("propertys_uid"));
        assertEquals("Cabana La Loma", details.getStringExtra("property_name"));
    }

    @Test
    public void aFailedRequestShowsTheNoDataToast() throws Exception {
        open("pronto");
        // The toast appears only after the request fails, so the test waits for any toast before
        // checking its text.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No hay informacion disponible bajo esos criterios", ShadowToast.getTextOfLatestToast());
    }
}
