/*
 * Search form for a stay: the user picks a region, a number of people and arrival and departure
 * dates, then opens PropertyListviewActivity with those choices as one JSON string. onCreate fills
 * the people spinner, starts an asynchronous region download and sets the dates to today and
 * tomorrow. The region spinner's listener keeps region and regionId in step with the downloaded
 * list, and the inner date-picker fragment writes picked dates back into the text views and the
 * departure fields. The search click reads the text views, reformats the dates, stores every
 * choice in SharedPref and builds the JSON extra. A connectivity receiver is registered in
 * onResume and unregistered in onStop.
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
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.customviews.MyTextView;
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

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Both views show dates as day/month/year with a 1-based month and no zero padding; the search
     * click parses this text back, so it is the only source of the dates that are sent.
     */
    private MyTextView arrivelDate, depature;
    private Spinner regionSpinner, numberOfPeopleSpinner;
    int regionId = 0;
    private ArrayList<JSONObject> myregions;
    /**
     * Today's date, with a 0-based Calendar month. These fields are set only in initializeViews,
     * so the arrival picker always opens on today and uses today as its minimum.
     */
    private int startDay, startMonth, startYear;
    /**
     * Tomorrow at first; moved to arrival plus one day whenever an arrival is picked. The
     * departure picker opens on these and uses them as its minimum, and picking a departure does
     * not change them.
     */
    private int depDay, depMonth, depYear;
    /**
     * True while the open picker is for departure; onClick sets it before showing the dialog and
     * onDateSet reads it.
     */
    private boolean dateViewControler;
    private boolean viewcontroler;
    private SharedPref sharedPref;
    private ProgressDialog progressDialog;
    /**
     * Name of the chosen region; may be preset from the "regionName" extra so the region download
     * can preselect the matching spinner entry.
     */
    private String region;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPref = new SharedPref(this);
        sharedPref.clear();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Recuperacion De Datos");
        // A failure here is only logged, and onCreate goes on to wire the click listeners.
        try {
            initializeViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.arrivaldatepicker).setOnClickListener(this);
        findViewById(R.id.depaturedatepicker).setOnClickListener(this);
        findViewById(R.id.buscar_button).setOnClickListener(this);
        findViewById(R.id.mapview).setOnClickListener(this);
        // Reading the extra after getRegions has started still works, because onPostExecute runs
        // on the main thread after onCreate has returned.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().getString("regionName") != null) {
                region = intent.getExtras().getString("regionName");
            }
        }

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent,
                                       final View view, final int position, final long id) {
                // Ignores selections made before the regions arrive; position indexes myregions
                // because the spinner list is built in the same order.
                if (myregions.size() > 0) {
                    JSONObject jsonObject = myregions.get(position);
                    try {
                        region = jsonObject.getString("regionname");
                        String regionIdText = jsonObject.getString("id");
                        if (region != null && !region.equalsIgnoreCase("null") && !region.equalsIgnoreCase("")) {
                            regionId = Integer.parseInt(regionIdText);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    public void callNow(View view) {
        AppConstants.callNow(this);
    }

    /**
     * Getting objects, filling the spinners and setting the default dates
     *
     * @throws Exception
     */
    private void initializeViews() throws Exception {
        arrivelDate = (MyTextView) findViewById(R.id.arrivelTextView);
        depature = (MyTextView) findViewById(R.id.depatureTextview);
        regionSpinner = (Spinner) findViewById(R.id.regionSpinner);
        numberOfPeopleSpinner = (Spinner) findViewById(R.id.numberOfPeopleSpinner);
        List<String> numberofPeople = new ArrayList<>();
        // Copies the fixed AppConstants.numberOfPeople choices into a list for the adapter.
        for (int i = 0; i < AppConstants.numberOfPeople.length; i++) {

            numberofPeople.add(AppConstants.numberOfPeople[i]);
        }
        setAdpter(numberOfPeopleSpinner, numberofPeople);
        myregions = new ArrayList<>();
        // Returns at once; the region spinner is filled later in onPostExecute.
        getRegions();
        Calendar csCalender = Calendar.getInstance();
        startDay = csCalender.get(Calendar.DAY_OF_MONTH);
        startMonth = csCalender.get(Calendar.MONTH);
        startYear = csCalender.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added for display; MONTH 0 shows as 1.
        String tempdate2 = startDay + "/" + (startMonth + 1) + "/"
                + startYear;
        arrivelDate.setText(tempdate2);
        // Adding to DAY_OF_YEAR rolls over month and year ends: the last day of December becomes
        // 1/1 of the next year.
        csCalender.add(Calendar.DAY_OF_YEAR, 1);
        depDay = csCalender.get(Calendar.DAY_OF_MONTH);
        depMonth = csCalender.get(Calendar.MONTH);
        depYear = csCalender.get(Calendar.YEAR);
        String onedayplusdate = depDay + "/" + (depMonth + 1) + "/"
                + depYear;
        if (onedayplusdate != null) {
            depature.setText(onedayplusdate);
        }
        Button button = (Button) findViewById(R.id.buscar_button);
        button.setTypeface(new SupportFonts(this).CenturyGothic());
    }

    /**
     * Setting a spinner
     *
     * @param spinner
     * @param list
     */
    private void setAdpter(Spinner spinner, List<String> list) {
        // Shared by both spinners; each gets a new adapter over the given list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Setting Depature date
     */
    private void showDepatureDatePicker() {
        // Opens on the stored departure fields, which are also its minimum date.
        DialogFragment dialogFragment2 = new StartDatePicker(depYear, depMonth, depDay);
        dialogFragment2.show(getSupportFragmentManager(), "start_date_picker");
    }

    /**
     * Buttons click events
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.mapview:
                Intent mapactivity = new Intent(MainActivity.this, MapActivity.class);
                startActivity(mapactivity);
                break;
            // Setting arrival date
            case R.id.arrivaldatepicker:
                // Arrival picker, opened on and bounded by the start fields.
                dateViewControler = false;
                DialogFragment dialogFragment1 = new StartDatePicker(startYear, startMonth, startDay);
                dialogFragment1.show(getSupportFragmentManager(), "start_date_picker");
                break;
            case R.id.depaturedatepicker:
                dateViewControler = true;
                showDepatureDatePicker();
                break;
            case R.id.buscar_button:
                try {
                    String numberofpeople = numberOfPeopleSpinner.getSelectedItem().toString().trim();
                    MyTextView depatureTextview = (MyTextView) findViewById(R.id.depatureTextview);
                    MyTextView arrivelTextView = (MyTextView) findViewById(R.id.arrivelTextView);
                    String arriveldate = arrivelTextView.getText().toString().trim();
                    String depaturedate = depatureTextview.getText().toString().trim();
                    GetDateFormate getDateFormate = new GetDateFormate();
                    // Turns the displayed d/M/yyyy text into yyyy-MM-dd for the request.
                    arriveldate = getDateFormate.getFormatedDate(arriveldate, "dd/MM/yyyy", "yyyy-MM-dd");
                    depaturedate = getDateFormate.getFormatedDate(depaturedate, "dd/MM/yyyy", "yyyy-MM-dd");
                    if(numberofpeople.equals("Todo")){
                        numberofpeople = "-1";
                    }
                    // The choices are stored before the length check below, so they are saved even
                    // when no search starts.
                    sharedPref.putString(AppConstants.ARRIVEL_DATE, arriveldate);
                    sharedPref.putString(AppConstants.DEPATURE_DATE, depaturedate);
                    sharedPref.putString(AppConstants.REGION_SELECTED, region);
                    sharedPref.putString(AppConstants.NUMBER_OF_PEOPLE, numberofpeople);
                    // The list screen opens only when all three strings are non-empty; otherwise
                    // the click does nothing and shows no message.
                    if (numberofpeople.length() > 0 && arriveldate.length() > 0 && depaturedate.length() > 0) {
                        JSONStringer jsonStringer = null;
                        jsonStringer = new JSONStringer().object().key("regionName").value(region).key("region").value(regionId).key("numOfpeople").value(numberofpeople).key("arrDate").value(arriveldate).key("depDate").value(depaturedate).endObject();
                        Intent intent = new Intent(MainActivity.this,
                                PropertyListviewActivity.class);
                        // The whole criteria object travels as the single string extra "AFC".
                        startActivity(intent.putExtra("AFC", jsonStringer.toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Date picker dialog for the arrival and departure dates
     */
    @SuppressLint("ValidFragment")
    public class StartDatePicker extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        /**
         * Date the dialog opens on, which is also the earliest date it allows; month is 0-based.
         */
        int sYear, sMonth, sDay;

        StartDatePicker(int startYear, int startMonth, int startDay) {
            sYear = startYear;
            sMonth = startMonth;
            sDay = startDay;
        }

        /**
         * Initialise Dialog pop up view
         *
         * @param savedInstanceState
         * @return the date picker dialog, limited to dates from the given one on
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            DatePickerDialog dialog = new DatePickerDialog(MainActivity.this,
                    this, sYear, sMonth, sDay);
            // The day is rebuilt as d/M/yyyy and parsed so the minimum is midnight of that day;
            // SimpleDateFormat accepts single-digit day and month fields when parsing with dd/MM.
            String curent = sDay + "/" + (sMonth + 1) + "/"
                    + sYear;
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

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Departure: only the text changes; the dep fields keep their value.
            if (dateViewControler) {
                String tempdate2 = dayOfMonth + "/" + (monthOfYear + 1) + "/"
                        + year;
                depature.setText(tempdate2);

            } else {
                // Arrival: the departure is reset to the next day, so picking 31/1 as arrival
                // shows 1/2 as departure, and the dep fields move with it.
                String tempdate2 = dayOfMonth + "/" + (monthOfYear + 1) + "/"
                        + year;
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
                    String onedayplusdate = depDay + "/" + (depMonth + 1) + "/"
                            + depYear;
                    if (onedayplusdate != null) {
                        depature.setText(onedayplusdate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the regions and fills the region spinner, preselecting the entry whose name
     * matches region.
     */
    private void getRegions() {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; null there means the download
            // gave no text.
            String responce = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Checked so that a dialog already on screen is not shown again.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Only this network call runs off the main thread; parsing and view updates wait
                // for onPostExecute.
                responce = new HttpGetHandler().jsonUrl(AppConstants.AFC_GET_REGIONS);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (responce != null) {
                    try {
                        // Expects an object with a "data" array whose items carry "regionname" and
                        // "id"; if "data" is missing or empty, the spinner stays empty and no
                        // message appears.
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                List<String> list = new ArrayList<>();
                                list.add("Todo");
                                JSONObject object = new JSONObject();
                                object.put("regionname", "Todo");
                                object.put("id","-1");
                                myregions.add(object);
                                int postion = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject regionJsonObject = jsonArray.getJSONObject(i);
                                    String regionName = regionJsonObject.getString("regionname");
                                    // Blank or "null" names are skipped in both lists at once,
                                    // which keeps spinner positions and myregions indexes aligned.
                                    if (regionName != null && !regionName.equalsIgnoreCase("null") && !regionName.equalsIgnoreCase("")) {
                                        myregions.add(regionJsonObject);
                                        list.add(regionName);
                                        if (region != null && !region.equalsIgnoreCase("null") && !region.equalsIgnoreCase("")) {
                                            if (regionName.equalsIgnoreCase(region)) {
                                                // The match ignores case; if several names match,
                                                // the last one is selected.
                                                postion = list.size() - 1;
                                            }
                                        }
                                    }
                                }
                                if (myregions.size() > 0) {
                                    setAdpter(regionSpinner, list);
                                    // Setting the selection makes the spinner listener update
                                    // region and regionId.
                                    regionSpinner.setSelection(postion);
                                } else {
                                    showNoData();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, or an item without "regionname", ends the parse and
                        // shows the same toast.
                        showNoData();
                    }
                } else {
                    showNoData();
                }
            }
        }.execute();

    }

    private void showNoData() {
        Toast.makeText(this, "No regions found, please try again...", Toast.LENGTH_LONG).show();
    }

    /**
     * Each connectivity broadcast triggers a fresh connection check.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume; onStop unregisters it, so checks run only while the screen
        // is visible.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void checkConnection() {
        // Shows an alert only when no connection is available; a restored connection shows
        // nothing.
        NetworkConnection connection = new NetworkConnection(this);
        if (!connection.isConnectionAvailable()) {
            Alert alert = new Alert(this);
            alert.alertMessage("Connection lost", R.string.check_connection);
        }
    }

    @Override
    protected void onDestroy() {
        // A region request still running must not leave its dialog on a closed window.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver added in onResume.
        unregisterReceiver(broadcastReceiver);
    }
}
