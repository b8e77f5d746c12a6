/*
 * Robolectric tests of the Dashboard for the seed account 9000000004, whose home fragment is
 * Dashboard_frag_api. They check the home heading, the holiday flipper built from the
 * holiday_array JSON kept in the Mypreference shared preferences, and the rows this account sees.
 * They also check the operator_code list and its balance refresh, including a return to it through
 * back. The helpers find views inside whichever fragment App.shown returns from the Dashboard's
 * frame.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.fragment.APIuser.Dashboard_frag_api;
import app.active.recharge.fragment.APIuser.operator_code;

@RunWith(RobolectricTestRunner.class)
public class ApiUserTest {

    @Before
    public void backend() throws Exception {
        // Tests read seed balances and list sizes, so the backend is reset before each one.
        App.freshBackend();
    }

    private static RecyclerView rows(Dashboard dashboard) {
        return App.<operator_code>shown(dashboard).getView().findViewById(R.id.rv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheAppNameAndTheHolidayNotices() throws Exception {
        Dashboard dashboard = App.login("9000000004", "api123");

        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_api);
        // On the home screen the heading shows the app name.
        assertEquals(dashboard.getString(R.string.app_name), dashboard.heading.getText().toString());
        ViewFlipper flipper = App.shown(dashboard).getView().findViewById(R.id.viewflipper);
        // The seed holds two notices, one flipper child for each.
        assertEquals(2, flipper.getChildCount());
        // The expected text is rebuilt from the saved JSON. dateTime is in seconds, so
        // "1700000000" becomes 1700000000000 ms for Date. It is then formatted with the pattern
        // MMM-dd-yyyy, EEEE, including its trailing space, and followed by the notice text.
        JSONObject first = new JSONArray(dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .getString("holiday_array", null)).getJSONObject(0);
        String date = new SimpleDateFormat("MMM-dd-yyyy, EEEE ", Locale.ENGLISH)
                .format(new Date(Long.parseLong(first.getString("dateTime")) * 1000));
        assertEquals(date + "\n\nBank holiday: payment requests will be approved the next working day.",
                ((TextView) flipper.getChildAt(0)).getText().toString());
        // Every one of these rows must be visible for this account.
        for (int row : new int[]{R.id.recharge_report, R.id.ll_accreport, R.id.complain_list_ret, R.id.commission_rate,
                R.id.send_paymnt_request, R.id.rcvd_balance, R.id.operator_code}) {
            assertEquals(View.VISIBLE, dashboard.findViewById(row).getVisibility());
        }
    }

    @Test
    public void homeOpensBeforeAnyHolidayListIsSaved() {
        Dashboard dashboard = App.login("9000000004", "api123");
        // commit() writes the removal at once, before the home fragment is rebuilt and reads the
        // key.
        dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).edit().remove("holiday_array").commit();

        dashboard.findViewById(R.id.operator_code).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof operator_code);
        // Going back rebuilds the home fragment, which now finds no saved holiday list.
        dashboard.onBackPressed();

        assertTrue(App.shown(dashboard) instanceof Dashboard_frag_api);
        // With no saved list, the flipper stays empty and the screen still opens.
        assertEquals(0, ((ViewFlipper) App.shown(dashboard).getView().findViewById(R.id.viewflipper)).getChildCount());
    }

    @Test
    public void operatorCodeListsEveryOperatorAndRefreshesTheBalances() {
        Dashboard dashboard = App.login("9000000004", "api123");
        // The field is cleared first, so the check below proves that the operator screen loaded
        // the balances again.
        dashboard.balance.setText("");

        dashboard.findViewById(R.id.operator_code).performClick();
        // Waits until the fragment is shown and its list has an adapter, so the counts below come
        // from a filled list.
        App.waitFor(() -> App.shown(dashboard) instanceof operator_code && rows(dashboard).getAdapter() != null);

        assertEquals("Operator Code", dashboard.heading.getText().toString());
        // The seed has eleven operators.
        assertEquals(11, rows(dashboard).getAdapter().getItemCount());
        View first = rows(dashboard).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Airtel", text(first, R.id.operator_name));
        assertEquals("PRE-PAID", text(first, R.id.service));
        assertEquals("AT", text(first, R.id.code));
        // These are the balances the backend returns for this account.
        assertEquals("5000.00", dashboard.balance.getText().toString());
        assertEquals("0.00", dashboard.ubalance.getText().toString());
    }

    @Test
    public void operatorCodeShownAgainAfterBackHasEachRowOnce() {
        Dashboard dashboard = App.login("9000000004", "api123");
        dashboard.findViewById(R.id.operator_code).performClick();
        App.waitFor(() -> App.shown(dashboard) instanceof operator_code && rows(dashboard).getAdapter() != null);

        // Commission rate replaces operator_code in the frame, and back brings operator_code
        // again.
        dashboard.findViewById(R.id.commission_rate).performClick();
        App.waitFor(() -> !(App.shown(dashboard) instanceof operator_code));
        dashboard.onBackPressed();
        App.waitFor(() -> App.shown(dashboard) instanceof operator_code && rows(dashboard).getAdapter() != null);

        // Still eleven: coming back must not append the same rows a second time.
        assertEquals(11, rows(dashboard).getAdapter().getItemCount());
    }
}
