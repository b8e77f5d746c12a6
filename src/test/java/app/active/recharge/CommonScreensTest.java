/*
 * Robolectric tests of the Dashboard screens that several user types share: the paged messages
 * list, contact and bank details, feedback, add money by UPI, profile, and password change. Each
 * test logs in through App.login, opens a screen with DashboardTest.tapRow, and works on the
 * fragment that App.shown finds in the frame through small view helpers. The last group presses
 * back while a request's loader is still up, waits for the loader to close, and checks where the
 * user ends up and whether the change still took effect. A spinner system property set before each
 * test is cleared after it.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Login.Login;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.common.bank_details;
import app.active.recharge.fragment.common.contact_us;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    @Before
    public void backend() throws Exception {
        // Tests add transfers and change passwords and profiles, so the seed is restored before
        // each one.
        App.freshBackend();
        // Spinners report a selection on their next layout, as on a phone, not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinners() {
        // System properties are process-wide, so clearing this one keeps later test classes on the
        // default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static View view(Dashboard dashboard, int id) {
        // The lookup searches only the shown fragment's view. This matters because ids such as
        // R.id.feedback name both a Dashboard row and a field inside the fragment.
        return App.shown(dashboard).getView().findViewById(id);
    }

    static void type(Dashboard dashboard, int id, String text) {
        ((EditText) view(dashboard, id)).setText(text);
    }

    static String text(Dashboard dashboard, int id) {
        return ((TextView) view(dashboard, id)).getText().toString();
    }

    static RecyclerView list(Dashboard dashboard) {
        return (RecyclerView) view(dashboard, R.id.rv);
    }

    static int rows(Dashboard dashboard) {
        RecyclerView.Adapter adapter = list(dashboard).getAdapter();
        // A list with no adapter yet counts as zero rows, so App.waitFor can poll before the list
        // is loaded.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The text a list row shows in one of its views, after scrolling the row into sight. */
    static String rowText(Dashboard dashboard, int position, int id) {
        RecyclerView list = list(dashboard);
        // RecyclerView binds only rows near the visible area. Scrolling and then idling the looper
        // lays the row out, so its view holder exists.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Picks a spinner item as a user would and lets the spinner report it. */
    static void choose(Dashboard dashboard, int id, int position) {
        ((Spinner) view(dashboard, id)).setSelection(position);
        // With real spinner selection, the choice is reported on the next layout pass, so the
        // looper runs before anything reads or submits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String chosen(Dashboard dashboard, int id) {
        // String.valueOf turns a missing selection into "null" instead of throwing, so waits can
        // keep polling.
        return String.valueOf(((Spinner) view(dashboard, id)).getSelectedItem());
    }

    static void waitForSnackbar(Activity activity, String text) {
        // equals is called on the wanted text, so a null snackbar text simply keeps the wait
        // going.
        App.waitFor(() -> text.equals(Screens.snackbarText(activity)));
    }

    /**
     * Waits for add money to open its UPI chooser and takes it. The started-activity queue also holds the
     * Dashboard that logging in started, so only a chooser on top of it counts.
     */
    static Intent upiChooser(Dashboard dashboard) {
        // Peeking does not consume the entry, so a non-chooser entry on top keeps the wait going.
        // get then removes the chooser so it can be answered with receiveResult.
        ShadowActivity shadow = shadowOf(dashboard);
        App.waitFor(() -> shadow.peekNextStartedActivityForResult() != null
                && Intent.ACTION_CHOOSER.equals(shadow.peekNextStartedActivityForResult().intent.getAction()));
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void messagesListNewestFirstAndLoadTheNextPageOnScroll() throws Exception {
        // Eleven transfers of amounts 1 to 11 are made one after another, so the newest reads Rs
        // 11.00.
        for (int amount = 1; amount <= 11; amount++) {
            DashboardTest.distributorTransfers("9000000006", String.valueOf(amount));
        }
        Dashboard dashboard = App.login("9000000006", "ret123");
        DashboardTest.tapRow(dashboard, R.id.msg);

        // The first page holds ten rows.
        App.waitFor(() -> rows(dashboard) == 10);
        assertEquals("Messages", dashboard.heading.getText().toString());
        assertEquals("Rs 11.00 balance received from Shree Distributors.", rowText(dashboard, 0, R.id.msg));
        // Scrolling far past the end reaches the last row and asks for the next page.
        list(dashboard).scrollBy(0, 100000);
        App.waitFor(() -> rows(dashboard) == 13);
        // The last of the 13 rows, Rs 300.00, is not one of the new transfers, so it is older than
        // all of them.
        assertEquals("Rs 300.00 balance received from Shree Distributors.", rowText(dashboard, 12, R.id.msg));
    }

    @Test
    public void contactUsAndBankDetailsShowTheirScreens() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.contactus);
        // Each row swaps the fragment in the frame and sets its own heading.
        assertTrue(App.shown(dashboard) instanceof contact_us);
        assertEquals("Contact Us", dashboard.heading.getText().toString());

        DashboardTest.tapRow(dashboard, R.id.bank_detail);
        assertTrue(App.shown(dashboard) instanceof bank_details);
        assertEquals("Bank Details", dashboard.heading.getText().toString());
    }

    @Test
    public void feedbackIsSentAndLeadsBackHome() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.feedback);
        type(dashboard, R.id.feedback, "Please add more DTH operators.");
        // The submit button belongs to the feedback fragment, found through view.
        view(dashboard, R.id.submit).performClick();

        waitForSnackbar(dashboard, "Thankyou for your feedback.");
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
        // Home is reached with an empty back stack, so pressing back there does not return to
        // feedback.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void addMoneyPaysByUpiAndTheHeaderShowsTheCreditedBalance() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.addmoney);
        // rl2 fills in a preset amount of 1000.
        view(dashboard, R.id.rl2).performClick();
        assertEquals("1000", text(dashboard, R.id.amount));
        view(dashboard, R.id.submit).performClick();

        Intent chooser = upiChooser(dashboard);
        // The chooser wraps the UPI intent in EXTRA_INTENT.
        Intent upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String orderId = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("oid", null);
        // The order id saved under "oid" becomes the tr reference in the UPI URI, next to the
        // amount and INR currency.
        assertEquals("upi://pay?pa=payee@upi&pn=Example+Merchant&tr=" + orderId + "&am=1000&cu=INR", upi.getDataString());

        // Answers the chooser with a response string that carries Status=SUCCESS and a txnRef
        // equal to the order id.
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI77&responseCode=00&Status=SUCCESS&txnRef=" + orderId));
        waitForSnackbar(dashboard, "Rs 1000.00 added to your wallet.");
        // 1500.00 before, plus 1000, gives 2500.00 in the header.
        assertEquals("2500.00", dashboard.balance.getText().toString());
    }

    @Test
    public void emptyFeedbackAndEmptyAmountAreRefusedAndAFailedUpiPaymentAddsNothing() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.feedback);
        view(dashboard, R.id.submit).performClick();
        // Read without waiting, because empty input is refused at once, before any request is
        // sent.
        assertEquals("Please enter your feedback.", Screens.snackbarText(dashboard));

        DashboardTest.tapRow(dashboard, R.id.addmoney);
        view(dashboard, R.id.submit).performClick();
        assertEquals("Please enter some amount.", Screens.snackbarText(dashboard));

        type(dashboard, R.id.amount, "250");
        view(dashboard, R.id.submit).performClick();
        Intent chooser = upiChooser(dashboard);
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=UPI78&responseCode=ZD&Status=FAILURE&txnRef=x"));
        waitForSnackbar(dashboard, "Payment Failure; nothing was added.");
        // The balance is still the 1500.00 the account started with.
        assertEquals("1500.00", dashboard.balance.getText().toString());
    }

    @Test
    public void profileEditsAreKeptAndShownWhenTheScreenOpensAgain() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.update_profile);
        // Waits until the saved profile has reached the form, both the text fields and the city
        // spinner.
        App.waitFor(() -> text(dashboard, R.id.fname).equals("Gupta Mobile Store") && chosen(dashboard, R.id.city).equals("Mumbai"));
        assertEquals("Maharashtra", chosen(dashboard, R.id.state));
        assertEquals("9811111111", text(dashboard, R.id.mobile));

        type(dashboard, R.id.lname, "Guptaji");
        // The state is chosen before the city. Position 4 is Karnataka, and position 1 of its city
        // list is Mysuru.
        choose(dashboard, R.id.state, 4);
        choose(dashboard, R.id.city, 1);
        assertEquals("Mysuru", chosen(dashboard, R.id.city));
        view(dashboard, R.id.submit).performClick();
        waitForSnackbar(dashboard, "Profile updated.");
        // Saving returns to home.
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);

        DashboardTest.tapRow(dashboard, R.id.update_profile);
        // Reopening loads the profile again, and it must show the new last name and city.
        App.waitFor(() -> text(dashboard, R.id.lname).equals("Guptaji") && chosen(dashboard, R.id.city).equals("Mysuru"));
        assertEquals("Karnataka", chosen(dashboard, R.id.state));
    }

    @Test
    public void profileFormRefusesABadEmail() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.update_profile);
        App.waitFor(() -> text(dashboard, R.id.fname).equals("Gupta Mobile Store"));
        // The address has no @, so the form refuses it without a request.
        type(dashboard, R.id.mail_id, "gupta.example.com");
        view(dashboard, R.id.submit).performClick();
        assertEquals("Invalid email address.", Screens.snackbarText(dashboard));
    }

    static void changePassword(Dashboard dashboard, String old, String next, String again) {
        type(dashboard, R.id.oldP, old);
        type(dashboard, R.id.newP, next);
        type(dashboard, R.id.confirmP, again);
        view(dashboard, R.id.submit).performClick();
    }

    @Test
    public void changedPasswordReplacesTheOldOneAtLogin() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.change_password);
        changePassword(dashboard, "ret123", "newpass9", "newpass9");
        waitForSnackbar(dashboard, "Password changed.");
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
        // Login forwards a session that is still active, so the test logs out before trying the
        // old password.
        DashboardTest.logout(dashboard);

        // Built by hand rather than with App.login, which expects the login to succeed.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.Username)).setText("9000000002");
        ((EditText) login.findViewById(R.id.pswd)).setText("ret123");
        login.findViewById(R.id.submit_login).performClick();
        waitForSnackbar(login, "Wrong password.");
        assertTrue(App.shown(App.login("9000000002", "newpass9")) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void passwordFormChecksAndAWrongOldPasswordAreRefused() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.change_password);
        // Three characters is below the minimum of 6, so this check fails first.
        changePassword(dashboard, "ret123", "abc", "abc");
        assertEquals("Password should be of minimum 6 characters.", Screens.snackbarText(dashboard));
        // Long enough, but the confirmation differs.
        changePassword(dashboard, "ret123", "newpass9", "newpass8");
        assertEquals("Password do not matched.", Screens.snackbarText(dashboard));

        // This passes both local checks, so only the backend can refuse it, and the test therefore
        // waits for the answer.
        changePassword(dashboard, "wrong1", "newpass9", "newpass9");
        waitForSnackbar(dashboard, "The old password is wrong.");
    }

    // ------------------------------------------------ answers after leaving a screen, failed pages

    /** Presses back to leave the shown screen while its request is still unanswered. */
    static void leave(Dashboard dashboard) {
        // Back pops the screen while its request is still unanswered.
        dashboard.onBackPressed();
        // Running the pop now ensures the answer arrives after the fragment is already gone.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    /** The loader the shown screen has just put up for its request. */
    static Dialog loader() {
        // The latest dialog is the loader the click just opened. It must still be showing, or no
        // request would be pending.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        return loader;
    }

    @Test
    public void messagesPageAgainAfterAFailedPage() throws Exception {
        for (int amount = 1; amount <= 11; amount++) {
            DashboardTest.distributorTransfers("9000000006", String.valueOf(amount));
        }
        Dashboard dashboard = App.login("9000000006", "ret123");
        DashboardTest.tapRow(dashboard, R.id.msg);
        App.waitFor(() -> rows(dashboard) == 10);
        // The next request fails with HTTP 503, and the scroll after that must load the page
        // anyway.
        App.pageFailsThenScrollAgain(list(dashboard), view(dashboard, R.id.loadItemsLayout_recyclerView));
        // 13 rows, the same count as a page that loaded the first time.
        App.waitFor(() -> rows(dashboard) == 13);
    }

    @Test
    public void feedbackAnsweredAfterLeavingLeavesTheUserWhereTheyWent() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.feedback);
        type(dashboard, R.id.feedback, "Please add more DTH operators.");
        view(dashboard, R.id.submit).performClick();
        Dialog loader = loader();
        leave(dashboard);
        // The loader closing shows that the late answer has been handled.
        App.waitFor(() -> !loader.isShowing());
        // The late answer does not move the user away from home.
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void passwordChangeAnsweredAfterLeavingStillChangesIt() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.change_password);
        changePassword(dashboard, "ret123", "newpass9", "newpass9");
        Dialog loader = loader();
        leave(dashboard);
        App.waitFor(() -> !loader.isShowing());
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
        DashboardTest.logout(dashboard);
        // The new password works at login, so the change reached the backend even though the
        // screen was gone.
        assertTrue(App.shown(App.login("9000000002", "newpass9")) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void profileUpdateAnsweredAfterLeavingIsKept() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.update_profile);
        App.waitFor(() -> text(dashboard, R.id.fname).equals("Gupta Mobile Store") && chosen(dashboard, R.id.city).equals("Mumbai"));
        type(dashboard, R.id.lname, "Guptaji");
        view(dashboard, R.id.submit).performClick();
        Dialog loader = loader();
        leave(dashboard);
        App.waitFor(() -> !loader.isShowing());
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);

        DashboardTest.tapRow(dashboard, R.id.update_profile);
        // Reopening the screen shows the last name sent before leaving.
        App.waitFor(() -> text(dashboard, R.id.lname).equals("Guptaji"));
    }

    @Test
    public void addMoneyOrderAnsweredAfterLeavingOpensNoPaymentApp() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        DashboardTest.tapRow(dashboard, R.id.addmoney);
        type(dashboard, R.id.amount, "250");
        view(dashboard, R.id.submit).performClick();
        Dialog loader = loader();
        leave(dashboard);
        App.waitFor(() -> !loader.isShowing());
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_retailer);
        ShadowActivity.IntentForResult started = shadowOf(dashboard).peekNextStartedActivityForResult();
        // The late order answer opened no UPI chooser. Either nothing is queued, or only the
        // Dashboard that login started is.
        assertTrue(started == null || !Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
    }
}
