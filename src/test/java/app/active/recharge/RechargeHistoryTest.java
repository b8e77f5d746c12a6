/*
 * Robolectric tests that log a retailer into the app against a backend reset before each test,
 * open the recharge report and the complaint list from the Dashboard drawer, and drive them with
 * taps, scrolls, searches, pull-to-refresh and the complain and print dialogs. The helpers
 * openFromDrawer, row, text and count wrap the RecyclerView lookups. row scrolls a position into
 * view and waits until its holder exists, so every read goes through a bound view. The dialog
 * views and the history list are read from statics on recharge_history_retailer, and
 * frag_recharge_history_retailer.request_for is cleared where a test needs a fresh tab.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.adapters.Retailer.recharge_history_retailer;
import app.active.recharge.fragment.Retailer.frag_recharge_history_retailer;

/** Issue 8: the recharge report and the complaint list, opened from Dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class RechargeHistoryTest {

    @Before
    public void backend() throws Exception {
        // The assertions below rely on fixed backend contents, such as 10 rows on the first page
        // and 12 in all, and the tests file complaints, so each test starts from a backend reset
        // here.
        App.freshBackend();
    }

    @Test
    public void reportPagesSearchesSharesAndTakesAComplaint() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = openFromDrawer(dashboard, R.id.recharge_report);
        RecyclerView rows = screen.findViewById(R.id.rv);
        // The first page holds 10 rows with the newest first. Scrolling far past the end asks for
        // the next page, which brings the total to 12, ending at 9876500001.
        App.waitFor(() -> count(rows) == 10);
        assertEquals("9876500008", text(rows, 0, R.id.number));
        rows.scrollBy(0, 100000);
        App.waitFor(() -> count(rows) == 12);
        assertEquals("9876500001", text(rows, 11, R.id.number));
        refresh(screen);
        // A refresh drops back to the first page (10 rows) instead of appending it a second time
        // (which would give 22).
        App.waitFor(() -> count(rows) == 10);

        screen.findViewById(R.id.utility).performClick();
        App.waitFor(() -> count(rows) == 2);
        assertEquals("WATER", text(rows, 0, R.id.operator));
        // The search box is hidden on the utility tab, which holds 2 rows.
        assertFalse(screen.findViewById(R.id.searchview).isShown());
        screen.findViewById(R.id.defaulttab).performClick();
        App.waitFor(() -> count(rows) == 10);

        ((EditText) screen.findViewById(R.id.searchview)).setText("9876500001");
        screen.findViewById(R.id.search_icon).performClick();
        App.waitFor(() -> count(rows) == 2);
        // Searching for one number leaves 2 rows, and the balance in the Dashboard header is
        // unchanged by the search.
        assertEquals("₹ 1500.00", dashboard.balance.getText().toString());

        row(rows, 0).findViewById(R.id.print).performClick();
        assertTrue(recharge_history_retailer.AlertDialog.op_name.isShown());
        assertEquals("Amount - ₹99.00", recharge_history_retailer.AlertDialog.amount.getText().toString());
        recharge_history_retailer.AlertDialog.share.performClick();
        // The share goes through a chooser: the started activity is the chooser, and the actual
        // share intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Recharge Amount - 99.00"));

        // The button is looked up once and kept, so the wait below watches this same view after
        // the dialog closes.
        View complainButton = row(rows, 0).findViewById(R.id.Btn);
        complainButton.performClick();
        recharge_history_retailer.ComplainDialog.complain.setText("Benefit not received");
        recharge_history_retailer.ComplainDialog.ok.performClick();
        App.waitFor(() -> complainButton.getVisibility() == View.GONE);
        assertTrue(Screens.snackbarText(dashboard).matches("Complaint [0-9]+ registered\\."));

        View again = openFromDrawer(dashboard, R.id.recharge_report);
        RecyclerView reloaded = again.findViewById(R.id.rv);
        ((EditText) again.findViewById(R.id.searchview)).setText("9876500001");
        again.findViewById(R.id.search_icon).performClick();
        App.waitFor(() -> count(reloaded) == 2);
        // Reopening the report reloads it, so the hidden button on row 0 shows that the complaint
        // is kept by the backend and not only in the old view. Row 1 of the same search still
        // offers Complain.
        assertEquals(View.GONE, row(reloaded, 0).findViewById(R.id.Btn).getVisibility());
        assertEquals(View.VISIBLE, row(reloaded, 1).findViewById(R.id.Btn).getVisibility());
    }

    @Test
    public void complainButtonFollowsEachRowWhileScrollingAndStaysGoneAfterAComplaint() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        RecyclerView rows = openFromDrawer(dashboard, R.id.recharge_report).findViewById(R.id.rv);
        App.waitFor(() -> count(rows) == 10);
        rows.scrollBy(0, 100000);
        // Both pages are loaded before scrolling, so scrollThrough walks all 12 rows.
        App.waitFor(() -> count(rows) == 12);
        // 1007 and 1002 already have a complaint, 1003 failed.
        Set<String> noComplaint = new HashSet<>(Arrays.asList("1007", "1003", "1002"));
        scrollThrough(rows, noComplaint);

        row(rows, 0).findViewById(R.id.Btn).performClick();
        recharge_history_retailer.ComplainDialog.complain.setText("Benefit not received");
        recharge_history_retailer.ComplainDialog.ok.performClick();
        App.waitFor(() -> String.valueOf(Screens.snackbarText(dashboard)).matches("Complaint [0-9]+ registered\\."));
        // Row 0 is recharge 1012, which has just received a complaint, so it joins the set that
        // must show no button.
        noComplaint.add("1012");
        scrollThrough(rows, noComplaint);
    }

    /**
     * Scrolls the list down and back up a little at a time, as a finger does, so that row views are
     * reused, and checks that every row shown offers Complain unless its recharge is in noComplaint.
     */
    private static void scrollThrough(RecyclerView rows, Set<String> noComplaint) {
        // Starts at the top, then scrolls down to the end and back up. The do-while makes at least
        // one step in each direction.
        rows.scrollToPosition(0);
        for (int direction : new int[]{1, -1}) {
            do {
                // Steps of 120 px move a few rows at a time, so holders leave the screen and are
                // rebound to other positions. A stale visibility on a reused holder would then
                // fail the check.
                rows.scrollBy(0, direction * 120);
                // Runs the pending main-thread work, so the layout and binding from the scroll are
                // done before the children are read.
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
                    // Maps the holder back to its data through the adapter's static history list,
                    // so the expected visibility comes from the row's rechargeId rather than from
                    // its screen position.
                    String id = recharge_history_retailer.history.get(holder.getAdapterPosition()).get("rechargeId");
                    assertEquals("recharge " + id, noComplaint.contains(id) ? View.GONE : View.VISIBLE,
                            holder.itemView.findViewById(R.id.Btn).getVisibility());
                }
            } while (rows.canScrollVertically(direction));
        }
    }

    @Test
    public void aReportOpenedOfflineIsListedOnceByPullingToRefresh() throws Exception {
        // The tab is remembered in a static, which a new app process starts without.
        frag_recharge_history_retailer.request_for = null;
        Dashboard dashboard = App.login("9000000002", "ret123");
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device appear offline for the screen's first load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View screen = openFromDrawer(dashboard, R.id.recharge_report);
        assertEquals("No Internet Connection", Screens.snackbarText(dashboard));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        refresh(screen);
        RecyclerView rows = screen.findViewById(R.id.rv);
        // A single refresh after going back online must give exactly 10 rows, then 12 after
        // paging. A first page listed twice would break both counts.
        App.waitFor(() -> count(rows) == 10);
        rows.scrollBy(0, 100000);
        App.waitFor(() -> count(rows) == 12);
        assertEquals("9876500001", text(rows, 11, R.id.number));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = openFromDrawer(dashboard, R.id.recharge_report);
        RecyclerView rows = screen.findViewById(R.id.rv);
        View loadingRow = screen.findViewById(R.id.loadItemsLayout_recyclerView);
        App.waitFor(() -> count(rows) == 10);
        App.pageFailsThenScrollAgain(rows, loadingRow);
        // Right after the failed page, the list still holds only the first 10 rows. The later wait
        // shows the 2 remaining rows arriving on the retry.
        assertEquals(10, count(rows));
        App.waitFor(() -> count(rows) == 12);
    }

    @Test
    public void complaintListShowsStatusRemarkAndDates() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = openFromDrawer(dashboard, R.id.complain_list_ret);
        RecyclerView rows = screen.findViewById(R.id.rv);
        App.waitFor(() -> count(rows) == 2);
        assertEquals("Recharge still pending", text(rows, 0, R.id.complain));
        assertEquals("Pending", text(rows, 0, R.id.status));
        // An unsolved complaint has an empty solve date. The dates of a solved one are in
        // dd-MM-yyyy form followed by a space.
        assertEquals("", text(rows, 0, R.id.solved_date));
        assertEquals("Solved", text(rows, 1, R.id.status));
        assertEquals("Benefit credited by operator", text(rows, 1, R.id.response));
        assertEquals("Admin", text(rows, 1, R.id.solved_by));
        assertTrue(text(rows, 1, R.id.date).matches("Complaint Date: \\d\\d-\\d\\d-\\d{4} "));
        assertTrue(text(rows, 1, R.id.solved_date).matches("\\d\\d-\\d\\d-\\d{4} "));
    }

    @Test
    public void complaintRowsScrolledBackShowNoSolveDateForUnsolvedComplaints() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        RecyclerView rows = complaintsAfterFourMore(dashboard);
        for (int direction : new int[]{1, -1}) {
            do {
                rows.scrollBy(0, direction * 120);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    View row = rows.getChildAt(i);
                    boolean solved = "Solved".equals(((TextView) row.findViewById(R.id.status)).getText().toString());
                    // A row shows a solve date exactly when its status reads Solved. The check
                    // runs on every bound child while scrolling down and back up, so recycled rows
                    // are covered.
                    assertEquals(solved, ((TextView) row.findViewById(R.id.solved_date)).getText().length() > 0);
                }
            } while (rows.canScrollVertically(direction));
        }
    }

    @Test
    public void aComplaintPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        Dashboard dashboard = App.login("9000000002", "ret123");
        RecyclerView rows = complaintsAfterFourMore(dashboard);
        // The loading row is looked up in the complaint list's own view, which is the fragment
        // shown now.
        View loadingRow = App.shown(dashboard).getView().findViewById(R.id.loadItemsLayout_recyclerView);
        App.pageFailsThenScrollAgain(rows, loadingRow);
        // The retried page finds nothing beyond the six complaints, and the backend's empty answer
        // appears as the snackbar.
        App.waitFor(() -> "No record found.".equals(Screens.snackbarText(dashboard)));
    }

    /** Complains about four more recharges from the report, then opens the complaint list of six. */
    private static RecyclerView complaintsAfterFourMore(Dashboard dashboard) {
        RecyclerView report = openFromDrawer(dashboard, R.id.recharge_report).findViewById(R.id.rv);
        App.waitFor(() -> count(report) == 10);
        int made = 0;
        // position has no upper bound, so the first page must contain at least four rows with a
        // visible Complain button. Rows whose button is gone are skipped.
        for (int position = 0; made < 4; position++) {
            View button = row(report, position).findViewById(R.id.Btn);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
                recharge_history_retailer.ComplainDialog.complain.setText("Benefit not received");
                recharge_history_retailer.ComplainDialog.ok.performClick();
                // Waiting for the button to hide makes sure each complaint is answered before the
                // next one is filed.
                App.waitFor(() -> button.getVisibility() == View.GONE);
                made++;
            }
        }
        RecyclerView rows = openFromDrawer(dashboard, R.id.complain_list_ret).findViewById(R.id.rv);
        // The 2 complaints the backend starts with plus the 4 filed here give 6 rows.
        App.waitFor(() -> count(rows) == 6);
        return rows;
    }

    @Test
    public void searchAndComplaintChecksAndFailAnswers() {
        Dashboard dashboard = App.login("9000000002", "ret123");
        View screen = openFromDrawer(dashboard, R.id.recharge_report);
        RecyclerView rows = screen.findViewById(R.id.rv);
        App.waitFor(() -> count(rows) == 10);

        ((EditText) screen.findViewById(R.id.searchview)).setText("98765");
        screen.findViewById(R.id.search_icon).performClick();
        // A five-digit number is refused on the device, so the snackbar is read at once without
        // waiting.
        assertEquals("Please enter a valid number.", Screens.snackbarText(dashboard));
        ((EditText) screen.findViewById(R.id.searchview)).setText("9000099999");
        screen.findViewById(R.id.search_icon).performClick();
        App.waitFor(() -> "No record found.".equals(Screens.snackbarText(dashboard)));
        // An unknown number empties the list instead of leaving the earlier rows shown.
        assertEquals(0, count(rows));

        screen.findViewById(R.id.defaulttab).performClick();
        App.waitFor(() -> count(rows) == 10);
        rows.scrollBy(0, 100000);
        App.waitFor(() -> count(rows) == 12);
        row(rows, 0).findViewById(R.id.Btn).performClick();
        recharge_history_retailer.ComplainDialog.ok.performClick();
        // An empty complaint is refused, and the row keeps its Complain button.
        assertEquals("Please enter complain.", Screens.snackbarText(dashboard));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.Btn).getVisibility());
        assertEquals(View.GONE, row(rows, 5).findViewById(R.id.Btn).getVisibility());
    }

    @Test
    public void apiUserWithoutComplaintsSeesTheMessage() {
        // Logs in as a different user, with the api123 password, who has no complaints.
        Dashboard dashboard = App.login("9000000004", "api123");
        openFromDrawer(dashboard, R.id.complain_list_ret);
        App.waitFor(() -> "No record found.".equals(Screens.snackbarText(dashboard)));
    }

    private static View openFromDrawer(Dashboard dashboard, int item) {
        dashboard.findViewById(item).performClick();
        // Returns the view of the fragment that App.shown reports after the drawer tap.
        return App.shown(dashboard).getView();
    }

    private static int count(RecyclerView rows) {
        // Before the first answer arrives, the list has no adapter, so 0 is reported instead of
        // failing.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    /** The row view at that adapter position, scrolled into view. */
    private static View row(RecyclerView rows, int position) {
        // A holder for a position exists only after a layout pass, so the scroll is followed by a
        // wait until it can be found.
        rows.scrollToPosition(position);
        App.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    /** Pulls to refresh: runs the listener the screen gave its SwipeRefreshLayout. */
    private static void refresh(View screen) throws Exception {
        // The test reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh
        // directly. This runs the screen's refresh code without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }
}
