/*
 * Robolectric tests for the report screens opened from Dashboard rows: the account ledger,
 * commission rates, operator commission, payment requests and received balance. They check paging,
 * tab switches, date checks and the backend's empty or error answers. pickDate and search fill a
 * from/to range relative to today, and column collects one field from every row. The later tests
 * also build races: paymentRequestsToAdmin adds rows through direct backend calls, and
 * answerWaiting holds the test until a network answer is queued on the main thread but not yet
 * handled, so a tab can be switched in between. Each test starts from a fresh backend, with real
 * spinner selection enabled and the payment-request tab static cleared.
 */
package app.active.recharge;

import static app.active.recharge.CommonScreensTest.choose;
import static app.active.recharge.CommonScreensTest.list;
import static app.active.recharge.CommonScreensTest.rowText;
import static app.active.recharge.CommonScreensTest.rows;
import static app.active.recharge.CommonScreensTest.type;
import static app.active.recharge.CommonScreensTest.view;
import static app.active.recharge.CommonScreensTest.waitForSnackbar;
import static app.active.recharge.DashboardTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.fragment.common.Add_request;
import app.active.recharge.fragment.common.frag_sendpayment_request;
import app.active.recharge.fragment.common.new_paymentrequest;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void backend() throws Exception {
        App.freshBackend();
        // The property is set for each test and cleared in spinners(), so it does not carry over
        // to other test classes run in the same JVM. The choose() calls on the bank spinner run
        // with it set.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The payment-request tab is remembered in a static, which a new app process starts without.
        frag_sendpayment_request.request_for = null;
    }

    @After
    public void spinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Taps a date field and sets the date picker it opens to that many days before today. */
    static void pickDate(Dashboard dashboard, int field, int daysAgo) {
        view(dashboard, field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add crosses month and year boundaries. For example, 30 days before 10 March
        // gives 8 February, or 9 February in a leap year.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar.MONTH is zero-based, and updateDate expects the same base, so the month is
        // passed through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Only the positive button writes the date into the field. Dismissing the picker any other
        // way would leave the field as it was.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void search(Dashboard dashboard, int fromDaysAgo, int toDaysAgo) {
        pickDate(dashboard, R.id.from_, fromDaysAgo);
        pickDate(dashboard, R.id.to_, toDaysAgo);
        // The from date is set before the to date, then the search is tapped.
        view(dashboard, R.id.search).performClick();
    }

    static List<String> column(Dashboard dashboard, int id) {
        List<String> texts = new ArrayList<>();
        // Reads the text of each row index in turn, so the list's order is kept in the result.
        for (int i = 0; i < rows(dashboard); i++) texts.add(rowText(dashboard, i, id));
        return texts;
    }

    @Test
    public void accountReportPagesOnScrollAndASecondSearchStartsAtTheFirstPage() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.ll_accreport);
        search(dashboard, 30, 0);
        App.waitFor(() -> rows(dashboard) == 10);
        assertEquals("Airtel", rowText(dashboard, 0, R.id.payment_to));
        assertEquals("49.00", rowText(dashboard, 0, R.id.debit));
        assertEquals("Recharge", rowText(dashboard, 0, R.id.type));

        CommonScreensTest.list(dashboard).scrollBy(0, 100000);
        // The scroll loads a second page of 3 rows, bringing the total to 13. The last row is a
        // credit.
        App.waitFor(() -> rows(dashboard) == 13);
        assertEquals("Balance Received", rowText(dashboard, 12, R.id.type));
        assertEquals("3665.00", rowText(dashboard, 12, R.id.credit));

        view(dashboard, R.id.search).performClick();
        // Searching again restarts at the first page: 10 rows, not 13 plus 10.
        App.waitFor(() -> rows(dashboard) == 10);
        assertEquals("Airtel", rowText(dashboard, 0, R.id.payment_to));

        view(dashboard, R.id.utility).performClick();
        // The utility tab lists 3 ledger entries, with a utility payment first.
        App.waitFor(() -> rows(dashboard) == 3);
        assertEquals("Delhi Jal Board", rowText(dashboard, 0, R.id.payment_to));
        assertEquals("Balance Received", rowText(dashboard, 2, R.id.type));
    }

    @Test
    public void commissionRatesAreListedOnceWhenTheScreenComesBack() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.commission_rate);
        App.waitFor(() -> rows(dashboard) == 11);
        assertEquals("Airtel", rowText(dashboard, 0, R.id.operator));
        assertEquals("2.50%", rowText(dashboard, 0, R.id.rate));
        // Rates are shown either as a percentage or as a flat rupee amount, depending on the
        // operator.
        assertEquals("2.00₹", rowText(dashboard, 7, R.id.rate));

        tapRow(dashboard, R.id.contactus);
        dashboard.onBackPressed();
        // Leaving for Contact Us and coming back must still list 11 rates. A list filled again on
        // return without clearing would hold 22.
        App.waitFor(() -> rows(dashboard) == 11);
        assertEquals(11, column(dashboard, R.id.operator).size());
    }

    @Test
    public void operatorsCommissionSumsRechargesAndCommissionInThePeriod() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.operators_comm);
        search(dashboard, 10, 0);
        App.waitFor(() -> rows(dashboard) > 0);

        // The Jio row is found by name, so the check does not depend on row order. Its ₹1.22
        // commission is 2% of the 61.00 recharged.
        int jio = column(dashboard, R.id.oname).indexOf("Jio");
        assertEquals("61.00", rowText(dashboard, jio, R.id.ramount));
        assertEquals("₹1.22", rowText(dashboard, jio, R.id.camount));

        search(dashboard, 60, 40);
        waitForSnackbar(dashboard, "No record found.");
        // An empty period also removes the earlier rows' views, not just the data.
        assertEquals(0, list(dashboard).getChildCount());
    }

    @Test
    public void paymentRequestToAdminAppearsAsPending() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 2);
        assertEquals("UTR5002", rowText(dashboard, 0, R.id.ref_no));

        view(dashboard, R.id.add_request).performClick();
        // This user gets the admin form, with a bank spinner.
        assertTrue(App.shown(dashboard) instanceof new_paymentrequest);
        choose(dashboard, R.id.bank, 1);
        // Choosing the bank at index 1 fills the account spinner with that bank's account.
        assertEquals("50100012345678", CommonScreensTest.chosen(dashboard, R.id.acc));
        type(dashboard, R.id.ref_no, "UTR7001");
        type(dashboard, R.id.amount, "750");
        type(dashboard, R.id.remark, "NEFT today");
        view(dashboard, R.id.submit).performClick();

        // After the submit, the list comes back with 3 rows, and the new request is first.
        App.waitFor(() -> App.shown(dashboard) instanceof frag_sendpayment_request && rows(dashboard) == 3);
        assertEquals("UTR7001", rowText(dashboard, 0, R.id.ref_no));
        assertEquals("HDFC Bank", rowText(dashboard, 0, R.id.bname));
        assertEquals("₹ 750.00", rowText(dashboard, 0, R.id.amt));
        assertEquals("Pending", rowText(dashboard, 0, R.id.status));

        view(dashboard, R.id.utility).performClick();
        // The utility tab of the payment requests has no entries for this user.
        waitForSnackbar(dashboard, "No record found.");
    }

    @Test
    public void paymentRequestToTheDistributorAppearsAsPending() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 2);
        view(dashboard, R.id.add_request).performClick();
        // User 9000000003 gets the other form, which asks for no bank. The bank name still shows
        // in the list afterwards.
        assertTrue(App.shown(dashboard) instanceof Add_request);
        type(dashboard, R.id.ref_no, "UTR1101");
        type(dashboard, R.id.amount, "300");
        type(dashboard, R.id.remark, "Cash");
        view(dashboard, R.id.submit).performClick();

        App.waitFor(() -> App.shown(dashboard) instanceof frag_sendpayment_request && rows(dashboard) == 3);
        assertEquals("UTR1101", rowText(dashboard, 0, R.id.ref_no));
        assertEquals("State Bank of India", rowText(dashboard, 0, R.id.bname));
        assertEquals("Pending", rowText(dashboard, 0, R.id.status));
    }

    @Test
    public void paymentRequestFormRefusesAMissingOrUsedReference() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 2);
        view(dashboard, R.id.add_request).performClick();
        type(dashboard, R.id.amount, "750");
        type(dashboard, R.id.remark, "again");
        view(dashboard, R.id.submit).performClick();
        // A missing reference is refused on the device, so the message is read at once.
        assertEquals("Please enter reference Id.", Screens.snackbarText(dashboard));

        type(dashboard, R.id.ref_no, "UTR5002");
        view(dashboard, R.id.submit).performClick();
        // A reference already in use is refused by the backend, so this message needs a wait.
        waitForSnackbar(dashboard, "Reference id UTR5002 was already used.");
    }

    @Test
    public void receivedBalanceListsTheTransfersOnBothTabs() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        tapRow(dashboard, R.id.rcvd_balance);
        search(dashboard, 10, 0);
        App.waitFor(() -> rows(dashboard) == 1);
        assertEquals("Shree Distributors", rowText(dashboard, 0, R.id.name));
        // On each tab, only one transfer falls within the last 10 days.
        assertEquals("₹ 1020.00", rowText(dashboard, 0, R.id.amount));

        view(dashboard, R.id.utility).performClick();
        search(dashboard, 10, 0);
        // The wait also checks the amount, since the recharge tab's single row is still shown
        // until the utility answer replaces it.
        App.waitFor(() -> rows(dashboard) == 1 && rowText(dashboard, 0, R.id.amount).equals("₹ 1500.00"));
    }

    @Test
    public void reportsRefuseMissingDatesAndShowTheBackendsAnswerForAnEmptyPeriod() {
        Dashboard dashboard = App.login("9000000003", "ret123");
        tapRow(dashboard, R.id.rcvd_balance);
        view(dashboard, R.id.search).performClick();
        // The date check happens before any request, so it is asserted without a wait.
        assertEquals("Please enter a valid date.", Screens.snackbarText(dashboard));
        search(dashboard, 3, 0);
        waitForSnackbar(dashboard, "No record found.");

        tapRow(dashboard, R.id.ll_accreport);
        view(dashboard, R.id.search).performClick();
        assertEquals("Please enter a valid date.", Screens.snackbarText(dashboard));

        tapRow(dashboard, R.id.operators_comm);
        search(dashboard, 60, 40);
        waitForSnackbar(dashboard, "No record found.");
    }

    // ------------------------------------------------ late answers, failed pages and emptied lists

    /** The retailer, logged in on another device, sends that many more payment requests to the admin. */
    static void paymentRequestsToAdmin(int count) throws Exception {
        // The session's userId, tokenNumber and authoKey are passed on each request, so the app
        // under test keeps its own login.
        JSONObject session = DashboardTest.call("AppLogin", new JSONObject().put("mobileNumber", "9000000002")
                .put("password", "ret123").put("deviceId", "other-phone"), null);
        for (int i = 1; i <= count; i++) {
            // References UTR801 to UTR809 are distinct, so none of them is refused as already
            // used. With the 2 rows the retailer starts with, 9 more give 11: a first page of 10
            // and a second page of 1.
            JSONObject answer = DashboardTest.call("AddPaymentRequestToAdmin", new JSONObject()
                    .put("userId", session.getString("userId")).put("tokenNumber", session.getString("tokenNumber"))
                    .put("bankId", "1").put("accountId", "1").put("referenceId", "UTR80" + i).put("amount", "100")
                    .put("message", "Cash").put("requestFor", "Recharge"), session.getString("authoKey"));
            assertEquals("Success", answer.getString("response"));
        }
    }

    /**
     * Waits, without running the main thread, until the answer to a request the app has sent is queued on
     * it, so that the test can act before the app handles that answer (the screen helpers run the main
     * thread, so views are looked up before).
     */
    static void answerWaiting() throws Exception {
        // MessageQueue keeps its messages in a linked list headed by the private mMessages and
        // chained by Message.next. The fields are read by reflection to inspect the queue without
        // handling anything in it.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // MessageQueue locks itself while adding messages, so the list is walked under the
            // same lock to avoid reading it while it changes.
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    // A message whose callback class belongs to the com.androidnetworking package
                    // is taken as the answer the app is waiting for. The message stays in the
                    // queue for the app to handle later.
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith("com.androidnetworking.")) {
                        return;
                    }
                }
            }
            // The wait fails after 10 seconds, polling every 5 ms.
            assertTrue("no answer arrived", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void paymentRequestsPageAgainAfterAFailedPage() throws Exception {
        paymentRequestsToAdmin(9);
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 10);
        // The 11 rows split into 10 plus 1. After the failed page, the retry must bring in the
        // last row.
        App.pageFailsThenScrollAgain(list(dashboard), view(dashboard, R.id.loadItemsLayout_recyclerView));
        App.waitFor(() -> rows(dashboard) == 11);
    }

    @Test
    public void aRechargePageAnsweredAfterSwitchingToUtilityStaysOutOfTheUtilityList() throws Exception {
        paymentRequestsToAdmin(9);
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 10);
        // The tab is looked up before scrolling, because screen helpers run the main thread, and
        // after answerWaiting that would deliver the pending answer first.
        View utility = view(dashboard, R.id.utility);
        list(dashboard).scrollBy(0, 100000);
        answerWaiting();
        utility.performClick();
        waitForSnackbar(dashboard, "No record found.");
        // The late page of recharge requests must not be added to the utility list, which is
        // empty.
        assertEquals(0, rows(dashboard));
    }

    @Test
    public void accountReportPagesAgainAfterAFailedPage() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.ll_accreport);
        search(dashboard, 30, 0);
        App.waitFor(() -> rows(dashboard) == 10);
        App.pageFailsThenScrollAgain(list(dashboard), view(dashboard, R.id.loadItemsLayout_recyclerView));
        // The retry brings in the same 3 rows as a successful second page, making 13.
        App.waitFor(() -> rows(dashboard) == 13);
    }

    @Test
    public void aLedgerPageAnsweredAfterSwitchingToUtilityStaysOutOfTheUtilityList() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.ll_accreport);
        search(dashboard, 30, 0);
        App.waitFor(() -> rows(dashboard) == 10);
        View utility = view(dashboard, R.id.utility);
        list(dashboard).scrollBy(0, 100000);
        answerWaiting();
        utility.performClick();
        App.waitFor(() -> column(dashboard, R.id.payment_to).contains("Delhi Jal Board"));
        // Exactly 3 rows, led by the utility payment, show that the late ledger page was not
        // appended.
        assertEquals(3, rows(dashboard));
        assertEquals("Delhi Jal Board", rowText(dashboard, 0, R.id.payment_to));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void receivedBalancePagesAgainAfterAFailedPage() throws Exception {
        // Adds eleven distributor transfers to this user, with amounts 1 to 11. The test then
        // expects 10 rows on the first page and 12 in all.
        for (int amount = 1; amount <= 11; amount++) {
            DashboardTest.distributorTransfers("9000000006", String.valueOf(amount));
        }
        Dashboard dashboard = App.login("9000000006", "ret123");
        tapRow(dashboard, R.id.rcvd_balance);
        search(dashboard, 10, 0);
        App.waitFor(() -> rows(dashboard) == 10);
        App.pageFailsThenScrollAgain(list(dashboard), view(dashboard, R.id.loadItemsLayout_recyclerView));
        App.waitFor(() -> rows(dashboard) == 12);
    }

    @Test
    public void aFailedSearchTakesTheEarlierReceivedRowsOffTheScreen() throws Exception {
        Dashboard dashboard = App.login("9000000003", "ret123");
        tapRow(dashboard, R.id.rcvd_balance);
        search(dashboard, 10, 0);
        App.waitFor(() -> list(dashboard).getChildCount() == 1);
        // One backend failure is set up, and the search below meets it.
        App.backendDown(1);
        view(dashboard, R.id.search).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loading dialog closes on the failed answer, and the one earlier row must then be
        // cleared from the list.
        App.waitFor(() -> !loader.isShowing());
        App.waitFor(() -> list(dashboard).getChildCount() == 0);
    }

    @Test
    public void aBankWithoutAccountsSendsNoAccountOfTheBankChosenBefore() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 2);
        view(dashboard, R.id.add_request).performClick();
        // The form opens with a bank already chosen, and its account 30012345678.
        App.waitFor(() -> "30012345678".equals(CommonScreensTest.chosen(dashboard, R.id.acc)));
        choose(dashboard, R.id.bank, 2);
        assertEquals("ICICI Bank", CommonScreensTest.chosen(dashboard, R.id.bank));
        type(dashboard, R.id.ref_no, "UTR7002");
        type(dashboard, R.id.amount, "500");
        type(dashboard, R.id.remark, "Cash");
        view(dashboard, R.id.submit).performClick();
        // The bank at index 2 has no accounts, and the backend answers that accountId is missing,
        // so the account of the bank chosen first was not sent.
        waitForSnackbar(dashboard, "Missing required field: accountId.");
    }

    @Test
    public void aPaymentRequestAnsweredAfterLeavingTheFormOpensNoSecondList() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        tapRow(dashboard, R.id.payment_req);
        App.waitFor(() -> rows(dashboard) == 2);
        view(dashboard, R.id.add_request).performClick();
        type(dashboard, R.id.ref_no, "UTR7003");
        type(dashboard, R.id.amount, "750");
        type(dashboard, R.id.remark, "NEFT today");
        view(dashboard, R.id.submit).performClick();
        Dialog loader = CommonScreensTest.loader();
        // The form is left while the submit is still waiting for its answer.
        CommonScreensTest.leave(dashboard);

        App.waitFor(() -> !loader.isShowing());
        assertTrue(App.shown(dashboard) instanceof frag_sendpayment_request);
        // The answer arriving after leaving must not push another list. One back-stack entry and
        // one list holding the new row show it was handled once.
        assertEquals(1, dashboard.getSupportFragmentManager().getBackStackEntryCount());
        App.waitFor(() -> rows(dashboard) == 3);
        assertEquals("UTR7003", rowText(dashboard, 0, R.id.ref_no));
    }
}
