/*
 * Shows complaints in a RecyclerView. Each row gives the complaint text, the admin remark, the
 * complaint date, the solve date and solver, and a status coloured by its value. Each row is a
 * string map whose addDate and solveDate hold epoch seconds, which getDate converts. The list sits
 * in a static field, so all instances read the list given to the latest constructor.
 */
package app.active.recharge.adapters.Retailer;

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

public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> complain;
    Context context;

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> complain) {
        this.context = context;
        this.complain = complain;
    }

    /**
     * Multiplies the seconds in s by 1000 and formats the result as day-month-year plus a trailing
     * space in the device's default time zone, so "86400" gives "02-01-1970 " in UTC. Non-String
     * input fails the cast, and a null or non-numeric value throws NumberFormatException, so every
     * row needs a numeric addDate.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.complainText.setText(complain.get(position).get("complain"));
        holder.responseText.setText(complain.get(position).get("adminRemark"));
        holder.dateText.setText("Complaint Date: " + getDate(complain.get(position).get("addDate")));
        // "0" marks an unsolved complaint, which shows no solve date. A missing solveDate throws
        // here.
        if (!complain.get(position).get("solveDate").contentEquals("0")) {
            holder.solvedDateText.setText(getDate(complain.get(position).get("solveDate")));
        } else {
            // Clearing the text matters because holders are reused, and a row bound earlier could
            // otherwise leave its solve date showing.
            holder.solvedDateText.setText("");
        }
        holder.solvedByText.setText(complain.get(position).get("solveBy"));
        // status must be present or contentEquals throws. Pending, Solved and Cancel each get
        // their own colour resource. Any other value sets neither text nor colour, so the view
        // keeps whatever the last bind to that holder left.
        if (complain.get(position).get("status").contentEquals("Pending")) {

            holder.statusText.setText(complain.get(position).get("status"));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.Receive_button));
        } else if (complain.get(position).get("status").contentEquals("Solved")) {
            holder.statusText.setText(complain.get(position).get("status"));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.Active_button));

        } else if (complain.get(position).get("status").contentEquals("Cancel")) {
            holder.statusText.setText(complain.get(position).get("status"));
            holder.statusText.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complaint_list_cstom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return complain.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView complainText, dateText, solvedDateText, solvedByText, statusText, responseText;

        public MyViewHolder(View v) {
            super(v);


            complainText = (TextView) v.findViewById(R.id.complain);
            statusText = (TextView) v.findViewById(R.id.status);
            responseText = (TextView) v.findViewById(R.id.response);
            solvedDateText = (TextView) v.findViewById(R.id.solved_date);
            solvedByText = (TextView) v.findViewById(R.id.solved_by);
            dateText = (TextView) v.findViewById(R.id.date);
        }
    }
}
