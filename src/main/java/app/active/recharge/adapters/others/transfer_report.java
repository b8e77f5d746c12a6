/*
 * Binds rows of a balance transfer report, where each row is a map of string fields.
 * onBindViewHolder copies the company name, mobile number and transfer amount into a view holder's
 * text views. getDate and getTime split the addDate field, seconds since the epoch, into a date
 * and a 12-hour time. The constructor stores the list in a static field read by getItemCount and
 * every bind.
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

public class transfer_report extends RecyclerView.Adapter<transfer_report.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> transfer;
    Context context;

    public transfer_report(Context context, ArrayList<HashMap<String, String>> transfer) {
        super();
        this.context = context;
        this.transfer = transfer;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_report, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) view);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(transfer.get(position).get("companyName"));
        // Date and time both come from the same addDate value, which is parsed once for each.
        holder.date.setText(getDate(transfer.get(position).get("addDate")));
        holder.time.setText(getTime(transfer.get(position).get("addDate")));
        holder.mobNo.setText(transfer.get(position).get("mobileNumber"));
        // Unlike the recharge report, the rupee sign is followed by a space here, e.g. "₹ 200".
        holder.amount.setText("₹ "+ transfer.get(position).get("transferAmount"));
    }



    @Override
    public int getItemCount() {
        return transfer.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, date, time, mobNo, amount;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
            mobNo = (TextView) view.findViewById(R.id.mob_no);
            time = (TextView) view.findViewById(R.id.time);
            amount = (TextView) view.findViewById(R.id.amount);

        }

    }

    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Seconds are multiplied by 1000 to get milliseconds; a null or non-numeric addDate
        // throws.
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // hh gives a 12-hour clock and a adds the AM/PM marker, both in the device's default time
        // zone.
        return DateFormat.format("hh:mm a", cal).toString();
    }
}
