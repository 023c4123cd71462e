/*
 * Shows property search results: onCreate reads a JSON search from the "AFC" extra, builds a GET
 * URL from it, fills the header views from the same object and starts a background request. The
 * AsyncTask in getPropertyListOnSearch parses the response into mysearchResult, which the inner
 * MyListAdapter renders and the item click listener reads by position, so both must see the same
 * list. Each row loads its thumbnail through the shared ImageLoader with the options built in
 * onCreate. A connectivity receiver registered in onResume and removed in onStop warns when the
 * network drops, and onDestroy dismisses the shared progress dialog.
 */
package com.teldavan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.customviews.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.Alert;
import com.utils.AppConstants;
import com.utils.GetDateFormate;
import com.utils.NetworkConnection;
import com.webservices.HttpGetHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyListviewActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Holds one JSON object per result row; the adapter is given this same instance, so index i
     * here is row i in the list view.
     */
    private ArrayList<JSONObject> mysearchResult = new ArrayList<JSONObject>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_listview);
        findViewById(R.id.mapview).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        imageLoader = ImageLoader.getInstance();
        // Rows whose thumbnail URL is empty show the launcher icon; downloaded images are cached
        // on disk and decoded with integer subsampling to limit memory use.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        progressDialog = new ProgressDialog(PropertyListviewActivity.this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        final Intent intent = getIntent();
        // Without a usable "AFC" extra no request is made, the list stays empty and the header
        // views are left as laid out.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("AFC") != null) {
            String searchString = intent.getExtras().getString("AFC");
            try {
                JSONObject jsonObject = new JSONObject(searchString);
                // Each space becomes %20 because new URI throws URISyntaxException on a raw space;
                // if parsing still fails, the catch below skips both the request and the header
                // update.
                String post = getRequestUrl(jsonObject).replaceAll(" ", "%20");
                try {
                    URI sourceUrl = new URI(post);
                    getPropertyListOnSearch(sourceUrl.toString());
                    setSearchDataToViews(jsonObject);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mysearchResult directly, which works because the adapter
                // renders that same list in the same order.
                JSONObject jsonObject = mysearchResult.get(i);
                try {
                    String propertys_uid = jsonObject.getString("propertys_uid");
                    String property_name = jsonObject.getString("property_name");
                    // A missing "propertys_uid" or "property_name" makes getString throw, so no
                    // details screen opens and the exception is only printed.
                    if (propertys_uid != null) {
                        Intent detailsIntent = new Intent(PropertyListviewActivity.this, DetailsActivity.class);
                        detailsIntent.putExtra("propertys_uid", propertys_uid);
                        detailsIntent.putExtra("property_name", property_name);
                        startActivity(detailsIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Public with a View parameter, the signature a layout android:onClick attribute needs.
     */
    public void callNow(View view) {
        AppConstants.callNow(PropertyListviewActivity.this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens MapActivity on top of this screen without finishing it, so back returns to the
            // results.
            case R.id.mapview: {
                Intent mapactivity = new Intent(PropertyListviewActivity.this, MapActivity.class);
                startActivity(mapactivity);
            }
            break;
        }
    }

    /**
     * Each getString throws on a missing key, so the first absent field ends the method through
     * the catch and the later header views keep their layout text.
     */
    private void setSearchDataToViews(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.getString("regionName") != null) {
                    MyTextView regionTextview = (MyTextView) findViewById(R.id.region_textView);
                    regionTextview.setText(jsonObject.getString("regionName"));
                } else {
                    findViewById(R.id.region_layout).setVisibility(View.GONE);
                }
                if (jsonObject.getString("numOfpeople") != null) {
                    MyTextView numberofPeopleTextview = (MyTextView) findViewById(R.id.numberofpeople_textView);
                    if (jsonObject.getString("numOfpeople").equals("-1")) {
                        numberofPeopleTextview.setText(Html.fromHtml("Hasta Máximo ") + "Todo");
                    } else {
                        numberofPeopleTextview.setText(Html.fromHtml("Hasta Máximo ") + jsonObject.getString("numOfpeople"));
                    }
                } else {
                    findViewById(R.id.numberof_people).setVisibility(View.GONE);
                }
                if (jsonObject.getString("arrDate") != null && jsonObject.getString("depDate") != null) {
                    MyTextView regionTextview = (MyTextView) findViewById(R.id.arrivel_and_depature_textView);
                    String arriveldate = jsonObject.getString("arrDate");
                    String depaturedate = jsonObject.getString("depDate");
                    GetDateFormate getDateFormate = new GetDateFormate();
                    // Converts both dates from the search's yyyy-MM-dd form to dd-MMM-yyyy, which
                    // uses a month abbreviation; the exact output depends on GetDateFormate.
                    arriveldate = getDateFormate.getFormatedDate(arriveldate, "yyyy-MM-dd", "dd-MMM-yyyy");
                    depaturedate = getDateFormate.getFormatedDate(depaturedate, "yyyy-MM-dd", "dd-MMM-yyyy");
                    regionTextview.setText(arriveldate + " - " + depaturedate);
                } else {
                    findViewById(R.id.dates_laout).setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the GET query from the four search fields. Region is read with getInt, so a
     * non-numeric region throws JSONException and onCreate skips the search. For region 3 and
     * numOfpeople "-1" the query starts "?region=3&numOfpeople=-1". Values are not URL-encoded
     * here; onCreate only escapes spaces.
     */
    private String getRequestUrl(JSONObject jsonObject) throws JSONException {
        String url = "http://listings.example/b-rest/mobile-req.php?region=" + jsonObject.getInt("region")
                + "&numOfpeople=" + jsonObject.getString("numOfpeople")
                + "&arrDate=" + jsonObject.getString("arrDate")
                + "&depDate=" + jsonObject.getString("depDate");
        return url;
    }

    /**
     * Called for each connectivity change while registered between onResume and onStop; it only
     * checks the network and may show an alert.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    /**
     * Runs the search off the UI thread: onPreExecute shows the shared dialog, doInBackground
     * performs the GET, and onPostExecute, back on the UI thread, dismisses the dialog and fills
     * the list.
     */
    private void getPropertyListOnSearch(final String url) {
        AsyncTask<Void, Void, Void> getProperty = new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
            // order, so no locking is used.
            String responce = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                responce = new HttpGetHandler().jsonUrl(url);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null response or unparsable JSON shows the no-data toast; a response without
                // the "property_name" key, or with an empty array there, leaves the previous list
                // as it was and shows nothing.
                if (responce != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.has("property_name")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("property_name");
                            if (jsonArray.length() > 0) {
                                // Earlier results are cleared only once a non-empty array has
                                // arrived.
                                mysearchResult.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject mysearchResultJsonObject = jsonArray.getJSONObject(i);
                                    mysearchResult.add(mysearchResultJsonObject);
                                    // Each pass gives the list view a fresh adapter over the same
                                    // list, so after the loop the view shows every added row.
                                    listView.setAdapter(new MyListAdapter(PropertyListviewActivity.this, mysearchResult));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        showNoData();
                    }
                } else {
                    showNoData();
                }
            }
        };
        getProperty.execute();
    }

    private void showNoData() {
        Toast.makeText(PropertyListviewActivity.this, "No hay informacion disponible bajo esos criterios", Toast.LENGTH_LONG).show();
    }

    /**
     * Adapts mysearchResult to rows of custom_layout, each with a name, a plain-text description
     * and a thumbnail.
     */
    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<JSONObject> mysearchResult;

        public MyListAdapter(Context context, ArrayList<JSONObject> mysearchResult) {
            this.mysearchResult = mysearchResult;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mysearchResult.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the JSON object; code that needs the data reads
            // mysearchResult directly, as the click listener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so the name, description and image below are
            // set again on each call to replace the previous row's content.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_layout, null);
            }
            final MyTextView detailstextview = (MyTextView) convertView.findViewById(R.id.detailstexview);
            final MyTextView listiteamTextview = (MyTextView) convertView.findViewById(R.id.listiteamTextview);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView3);

            JSONObject jsonObject = mysearchResult.get(position);
            try {
                // Called only as a check: a row without "propertys_uid" throws here, which skips
                // filling the rest of that row.
                jsonObject.getString("propertys_uid");
                String property_name = jsonObject.getString("property_name");
                // The literal text "null" is treated like a missing or empty name and clears the
                // text view.
                if (property_name != null && !property_name.equalsIgnoreCase("null") && !property_name.equalsIgnoreCase("")) {
                    listiteamTextview.setText(property_name);
                } else {
                    listiteamTextview.setText("");
                }
                String property_description = jsonObject.getString("property_description");
                // Entities are decoded first so that escaped tags such as &lt;p&gt; become real
                // tags the regex can strip.
                String unescapedText = StringEscapeUtils.unescapeHtml4(property_description);
                if (unescapedText != null && !unescapedText.equalsIgnoreCase("null") && !unescapedText.equalsIgnoreCase("")) {
                    // Collapse each run of HTML tags into a single space
                    String strippedText = unescapedText.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " ");
                    // For example "<p><br/>Hi</p>" becomes " Hi ": the two opening tags form one
                    // run and the closing tag another; Html.fromHtml then renders whatever markup
                    // or entities remain.
                    detailstextview.setText(Html.fromHtml(strippedText));
                } else {
                    detailstextview.setText("");
                }
                String url = jsonObject.getString("thumbimage");
                // Only failure is handled; start, completion and cancellation are left empty, so
                // the loader's own display of the image applies.
                imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Every failure type falls through to default, so any failed load shows
                        // no_image in this row's ImageView.
                        switch (failReason.getType()) {
                            default:
                                imageView.setImageResource(R.mipmap.no_image);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and the connection check also runs on each resume.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }
    private void checkConnection() {
        // Only warns when NetworkConnection reports no connection; a restored connection shows
        // nothing and does not rerun the search.
        if (!new NetworkConnection(PropertyListviewActivity.this).isConnectionAvailable()) {
            new Alert(PropertyListviewActivity.this).alertMessage("Connection lost", R.string.check_connection);
        }
    }

    @Override
    protected void onDestroy() {
        // A search request still running must not leave its dialog on a closed window.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the receiver added in onResume, so no connection alerts appear while the screen
        // is not visible.
        unregisterReceiver(broadcastReceiver);
    }
}
