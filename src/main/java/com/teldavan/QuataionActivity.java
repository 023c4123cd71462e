/*
 * Collects a visitor's contact details to request a quotation for one property and posts them as a
 * web-to-lead form. onCreate reads the property JSON from the "propertyDetails" extra and prefills
 * the email field; the quote button runs doQuetation, which validates the fields, builds the
 * URL-encoded query and opens a confirmation dialog. Accepting there calls setQuetation, whose
 * AsyncTask posts the query in the background and, on a non-null response, returns to MapActivity
 * and finishes. Stay dates come from SharedPref rather than the extra, and a connectivity receiver
 * is registered in onResume and removed in onStop.
 */
package com.teldavan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.customviews.MyTextView;
import com.utils.Alert;
import com.utils.AppConstants;
import com.utils.GetDateFormate;
import com.utils.NetworkConnection;
import com.utils.SharedPref;
import com.utils.SupportFonts;
import com.webservices.HttpPostHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class QuataionActivity extends Activity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    /**
     * Stays empty when the extra is missing or is not valid JSON.
     */
    JSONObject propertyDetails = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quetation_layout);
        // Left cancelable, so back can hide it while the request keeps running in the background.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        findViewById(R.id.mapview).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.qutationbutton);
        button.setTypeface(new SupportFonts(QuataionActivity.this).CenturyGothic());
        button.setOnClickListener(this);
        // Runs before the extras are read and only touches the email field.
        setEmailFromAccounts();
        Intent intent = getIntent();
        // When propertyDetails stays empty, doQuetation throws at its first property getString, so
        // no confirmation dialog appears.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("propertyDetails") != null) {
            try {
                propertyDetails = new JSONObject(intent.getExtras().getString("propertyDetails"));
                Log.e("propertyDetails", propertyDetails.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEmailFromAccounts() {
        // Only accounts of type "com.google" are requested, and the first one's name fills the
        // email field; with none, the field keeps its layout text.
        Account[] acc = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
        if (acc.length > 0) {
            String myConfiguredEmail = acc[0].name;
            if (myConfiguredEmail != null) {
                EditText emailEdittext = (EditText) findViewById(R.id.emailEdittext);
                emailEdittext.setText(myConfiguredEmail);
            }
        }
    }

    private void doQuetation() throws JSONException {
        EditText firstnameeditText = (EditText) findViewById(R.id.editText);
        EditText lastnameeditText1 = (EditText) findViewById(R.id.editText2);
        EditText emailedittext = (EditText) findViewById(R.id.emailEdittext);
        EditText phonenumberedittext = (EditText) findViewById(R.id.phonenumberEditext);
        EditText messageedittext = (EditText) findViewById(R.id.editText4);


        SharedPref sharedPref = new SharedPref(QuataionActivity.this);
        // Stay dates are read from SharedPref under AppConstants keys and converted from
        // yyyy-MM-dd to dd/MM/yyyy, the form in which they are sent.
        String arriveldate = sharedPref.getString(AppConstants.ARRIVEL_DATE);
        String depaturedate = sharedPref.getString(AppConstants.DEPATURE_DATE);
        GetDateFormate getDateFormate = new GetDateFormate();
        arriveldate = getDateFormate.getFormatedDate(arriveldate, "yyyy-MM-dd", "dd/MM/yyyy");
        depaturedate = getDateFormate.getFormatedDate(depaturedate, "yyyy-MM-dd", "dd/MM/yyyy");
        // First name, last name, email and phone are required, while the message may be empty;
        // each failed check below shows the same incomplete-data toast.
        if (firstnameeditText.length() > 0 && lastnameeditText1.length() > 0 && emailedittext.length() > 0 && phonenumberedittext.length()>0) {
            // The email is trimmed before matching Patterns.EMAIL_ADDRESS, and the trimmed text is
            // also what is sent.
            if (Patterns.EMAIL_ADDRESS.matcher(emailedittext.getText().toString().trim()).matches()) {
                // Counts the field's raw characters, including spaces, so a six-character entry is
                // rejected and a seven-character one passes.
                if(phonenumberedittext.length()>=7) {
                    // Property and field values are URL-encoded, so "&", "#" or "+" stay inside
                    // their value. The description keeps its leading space, which becomes %20 below.
                    String urltext = "encoding=UTF-8&oid=YOUR_SALESFORCE_OID&retURL=http://www.google.com&lead_source=APP AFC&company=Example Rentals&Vendedor__c=Jane Doe&" +
                            "&debugEmail=admin@leads.example&" + "Preferiblemente_en__c=" + Uri.encode(propertyDetails.getString("regionname")) + "&Para_cuantas_personas__c=" + Uri.encode(propertyDetails.getString("maxpeople")) + "&" +
                            "Fecha_de_inicio_de_estadia__c=" + arriveldate +
                            "&fecha_fin_estadia__c=" + depaturedate +
                            "&property_uid=" + Uri.encode(propertyDetails.getString("propertys_uid")) +
                            "&Finca_Jomres__c=" + Uri.encode(propertyDetails.getString("property_name")) +
                            "&first_name=" + Uri.encode(firstnameeditText.getText().toString().trim()) +
                            "&last_name=" + Uri.encode(lastnameeditText1.getText().toString().trim()) +
                            "&email=" + Uri.encode(emailedittext.getText().toString().trim()) +
                            "&phone=" + Uri.encode(phonenumberedittext.getText().toString().trim()) +
                            "&description= "+Uri.encode(messageedittext.getText().toString().trim());
                    String titel = getResources().getString(R.string.alert_titel_before);
                    // The fixed text's spaces are escaped here; for example, "APP AFC" becomes
                    // "APP%20AFC".
                    final String encodedurl = urltext.replace(" ", "%20");
                    // Nothing is sent yet: the lead goes out only if the user taps the accept
                    // button, which the true argument labels "Aceptar".
                    showConformItems(titel, true, encodedurl);
                }
                else{
                    showNoData();
                }
            } else {
                showNoData();
            }
        } else {
            showNoData();
        }
    }

    private void showNoData() {
        Toast.makeText(QuataionActivity.this, "Informacion Incompleta. Por favor llene los campos requeridos para enviar la cotizacion", Toast.LENGTH_LONG).show();
    }

    /**
     * With sendsLead true, accepting sends the lead. With sendsLead false, accepting returns to MapActivity
     * and closes this screen.
     */
    private void showConformItems(String titel, final boolean sendsLead, final String sourceUrl) {
        final Dialog dialog = new Dialog(QuataionActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quetaion_custom_dialogue);
        // Copies the window's current attributes and overrides only width and height, so the
        // dialog spans the screen width and is as tall as its content.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final MyTextView titelTextView = (MyTextView) dialog.findViewById(R.id.titel_textview);
        titelTextView.setText(titel);
        Button acceptor = (Button) dialog.findViewById(R.id.acceptor);
        acceptor.setTypeface(new SupportFonts(QuataionActivity.this).CenturyGothic());
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.background_layout);
        if (sendsLead) {
            acceptor.setText("Aceptar");
        } else {
            acceptor.setText("Gracias");
        }
        dialog.findViewById(R.id.acceptor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog before acting, so it does not stay open behind
                // the next screen or the phone call.
                dialog.dismiss();
                if (sendsLead) {
                    setQuetation(sourceUrl);
                } else {
                    startActivity(new Intent(QuataionActivity.this, MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }
        });
        dialog.findViewById(R.id.call_button_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dials a fixed number through callNow(String).
                callNow("5550100001");
            }
        });
        dialog.findViewById(R.id.call_button_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callNow("5550100002");
            }
        });
        dialog.show();
    }

    /**
     * ACTION_CALL starts the call without showing the dialer, which requires the CALL_PHONE
     * permission.
     */
    private void callNow(String mobileNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + mobileNumber));
        startActivity(intent);
    }

    /**
     * Has the View parameter a layout android:onClick attribute needs and delegates to
     * AppConstants.
     */
    public void callNow(View view) {
        AppConstants.callNow(QuataionActivity.this);
    }


    /**
     * Posts the lead off the UI thread and leaves the screen only after a response arrives.
     */
    private void setQuetation(final String url) {
        AsyncTask<Void, Void, Void> getQuetation = new AsyncTask<Void, Void, Void>() {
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
                // The form fields travel in the query string while the body is passed as null; url
                // begins with "encoding=", so it follows the "?" directly.
                String mainUrlForQuetation = "https://www.salesforce.com/servlet/servlet.WebToLead?" + url;
                Log.e("@@@@@", mainUrlForQuetation);
                responce = new HttpPostHandler().jsonUrl(mainUrlForQuetation, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any non-null response counts as sent and its content is not inspected; a null
                // response only dismisses the dialog, leaving the form filled.
                if (responce != null) {
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MapActivity and removes
                        // the screens above it, and finish closes this one as well.
                        startActivity(new Intent(QuataionActivity.this, MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }

        };
        getQuetation.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapview: {
                Intent mapactivity = new Intent(QuataionActivity.this, MapActivity.class);
                startActivity(mapactivity);
            }
            break;
            // A JSONException from a missing property field is only printed, so the tap shows
            // neither the dialog nor a toast.
            case R.id.qutationbutton:
               try {
                    doQuetation();
                } catch (JSONException e) {
                   e.printStackTrace();
                }
                break;
        }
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

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and the check also runs on each resume.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }
    private void checkConnection() {
        if (!new NetworkConnection(QuataionActivity.this).isConnectionAvailable()) {
            new Alert(QuataionActivity.this).alertMessage("Connection lost", R.string.check_connection);
        }
    }

    @Override
    protected void onDestroy() {
        // A quotation request still running must not leave its dialog on a closed window.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the receiver added in onResume, so no connection alerts appear while the screen
        // is hidden.
        unregisterReceiver(broadcastReceiver);
    }

}
