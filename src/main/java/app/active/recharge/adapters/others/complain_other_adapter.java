/*
 * Shows the user's complaints read-only, one row per map in a static list: complaint text, status,
 * admin remark, filing date, solved date and who solved it. Both dates arrive as seconds since the
 * epoch and go through getDate.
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

public class complain_other_adapter extends RecyclerView.Adapter<complain_other_adapter.MyViewHolder> {

    Context context;
    /**
     * Static, so a new adapter replaces the list that every instance reads.
     */
    public static ArrayList<HashMap<String, String>>
            complain;

    public complain_other_adapter(Context mcontext, ArrayList<HashMap<String, String>> complain1) {
        context = mcontext;
        complain = complain1;
    }

    /**
     * Converts epoch seconds to milliseconds and formats day-month-year with a trailing space in
     * the default time zone, so "172800" gives "03-01-1970 " in UTC. Non-numeric text throws
     * NumberFormatException.
     */
    public String getDate(CharSequence cv) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) cv) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }


    @Override
    public int getItemCount() {
        return complain.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.complainText.setText(complain.get(position).get("complain"));
        holder.status.setText(complain.get(position).get("status"));
        holder.response.setText(complain.get(position).get("adminRemark"));
        // addDate must be non-null numeric text, or toString or the parse throws.
        String rsDate = (complain.get(position).get("addDate").toString());
        String newDate = getDate(rsDate);
        holder.date.setText(newDate);

        // "0" marks an unsolved complaint, whose solved date is left empty. solveDate must be
        // non-null.
        if(!complain.get(position).get("solveDate").contentEquals("0")){
        String solveDate = (complain.get(position).get("solveDate").toString());
        String fixedDate = getDate(solveDate);
        holder.solvedDate.setText(fixedDate);}
        else {
            // Cleared explicitly because a recycled row may still show an earlier entry's date.
            holder.solvedDate.setText("");
        }
        holder.solvedBy.setText(complain.get(position).get("solveBy"));

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_list_cstom, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");

        ReplaceFont.replaceFonts((ViewGroup) view);


        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView complainText, status, response, date, solvedDate, solvedBy;

        public MyViewHolder(View view) {
            super(view);
            complainText = view.findViewById(R.id.complain);
            status = view.findViewById(R.id.status);
            response = view.findViewById(R.id.response);
            solvedDate = view.findViewById(R.id.solved_date);
            solvedBy = view.findViewById(R.id.solved_by);
            date = view.findViewById(R.id.date);
        }
    }


}
