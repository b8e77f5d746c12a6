/*
 * Shows received balance transfers in a RecyclerView, one brcvd_custom row per map in the static
 * report list. Rows get the open-sans font through ReplaceFont when they are created.
 * onBindViewHolder then writes companyName, the formatted addDate, and transferAmount with a rupee
 * prefix.
 */
package app.active.recharge.adapters.common;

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

public class bRcvd_adapter extends RecyclerView.Adapter<bRcvd_adapter.MyViewHolder> {
    String label;
    Context context;
    /**
     * Static, so the latest constructor call sets the list that every instance reads.
     */
    public static ArrayList<HashMap<String, String>> report;

    public bRcvd_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.label = label;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name,date,amount;

        public MyViewHolder(View view) {
            super(view);
            date=(TextView)view.findViewById(R.id.date);
            amount=(TextView)view.findViewById(R.id.amount);
            name=(TextView)view.findViewById(R.id.name);

        }
    }
    /**
     * Parses the Unix-seconds string and multiplies it by 1000 for Calendar. Unlike the other
     * adapters here, the pattern uses a 12-hour clock with an AM/PM marker, so a 15:05 time reads
     * as 03:05 PM. A null or non-numeric value throws NumberFormatException.
     */
    public String getDate(CharSequence date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) date)* 1000L);

        return DateFormat.format("dd-MM-yy hh:mm a", cal).toString();
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brcvd_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(report.get(position).get("companyName"));
        holder.date.setText(getDate(report.get(position).get("addDate")));
        // The amount gets a rupee sign and a space in front, so "250" shows as "₹ 250".
        holder.amount.setText("₹ "+report.get(position).get("transferAmount"));

    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
