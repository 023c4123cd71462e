/*
 * Exercises QuataionActivity, the quotation form, against the test server. Before each test it
 * adds a Google account, saves arrival and departure dates, and opens the form with a property
 * JSON in the propertyDetails extra. fill types the four required fields, clears earlier toasts
 * and presses send. Valid input raises a confirmation dialog, and accepting it sends a lead that
 * the server logs to target/leads.log, which the first test reads back.
 */
package com.teldavan;

import static com.teldavan.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.SharedPref;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuotationTest {
    /**
     * The toast text for any missing or malformed required field.
     */
    private static final String INCOMPLETE = "Informacion Incompleta. Por favor llene los campos requeridos para enviar la cotizacion";
    private QuataionActivity form;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.awaitServer();
    }

    @Before
    public void open() {
        // The form prefills the email field with this account's name, as the first assertion
        // shows.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ana@example.com", "com.google"));
        SharedPref saved = new SharedPref(RuntimeEnvironment.getApplication());
        saved.putString("arriveldate", "2035-01-12");
        saved.putString("depaturedate", "2035-01-13");
        String property = "{\"propertys_uid\":\"101\",\"property_name\":\"Finca El Roble\",\"regionname\":\"Antioquia\",\"maxpeople\":\"8\"}";
        form = Robolectric.buildActivity(QuataionActivity.class, new Intent().putExtra("propertyDetails", property)).setup().get();
    }

    private void fill(String firstName, String lastName, String email, String phone) {
        ((EditText) form.findViewById(R.id.editText)).setText(firstName);
        ((EditText) form.findViewById(R.id.editText2)).setText(lastName);
        ((EditText) form.findViewById(R.id.emailEdittext)).setText(email);
        ((EditText) form.findViewById(R.id.phonenumberEditext)).setText(phone);
        // Resetting here means each check sees only the toast raised by this press, not one left
        // from an earlier fill.
        ShadowToast.reset();
        form.findViewById(R.id.qutationbutton).performClick();
    }

    @Test
    public void aValidFormSendsTheLeadAndReturnsToTheMap() throws Exception {
        assertEquals("ana@example.com", ((EditText) form.findViewById(R.id.emailEdittext)).getText().toString());
        // nanoTime makes the last name unique, so the log line found below belongs to this run
        // even if the log holds earlier leads.
        String lastName = "Lopez" + System.nanoTime();
        ((EditText) form.findViewById(R.id.editText4)).setText("Llegamos tarde & con perro");
        fill("Ana", lastName, "ana@example.com", "3001234567");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.alert_titel_before), ((TextView) confirm.findViewById(R.id.titel_textview)).getText().toString());
        Button accept = (Button) confirm.findViewById(R.id.acceptor);
        assertEquals("Aceptar", accept.getText().toString());
        accept.performClick();

        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent map = shadowOf(form).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(form.isFinishing());
        // Each lead is one line in the log. findFirst().get() fails the test if no line has this
        // last name.
        String lead = Files.readAllLines(Path.of("target/leads.log"), StandardCharsets.UTF_8).stream()
                .filter(line -> line.contains("last_name=" + lastName)).findFirst().get();
        assertTrue(lead, lead.startsWith("POST "));
        // The property name comes from the extra and is URL-encoded, so its spaces become %20.
        assertTrue(lead, lead.contains("Finca_Jomres__c=Finca%20El%20Roble&first_name=Ana&"));
        assertTrue(lead, lead.contains("&email=ana%40example.com&phone=3001234567&"));
        // The saved yyyy-MM-dd dates are sent as dd/MM/yyyy, so 2035-01-12 becomes 12/01/2035.
        assertTrue(lead, lead.contains("Fecha_de_inicio_de_estadia__c=12/01/2035&fecha_fin_estadia__c=13/01/2035"));
        // The region and the people count come from the property extra's regionname and maxpeople,
        // not from the form.
        assertTrue(lead, lead.contains("Preferiblemente_en__c=Antioquia&Para_cuantas_personas__c=8"));
        // The comment is sent last, with a leading space, URL-encoded: & becomes %26 and each
        // space %20.
        assertTrue(lead, lead.endsWith("&description=%20Llegamos%20tarde%20%26%20con%20perro"));
    }

    @Test
    public void incompleteOrInvalidFieldsShowTheToast() {
        // Each fill differs from valid input in one field: an empty last name, an email without a
        // domain suffix, or a six-digit phone. All three get the same toast.
        fill("Ana", "", "ana@example.com", "3001234567");
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        fill("Ana", "Lopez", "ana@example", "3001234567");
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        fill("Ana", "Lopez", "ana@example.com", "300123");
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());
        // No fill reached the confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theConfirmDialogsCallButtonsCall() {
        fill("Ana", "Lopez", "ana@example.com", "3001234567");
        ShadowDialog.getLatestDialog().findViewById(R.id.call_button_one).performClick();
        // The first call button starts an intent whose data is a tel: URI for the first number.
        assertEquals("tel:5550100001", shadowOf(form).getNextStartedActivity().getData().toString());
        // fill is repeated to raise a fresh dialog before the second button is tapped.
        fill("Ana", "Lopez", "ana@example.com", "3001234567");
        ShadowDialog.getLatestDialog().findViewById(R.id.call_button_two).performClick();
        Intent call = shadowOf(form).getNextStartedActivity();
        // Only the second button's action is checked to be ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100002", call.getData().toString());
    }

    @Test
    public void withoutThePropertyTheFormStaysOpenAndWithoutDatesItStillAsks() {
        QuataionActivity withProperty = form;
        // A form built without the propertyDetails extra: pressing send neither opens the dialog
        // nor finishes the activity.
        form = Robolectric.buildActivity(QuataionActivity.class).setup().get();
        fill("Ana", "Lopez", "ana@example.com", "3001234567");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());

        form = withProperty;
        // With the saved dates cleared, the form that has its property still raises the
        // confirmation dialog.
        new SharedPref(RuntimeEnvironment.getApplication()).clear();
        fill("Ana", "Lopez", "ana@example.com", "3001234567");
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
