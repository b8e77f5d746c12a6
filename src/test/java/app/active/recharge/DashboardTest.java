/*
 * Robolectric tests that drive the Dashboard activity through its drawer and balance header for
 * each kind of user, against a backend that `App.freshBackend` resets before every test. Each test
 * logs in through `App.login` and then clicks views directly. It checks the fragment that
 * `App.shown` reports, the visible drawer rows, the balance texts and the snackbar or started
 * intent. The static helpers `tapRow`, `logout` and `call` are also used by other test classes,
 * and `call` plays a second device that changes backend state behind the logged-in app's back.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Login.Login;
import app.active.recharge.fragment.APIuser.Dashboard_frag_api;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.common.contact_us;
import app.active.recharge.fragment.common.messages;
import app.active.recharge.fragment.others.Dashboard_frag_other;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Runs before every test, because later tests assert exact balances such as 300.00 or 1500.00
     * and would see the changes an earlier test made.
     */
    @Before
    public void backend() throws Exception {
        App.freshBackend();
    }

    /** Opens the drawer with the header's menu and taps one of its rows. */
    static void tapRow(Dashboard dashboard, int row) {
        // The drawer rows are only reachable after the header's menu opens the drawer, so the menu
        // click must come first.
        dashboard.findViewById(R.id.menu_ll).performClick();
        // The row is looked up inside the drawer view rather than the whole activity, so an id
        // that also appears in the content area is not clicked by mistake.
        dashboard.findViewById(R.id.drawer).findViewById(row).performClick();
    }

    /** Logs out through the drawer, so that the next login is not forwarded to the old session. */
    static void logout(Dashboard dashboard) {
        tapRow(dashboard, R.id.logout);
        // `ok` is read from a static field on `Dashboard.AlertDialog`, so it refers to the confirm
        // dialog that the logout row has just opened.
        Dashboard.AlertDialog.ok.performClick();
        // Confirming must start Login; `App.nextStarted` takes that intent, so a later test step
        // does not see it as a pending start.
        assertEquals(Login.class.getName(), App.nextStarted(dashboard).getComponent().getClassName());
    }

    static boolean shows(Dashboard dashboard, int row) {
        // Only VISIBLE counts as shown: INVISIBLE and GONE rows both give false.
        return dashboard.findViewById(row).getVisibility() == View.VISIBLE;
    }

    /** Another client of the backend (e.g. the distributor on a second phone) calling an endpoint. */
    static JSONObject call(String endpoint, JSONObject multi, String auth) throws Exception {
        // The URL is built from the same string resources the app uses, so this client reaches
        // whatever backend the app under test talks to.
        Context app = RuntimeEnvironment.getApplication();
        // The path is http + server + "/" + folder + "/" + endpoint; the slashes are added here,
        // so the resources themselves must not end with one.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.http) + app.getString(R.string.server)
                + "/" + app.getString(R.string.folder) + "/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The "Authentication" header is set only when a key is passed. The login call passes null
        // because it has no key yet.
        if (auth != null) c.setRequestProperty("Authentication", auth);
        try (OutputStream out = c.getOutputStream()) {
            // The request body wraps the fields in a top-level "Multi" object, and the reply is
            // unwrapped the same way below.
            out.write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter matches only at the start of input, so `next()` returns the whole
        // reply body as one token. An error status makes `getInputStream` throw before anything is
        // parsed.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONObject("Multi");
        }
    }

    /** The distributor, logged in on another device, transfers main balance to one of its members. */
    static void distributorTransfers(String to, String amount) throws Exception {
        // The distributor logs in with its own device id, so that this session is separate from
        // the one held by the emulated phone.
        JSONObject session = call("AppLogin", new JSONObject().put("mobileNumber", "9000000001")
                .put("password", "dist123").put("deviceId", "other-phone"), null);
        // `TransferBal` needs the userId and tokenNumber from the login reply in the body and its
        // `authoKey` as the header. A requestId of "0" is sent because the transfer answers no
        // payment request.
        JSONObject answer = call("TransferBal", new JSONObject().put("userId", session.getString("userId"))
                .put("tokenNumber", session.getString("tokenNumber")).put("transferTo", to).put("requestId", "0")
                .put("amount", amount).put("message", "stock"), session.getString("authoKey"));
        // The helper fails right here if the backend refuses, so a later balance assertion never
        // runs on an untransferred amount.
        assertEquals("Success", answer.getString("response"));
    }

    @Test
    public void eachUserTypeGetsItsHomeScreenAndDrawerRows() {
        // Seeded retailer: its home fragment and drawer must differ from those of the API user and
        // the distributor checked below.
        Dashboard retailer = App.login("9000000002", "ret123");
        assertTrue(App.shown(retailer) instanceof Dashboard_frag_retailer);
        assertTrue(shows(retailer, R.id.payment_req) && shows(retailer, R.id.recharge_report) && shows(retailer, R.id.logout));
        assertFalse(shows(retailer, R.id.member_list) || shows(retailer, R.id.send_paymnt_request));
        assertTrue(shows(retailer, R.id.bank_detail));
        // Logging out before the next `App.login` keeps the next Login screen from forwarding to
        // this retailer's session.
        logout(retailer);

        // A second retailer whose bank-detail row stays hidden, unlike the first one's.
        Dashboard memberRetailer = App.login("9000000003", "ret123");
        assertFalse(shows(memberRetailer, R.id.bank_detail));
        logout(memberRetailer);

        Dashboard api = App.login("9000000004", "api123");
        assertTrue(App.shown(api) instanceof Dashboard_frag_api);
        assertTrue(shows(api, R.id.operator_code) && shows(api, R.id.send_paymnt_request));
        assertFalse(shows(api, R.id.update_profile) || shows(api, R.id.member_list));
        logout(api);

        Dashboard distributor = App.login("9000000001", "dist123");
        assertTrue(App.shown(distributor) instanceof Dashboard_frag_other);
        assertTrue(shows(distributor, R.id.member_list) && shows(distributor, R.id.rcvd_payment_request));
        assertFalse(shows(distributor, R.id.recharge_report) || shows(distributor, R.id.operator_code));

        // Opening contact us and then home checks that home replaces the screen instead of
        // stacking it. The back stack stays at zero entries and exactly one fragment remains.
        tapRow(distributor, R.id.contactus);
        assertTrue(App.shown(distributor) instanceof contact_us);
        tapRow(distributor, R.id.home_ll);
        assertTrue(App.shown(distributor) instanceof Dashboard_frag_other);
        assertEquals(0, distributor.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, distributor.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void tappingTheBalanceShowsTheBackendsCurrentBalances() throws Exception {
        Dashboard dashboard = App.login("9000000006", "ret123");
        // The app shows the balance it got at login: 300.00.
        assertEquals("300.00", dashboard.balance.getText().toString());

        // Another client adds 200 behind the app's back, so the shown text stays 300.00 until the
        // balance layout is tapped and the backend is asked again. 300 + 200 = 500.00.
        distributorTransfers("9000000006", "200");
        dashboard.findViewById(R.id.balance_layout).performClick();

        // `waitFor` is needed because the balance reply arrives asynchronously. The utility
        // balance (50.00) and the hidden small loader are checked only after the main balance has
        // changed.
        App.waitFor(() -> dashboard.balance.getText().toString().equals("500.00"));
        assertEquals("50.00", dashboard.ubalance.getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.loaderSmall).getVisibility());
    }

    @Test
    public void logoutOkEndsTheSessionWhileCancelAndCloseKeepIt() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.logout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancel closes the dialog without logging out.
        Dashboard.AlertDialog.cancel.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tapRow(dashboard, R.id.logout);
        // Close also keeps the session, so a fresh Login activity still forwards straight to
        // Dashboard.
        Dashboard.AlertDialog.close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dashboard.isFinishing());
        assertEquals(Dashboard.class.getName(), App.nextStarted(Robolectric.buildActivity(Login.class).setup().get())
                .getComponent().getClassName());

        tapRow(dashboard, R.id.logout);
        // After OK, Login is started and the dashboard finishes. A fresh Login then starts
        // nothing, meaning it waits for credentials.
        Dashboard.AlertDialog.ok.performClick();

        assertEquals(Login.class.getName(), App.nextStarted(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginForwardsALoggedInUserAndNotiOpensMessagesOnTop() {
        App.login("9000000002", "ret123");
        // The "noti" extra simulates opening the app from a notification while a user is already
        // logged in.
        Login fromNotification = Robolectric.buildActivity(Login.class,
                new Intent().putExtra("noti", "notification")).setup().get();

        Intent next = App.nextStarted(fromNotification);
        // Login passes the extra on in the forwarding intent, and the Dashboard built from it
        // opens messages.
        assertTrue(next.hasExtra("noti"));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        assertTrue(App.shown(dashboard) instanceof messages);
        // Back from messages lands on the retailer home, so messages was shown on top of home
        // rather than in place of it.
        dashboard.onBackPressed();
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void shareRowSendsTheAppsText() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.shareapp);

        // The share intent is read from the application's shadow because the drawer starts it
        // through the application and not through the dashboard's shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The expected extra is the app name followed directly by its store link, with no
        // separator.
        assertEquals("Active Recharge" + "https://play.google.com/store/apps/details?id=app.active.recharge",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aUpiCreditThatCannotReachTheBackendIsReportedAndTheLoaderCloses() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.addmoney);
        // Adding 250 through UPI: submitting opens a chooser, and the chooser's result is then fed
        // back by hand.
        CommonScreensTest.type(dashboard, R.id.amount, "250");
        CommonScreensTest.view(dashboard, R.id.submit).performClick();
        Intent chooser = CommonScreensTest.upiChooser(dashboard);

        // `App.backendDown(1)` is set only after the chooser is open, so that it affects the
        // credit call that follows the UPI result and not the earlier steps.
        App.backendDown(1);
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI79&responseCode=00&Status=SUCCESS&txnRef=x"));
        // The failure is reported as a snackbar ending in the HTTP status. After it, the loader
        // dialog must be closed and the balance must stay at 1500.00, because no credit was
        // recorded.
        App.waitFor(() -> Screens.snackbarText(dashboard) != null && Screens.snackbarText(dashboard).endsWith("HTTP 503"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1500.00", dashboard.balance.getText().toString());
    }
}
