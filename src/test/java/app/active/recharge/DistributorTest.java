/*
 * Robolectric tests of the distributor's side of the app: the home grid's nine tiles, the drawer
 * entries, and the transfer, revert, member, report, request and complaint screens they open. Each
 * test starts from a freshly reset backend with the seeded distributor logged in, so main 25000.00
 * and utility 10000.00 are the starting balances the assertions build on. Screens are opened with
 * `open`, which clicks and waits for the loader dialog to close. Results are read back as snackbar
 * text through `says` and as row texts through `rows`. A group of tests forces late replies,
 * offline taps, failed pages and recycled row views to check that the screens recover from each of
 * them.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.common.frag_sendpayment_request;
import app.active.recharge.fragment.common.ledger_report_;
import app.active.recharge.fragment.others.Balance_transfer;
import app.active.recharge.fragment.others.Dashboard_frag_other;
import app.active.recharge.fragment.others.add_member;
import app.active.recharge.fragment.others.complaint_list_other;
import app.active.recharge.fragment.others.credit_history;
import app.active.recharge.fragment.others.frag_transfer_report;
import app.active.recharge.fragment.others.frag_user_list;
import app.active.recharge.fragment.others.member_recharge_report;
import app.active.recharge.fragment.others.revert_balance;
import app.active.recharge.fragment.others.send_balance;

/** The distributor's home grid and the screens it and the drawer open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every row of the short seeded lists is laid out and can be read.
@Config(qualifiers = "h2000dp")
public class DistributorTest {

    /**
     * Set again by `commissionStaysHiddenOnBothDefaultTabsForASurchargeDistributor`, which logs in
     * as a different distributor. Every helper reads this field, so they act on that user from
     * then on.
     */
    private Dashboard dashboard;

    @Before
    public void distributorAtHome() throws Exception {
        // Every test expects the same seeded balances (25000.00 main, 10000.00 utility), so the
        // backend is reset before each login.
        App.freshBackend();
        dashboard = App.login("9000000001", "dist123");
    }

    @Test
    public void homeShowsHolidayNoticesAndNineTiles() {
        Fragment home = App.shown(dashboard);
        ViewFlipper flipper = home.getView().findViewById(R.id.viewflipper);
        // The two flipper pages come from the saved holiday notices. Only the end of each text is
        // checked, since the page also shows a heading before the blank line.
        assertEquals(2, flipper.getChildCount());
        assertTrue(text(flipper.getChildAt(0)).endsWith("\n\nBank holiday: payment requests will be approved the next working day."));
        assertTrue(text(flipper.getChildAt(1)).endsWith("\n\nServer maintenance from 01:00 to 03:00."));

        // The `tiles` and `screens` arrays are matched by index: tile i must open a screen of
        // exactly the class at screens[i]. Reordering one array without the other breaks the test.
        int[] tiles = {R.id.revert, R.id.transfer_report, R.id.send_balance, R.id.user_list, R.id.send_req,
                R.id.add_user, R.id.acc_report, R.id.mem_report, R.id.credit};
        Class<?>[] screens = {revert_balance.class, frag_transfer_report.class, Balance_transfer.class, frag_user_list.class,
                frag_sendpayment_request.class, add_member.class, ledger_report_.class, member_recharge_report.class,
                credit_history.class};
        for (int i = 0; i < tiles.length; i++) {
            Fragment screen = open(tiles[i]);
            assertEquals(screens[i], screen.getClass());
            // Going back after each tile checks that every screen was pushed on top of home, and
            // it also restores home for the next tile.
            dashboard.onBackPressed();
            assertTrue(App.shown(dashboard) instanceof Dashboard_frag_other);
        }
    }

    @Test
    public void sendBalanceSuggestsMembersAndMovesBalanceWithCommission() {
        Fragment screen = open(R.id.send_balance);
        AutoCompleteTextView mobile = screen.getView().findViewById(R.id.mobile);
        // Typing the shared prefix of the seeded mobiles makes the field suggest matching members;
        // exactly 3 are expected, with 9000000006 first.
        mobile.setText("90000000");
        App.waitFor(() -> mobile.getAdapter() != null && mobile.getAdapter().getCount() == 3);
        assertEquals("9000000006", mobile.getAdapter().getItem(0));
        mobile.setText((String) mobile.getAdapter().getItem(0));
        type(screen, R.id.amount, "500");
        // A commission of 2 on 500 adds 10, so 510 leaves the distributor: 25000 − 510 = 24490.00.
        // Metro Mobiles goes from 300 to 810.00.
        type(screen, R.id.cmssn, "2");
        type(screen, R.id.remark, "Stock");
        screen.getView().findViewById(R.id.submit).performClick();

        says("Rs 510.00 transferred to Metro Mobiles (9000000006).");
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_other);
        assertEquals("24490.00", dashboard.balance.getText().toString());
        // Metro Mobiles is expected as the first member-list row.
        String metro = rows(open(R.id.user_list)).get(0);
        assertTrue(metro, metro.startsWith("Metro Mobiles 9000000006") && metro.contains("₹ 810.00"));
    }

    @Test
    public void sendBalanceFromAMemberRow() {
        RecyclerView members = open(R.id.user_list).getView().findViewById(R.id.rv);
        // The transfer button on Metro's member row opens `send_balance` with the mobile filled in
        // and locked. Without a commission the whole 100 moves: 25000 − 100 = 24900.00, and Metro
        // ends at 300 + 100 = 400.00.
        members.getChildAt(0).findViewById(R.id.transfer).performClick();
        Fragment screen = App.shown(dashboard);
        TextView mobile = screen.getView().findViewById(R.id.mobile);
        assertTrue(screen instanceof send_balance);
        assertEquals("9000000006", mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        type(screen, R.id.amount, "100");
        screen.getView().findViewById(R.id.submit).performClick();

        says("Rs 100.00 transferred to Metro Mobiles (9000000006).");
        assertEquals("24900.00", dashboard.balance.getText().toString());
        assertTrue(rows(open(R.id.user_list)).get(0).contains("₹ 400.00"));
    }

    @Test
    public void revertBalanceFromBothWallets() {
        Fragment screen = open(R.id.revert);
        type(screen, R.id.mobile, "9000000003");
        type(screen, R.id.amount, "100");
        screen.getView().findViewById(R.id.submit).performClick();
        // Reverting takes money from the member back to the distributor: 25000 + 100 = 25100.00.
        // The screen then returns home.
        says("Rs 100.00 reverted from Sai Telecom (9000000003).");
        assertEquals("25100.00", dashboard.balance.getText().toString());
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_other);

        screen = open(R.id.revert);
        // On the utility tab the revert moves utility balance instead: 10000 + 50 = 10050.00.
        // `waitFor` is used because that header text updates after the reply.
        screen.getView().findViewById(R.id.utility).performClick();
        type(screen, R.id.mobile, "9000000003");
        type(screen, R.id.amount, "50");
        screen.getView().findViewById(R.id.submit).performClick();
        App.waitFor(() -> "10050.00".equals(dashboard.ubalance.getText().toString()));

        // Sai Telecom is the third row of the member list. Its row shows both of its wallets after
        // the two reverts.
        String sai = rows(open(R.id.user_list)).get(2);
        assertTrue(sai, sai.contains("Sai Telecom") && sai.contains("₹ 521.00") && sai.contains("₹ 200.00"));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void transferReportListsBothWalletsAndAsksForTheNextPageAtTheEnd() {
        Fragment report = open(R.id.transfer_report);
        RecyclerView list = report.getView().findViewById(R.id.rv);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(rows(report).get(0), rows(report).get(0).startsWith("Metro Mobiles") && rows(report).get(0).endsWith("₹ 300.00"));
        list.scrollBy(0, 2000);
        // The next page comes back empty and shows "No record found." The count stays at the first
        // page's 3 rows.
        says("No record found.");
        assertEquals(3, list.getAdapter().getItemCount());

        // Switching to the utility tab replaces the rows with the utility transfers (2 rows, the
        // first to Metro for 50.00) rather than appending them.
        report.getView().findViewById(R.id.utility).performClick();
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(rows(report).get(0), rows(report).get(0).startsWith("Metro Mobiles") && rows(report).get(0).endsWith("₹ 50.00"));
    }

    @Test
    public void creditHistorySearchesAMemberAndReceivesPayment() {
        Fragment history = open(R.id.credit);
        // Credit history opens with 6 entries for all members.
        assertEquals(6, ((RecyclerView) history.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        type(history, R.id.searchview, "9000000006");
        history.getView().findViewById(R.id.search_icon).performClick();
        settle();
        List<String> metro = rows(history);
        assertEquals(2, metro.size());
        // Searching one member's mobile narrows the list to that member's 2 entries; the newest
        // shows a due amount of 350.00.
        assertTrue(metro.get(0), metro.get(0).contains("Metro Mobiles") && metro.get(0).contains("Due Amount- ₹ 350.00"));

        ((RecyclerView) history.getView().findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.add).performClick();
        // The add button opens an amount dialog. Its input field has the id `complain` and is
        // filled here as the amount.
        Dialog amount = ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(R.id.complain)).setText("100");
        amount.findViewById(R.id.submit).performClick();

        // Receiving 100 lowers Metro's due from 350 to 250.00. The screen is looked up again
        // because the app shows a new history fragment after the reply.
        says("Rs 100.00 received from Metro Mobiles. Due now Rs 250.00.");
        history = App.shown(dashboard);
        settle();
        String latest = rows(history).get(0);
        assertTrue(latest, latest.contains("Metro Mobiles") && latest.contains("Debit") && latest.contains("Due Amount- ₹ 250.00"));
    }

    @Test
    public void memberListSearchesAndSwitchesAMemberOff() {
        Fragment list = open(R.id.user_list);
        // Three seeded members are listed before the search.
        assertEquals(3, rows(list).size());
        type(list, R.id.searchview, "9000000006");
        list.getView().findViewById(R.id.search_icon).performClick();
        settle();
        List<String> found = rows(list);
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).startsWith("Metro Mobiles 9000000006"));
        // The utility balance is read from its own view (`ublnc`) because the joined row text
        // would not say which amount belongs to which wallet.
        TextView utility = ((RecyclerView) list.getView().findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.ublnc);
        assertEquals("₹ 50.00", utility.getText().toString());

        TextView status = ((RecyclerView) list.getView().findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.bttn);
        assertEquals("Active", status.getText().toString());
        // Tapping the status toggles Active to Cancel. The button's text changes in place, and a
        // reopened list also shows Cancel.
        status.performClick();
        says("Metro Mobiles is now Cancel.");
        assertEquals("Cancel", status.getText().toString());

        dashboard.onBackPressed();
        assertTrue(rows(open(R.id.user_list)).get(0).contains("Cancel"));
    }

    @Test
    public void addedMemberIsListedAndCanLogIn() {
        Fragment form = open(R.id.add_user);
        type(form, R.id.name, "Gupta Traders");
        type(form, R.id.mobile, "9000000099");
        type(form, R.id.address, "1 Mall Road");
        type(form, R.id.pin, "110002");
        form.getView().findViewById(R.id.submit).performClick();
        // After a member is added the app goes home on its own; the snackbar gives the new login,
        // where the password equals the mobile number.
        App.waitFor(() -> App.shown(dashboard) instanceof Dashboard_frag_other);
        says("Member Gupta Traders added. Login: 9000000099, password: 9000000099.");

        assertTrue(rows(open(R.id.user_list)).get(0).startsWith("Gupta Traders 9000000099"));
        // Logging out first keeps the new member's login from being forwarded to the distributor's
        // session. The new member lands on the retailer home.
        DashboardTest.logout(dashboard);
        assertTrue(App.shown(App.login("9000000099", "9000000099")) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void memberRechargeReportShowsThePickedMembersRechargesInBothWallets() {
        Fragment report = open(R.id.mem_report);
        // The report refuses to search without dates (see
        // `formsRefuseIncompleteInputBeforeSending`), so both date fields are filled first.
        pickDates(report);
        AutoCompleteTextView number = report.getView().findViewById(R.id.searchview);
        number.setText("9000000");
        // The prefix "9000000" matches all 3 members; suggestion index 2 is the member whose
        // recharges appear below as Sai Telecom.
        App.waitFor(() -> number.getAdapter() != null && number.getAdapter().getCount() == 3);
        number.setText((String) number.getAdapter().getItem(2));
        report.getView().findViewById(R.id.search_icon).performClick();
        settle();
        List<String> recharges = rows(report);
        assertEquals(2, recharges.size());
        // Rows come newest first: the failed recharge is listed before the successful one.
        assertTrue(recharges.get(0), recharges.get(0).startsWith("Sai Telecom 9845000002 Jio") && recharges.get(0).contains("Failure"));
        assertTrue(recharges.get(1), recharges.get(1).startsWith("Sai Telecom 9845000001 Airtel") && recharges.get(1).contains("Success"));

        // The utility tab's search box is filled by typing directly, without the suggestion list.
        report.getView().findViewById(R.id.utility).performClick();
        pickDates(report);
        type(report, R.id.searchview, "9000000003");
        report.getView().findViewById(R.id.search_icon).performClick();
        settle();
        recharges = rows(report);
        assertEquals(1, recharges.size());
        assertTrue(recharges.get(0), recharges.get(0).startsWith("Sai Telecom 100200300 ELECTRICITY") && recharges.get(0).contains("₹1250.00"));
    }

    @Test
    public void balanceTransferredListsBothWalletsBetweenTwoDates() {
        Fragment report = open(R.id.balance_transferred);
        pickDates(report);
        // This report uses a `search` button rather than the search icon of the other screens.
        report.getView().findViewById(R.id.search).performClick();
        settle();
        List<String> sent = rows(report);
        assertEquals(3, sent.size());
        // The main tab lists 3 transfers, with the amount before the member's name; the utility
        // tab below lists 2.
        assertTrue(sent.get(0), sent.get(0).endsWith("₹ 300.00 Metro Mobiles"));

        report.getView().findViewById(R.id.utility).performClick();
        pickDates(report);
        report.getView().findViewById(R.id.search).performClick();
        settle();
        sent = rows(report);
        assertEquals(2, sent.size());
        assertTrue(sent.get(1), sent.get(1).endsWith("₹ 1500.00 Sai Telecom"));
    }

    @Test
    public void receivedRequestsAreCancelledWithARemarkOrAcceptedBySendingBalance() {
        Fragment requests = open(R.id.rcvd_payment_request);
        // The utility tab of received requests holds exactly one request, which is cancelled here
        // with a remark.
        requests.getView().findViewById(R.id.utility).performClick();
        settle();
        RecyclerView list = requests.getView().findViewById(R.id.rv);
        assertEquals(1, rows(requests).size());
        list.getChildAt(0).findViewById(R.id.cancel).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.msg)).setText("Not received");
        // OK sends the remark, and the screen is looked up again afterwards because the app
        // replaces it.
        remark.findViewById(R.id.ok_btn).performClick();
        says("Payment request 2002 cancelled.");
        requests = App.shown(dashboard);
        settle();
        assertTrue(rows(requests).get(0).contains("Cancel"));

        // The default tab lists 2 requests. Transferring the pending 2000.00 cash deposit opens
        // send balance with mobile and amount filled in from that request.
        requests.getView().findViewById(R.id.defaulttab).performClick();
        settle();
        List<String> recharge = rows(requests);
        assertEquals(2, recharge.size());
        assertTrue(recharge.get(0), recharge.get(0).contains("Sai Telecom") && recharge.get(0).contains("₹ 2000.00 Cash deposit Pending"));
        ((RecyclerView) requests.getView().findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.transfer).performClick();
        Fragment send = App.shown(dashboard);
        assertEquals("9000000003", text(send.getView().findViewById(R.id.mobile)));
        assertEquals("2000.00", text(send.getView().findViewById(R.id.amount)));
        send.getView().findViewById(R.id.submit).performClick();
        says("Rs 2000.00 transferred to Sai Telecom (9000000003).");
        // Accepting moves the full requested amount: 25000 − 2000 = 23000.00. The request is then
        // listed as Success.
        assertEquals("23000.00", dashboard.balance.getText().toString());

        assertTrue(rows(open(R.id.rcvd_payment_request)).get(0).contains("₹ 2000.00 Cash deposit Success"));
    }

    @Test
    public void complaintIsSentAndListed() {
        Fragment form = open(R.id.complaint_other);
        type(form, R.id.complain, "Commission not credited");
        form.getView().findViewById(R.id.submit).performClick();
        // Sending a complaint opens the complaint list. It holds 2 rows, the new one first, which
        // means one complaint was already seeded.
        App.waitFor(() -> App.shown(dashboard) instanceof complaint_list_other);
        settle();
        List<String> complaints = rows(App.shown(dashboard));
        assertEquals(2, complaints.size());
        assertTrue(complaints.get(0), complaints.get(0).startsWith("Commission not credited Pending"));
    }

    @Test
    public void utilityTabOfSendBalanceHidesCommissionAndMovesOnlyUtilityBalance() {
        Fragment screen = open(R.id.send_balance);
        View commission = screen.getView().findViewById(R.id.cmssn);
        // Commission is offered on the default tab and hidden on the utility tab.
        assertEquals(View.VISIBLE, commission.getVisibility());
        screen.getView().findViewById(R.id.utility).performClick();
        assertEquals(View.GONE, commission.getVisibility());
        type(screen, R.id.mobile, "9000000006");
        type(screen, R.id.amount, "100");
        screen.getView().findViewById(R.id.submit).performClick();

        says("Rs 100.00 utility balance transferred to Metro Mobiles (9000000006).");
        // Only the utility wallet moves: 10000 − 100 = 9900.00, while the main balance stays at
        // 25000.00.
        assertEquals("9900.00", dashboard.ubalance.getText().toString());
        assertEquals("25000.00", dashboard.balance.getText().toString());
    }

    @Test
    public void formsRefuseIncompleteInputBeforeSending() {
        // Each form must refuse before any request is sent; the expected message names the first
        // missing or bad field.
        open(R.id.send_balance).getView().findViewById(R.id.submit).performClick();
        says("Please enter some amount.");
        dashboard.onBackPressed();

        Fragment revert = open(R.id.revert);
        type(revert, R.id.amount, "10");
        revert.getView().findViewById(R.id.submit).performClick();
        says("Please enter mobile number.");
        dashboard.onBackPressed();

        Fragment member = open(R.id.add_user);
        type(member, R.id.name, "Gupta Traders");
        // A 5-digit mobile fails the length check before the pin is looked at. With a valid
        // mobile, a 4-digit pin then fails its own check.
        type(member, R.id.mobile, "90000");
        member.getView().findViewById(R.id.submit).performClick();
        says("Mobile no. should be of 10 digits.");
        type(member, R.id.mobile, "9000000099");
        type(member, R.id.address, "1 Mall Road");
        type(member, R.id.pin, "1100");
        member.getView().findViewById(R.id.submit).performClick();
        says("The Pin number must be at least 6 characters in length.");
        dashboard.onBackPressed();

        Fragment report = open(R.id.mem_report);
        // Searching without picked dates is refused.
        report.getView().findViewById(R.id.search_icon).performClick();
        says("Please enter a valid date.");
    }

    @Test
    public void backendRefusalsAreShownAndBalancesStay() {
        Fragment send = open(R.id.send_balance);
        // The seeded member 9000000005 has status Cancel, so the backend refuses to send to it.
        type(send, R.id.mobile, "9000000005");
        type(send, R.id.amount, "10");
        send.getView().findViewById(R.id.submit).performClick();
        says("Old Town Recharge is Cancel.");
        type(send, R.id.mobile, "9000000006");
        // 30000 is more than the 25000 available; the refusal quotes the available balance.
        type(send, R.id.amount, "30000");
        send.getView().findViewById(R.id.submit).performClick();
        says("Insufficient main balance: Rs 25000.00 available.");
        dashboard.onBackPressed();

        Fragment revert = open(R.id.revert);
        type(revert, R.id.mobile, "9000000006");
        // A revert cannot take more than the member holds: Metro has 300 and 1000 is asked for.
        type(revert, R.id.amount, "1000");
        revert.getView().findViewById(R.id.submit).performClick();
        says("Metro Mobiles has only Rs 300.00.");
        dashboard.onBackPressed();

        Fragment member = open(R.id.add_user);
        type(member, R.id.name, "Gupta Traders");
        // The mobile of an existing retailer is refused as a duplicate. Afterwards both balances
        // must still be at their starting values, so no refusal moved money.
        type(member, R.id.mobile, "9000000002");
        type(member, R.id.address, "1 Mall Road");
        type(member, R.id.pin, "110002");
        member.getView().findViewById(R.id.submit).performClick();
        says("Mobile number 9000000002 is already registered.");
        assertEquals("25000.00", dashboard.balance.getText().toString());
        assertEquals("10000.00", dashboard.ubalance.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks a tile of the home grid or an entry of the drawer and waits for the screen's first answer. */
    private Fragment open(int id) {
        // The fragment returned by this first `App.shown` call is not used.
        App.shown(dashboard);
        dashboard.findViewById(id).performClick();
        // The clicked screen is captured before `settle`, so the fragment returned is the one the
        // click opened, even if its first reply is still loading.
        Fragment shown = App.shown(dashboard);
        settle();
        return shown;
    }

    /** Waits until no loader dialog is up. */
    private void settle() {
        // A missing dialog also counts as settled, since a screen may finish without ever showing
        // a loader.
        App.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest == null || !latest.isShowing();
        });
    }

    /** Waits, letting the clock run so that snackbars come and go, until the app's snackbar says the text. */
    private void says(String message) {
        // The deadline is wall-clock time while the looper is advanced in 100 ms steps. This lets
        // a snackbar that is shown late, or one that follows an earlier one, still be seen within
        // about 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!message.equals(Screens.snackbarText(dashboard))) {
            // On timeout the failure names the last snackbar text seen, which is usually the app's
            // actual answer.
            assertTrue("no snackbar saying: " + message + " (last: " + Screens.snackbarText(dashboard) + ")",
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Picks the last thirty days in the screen's from and to date pickers. */
    private static void pickDates(Fragment screen) {
        int[] fields = {R.id.from_, R.id.to_};
        // Index 0 is the from field, set to today minus 30 days; index 1 is the to field, set to
        // today.
        for (int i = 0; i < 2; i++) {
            screen.getView().findViewById(fields[i]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i == 0 ? -30 : 0);
            // `Calendar.MONTH` is zero-based, and so is the month that `updateDate` takes, so the
            // value is passed unchanged.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the date-set callback run before the next field's picker
            // is opened.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void type(Fragment screen, int id, String text) {
        ((TextView) screen.getView().findViewById(id)).setText(text);
    }

    /** The texts of the rows the screen's list shows, each row's texts joined by spaces. */
    private static List<String> rows(Fragment screen) {
        // Only the row views currently laid out are read, not the adapter's items. This is why the
        // class runs on a 2000dp-tall screen and why some tests check `getItemCount` instead.
        RecyclerView list = screen.getView().findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i)));
        return out;
    }

    /**
     * A TextView gives its own text, even when empty. A ViewGroup joins the texts of its VISIBLE
     * children, skipping empty ones, with single spaces between them. Any other view gives "".
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Hidden (INVISIBLE or GONE) children are left out, so a row's text matches what
                // the user can see.
                if (child.getVisibility() == View.VISIBLE && text(child).length() > 0) {
                    all.append(all.length() == 0 ? "" : " ").append(text(child));
                }
            }
        }
        return all.toString();
    }

    // ------------------------------------------- members, payment requests, complaints and home

    @Test
    @Config(qualifiers = "h470dp")
    public void memberSearchResultsAreNotFollowedByMemberListPages() {
        Fragment list = open(R.id.user_list);
        // A prefix matching all 3 seeded members gives a full first page of results on the short
        // screen.
        type(list, R.id.searchview, "900000000");
        list.getView().findViewById(R.id.search_icon).performClick();
        settle();
        assertEquals(3, ((RecyclerView) list.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        View footer = list.getView().findViewById(R.id.loadItemsLayout_recyclerView);
        ((RecyclerView) list.getView().findViewById(R.id.rv)).scrollBy(0, 2000);
        // After scrolling to the end of search results the paging footer must not appear, since
        // paging would append plain member-list rows below the results.
        assertTrue("a member-list page was asked for below the search results", footer.getVisibility() != View.VISIBLE);
        settle();
        assertEquals(3, ((RecyclerView) list.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void memberSearchThatFindsNobodyLeavesNoRowsBehind() {
        Fragment list = open(R.id.user_list);
        assertEquals(3, rows(list).size());
        // A search that matches nobody must clear the earlier 3 rows, not leave them on screen
        // under the "No record found." message.
        type(list, R.id.searchview, "9123456");
        list.getView().findViewById(R.id.search_icon).performClick();
        says("No record found.");
        // One more looper step lets the cleared adapter lay out before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, rows(list).size());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void memberListAsksForTheNextPageAgainAfterAnError() throws Exception {
        Fragment list = open(R.id.user_list);
        // The first page request fails. The later "No record found." shows that scrolling again
        // sent a new request instead of staying blocked by the failed one.
        scrollToTheEndAfterAnError(list);
        says("No record found.");
    }

    @Test
    public void memberStatusTapWithoutNetworkGivesTheButtonBack() {
        RecyclerView members = open(R.id.user_list).getView().findViewById(R.id.rv);
        View status = members.getChildAt(0).findViewById(R.id.bttn);
        // With no active network the status tap fails before any request. The button must be
        // visible again and the row's small loader gone.
        offline();
        status.performClick();
        says("No Internet Connection.");
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.loaderSmall).getVisibility());
    }

    @Test
    public void memberRowRecycledFromADeletedMemberShowsItsStatusButton() {
        RecyclerView members = open(R.id.user_list).getView().findViewById(R.id.rv);
        RecyclerView.ViewHolder holder = members.findViewHolderForAdapterPosition(1);
        // The stand-in lists no deleted member: Old Town Recharge is listed as one, as the backend sends it.
        app.active.recharge.adapters.others.user_list.member.get(1).put("status", "Delete");
        // Binding position 1 after its status is set to Delete hides the status button.
        members.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.bttn).getVisibility());
        // Rebinding the same holder to an active member must make the button visible again, since
        // a bind that only hides would leave a reused row without its button.
        members.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.bttn).getVisibility());
        assertEquals("Active", text(holder.itemView.findViewById(R.id.bttn)));
    }

    @Test
    public void memberAddedAfterLeavingTheFormIsAnnouncedWithoutMovingOn() {
        Fragment form = open(R.id.add_user);
        type(form, R.id.name, "Gupta Traders");
        type(form, R.id.mobile, "9000000099");
        type(form, R.id.address, "1 Mall Road");
        type(form, R.id.pin, "110002");
        form.getView().findViewById(R.id.submit).performClick();
        // The back press happens before the reply is handled, so the add-member answer arrives
        // after its form is gone. It must still be announced without navigating away from home.
        leave();
        says("Member Gupta Traders added. Login: 9000000099, password: 9000000099.");
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_other);
        assertTrue(rows(open(R.id.user_list)).get(0).startsWith("Gupta Traders 9000000099"));
    }

    @Test
    public void homeOpensBeforeAnyHolidayListIsSaved() {
        // With "holiday_array" removed from "Mypreference", a recreated home fragment must still
        // open, showing an empty flipper.
        dashboard.getSharedPreferences("Mypreference", android.content.Context.MODE_PRIVATE).edit().remove("holiday_array").commit();
        // Going to another screen and back makes home build its view again, so the removed
        // preference is read.
        open(R.id.user_list);
        dashboard.onBackPressed();
        Fragment home = App.shown(dashboard);
        assertTrue(home instanceof Dashboard_frag_other);
        assertEquals(0, ((ViewFlipper) home.getView().findViewById(R.id.viewflipper)).getChildCount());
    }

    @Test
    public void receivedRequestRowRecycledFromASettledRequestShowsItsButtons() {
        RecyclerView list = rechargeRequests().getView().findViewById(R.id.rv);
        // Position 1 is a settled (Success) request, so it has no transfer button. Rebinding that
        // holder to the pending request at position 0 must bring back both the transfer and cancel
        // buttons.
        RecyclerView.ViewHolder settled = list.findViewHolderForAdapterPosition(1);
        assertTrue(text(settled.itemView), text(settled.itemView).contains("Success"));
        assertEquals(View.GONE, settled.itemView.findViewById(R.id.transfer).getVisibility());
        list.getAdapter().bindViewHolder(settled, 0);
        assertTrue(text(settled.itemView), text(settled.itemView).contains("₹ 2000.00 Cash deposit Pending"));
        assertEquals(View.VISIBLE, settled.itemView.findViewById(R.id.transfer).getVisibility());
        assertEquals(View.VISIBLE, settled.itemView.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void receivedRequestRemarkWithoutNetworkTakesTheLoaderDown() {
        RecyclerView list = rechargeRequests().getView().findViewById(R.id.rv);
        list.getChildAt(0).findViewById(R.id.cancel).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.msg)).setText("Not received");
        // The network is cut only after the remark dialog is open, so the failure happens on OK.
        // The loader must close while the remark dialog stays up.
        offline();
        remark.findViewById(R.id.ok_btn).performClick();
        assertFalse("the loader is still up", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(remark.isShowing());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void receivedRequestsAskForTheNextPageAgainAfterAnError() throws Exception {
        Fragment requests = rechargeRequests();
        scrollToTheEndAfterAnError(requests);
        says("No record found.");
    }

    @Test
    public void receivedRequestsTabThatCannotLoadShowsNoRowsOfTheOtherTab() throws Exception {
        Fragment requests = rechargeRequests();
        // The recharge tab first shows 2 rows. When the utility tab fails to load, none of those
        // rows may stay on screen under it.
        assertEquals(2, rows(requests).size());
        App.backendDown(1);
        requests.getView().findViewById(R.id.utility).performClick();
        settle();
        // A further looper step lets the emptied list lay out before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, rows(requests).size());
    }

    @Test
    public void complaintRowRecycledFromASolvedComplaintShowsNoSolvedDate() {
        Fragment form = open(R.id.complaint_other);
        type(form, R.id.complain, "Commission not credited");
        form.getView().findViewById(R.id.submit).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof complaint_list_other);
        settle();
        RecyclerView list = App.shown(dashboard).getView().findViewById(R.id.rv);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        // The stand-in has solved no complaint of the distributor's: the first one is listed as solved, as the backend sends it.
        app.active.recharge.adapters.others.complain_other_adapter.complain.get(1).put("solveDate", "1700000000");
        list.getAdapter().bindViewHolder(holder, 1);
        // The bound row now shows a solved date, with a trailing space after it.
        assertTrue(text(holder.itemView.findViewById(R.id.solved_date)).endsWith("-11-2023 "));
        list.getAdapter().bindViewHolder(holder, 0);
        // Rebinding to a complaint that has no solved date must clear the text left by the
        // previous bind.
        assertEquals("", text(holder.itemView.findViewById(R.id.solved_date)));
    }

    @Test
    public void complaintSentAfterLeavingTheFormOpensNoList() {
        Fragment form = open(R.id.complaint_other);
        type(form, R.id.complain, "Commission not credited");
        form.getView().findViewById(R.id.submit).performClick();
        // Leaving before the reply arrives means the sent complaint must not open the complaint
        // list over home.
        leave();
        settle();
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_other);
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void complaintListAsksForTheNextPageAgainAfterAnError() throws Exception {
        // Two complaints are sent so that, with the seeded one, the short screen has 3 rows and a
        // list end to scroll past.
        for (String complaint : new String[]{"Commission not credited", "Balance not updated"}) {
            Fragment form = open(R.id.complaint_other);
            type(form, R.id.complain, complaint);
            form.getView().findViewById(R.id.submit).performClick();
            App.waitFor(() -> App.shown(dashboard) instanceof complaint_list_other);
            settle();
        }
        Fragment complaints = App.shown(dashboard);
        assertEquals(3, ((RecyclerView) complaints.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        scrollToTheEndAfterAnError(complaints);
        says("No record found.");
    }

    /** Scrolls the screen's list to its end while the backend is down, waits for the error, then scrolls to the end again. */
    private void scrollToTheEndAfterAnError(Fragment screen) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.rv);
        View footer = screen.getView().findViewById(R.id.loadItemsLayout_recyclerView);
        // The backend goes down before scrolling, so the first page request triggered by the
        // scroll fails.
        App.backendDown(1);
        list.scrollBy(0, 2000);
        // A visible footer proves the scroll asked for a page. Waiting until it hides means the
        // failure was handled.
        assertEquals("no page was asked for", View.VISIBLE, footer.getVisibility());
        App.waitFor(() -> footer.getVisibility() != View.VISIBLE);
        // Scrolling up a little and then back to the end fires the scroll listener again. Without
        // the up step, a list already at its end may not call it again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 2000);
    }

    /** Opens the received payment requests on their recharge tab, which a former visit may have left on utility. */
    private Fragment rechargeRequests() {
        Fragment requests = open(R.id.rcvd_payment_request);
        // The default tab is tapped because the screen may still be on the utility tab from an
        // earlier visit, and rows are compared by position.
        requests.getView().findViewById(R.id.defaulttab).performClick();
        settle();
        return requests;
    }

    /** Presses back before the main looper runs again, so the screen is gone when the answer it waits for comes. */
    private void leave() {
        dashboard.onBackPressed();
        // Running pending transactions removes the screen at once, so it is already gone when the
        // main looper delivers the reply.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    /** Takes the phone off every network. */
    private void offline() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) dashboard.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check fail, so taps go to the
        // no-internet path.
        shadowOf(manager).setActiveNetworkInfo(null);
    }


    // ---------------------------------------------------------------- transfers and reports: late replies, empty
    // lists, tab switches and paging after an error

    @Test
    public void commissionStaysHiddenOnBothDefaultTabsForASurchargeDistributor() {
        // Logging out first keeps the Login screen from forwarding to the seeded distributor's
        // session.
        DashboardTest.logout(dashboard);
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(app.active.recharge.Login.Login.class).setup().get();
        login.findViewById(R.id.signup).performClick();
        android.app.Activity signUp = org.robolectric.Robolectric.buildActivity(app.active.recharge.Login.Sign_up.class,
                App.nextStarted(login)).setup().get();
        ((android.widget.Spinner) signUp.findViewById(R.id.userType)).setSelection(2);
        ((android.widget.Spinner) signUp.findViewById(R.id.commissionType)).setSelection(2);
        ((TextView) signUp.findViewById(R.id.name)).setText("Surcharge Traders");
        ((TextView) signUp.findViewById(R.id.mobile)).setText("9000000088");
        ((TextView) signUp.findViewById(R.id.password)).setText("dist456");
        ((TextView) signUp.findViewById(R.id.password_confirm)).setText("dist456");
        signUp.findViewById(R.id.submit).performClick();
        // The intent started after signing up is taken so that it is not left pending for the next
        // login's check.
        App.nextStarted(signUp);
        dashboard = App.login("9000000088", "dist456");

        for (int tile : new int[]{R.id.send_balance, R.id.revert}) {
            Fragment screen = open(tile);
            View commission = screen.getView().findViewById(R.id.cmssn);
            assertEquals(View.GONE, commission.getVisibility());
            // Going to utility and back to the default tab must not bring back the commission
            // field or its label `c_tv`.
            screen.getView().findViewById(R.id.utility).performClick();
            screen.getView().findViewById(R.id.defaulttab).performClick();
            assertEquals(View.GONE, commission.getVisibility());
            assertEquals(View.GONE, screen.getView().findViewById(R.id.c_tv).getVisibility());
            dashboard.onBackPressed();
        }
    }

    @Test
    public void sendBalanceReplyAfterLeavingTheScreenKeepsTheNewBalance() {
        Fragment screen = open(R.id.send_balance);
        type(screen, R.id.mobile, "9000000006");
        type(screen, R.id.amount, "100");
        screen.getView().findViewById(R.id.submit).performClick();
        // The screen is left before the reply. The header balance must still reach 24900.00 (25000
        // − 100), and home stays shown.
        leave();
        App.waitFor(() -> "24900.00".equals(dashboard.balance.getText().toString()));
        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_other);
    }

    @Test
    public void memberTransferReplyAfterLeavingTheScreenKeepsTheNewBalance() {
        RecyclerView members = open(R.id.user_list).getView().findViewById(R.id.rv);
        members.getChildAt(0).findViewById(R.id.transfer).performClick();
        Fragment screen = App.shown(dashboard);
        assertTrue(screen instanceof send_balance);
        type(screen, R.id.amount, "100");
        screen.getView().findViewById(R.id.submit).performClick();
        // Here the transfer was opened from the member list, so leaving returns to the list and
        // the balance still reaches 24900.00.
        leave();
        App.waitFor(() -> "24900.00".equals(dashboard.balance.getText().toString()));
        assertTrue(App.shown(dashboard) instanceof frag_user_list);
    }

    @Test
    public void transferReportDropsTheDefaultPageThatArrivesAfterSwitchingToUtility() throws Exception {
        // The looper is idled and the transactions run by hand instead of through `open`, so that
        // the first page's reply is not read before the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(R.id.transfer_report).performClick();
        dashboard.getSupportFragmentManager().executePendingTransactions();
        Fragment report = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
        RecyclerView list = report.getView().findViewById(R.id.rv);
        // The default list's first page is answered, but not yet read, when the user taps the utility tab.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        // The wait loop above ends once the looper has work queued, which is the default page's
        // reply; the tab is switched before that work runs.
        report.getView().findViewById(R.id.utility).performClick();
        App.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return !latest.isShowing() && rows(report).stream().anyMatch(row -> row.endsWith("₹ 50.00"));
        });
        // Exactly the 2 utility rows must be left. Had the late default page been kept, its 3 rows
        // would be added or shown instead.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, rows(report).size());
    }

    @Test
    public void transferReportEmptiesTheShownRowsWhenTheUtilityTabCannotLoad() throws Exception {
        Fragment report = open(R.id.transfer_report);
        assertEquals(3, rows(report).size());
        App.backendDown(1);
        report.getView().findViewById(R.id.utility).performClick();
        settle();
        // When the utility tab fails, the 3 default rows must be removed; `waitFor` allows for the
        // error being handled after the loader closes.
        App.waitFor(() -> rows(report).isEmpty());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void transferReportPagesAgainAfterAFailedPageInBothTabs() throws Exception {
        Fragment report = open(R.id.transfer_report);
        pageFailsThenScrollAsksAgain(report);
        // The same recovery is checked on the utility tab once it has loaded its 2 rows.
        report.getView().findViewById(R.id.utility).performClick();
        settle();
        assertEquals(2, ((RecyclerView) report.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        pageFailsThenScrollAsksAgain(report);
    }

    @Test
    public void creditHistorySearchThatCannotLoadEmptiesTheShownRows() throws Exception {
        Fragment history = open(R.id.credit);
        assertEquals(6, ((RecyclerView) history.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        App.backendDown(1);
        type(history, R.id.searchview, "9000000006");
        history.getView().findViewById(R.id.search_icon).performClick();
        settle();
        // A failed search must clear the 6 rows shown before it.
        App.waitFor(() -> rows(history).isEmpty());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void creditHistoryPagesAgainAfterAFailedPage() throws Exception {
        pageFailsThenScrollAsksAgain(open(R.id.credit));
    }

    @Test
    @Config(qualifiers = "h700dp")
    public void balanceTransferredPagesAgainAfterAFailedPage() throws Exception {
        Fragment report = open(R.id.balance_transferred);
        pickDates(report);
        report.getView().findViewById(R.id.search).performClick();
        settle();
        assertEquals(3, ((RecyclerView) report.getView().findViewById(R.id.rv)).getAdapter().getItemCount());
        pageFailsThenScrollAsksAgain(report);
    }

    /**
     * Scrolls the screen's list to its end while the backend is down, waits for the failed page, then scrolls up and
     * down again: the list asks for the page once more, and the backend says there is none.
     */
    private void pageFailsThenScrollAsksAgain(Fragment screen) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.rv);
        View footer = screen.getView().findViewById(R.id.loadItemsLayout_recyclerView);
        // `App.pageFailsThenScrollAgain` is given the list and footer of the screen under test.
        // Afterwards a visible footer shows that a new page was asked for, and "No record found."
        // shows that it reached the backend.
        App.pageFailsThenScrollAgain(list, footer);
        assertEquals(View.VISIBLE, footer.getVisibility());
        says("No record found.");
    }
}
