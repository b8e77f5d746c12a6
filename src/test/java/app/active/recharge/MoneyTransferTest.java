/*
 * Robolectric tests of the retailer money-transfer flow on the Dashboard. They cover outlet
 * registration by OTP, remitter lookup, and remitter registration with OTP validation. They also
 * cover the beneficiary list's add, resend, verify, delete, transfer and validate actions, both
 * with the backend up and with it down. Several tests leave a screen while its request is in
 * flight, to check where its answer lands. The click and type helpers find views inside the
 * fragment that App.shown returns. row lays out the RecyclerView so that its holders exist. OTPs
 * are taken from the tail of snackbar texts by lastPart. postAsRetailer and deleteOtpTextedFor
 * reach the backend directly with the session values that login stored in Mypreference.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.adapters.Retailer.beneficiary_list_adapter;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.Retailer.add_beneficiary;
import app.active.recharge.fragment.Retailer.beneficiary_list;
import app.active.recharge.fragment.Retailer.otp_remitter;
import app.active.recharge.fragment.Retailer.otp_outletid;
import app.active.recharge.fragment.Retailer.remitter_number;
import app.active.recharge.fragment.Retailer.remitter_registration;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    @Before
    public void backend() throws Exception {
        App.freshBackend();
    }

    @Test
    public void outletIsRegisteredFirstWhenOutletIdIsZero() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        // This account has no outlet id yet, so money transfer opens otp_outletid and the OTP
        // arrives in a snackbar.
        click(dashboard, R.id.moneytransfer);

        // Both conditions are needed: the fragment can appear before the snackbar that carries the
        // OTP.
        App.waitFor(() -> App.shown(dashboard) instanceof otp_outletid && Screens.snackbarText(dashboard) != null);
        type(dashboard, R.id.otp, lastPart(Screens.snackbarText(dashboard)));
        click(dashboard, R.id.submit_login);

        App.waitFor(() -> App.shown(dashboard) instanceof remitter_number);
        assertTrue(Screens.snackbarText(dashboard).startsWith("Outlet registered. Outlet id: "));
    }

    @Test
    public void lookupOpensTheRemittersBeneficiariesOrRegistration() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        click(dashboard, R.id.moneytransfer);
        // This is checked without a wait, so for this account no request comes between the click
        // and the remitter_number screen.
        assertTrue(App.shown(dashboard) instanceof remitter_number);

        type(dashboard, R.id.mobile, "9812345678");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
        // A known remitter opens the list with its two beneficiaries in backend order.
        assertEquals("Sunita Kumar", rowText(dashboard, 0, R.id.benf_name));
        assertEquals("Vikas Kumar", rowText(dashboard, 1, R.id.benf_name));

        // Back returns to remitter_number, where an unknown number has to open the registration
        // form instead.
        dashboard.onBackPressed();
        type(dashboard, R.id.mobile, "9800000011");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof remitter_registration);
    }

    @Test
    public void registeredRemitterIsValidatedWithTheOtpAndThenFound() {
        Dashboard dashboard = registrationFilledIn("560001");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof otp_remitter);
        // The OTP is the text after the last ": " of this message, and the next step types it in.
        assertTrue(Screens.snackbarText(dashboard).startsWith("OTP sent to 9800000011: "));

        type(dashboard, R.id.otp, lastPart(Screens.snackbarText(dashboard)));
        click(dashboard, R.id.submit_login);
        App.waitFor(() -> App.shown(dashboard) instanceof remitter_number);
        // After verification the app returns to remitter_number, and the next lookup finds the new
        // remitter.
        assertEquals("Remitter 9800000011 verified.", Screens.snackbarText(dashboard));

        type(dashboard, R.id.mobile, "9800000011");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
    }

    @Test
    public void addedBeneficiaryAppearsUnverified() {
        Dashboard dashboard = openBeneficiaries();
        click(dashboard, R.id.add_request);
        assertTrue(App.shown(dashboard) instanceof add_beneficiary);

        type(dashboard, R.id.bname, "Asha Rao");
        type(dashboard, R.id.mobile, "9812300009");
        type(dashboard, R.id.acc, "123456789012");
        type(dashboard, R.id.ifsc, "SBIN0004321");
        click(dashboard, R.id.submit);

        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
        assertTrue(Screens.snackbarText(dashboard).startsWith("Beneficiary Asha Rao added. OTP sent: "));
        // The new beneficiary follows the two existing ones at position 2.
        assertEquals("Asha Rao", rowText(dashboard, 2, R.id.benf_name));
        assertEquals("123456789012", rowText(dashboard, 2, R.id.account));
        // An unverified row offers Verify and hides Transfer.
        assertEquals(View.VISIBLE, row(dashboard, 2).findViewById(R.id.Verify).getVisibility());
        assertEquals(View.GONE, row(dashboard, 2).findViewById(R.id.Transfer).getVisibility());
    }

    @Test
    public void beneficiaryIsVerifiedWithAResentOtp() {
        Dashboard dashboard = openBeneficiaries();
        // Resend sends a request; the test waits for its snackbar and its dialog together.
        row(dashboard, 1).findViewById(R.id.Resend).performClick();
        App.waitFor(() -> Screens.snackbarText(dashboard) != null && ShadowDialog.getLatestDialog().isShowing());
        // The OTP is taken before cancel is pressed, because the Verify step uses the same static
        // AlertDialog fields.
        String otp = lastPart(Screens.snackbarText(dashboard));
        beneficiary_list_adapter.AlertDialog.cancel.performClick();

        row(dashboard, 1).findViewById(R.id.Verify).performClick();
        // The heading tells the Verify dialog apart from the Transfer dialog, which shares the
        // same fields.
        assertEquals("Enter OTP", beneficiary_list_adapter.AlertDialog.heading.getText().toString());
        beneficiary_list_adapter.AlertDialog.otp.setText(otp);
        beneficiary_list_adapter.AlertDialog.ok.performClick();

        App.waitFor(() -> "Beneficiary Vikas Kumar verified.".equals(Screens.snackbarText(dashboard)));
        // A verified row swaps Verify for Transfer and validate.
        assertEquals(View.VISIBLE, row(dashboard, 1).findViewById(R.id.Transfer).getVisibility());
        assertEquals(View.VISIBLE, row(dashboard, 1).findViewById(R.id.validate).getVisibility());
        assertEquals(View.GONE, row(dashboard, 1).findViewById(R.id.Verify).getVisibility());

        // The list shown again, after a look at the add form, still has the beneficiary verified.
        click(dashboard, R.id.add_request);
        // Back from the add form brings the list back, and it is awaited in case it reloads before
        // it is shown again.
        dashboard.onBackPressed();
        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
        assertEquals(View.VISIBLE, row(dashboard, 1).findViewById(R.id.Transfer).getVisibility());
        assertEquals(View.GONE, row(dashboard, 1).findViewById(R.id.Verify).getVisibility());
    }

    @Test
    public void lookupAndRegistrationAnsweredAfterLeavingStayOnTheScreenLeftTo() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        click(dashboard, R.id.moneytransfer);
        type(dashboard, R.id.mobile, "9812345678");
        click(dashboard, R.id.submit);
        // The loader is captured right after the click, before leave or later dialogs replace the
        // latest one.
        Dialog lookupLoader = ShadowDialog.getLatestDialog();
        leave(dashboard);
        App.waitFor(() -> !lookupLoader.isShowing());
        // Leaving remitter_number goes back to the retailer dashboard, and the late lookup answer
        // must not open the beneficiary list.
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);

        // The dashboard is not showing the registration form here, so the helper first navigates
        // to it through moneytransfer.
        registrationFilledInOn(dashboard, "560001");
        click(dashboard, R.id.submit);
        Dialog registrationLoader = ShadowDialog.getLatestDialog();
        leave(dashboard);
        App.waitFor(() -> !registrationLoader.isShowing());
        // Here the screen left to is remitter_number, and the registration answer must not open
        // otp_remitter over it.
        assertTrue(App.shown(dashboard) instanceof remitter_number);
    }

    @Test
    public void beneficiaryAnsweredAfterThePhoneIsTurnedLeavesTheOldFormAlone() {
        Dashboard dashboard = openBeneficiaries();
        addBeneficiary(dashboard, "Asha Rao", "123456789012");
        // This is the loader of the add request that addBeneficiary has just sent.
        Dialog loader = ShadowDialog.getLatestDialog();
        // Turning the phone recreates the activity, and the form that sent the request is gone.
        dashboard.recreate();
        // The only check is that the old activity's loader closes: the answer arrives after
        // recreate, and handling it must not throw.
        App.waitFor(() -> !loader.isShowing());
    }

    @Test
    public void beneficiaryAnsweredAfterLeavingTheFormOpensNoOtherScreen() {
        Dashboard dashboard = openBeneficiaries();
        // Left after the registration's answer, before the reloaded list's: the list still takes it.
        addBeneficiary(dashboard, "Asha Rao", "123456789012");
        Dialog loader = ShadowDialog.getLatestDialog();
        // Running one task at a time stops right after the add answer closes the loader, while the
        // reloaded list's answer can still be queued.
        oneTaskAtATimeUntil(() -> !loader.isShowing());
        leave(dashboard);
        // The list left behind still receives the reload and grows from two rows to three.
        App.waitFor(() -> listSize(dashboard) == 3);

        // No list was opened over the one the user went back to.
        dashboard.onBackPressed();
        // One back press reaches remitter_number, so no second beneficiary_list sits on the back
        // stack.
        App.waitFor(() -> App.shown(dashboard) instanceof remitter_number);
    }

    @Test
    public void outletRegisteredAfterGoingHomeKeepsItsOutletId() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        click(dashboard, R.id.moneytransfer);
        App.waitFor(() -> App.shown(dashboard) instanceof otp_outletid && Screens.snackbarText(dashboard) != null);
        type(dashboard, R.id.otp, lastPart(Screens.snackbarText(dashboard)));
        click(dashboard, R.id.submit_login);
        Dialog loader = ShadowDialog.getLatestDialog();
        // home_ll lives in the activity layout rather than in the shown fragment, so it is found
        // through dashboard, not through click.
        dashboard.findViewById(R.id.home_ll).performClick();
        App.waitFor(() -> !loader.isShowing());
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);

        click(dashboard, R.id.moneytransfer);
        // This is asserted with no wait: the outlet id saved by the late answer makes money
        // transfer skip otp_outletid.
        assertTrue(App.shown(dashboard) instanceof remitter_number);
    }

    @Test
    public void outletOtpResendClosesItsLoaderOnAnErrorAndARefusal() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        click(dashboard, R.id.moneytransfer);
        App.waitFor(() -> App.shown(dashboard) instanceof otp_outletid && Screens.snackbarText(dashboard) != null);
        // The first OTP is kept so that it can register the outlet after the resend has failed.
        String otp = lastPart(Screens.snackbarText(dashboard));

        // The outage is set just before resend, so the resend request meets it.
        App.backendDown(1);
        click(dashboard, R.id.resend);
        Dialog loader = ShadowDialog.getLatestDialog();
        App.waitFor(() -> !loader.isShowing());
        assertEquals(OUTAGE, Screens.snackbarText(dashboard));

        // The retailer registers the outlet from another phone with the OTP texted before.
        String outletId = postAsRetailer(dashboard, "OutletRegister", new JSONObject().put("otp", otp)).getString("outletId");
        click(dashboard, R.id.resend);
        App.waitFor(() -> !loader.isShowing());
        // The refusal names the outlet id returned by the direct registration.
        assertEquals("Outlet already registered: " + outletId + ".", Screens.snackbarText(dashboard));
    }

    @Test
    public void moneyTransferRequestsThatMeetADownBackendShowTheError() throws Exception {
        Dashboard dashboard = App.login("9000000003", "ret123");
        click(dashboard, R.id.moneytransfer);
        type(dashboard, R.id.mobile, "9812345678");
        // Each request type in turn is sent with the backend down. The flow then continues with
        // the backend up, because the outage covers only the tapped request.
        showsTheOutage(dashboard, () -> click(dashboard, R.id.submit));

        // The failed lookup left the app on remitter_number, so an unknown number is tried next to
        // reach registration.
        type(dashboard, R.id.mobile, "9800000011");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof remitter_registration);
        registrationFilledInOn(dashboard, "560001");
        showsTheOutage(dashboard, () -> click(dashboard, R.id.submit));

        // Back leaves the registration form for remitter_number, from which the known remitter's
        // list is opened.
        dashboard.onBackPressed();
        type(dashboard, R.id.mobile, "9812345678");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
        showsTheOutage(dashboard, () -> row(dashboard, 1).findViewById(R.id.Resend).performClick());
        // The Verify dialog opens without a request; only its OK goes to the backend.
        row(dashboard, 1).findViewById(R.id.Verify).performClick();
        beneficiary_list_adapter.AlertDialog.otp.setText("123456");
        showsTheOutage(dashboard, () -> beneficiary_list_adapter.AlertDialog.ok.performClick());
        // Delete itself sends a request before any dialog, and that request meets this outage.
        showsTheOutage(dashboard, () -> row(dashboard, 1).findViewById(R.id.Delete).performClick());
        row(dashboard, 0).findViewById(R.id.Transfer).performClick();
        beneficiary_list_adapter.AlertDialog.otp.setText("100");
        showsTheOutage(dashboard, () -> beneficiary_list_adapter.AlertDialog.ok.performClick());
        row(dashboard, 0).findViewById(R.id.validate).performClick();
        showsTheOutage(dashboard, () -> beneficiary_list_adapter.DialogValidate.ok.performClick());
        // Delete is tapped again with the backend up, and OK appears only after its first request
        // answers. The outage then hits the OTP confirmation.
        row(dashboard, 1).findViewById(R.id.Delete).performClick();
        App.waitFor(() -> beneficiary_list_adapter.AlertDialog.ok.isShown());
        beneficiary_list_adapter.AlertDialog.otp.setText("123456");
        showsTheOutage(dashboard, () -> beneficiary_list_adapter.AlertDialog.ok.performClick());

        click(dashboard, R.id.add_request);
        type(dashboard, R.id.bname, "Asha Rao");
        type(dashboard, R.id.mobile, "9812300009");
        type(dashboard, R.id.acc, "123456789012");
        type(dashboard, R.id.ifsc, "SBIN0004321");
        showsTheOutage(dashboard, () -> click(dashboard, R.id.submit));
        // A failed add keeps the form open, so the typed fields are not lost.
        assertTrue(App.shown(dashboard) instanceof add_beneficiary);
    }

    @Test
    public void outletRegistrationThatMeetsADownBackendShowsTheError() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        click(dashboard, R.id.moneytransfer);
        App.waitFor(() -> App.shown(dashboard) instanceof otp_outletid && Screens.snackbarText(dashboard) != null);
        type(dashboard, R.id.otp, lastPart(Screens.snackbarText(dashboard)));
        showsTheOutage(dashboard, () -> click(dashboard, R.id.submit_login));
        // A failed outlet registration stays on the OTP screen.
        assertTrue(App.shown(dashboard) instanceof otp_outletid);
    }

    /**
     * This is the full snackbar text expected from a request that fails with App.backendDown
     * active.
     */
    private static final String OUTAGE = "com.androidnetworking.error.ANError: java.lang.Exception: HTTP 503";

    /** Taps with the backend down, and waits for a new snackbar that shows the error. */
    private static void showsTheOutage(Dashboard dashboard, Runnable tap) throws Exception {
        // The current text view is kept as a reference, not as a string, because two outages in a
        // row show identical text.
        View before = lastSnackbarText(dashboard.getWindow().getDecorView());
        App.backendDown(1);
        tap.run();
        // The check is by identity: it holds once any new tv view is added, even with the same
        // text as before.
        App.waitFor(() -> lastSnackbarText(dashboard.getWindow().getDecorView()) != before);
        assertEquals(OUTAGE, Screens.snackbarText(dashboard));
        // The request's loader has to be closed once the error is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks the view tree depth-first and returns the last view with id tv in pre-order, or null
     * if there is none. A match in a child or a later sibling replaces an earlier one, so the most
     * recently added view wins.
     */
    private static View lastSnackbarText(View view) {
        View result = view.getId() == R.id.tv ? view : null;
        // For a view that is not a ViewGroup the loop never runs, and only its own id counts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = lastSnackbarText(((ViewGroup) view).getChildAt(i));
            result = inner != null ? inner : result;
        }
        return result;
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, so that an answer that
     * comes in meanwhile stays queued for the step after.
     */
    private static void oneTaskAtATimeUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is 10 seconds of wall-clock time, and the condition is checked before each
        // task.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen to change");
            }
            // When nothing is queued, it sleeps 20 ms so answers from other threads can be posted.
            // Otherwise it runs exactly one task and checks again.
            if (looper.isIdle()) {
                SystemClock.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Presses back, and has the screen left before any answer that is already on its way. */
    private static void leave(Dashboard dashboard) {
        dashboard.onBackPressed();
        // Without this, the back-stack pop would wait for a later looper task, and an answer
        // already queued could run first on the old screen.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Fills the add form with a fixed mobile and IFSC and submits without waiting. Callers capture
     * the loader and decide how to wait.
     */
    private static void addBeneficiary(Dashboard dashboard, String name, String account) {
        click(dashboard, R.id.add_request);
        type(dashboard, R.id.bname, name);
        type(dashboard, R.id.mobile, "9812300009");
        type(dashboard, R.id.acc, account);
        type(dashboard, R.id.ifsc, "SBIN0004321");
        click(dashboard, R.id.submit);
    }

    /** Posts to the stand-in as the logged-in retailer would from another phone, and returns its Multi. */
    private static JSONObject postAsRetailer(Dashboard dashboard, String endpoint, JSONObject multi) throws Exception {
        SharedPreferences prefs = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // The body gets the session's userId and tokenNumber from the preferences that login
        // wrote. put returns the same object, so the caller's JSONObject is changed.
        multi.put("userId", prefs.getString("userId", null)).put("tokenNumber", prefs.getString("tokenNumber", null));
        // The URL is built from the http, server and folder string resources with the endpoint
        // name at the end.
        HttpURLConnection connection = (HttpURLConnection) new URL(dashboard.getString(R.string.http)
                + dashboard.getString(R.string.server) + "/" + dashboard.getString(R.string.folder) + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        // The key stored under authoKey is sent in the Authentication header.
        connection.setRequestProperty("Authentication", prefs.getString("authoKey", null));
        try (OutputStream out = connection.getOutputStream()) {
            // The backend expects the fields wrapped in an outer object under Multi.
            out.write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole body as one token. An HTTP error
            // status makes getInputStream throw, which fails the test.
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("Multi");
        }
    }

    @Test
    public void deletedBeneficiaryLeavesTheReloadedList() throws Exception {
        Dashboard dashboard = openBeneficiaries();
        row(dashboard, 1).findViewById(R.id.Delete).performClick();
        // The OTP dialog's OK only shows after Delete's first request answers.
        App.waitFor(() -> beneficiary_list_adapter.AlertDialog.ok.isShown());

        // B7002 has to be the id of row 1's beneficiary, which the snackbar then names as deleted.
        beneficiary_list_adapter.AlertDialog.otp.setText(deleteOtpTextedFor(dashboard, "B7002"));
        beneficiary_list_adapter.AlertDialog.ok.performClick();

        App.waitFor(() -> "Beneficiary Vikas Kumar deleted.".equals(Screens.snackbarText(dashboard)));
        // After the reload, only the first beneficiary is left.
        App.waitFor(() -> listSize(dashboard) == 1);
        assertEquals("Sunita Kumar", rowText(dashboard, 0, R.id.benf_name));
    }

    @Test
    public void transferredAmountLeavesTheBalance() {
        Dashboard dashboard = openBeneficiaries();
        row(dashboard, 0).findViewById(R.id.Transfer).performClick();
        assertEquals("Enter some amount", beneficiary_list_adapter.AlertDialog.heading.getText().toString());
        beneficiary_list_adapter.AlertDialog.otp.setText("100");
        beneficiary_list_adapter.AlertDialog.ok.performClick();

        // valueOf turns a missing snackbar into "null", so the startsWith check keeps polling
        // instead of throwing.
        App.waitFor(() -> String.valueOf(Screens.snackbarText(dashboard)).startsWith("Rs 100.00 sent to Sunita Kumar (A/C 30011112222)."));
        // The utility balance starts at 250.00 for this account, so 250.00 − 100.00 = 150.00.
        assertEquals("150.00", dashboard.ubalance.getText().toString());

        // Once blnc is visible after tapping balance_layout, the balance must still read 150.00.
        dashboard.findViewById(R.id.balance_layout).performClick();
        App.waitFor(() -> dashboard.findViewById(R.id.blnc).getVisibility() == View.VISIBLE);
        assertEquals("150.00", dashboard.ubalance.getText().toString());
    }

    @Test
    public void validatedAccountShowsTheHolderAndChargesTheFee() {
        Dashboard dashboard = openBeneficiaries();
        row(dashboard, 0).findViewById(R.id.validate).performClick();
        assertEquals("Are you sure you want to validate this account?",
                beneficiary_list_adapter.DialogValidate.msg.getText().toString());
        beneficiary_list_adapter.DialogValidate.ok.performClick();

        App.waitFor(() -> "Account 30011112222 (SBIN0001234) is valid: Sunita Kumar. Fee Rs 3.00 charged."
                .equals(Screens.snackbarText(dashboard)));
        // The validation fee comes out of the same balance: 250.00 − 3.00 = 247.00.
        assertEquals("247.00", dashboard.ubalance.getText().toString());
    }

    @Test
    public void formsRefuseMissingOrShortInput() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        click(dashboard, R.id.moneytransfer);
        // With an empty field, this refusal and the next two are read with no wait, so they come
        // from local checks.
        click(dashboard, R.id.submit);
        assertEquals("Please enter mobile number.", Screens.snackbarText(dashboard));

        type(dashboard, R.id.mobile, "9812345678");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
        row(dashboard, 0).findViewById(R.id.Transfer).performClick();
        beneficiary_list_adapter.AlertDialog.ok.performClick();
        assertEquals("Please enter some amount", Screens.snackbarText(dashboard));
        beneficiary_list_adapter.AlertDialog.cancel.performClick();

        click(dashboard, R.id.add_request);
        type(dashboard, R.id.bname, "Asha Rao");
        // "98123" has 5 digits, which fails the 10-digit rule. Since IFSC is also empty, the
        // mobile check must come first.
        type(dashboard, R.id.mobile, "98123");
        type(dashboard, R.id.acc, "123456789012");
        click(dashboard, R.id.submit);
        assertEquals("Mobile no. should be of 10 digits.", Screens.snackbarText(dashboard));
        type(dashboard, R.id.mobile, "9812300009");
        click(dashboard, R.id.submit);
        assertEquals("Please enter IFSC.", Screens.snackbarText(dashboard));
    }

    @Test
    public void registrationShowsTheBackendsRefusals() {
        Dashboard dashboard = registrationFilledIn("5600");
        click(dashboard, R.id.submit);
        // "5600" has 4 digits and is refused by the backend, hence the wait. The form stays open
        // for a retry.
        App.waitFor(() -> "Pincode must be 6 digits.".equals(Screens.snackbarText(dashboard)));
        assertTrue(App.shown(dashboard) instanceof remitter_registration);

        type(dashboard, R.id.rem_pin, "560001");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof otp_remitter);
        type(dashboard, R.id.otp, "000000");
        click(dashboard, R.id.submit_login);
        App.waitFor(() -> "Wrong OTP.".equals(Screens.snackbarText(dashboard)));
        assertTrue(App.shown(dashboard) instanceof otp_remitter);
    }

    @Test
    public void beneficiaryActionsShowTheBackendsRefusals() {
        Dashboard dashboard = openBeneficiaries();
        row(dashboard, 1).findViewById(R.id.Verify).performClick();
        beneficiary_list_adapter.AlertDialog.otp.setText("000000");
        beneficiary_list_adapter.AlertDialog.ok.performClick();
        App.waitFor(() -> "Wrong OTP.".equals(Screens.snackbarText(dashboard)));
        // A wrong OTP leaves the row unverified.
        assertEquals(View.VISIBLE, row(dashboard, 1).findViewById(R.id.Verify).getVisibility());

        row(dashboard, 0).findViewById(R.id.Transfer).performClick();
        beneficiary_list_adapter.AlertDialog.otp.setText("1000");
        beneficiary_list_adapter.AlertDialog.ok.performClick();
        // 1000 is more than the 250.00 available, so the balance is unchanged.
        App.waitFor(() -> "Insufficient utility balance: Rs 250.00 available.".equals(Screens.snackbarText(dashboard)));
        assertEquals("250.00", dashboard.ubalance.getText().toString());
        row(dashboard, 0).findViewById(R.id.Transfer).performClick();
        // Reopening Transfer after a refusal shows an empty amount field.
        assertEquals("", beneficiary_list_adapter.AlertDialog.otp.getText().toString());
        beneficiary_list_adapter.AlertDialog.cancel.performClick();

        row(dashboard, 1).findViewById(R.id.Delete).performClick();
        App.waitFor(() -> beneficiary_list_adapter.AlertDialog.ok.isShown());
        beneficiary_list_adapter.AlertDialog.otp.setText("000000");
        beneficiary_list_adapter.AlertDialog.ok.performClick();
        // A wrong delete OTP keeps both rows.
        App.waitFor(() -> "Wrong OTP.".equals(Screens.snackbarText(dashboard)) && listSize(dashboard) == 2);
    }

    /**
     * Logs in with the account that has no outlet step and opens the known remitter's two-row
     * list.
     */
    private static Dashboard openBeneficiaries() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        click(dashboard, R.id.moneytransfer);
        type(dashboard, R.id.mobile, "9812345678");
        click(dashboard, R.id.submit);
        App.waitFor(() -> App.shown(dashboard) instanceof beneficiary_list);
        return dashboard;
    }

    /** The OTP the stand-in texts to the remitter for a deletion; the app itself never shows it. */
    private static String deleteOtpTextedFor(Dashboard dashboard, String beneficiaryId) throws Exception {
        SharedPreferences prefs = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Along with the session fields, the body names the remitter saved under remId and the
        // beneficiary to delete.
        JSONObject multi = new JSONObject().put("userId", prefs.getString("userId", null))
                .put("tokenNumber", prefs.getString("tokenNumber", null))
                .put("remitterId", prefs.getString("remId", null)).put("beneficiaryId", beneficiaryId);
        HttpURLConnection connection = (HttpURLConnection) new URL(dashboard.getString(R.string.http)
                + dashboard.getString(R.string.server) + "/" + dashboard.getString(R.string.folder) + "/DeleteBeneficiaryOtp").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authentication", prefs.getString("authoKey", null));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The OTP is the text after the last ": " in the Message field.
            return lastPart(new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("Multi").getString("Message"));
        }
    }

    /** A retailer looks up an unknown remitter and fills in the registration form that opens. */
    private static Dashboard registrationFilledIn(String pincode) {
        return registrationFilledInOn(App.login("9000000003", "ret123"), pincode);
    }

    private static Dashboard registrationFilledInOn(Dashboard dashboard, String pincode) {
        // If the form is already shown (after a failed registration, for example), it is only
        // refilled. Otherwise the shown fragment must have moneytransfer.
        if (!(App.shown(dashboard) instanceof remitter_registration)) {
            click(dashboard, R.id.moneytransfer);
            type(dashboard, R.id.mobile, "9800000011");
            click(dashboard, R.id.submit);
            App.waitFor(() -> App.shown(dashboard) instanceof remitter_registration);
        }
        type(dashboard, R.id.rem_no, "9800000011");
        type(dashboard, R.id.rem_name, "Kiran");
        type(dashboard, R.id.rem_sname, "Das");
        type(dashboard, R.id.rem_pin, pincode);
        return dashboard;
    }

    /**
     * The id is looked up only in the shown fragment's view. A missing id gives a
     * NullPointerException, and activity-level views need dashboard.findViewById.
     */
    private static void click(Dashboard dashboard, int id) {
        App.shown(dashboard).getView().findViewById(id).performClick();
    }

    private static void type(Dashboard dashboard, int id, String text) {
        ((EditText) App.shown(dashboard).getView().findViewById(id)).setText(text);
    }

    /**
     * Returns the text after the last ": ". For "a: b: 42", lastIndexOf gives 4 and 4 + 2 = 6, so
     * "42". Without ": ", −1 + 2 = 1 drops only the first character.
     */
    private static String lastPart(String message) {
        return message.substring(message.lastIndexOf(": ") + 2);
    }

    private static View row(Dashboard dashboard, int position) {
        RecyclerView list = App.shown(dashboard).getView().findViewById(R.id.rv);
        // A fixed 1080×5000 measure and layout makes the RecyclerView bind holders. Without a
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int listSize(Dashboard dashboard) {
        RecyclerView list = App.shown(dashboard).getView().findViewById(R.id.rv);
        // Returns 0 while no adapter is set, so waits on a row count can poll safely.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String rowText(Dashboard dashboard, int position, int id) {
        return ((TextView) row(dashboard, position).findViewById(id)).getText().toString();
    }
}
