/*
 * Shows properties on a map for whatever area is visible, with a slide-up search panel for arrival
 * and departure dates and number of people. Each camera move runs onCameraChange, which stores the
 * map centre and starts a background region lookup and a GetMapPropertiesList fetch. That fetch
 * builds its URL in getMapUrl from the visible bounds and the panel values, then draws one marker
 * per result. mapLoadRunning lets only one camera-driven fetch run at a time. A transparent
 * overlay hides the region button and calendar menu item until it is first touched, and back
 * presses undo these steps one at a time. The location client connects in onResume and disconnects
 * in onPause; the connectivity receiver is registered in onResume and unregistered in onStop.
 */
package com.teldavan;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.customviews.MyTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brirefen.GetLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.Alert;
import com.utils.AppConstants;
import com.utils.GetDateFormate;
import com.utils.NetworkConnection;
import com.utils.SharedPref;
import com.utils.SupportFonts;
import com.webservices.HttpGetHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener, View.OnClickListener {
    /**
     * Static, so every instance shares it. Updates go to onLocationChanged, which is empty, so the
     * camera only moves from getLastLocation in onConnected and from the map search button.
     */
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000) // 5 seconds
            .setFastestInterval(16) // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private GoogleMap googleMap;
    private GoogleApiClient mGoogleApiClient;
    private Location location;
    private ProgressDialog progressDialog;
    /**
     * Arrival date as Calendar fields, so the month is 0-based and the text shows month + 1. Only
     * initializeViews sets these three, to today, and onDateSet does not change them.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Departure date as Calendar fields. initializeViews and the arrival branch of onDateSet set
     * them to the day after arrival. They give the departure picker its first and earliest date.
     */
    private int depYear;
    private int depMonth;
    private int depDay;
    private MyTextView arrivelDate;
    private MyTextView depature;
    /**
     * One StartDatePicker class serves both pickers. onClick sets this flag before showing one
     * (false for arrival, true for departure), and onDateSet reads it to choose which text view to
     * fill.
     */
    private boolean dateViewControler;
    private Spinner regionSpinner;
    private Spinner numberOfPeopleSpinner;
    /**
     * onCameraChange sets this before starting a fetch, and GetMapPropertiesList.onPostExecute
     * clears it. While it is true, camera moves are ignored. The search button's fetch neither
     * checks nor sets it.
     */
    private boolean mapLoadRunning = false;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * False until the search button is pressed. After that nothing resets it, so every later
     * fetch, camera-driven ones included, sends the dates and number of people.
     */
    private boolean searchHandler;
    /**
     * Last camera target stored by onCameraChange. lookUpRegionName reads it on a background
     * thread.
     */
    private LatLng updatelocationLatLng;
    /**
     * Stays null until a region lookup returns a name, and keeps the last name when a lookup
     * returns null. The region button does nothing while it is null.
     */
    private String updatedregionname;
    private boolean calendarItemVisible;
    private SharedPref sharedPref;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googlemap_layout);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setLogo(R.mipmap.app_icon);
        toolbar.setTitle(" AFC");
        setSupportActionBar(toolbar);
        sharedPref = new SharedPref(MapActivity.this);
        // getSearchDataUpdated refills these keys with the current panel values on every fetch and
        // search.
        sharedPref.clear();

        // Must run before anything that reads the date views or the people spinner. A failure is
        // only printed, so those fields may stay null.
        try {
            initializeViews();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        progressDialog = new ProgressDialog(MapActivity.this);
        progressDialog.setMessage("Please wait...");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // Assigns googleMap, so it has to come before the listener below. If getMap returned null,
        // the next line throws a NullPointerException.
        setUpMapIfNeeded();
        // Open the property details when a marker is tapped
        googleMap.setOnMarkerClickListener(new OnMarkerClickListner());
        findViewById(R.id.arrivaldatepicker).setOnClickListener(this);
        findViewById(R.id.depaturedatepicker).setOnClickListener(this);
        findViewById(R.id.buscar_button).setOnClickListener(this);
        // After the first touch hides the overlay, this listener no longer fires. Returning false
        // leaves the touch unconsumed by the listener.
        findViewById(R.id.transprent_layer).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                transperentlayoutControler();
                isSearchFileterVisibile();
                return false;
            }
        });
        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.map_search_button).setOnClickListener(this);
        findViewById(R.id.search_with_region).setOnClickListener(this);
        // Starts hidden. invalidateOptionsMenu makes the menu read this value again.
        setCalendarItemVisible(false);
        invalidateOptionsMenu();
    }

    /**
     * The first touch on the overlay removes it, shows the region button and enables the calendar
     * menu item. invalidateOptionsMenu makes onCreateOptionsMenu run again and read
     * calendarItemVisible.
     */
    private void transperentlayoutControler() {
        if (findViewById(R.id.transprent_layer).isShown()) {
            findViewById(R.id.transprent_layer).setVisibility(View.GONE);
            findViewById(R.id.search_with_region).setVisibility(View.VISIBLE);
            setCalendarItemVisible(true);
            invalidateOptionsMenu();
        }
    }

    /**
     * Hides the filter panel when it is shown and returns true only in that case. Callers use the
     * result so that one action either closes the panel or does its own work.
     */
    private boolean isSearchFileterVisibile() {
        boolean closed = false;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_relative_layout);
        if (linearLayout.isShown()) {
            makeBottomInvisible();
            closed = true;
        }
        return closed;
    }

    /**
     * Each press undoes one step: it first closes the filter panel, then restores the overlay and
     * hides the region button and calendar item, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (!isSearchFileterVisibile()) {
            if (!findViewById(R.id.transprent_layer).isShown()) {
                findViewById(R.id.transprent_layer).setVisibility(View.VISIBLE);
                findViewById(R.id.search_with_region).setVisibility(View.GONE);
                setCalendarItemVisible(false);
                invalidateOptionsMenu();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The departure picker opens at the stored departure date and cannot go earlier than it.
     */
    private void showDepatureDatePicker() {
        StartDatePicker newFragment = new StartDatePicker(depYear, depMonth, depDay);
        newFragment.show(getSupportFragmentManager(), "start_date_picker");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                startActivity(new Intent(MapActivity.this, MainActivity.class));
                break;
            // The flag is set before the dialog is shown, because onDateSet reads it later to
            // write to the arrival view.
            case R.id.arrivaldatepicker:
                dateViewControler = false;
                DialogFragment newFragment = new StartDatePicker(startYear, startMonth, startDay);
                newFragment.show(getSupportFragmentManager(), "start_date_picker");
                break;
            case R.id.depaturedatepicker:
                dateViewControler = true;
                showDepatureDatePicker();
                break;
            // The returned JSON is discarded here; this call only writes the panel values to
            // sharedPref. searchHandler must be true before execute, because onPreExecute builds
            // the URL and reads the flag there.
            case R.id.buscar_button:
                getSearchDataUpdated();
                searchHandler = true;
                new GetMapPropertiesList().execute();
                isSearchFileterVisibile();
                break;

            // getMyLocation can return null before the map has a fix, and then the camera stays
            // put. Either way the overlay is dismissed as if it had been touched.
            case R.id.map_search_button:
                if (googleMap != null) {
                    Location location = googleMap.getMyLocation();
                    if (location != null) {
                        showMyLocation(14, location);
                    }
                }
                transperentlayoutControler();
                break;

            case R.id.search_with_region:

                if (getUpdatedregionname() != null) {
                    Log.e("@@@@", getUpdatedregionname());
                    startActivity(new Intent(MapActivity.this, MainActivity.class).putExtra("regionName", getUpdatedregionname()));
                }
                break;

            default:
                break;
        }
    }

    private JSONObject getSearchDataUpdated() {
        String regionname = null;
        String numberofpeople = null;
        String arriveldate = null;
        String depaturedate = null;
        JSONStringer jsonStringer = null;
        regionname = getUpdatedregionname();
        numberofpeople = numberOfPeopleSpinner.getSelectedItem().toString().trim();
        MyTextView depatureTextview = (MyTextView) findViewById(R.id.depatureTextview);
        MyTextView arrivelTextView = (MyTextView) findViewById(R.id.arrivelTextView);
        arriveldate = arrivelTextView.getText().toString().trim();
        depaturedate = depatureTextview.getText().toString().trim();
        GetDateFormate getDateFormate = new GetDateFormate();
        arriveldate = getDateFormate.getFormatedDate(arriveldate, "dd/MM/yyyy", "yyyy-MM-dd");
        depaturedate = getDateFormate.getFormatedDate(depaturedate, "dd/MM/yyyy", "yyyy-MM-dd");

        if (numberofpeople.equals("Todo")) {
            numberofpeople = "-1";
        }

        sharedPref.putString(AppConstants.ARRIVEL_DATE, arriveldate);
        sharedPref.putString(AppConstants.DEPATURE_DATE, depaturedate);
        sharedPref.putString(AppConstants.REGION_SELECTED, regionname);
        sharedPref.putString(AppConstants.NUMBER_OF_PEOPLE, numberofpeople);

        try {
            jsonStringer = new JSONStringer()
                    .object()
                    .key("regionName").value(regionname)
                    .key("numOfpeople").value(numberofpeople)
                    .key("arrDate").value(arriveldate)
                    .key("depDate").value(depaturedate)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object = null;
        try {
            object = new JSONObject(jsonStringer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Copies AppConstants.numberOfPeople into the people spinner and sets arrival to today and
     * departure to tomorrow.
     */
    private void initializeViews() throws Exception {
        arrivelDate = (MyTextView) findViewById(R.id.arrivelTextView);
        depature = (MyTextView) findViewById(R.id.depatureTextview);
        regionSpinner = (Spinner) findViewById(R.id.regionSpinner);
        numberOfPeopleSpinner = (Spinner) findViewById(R.id.numberOfPeopleSpinner);
        Button button = (Button) findViewById(R.id.buscar_button);
        button.setTypeface(new SupportFonts(MapActivity.this).CenturyGothic());

        List<String> numberofPeople = new ArrayList<>();
        for (int i = 0; i < AppConstants.numberOfPeople.length; i++) {
            numberofPeople.add(AppConstants.numberOfPeople[i]);
        }
        setAdpter(numberOfPeopleSpinner, numberofPeople);

        Calendar csCalender = Calendar.getInstance();
        startDay = csCalender.get(Calendar.DAY_OF_MONTH);
        startMonth = csCalender.get(Calendar.MONTH);
        startYear = csCalender.get(Calendar.YEAR);
        String tempdate2 = (startDay + "/" + (startMonth + 1) + "/" + startYear);
        arrivelDate.setText(tempdate2);

        // Adding DAY_OF_YEAR moves the month and year forward as needed. For example, the last day
        // of the year gives day 1, month 0 of the next year, shown as 1/1/yyyy.
        csCalender.add(Calendar.DAY_OF_YEAR, 1);
        depDay = csCalender.get(Calendar.DAY_OF_MONTH);
        depMonth = csCalender.get(Calendar.MONTH);
        depYear = csCalender.get(Calendar.YEAR);

        String onedayplusdate = (depDay + "/" + (depMonth + 1) + "/" + depYear);
        if (onedayplusdate != null) {
            depature.setText(onedayplusdate);
        }
    }

    // slide the view from below itself to the current position
    private void makeBottomVisible() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_relative_layout);
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        linearLayout.setAnimation(bottomUp);
        linearLayout.setVisibility(View.VISIBLE);
    }

    // slide the view from its current position to below itself
    private void makeBottomInvisible() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_relative_layout);
        Animation bottomdown = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        linearLayout.setAnimation(bottomdown);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the panel: it closes the panel if it is open, and otherwise slides it up.
     */
    private void animate() {
        if (!isSearchFileterVisibile()) {
            makeBottomVisible();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.calander);
        // Visibility follows calendarItemVisible. It is false at start and whenever the overlay is
        // restored.
        if (isCalendarItemVisible()) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The calendar item only appears after the overlay is gone. It opens or closes the search
        // panel.
        if (id == R.id.calander) {
            animate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives a spinner a string adapter with the platform's default item and drop-down layouts.
     */
    private void setAdpter(Spinner spinner, List<String> list) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * drawpropertiesInMap stores the property uid in the marker title and the property name in the
     * snippet, and this listener reads them back for DetailsActivity. Returning true consumes the
     * tap, so the map's default info window and centering do not happen.
     */
    private class OnMarkerClickListner implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.e("OnMarkerClickListner", marker.getTitle().toString());
            if (marker.getTitle().toString() != null) {
                String markeruid = marker.getTitle().trim();
                try {
                    String property_name = marker.getSnippet();
                    Intent detailsIntent = new Intent(MapActivity.this, DetailsActivity.class);
                    detailsIntent.putExtra("propertys_uid", markeruid);
                    detailsIntent.putExtra("property_name", property_name);
                    startActivity(detailsIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return true;
        }
    }

    public LatLng getUpdatelocationLatLng() {
        return updatelocationLatLng;
    }

    public void setUpdatelocationLatLng(LatLng updatelocationLatLng) {
        this.updatelocationLatLng = updatelocationLatLng;
    }

    public String getUpdatedregionname() {
        return updatedregionname;
    }

    public void setUpdatedregionname(String updatedregionname) {
        this.updatedregionname = updatedregionname;
    }

    public boolean isCalendarItemVisible() {
        return calendarItemVisible;
    }

    public void setCalendarItemVisible(boolean calendarItemVisible) {
        this.calendarItemVisible = calendarItemVisible;
    }

    /**
     * getMap can return null when the map is not ready. In that case no camera listener is set, so
     * no fetch ever starts.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMap == null) {

            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                // Listening to the map center point change
                googleMap.setOnCameraChangeListener(MapActivity.this);
            }

        }
    }

    /**
     * setUpGoogleApiClientIfNeeded connects on every resume. The receiver is registered each time
     * too, and checkConnection runs on each connectivity broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // For google location APi Calling location Every 5 sec.....
        setUpGoogleApiClientIfNeeded();

        //for internet connectivity.....
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setUpGoogleApiClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        // onPause disconnects, so each resume connects again.
        mGoogleApiClient.connect();
    }

    /**
     * Asks for updates with REQUEST, then moves the camera to the last known location at zoom 8.
     * That camera move fires onCameraChange and starts the first fetch.
     */
    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this); // LocationListener
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    showMyLocation(8, location);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Moves the camera with no animation. Each move ends in onCameraChange and so may start a
     * fetch. A null location is ignored.
     */
    public void showMyLocation(int zoom, Location location) {
        if (location != null) {
            double myLatitude = location.getLatitude();
            double myLongitude = location.getLongitude();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), zoom));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Shows an alert only when NetworkConnection reports no connection. Otherwise a broadcast does
     * nothing.
     */
    private void checkConnection() {
        boolean isMobileAvailable = new NetworkConnection(MapActivity.this).isConnectionAvailable();
        if (!isMobileAvailable) {
            new Alert(MapActivity.this).alertMessage("Connection lost", R.string.check_connection);
        }
    }

    // For Internet connction....
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * When no fetch is running, stores the centre, then checks the network. Offline, the flag
     * stays false, so the next camera move tries again. Online, it sets the flag and starts both
     * tasks. Camera moves during a fetch are dropped, not queued, so the map only refreshes after
     * another move.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!mapLoadRunning) {
            synchronized (cameraPosition) {
                setUpdatelocationLatLng(cameraPosition.target);
                boolean isMobileAvailable = (new NetworkConnection(MapActivity.this)).isConnectionAvailable();
                if (isMobileAvailable) {
                    mapLoadRunning = true;
                    lookUpRegionName();
                    new GetMapPropertiesList().execute();
                }
            }
        }
    }

    /**
     * Reads the stored target when the background step runs, not when it is queued. The name is
     * written from the background thread and read later by onClick and getSearchDataUpdated.
     */
    private void lookUpRegionName() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GetLocation getLocation = new GetLocation(MapActivity.this);
                String regionName = getLocation.find_Location(MapActivity.this.getUpdatelocationLatLng().latitude, MapActivity.this.getUpdatelocationLatLng().longitude);

                if (regionName != null) {
                    MapActivity.this.setUpdatedregionname(regionName);
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Clears all markers first, then adds one azure marker per object. A lat or long that is
     * missing from the text, "null" or empty becomes 0.0. A missing key makes getString throw,
     * which stops the loop and leaves only the markers added so far.
     */
    private void drawpropertiesInMap(ArrayList<JSONObject> myMapList) throws JSONException {
        googleMap.clear();
        for (int i = 0; i < myMapList.size(); i++) {
            JSONObject propertyObject = myMapList.get(i);
            if (propertyObject != null) {
                double lat = 0.0, longtitude = 0.0;
                String latString = propertyObject.getString("lat");
                if (latString != null && !latString.equalsIgnoreCase("null")
                        && !latString.equalsIgnoreCase("")) {
                    lat = Double.parseDouble(latString);
                }
                String longString = propertyObject.getString("long");
                if (longString != null && !longString.equalsIgnoreCase("null")
                        && !longString.equalsIgnoreCase("")) {
                    longtitude = Double.parseDouble(longString);
                }
                LatLng latLng = new LatLng(lat, longtitude);

                googleMap.addMarker(new MarkerOptions()
                        .position(latLng).snippet(propertyObject.getString("property_name"))
                        .title(propertyObject.getString("propertys_uid"))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            }
        }
    }

    /**
     * One fetch of the properties inside the visible map bounds. The background step fills
     * myMapList, and onPostExecute draws it on the main thread. Each fetch has its own list, so a
     * search started while a camera-driven fetch runs neither clears nor joins its results.
     */
    public class GetMapPropertiesList extends AsyncTask<Void, Void, Void> {
        /**
         * Belongs to this task alone, so results from two fetches never mix.
         */
        private ArrayList<JSONObject> myMapList = new ArrayList<JSONObject>();
        private String responce;
        String url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myMapList.clear();
            // Runs on the main thread. Reading the projection and the panel views (through
            // getMapUrl) has to happen here, not in doInBackground. A failure leaves url null, and
            // then no request is made.
            LatLngBounds curScreen = googleMap.getProjection().getVisibleRegion().latLngBounds;
            try {
                url = getMapUrl(curScreen);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Keeps only the objects in the "property_Map_Details" array. A null response, invalid
            // JSON or a missing key leaves the list empty.
            if (url != null) {
                responce = new HttpGetHandler().jsonUrl(url);
                if (responce != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.has("property_Map_Details")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("property_Map_Details");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject propertyObject = jsonArray.getJSONObject(i);
                                    myMapList.add(propertyObject);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * The flag is cleared even when the fetch fails, so a later camera move can fetch again.
         * An empty result leaves the current markers on the map, because drawpropertiesInMap is
         * not called.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mapLoadRunning = false;
            if (myMapList.size() > 0) {
                try {
                    drawpropertiesInMap(myMapList);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The southwest corner goes to lat2/long2 and the northeast corner to lat1/long1. For bounds
     * SW (10.0, 20.0) and NE (11.0, 21.0), the URL holds long2=20.0, lat1=11.0, long1=21.0 and
     * lat2=10.0. getSearchDataUpdated runs in both branches, so the panel values are saved to
     * sharedPref even when the URL leaves them empty.
     */
    private String getMapUrl(LatLngBounds latLngBounds) throws JSONException {
        double sw_blatitude = latLngBounds.southwest.latitude;
        double sw_blongitude = latLngBounds.southwest.longitude;
        double ne_tlatitude = latLngBounds.northeast.latitude;
        double ne_tlongitude = latLngBounds.northeast.longitude;
        String url = "";
        JSONObject searchData = getSearchDataUpdated();
        if (searchHandler) {
            url = "http://api.example/b-rest/getMapData.php?"
                    + "long2=" + sw_blongitude + "&" + "fromDate="
                    + searchData.getString("arrDate") + "&"
                    + "numofpeople=" + searchData.getString("numOfpeople")
                    + "&" + "lat1=" + ne_tlatitude + "&"
                    + "long1=" + ne_tlongitude + "&" + "toDate="
                    + searchData.getString("depDate") + "&" + "lat2="
                    + sw_blatitude;
        } else {
            url = "http://api.example/b-rest/getMapData.php?"
                    + "long2=" + sw_blongitude + "&" + "fromDate="
                    + "" + "&"
                    + "numofpeople=" + ""
                    + "&" + "lat1=" + ne_tlatitude + "&"
                    + "long1=" + ne_tlongitude + "&" + "toDate="
                    + "" + "&" + "lat2="
                    + sw_blatitude;
        }
        Log.e("@@@", url);
        return url;
    }

    /**
     * A non-static inner fragment that gets its date through the constructor, which is why
     * ValidFragment is suppressed. The same class serves both pickers, and dateViewControler
     * decides which one a result belongs to.
     */
    @SuppressLint("ValidFragment")
    public class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        int sYear, sMonth, sDay;

        StartDatePicker(int startYear, int startMonth, int startDay) {
            sYear = startYear;
            sMonth = startMonth;
            sDay = startDay;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Create a new instance of DatePickerDialog, no earlier than the given date, and return it
            DatePickerDialog dialog = new DatePickerDialog(MapActivity.this, this,
                    sYear, sMonth, sDay);
            // The date is rebuilt as text and parsed back, so the minimum is midnight on that day
            // and the given day itself can still be picked. The lenient default parser accepts the
            // unpadded d/M form. On a parse failure no minimum is set.
            String curent = sDay + "/" + (sMonth + 1) + "/" + sYear;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date1;
            try {
                date1 = sdf.parse(curent);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date1);
                dialog.getDatePicker().setMinDate(cal.getTimeInMillis());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return dialog;
        }

        /**
         * The departure branch only updates the text, not the dep fields, so the departure picker
         * reopens at the computed day after arrival. The arrival branch also moves departure to
         * the next day. For example, month index 1, day 28 in a non-leap year gives departure
         * 1/3/yyyy. That also raises the departure picker's minimum.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (dateViewControler) {
                String tempdate2 = (dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                depature.setText(tempdate2);
            } else {
                String tempdate2 = (dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                arrivelDate.setText(tempdate2);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date1;
                try {
                    date1 = sdf.parse(tempdate2);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date1);
                    cal.add(Calendar.DAY_OF_YEAR, 1);

                    depDay = cal.get(Calendar.DAY_OF_MONTH);
                    depMonth = cal.get(Calendar.MONTH);
                    depYear = cal.get(Calendar.YEAR);
                    String onedayplusdate = (depDay + "/" + (depMonth + 1) + "/" + depYear);
                    if (onedayplusdate != null) {
                        depature.setText(onedayplusdate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
        }
    }
}
