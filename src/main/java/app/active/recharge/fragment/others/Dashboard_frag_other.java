/*
 * Shows the main menu screen. Nine tiles each open another screen through the hosting Dashboard's
 * load_fragment, and a flipper shows one page per saved holiday notice. The notices come from the
 * "holiday_array" entry in shared preferences. Each becomes a date line in larger text followed by
 * its message. The Dashboard heading is set to the app name whenever the view is built.
 */
package app.active.recharge.fragment.others;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.fragment.common.frag_sendpayment_request;
import app.active.recharge.fragment.common.ledger_report_;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_other extends Fragment
{
    RelativeLayout addUserButton,creditButton,sendRequestButton,revertButton,userListButton,memberReportButton,accountReportButton,transferReportButton,sendBalanceButton;
    SharedPreferences preferences;
    View rootView;
    ViewFlipper viewFlipper;
    /**
     * Parsed list of holiday notices, filled in onCreateView and used only there.
     */
    JSONArray holidays;
    Dashboard dashboard;

    /**
     * Turns a Unix time in seconds into text in the device's time zone. The text gives a
     * three-letter month, a two-digit day and a four-digit year joined by dashes, then a comma,
     * the weekday name and a trailing space. The value is multiplied by 1000 because Calendar
     * takes milliseconds, so 60 becomes 60000.
     */
    public String getDate(CharSequence timestamp)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(timestamp.toString()) * 1000);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the view exists when replaceFonts walks its tree.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dashboard_other_new, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);

        revertButton = rootView.findViewById(R.id.revert);
        transferReportButton = rootView.findViewById(R.id.transfer_report);
        sendBalanceButton = rootView.findViewById(R.id.send_balance);
        userListButton = rootView.findViewById(R.id.user_list);
        sendRequestButton = rootView.findViewById(R.id.send_req);
        addUserButton = rootView.findViewById(R.id.add_user);
        accountReportButton = rootView.findViewById(R.id.acc_report);
        memberReportButton = rootView.findViewById(R.id.mem_report);
        creditButton = rootView.findViewById(R.id.credit);


        // The host activity is cast to Dashboard. Its heading is reset to the app name each time
        // this view is created, replacing titles set by other screens such as the Send Balance
        // screen.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(15);

        SharedPreferences myprefs = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        preferences = myprefs;

        try {
            // "holiday_array" must hold a JSON array of objects, each with "dateTime" and
            // "message". Before any list is saved it reads as an empty array.
            holidays = new JSONArray(myprefs.getString("holiday_array","[]"));

            // One TextView page is added to the flipper per notice, in array order. An empty array
            // adds no pages. A JSONException on one entry stops the loop, and pages already added
            // are kept.
            for (int i = 0; i < holidays.length(); i++) {

               // The date and the message are separated by a blank line.
               String pageText = getDate(holidays.getJSONObject(i).getString("dateTime").toString()) + "\n\n" + holidays.getJSONObject(i).getString("message").toString();
                Spannable WordtoSpan = new SpannableString(pageText);
                // The first 11 characters are drawn at 1.4 times the 14sp text size. With a
                // three-letter month, that is exactly the month-day-year part: 3 + 1 + 2 + 1 + 4 =
                // 11.
                WordtoSpan.setSpan(new RelativeSizeSpan(1.4f), 0, 11, 0);
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setText(WordtoSpan);
                tv.setTextSize(14);
                tv.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(tv);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tile creates a new fragment, with no arguments, on every click and passes it to
        // Dashboard.load_fragment.
        revertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                revert_balance frag_revert = new revert_balance();
                ((Dashboard) getActivity()).load_fragment(frag_revert);
            }
        });

        transferReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_transfer_report transferReport = new frag_transfer_report();
                ((Dashboard) getActivity()).load_fragment(transferReport);

            }
        });

        // Send Balance opens Balance_transfer, which on success loads a new instance of this
        // fragment and clears the back stack.
        sendBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Balance_transfer balance_transfer = new Balance_transfer();
                ((Dashboard) getActivity()).load_fragment(balance_transfer);

            }
        });

        creditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                credit_history credit_history = new credit_history();
                ((Dashboard) getActivity()).load_fragment(credit_history);

            }
        });

        userListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frag_user_list frag_user_list = new frag_user_list();
                ((Dashboard) getActivity()).load_fragment(frag_user_list);

            }
        });


        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_member add_member = new add_member();
                ((Dashboard) getActivity()).load_fragment(add_member);
            }
        });

        accountReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ledger_report_ ledger_report_ = new ledger_report_();

                ((Dashboard) getActivity()).load_fragment(ledger_report_);
            }
        });

        memberReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                member_recharge_report member_recharge_report = new member_recharge_report();
                ((Dashboard) getActivity()).load_fragment(member_recharge_report);

            }
        });

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frag_sendpayment_request sendpayment_request = new frag_sendpayment_request();

                ((Dashboard) getActivity()).load_fragment(sendpayment_request);
            }
        });

        return rootView;

    }
}
