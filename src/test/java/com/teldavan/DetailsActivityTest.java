/*
 * Runs DetailsActivity under Robolectric against the server that TestSupport.awaitServer waits
 * for, checking what the screen shows for a property and where its buttons lead. Before each test
 * the arrival and departure dates are saved where the screen reads them for its header. open
 * builds the screen with the uid and name extras, records its controller so closeScreens can close
 * it afterwards, and returns only once the details have loaded. The slideshow tests move the main
 * looper's clock by hand, so page changes happen only when a test idles it.
 */
package com.teldavan;

import static com.teldavan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.SharedPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * Holds every controller a test builds, including the photo viewer's, so that each one is torn
     * down after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class, since every test here loads property data from that server.
        TestSupport.awaitServer();
    }

    @Before
    public void savedSearch() {
        SharedPref saved = new SharedPref(RuntimeEnvironment.getApplication());
        // The header shows these saved dates as 12-Jan-2035 - 13-Jan-2035, as the first test
        // checks.
        saved.putString("arriveldate", "2035-01-12");
        saved.putString("depaturedate", "2035-01-13");
    }

    /** The photo list is static: a screen left open would see the next one change it. */
    @After
    public void closeScreens() {
        opened.forEach(ActivityController::close);
    }

    private DetailsActivity open(String uid, String name) throws Exception {
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("propertys_uid", uid).putExtra("property_name", name));
        opened.add(controller);
        DetailsActivity details = controller.setup().get();
        TextView region = (TextView) details.findViewById(R.id.region_textView);
        // The details load asynchronously. A non-empty region label is how open knows the load has
        // finished.
        waitUntil(() -> region.getText().length() > 0);
        return details;
    }

    private static String text(DetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheFieldsAndPhotosAndOpenTheQuotation() throws Exception {
        DetailsActivity details = open("101", "Finca El Roble");
        assertEquals("Finca El Roble", text(details, R.id.propertyname));
        assertEquals("Antioquia", text(details, R.id.region_textView));
        // Unlike the list rows, the details screen keeps the description's breaks: four newlines
        // between the two parts.
        assertEquals("Casa con piscina\n\n\n\nCerca del pueblo", text(details, R.id.propertyDescription).trim());
        assertEquals("Hasta Máximo 8", text(details, R.id.numberofpeople_textView));
        assertEquals("Temporada alta\nDesde 150000 por noche.", text(details, R.id.rates_textview));
        assertEquals("12-Jan-2035 - 13-Jan-2035", text(details, R.id.arrivel_and_depature_textView));
        // Property 101 has two photos, so the pager has two pages.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());

        details.findViewById(R.id.button2).performClick();
        Intent quotation = shadowOf(details).getNextStartedActivity();
        assertEquals(QuataionActivity.class.getName(), quotation.getComponent().getClassName());
        assertEquals("101", new JSONObject(quotation.getStringExtra("propertyDetails")).getString("propertys_uid"));
        // Opening the quotation also finishes the details screen. The propertyDetails extra is
        // JSON carrying the uid.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRateOf100000IsPerPersonAndNoPhotosShowTheToast() throws Exception {
        DetailsActivity details = open("104", "Finca Los Pinos");
        // Property 104's rate line starts with an empty line, and its rate of 100000 is worded per
        // person, not per night.
        assertEquals("\nDesde 100000 por persona.", text(details, R.id.rates_textview));
        assertEquals("No images found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAPhotoOpensTheViewerWithThePhotos() throws Exception {
        DetailsActivity details = open("101", "Finca El Roble");
        ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        waitUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());

        // The viewer is built from the very intent DetailsActivity started. It reads its photos
        // from the static list that the details screen filled, which the count of 2 confirms.
        ActivityController<ImageViewerActivity> viewerController = Robolectric.buildActivity(ImageViewerActivity.class, viewer);
        opened.add(viewerController);
        ImageViewerActivity photos = viewerController.setup().get();
        ViewPager pages = (ViewPager) photos.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        ImageView photo = (ImageView) pages.getChildAt(0).findViewById(R.id.imageView);
        waitUntil(() -> photo.getDrawable() != null);
        // A width of 64 shows that the viewer drew the loaded photo rather than leaving the page
        // empty.
        assertEquals(64, photo.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theSlideshowShowsEachPhotoOneIntervalThenWraps() throws Exception {
        ViewPager pager = (ViewPager) open("103", "Casa Sabana").findViewById(R.id.pager);
        List<Integer> pages = new ArrayList<>();
        for (int step = 0; step < 5; step++) {
            // The first page change comes 5000 ms after the load, and each later one 2000 ms after
            // the previous. With three photos the index goes 1, 2, then wraps to 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 0 ? 5000 : 2000));
            pages.add(pager.getCurrentItem());
        }
        assertEquals(Arrays.asList(1, 2, 0, 1, 2), pages);
    }

    @Test
    public void theSlideshowWaitsWhileTheScreenIsLeftAndGoesOnWhenItReturns() throws Exception {
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("propertys_uid", "103").putExtra("property_name", "Casa Sabana"));
        opened.add(controller);
        // Left before the details arrive.
        ViewPager pager = (ViewPager) controller.create().start().resume().pause().stop().get().findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        // 6000 ms is past the 5000 ms first delay, yet the page stays at 0, so no slideshow step
        // runs while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, pager.getCurrentItem());

        controller.restart().start().resume();
        // After returning, a single 2000 ms interval advances the page to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theQuotationWaitsForTheProperty() throws Exception {
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("propertys_uid", "999"));
        opened.add(controller);
        DetailsActivity details = controller.setup().get();
        // The loading dialog closing marks the end of the failed load; only then is the button
        // tapped.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        details.findViewById(R.id.button2).performClick();
        // Without property data the quotation button neither starts an activity nor finishes the
        // screen.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertFalse(details.isFinishing());
    }
}
