/*
 * Binds rows of a recharge report list, where each row is a map of string fields shown through a
 * view holder that looks up its text views once. onCreateViewHolder inflates the row and applies
 * font replacement, and onBindViewHolder copies the fields at a position into the holder and picks
 * a status color. getDate and getTime both turn the same addDate field, seconds since the epoch,
 * into separate date and time strings. The constructor stores the list in a static field that
 * getItemCount and every bind read.
 */
package app.active.recharge.adapters.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.MyViewHolder> {

    /**
     * Rows keyed by field name; each row needs the keys read in onBindViewHolder, with addDate as
     * a numeric string. Being static, it is shared by all instances and replaced by each
     * constructor call.
     */
    public static ArrayList<HashMap<String, String>> report;
    Context context;

    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        super();
        this.context = context;
        this.report = report;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_recharge_report_custom, parent, false);
        // Font replacement runs once for each newly inflated row, not on each bind.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) view);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.number.setText(report.get(position).get("mobileNumber"));

        holder.operator.setText(report.get(position).get("operatorName"));
        // The rupee sign is prepended with no space, so "50" shows as ₹50.
        holder.amount.setText("₹" + report.get(position).get("rechargeAmount"));
        holder.oid.setText(report.get(position).get("operatorNumber"));
        holder.time.setText(getTime(report.get(position).get("addDate")));
        holder.date.setText(getDate(report.get(position).get("addDate")));
        holder.name.setText(report.get(position).get("companyName"));

        holder.mobile.setText(report.get(position).get("mobileNumber"));

        // Status sets both the text and the color: Pending, Success and Failure each map to their
        // own color resource, and the comparison is exact and case-sensitive.
        if (report.get(position).get("status").contentEquals("Pending")) {
            holder.status.setText(report.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
        }
        else if (report.get(position).get("status").contentEquals("Success")) {
            holder.status.setText(report.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }else  if (report.get(position).get("status").contentEquals("Failure")) {
            holder.status.setText("Failure");
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));

        }

    }



    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView number, status, operator, amount, oid, time, date, name, mobile;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            number = (TextView) view.findViewById(R.id.number);
            operator = (TextView) view.findViewById(R.id.operator);
            oid = (TextView) view.findViewById(R.id.oid);
            status = (TextView) view.findViewById(R.id.status);
            amount = (TextView) view.findViewById(R.id.amount);
            time = (TextView) view.findViewById(R.id.time);
            date = (TextView) view.findViewById(R.id.date);
            mobile = (TextView) view.findViewById(R.id.number);

        }

    }

    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // addDate holds seconds, so it is scaled to the milliseconds Calendar expects, e.g. "1000"
        // becomes 1,000,000 ms; a non-numeric value throws NumberFormatException.
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // The pattern ends with a space, which is kept in the returned string.
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // 12-hour clock with an AM/PM marker, in the device's default time zone.
        return DateFormat.format("hh:mm a", cal).toString();
    }
}
