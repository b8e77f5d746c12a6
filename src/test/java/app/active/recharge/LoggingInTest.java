/*
 * Robolectric tests of logging in. A correct retailer login must reach the retailer dashboard
 * fragment with both balances and the stored operators. A wrong password must show the backend's
 * message in a snackbar. An HTTP 503 must be reported, and the loader must close. Each test starts
 * from App.freshBackend through the @Before method. The failure cases drive the Login screen
 * directly: they fill Username and pswd, click submit_login, and poll with App.waitFor until a
 * snackbar appears.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.DB;
import app.active.recharge.Login.Login;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;

@RunWith(RobolectricTestRunner.class)
public class LoggingInTest {

    /**
     * JUnit runs this before every test, so no test depends on what an earlier one left in
     * App.freshBackend's state.
     */
    @Before
    public void backend() throws Exception {
        App.freshBackend();
    }

    @Test
    public void retailerReachesDashboardWithBalancesAndOperators() {
        Dashboard dashboard = App.login("9000000002", "ret123");

        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
        // Both balances are compared as formatted text with two decimals, so a formatting change
        // breaks these checks as well.
        assertEquals("1500.00", dashboard.balance.getText().toString());
        assertEquals("800.00", dashboard.ubalance.getText().toString());
        // This reads the app's local DB, not the screen: login must have stored exactly three
        // PRE-PAID rows in the operator table.
        Cursor operators = new DB(dashboard).findCursor("operator", "serviceName = 'PRE-PAID'", null, null);
        assertEquals(3, operators.getCount());
        operators.close();
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.Username)).setText("9000000002");
        ((EditText) login.findViewById(R.id.pswd)).setText("wrong");
        login.findViewById(R.id.submit_login).performClick();

        // The snackbar only appears after the backend answers, so the test polls for it instead of
        // reading it right after the click.
        App.waitFor(() -> Screens.snackbarText(login) != null);
        assertEquals("Wrong password.", Screens.snackbarText(login));
    }

    @Test
    public void aBackendThatIsDownIsReportedAndTheLoaderCloses() throws Exception {
        // The outage is set before the activity is built and clicked, so the login request is the
        // one that meets it.
        App.backendDown(1);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.Username)).setText("9000000002");
        ((EditText) login.findViewById(R.id.pswd)).setText("ret123");
        login.findViewById(R.id.submit_login).performClick();

        App.waitFor(() -> Screens.snackbarText(login) != null);
        // Only the ending is checked, because the full text starts with the error class.
        assertTrue(Screens.snackbarText(login).endsWith("HTTP 503"));
        // The latest dialog is the loader opened by the login click, and it must be dismissed even
        // when the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
