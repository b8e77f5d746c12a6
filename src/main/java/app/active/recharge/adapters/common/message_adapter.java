/*
 * Shows notifications in a RecyclerView, one message_layout row per map in the static report list.
 * Each row holds the notification text and its addDate formatted by getDate. Unlike the other
 * adapters here, rows are inflated without calling ReplaceFont.
 */
package app.active.recharge.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.active.recharge.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class message_adapter extends RecyclerView.Adapter<message_adapter.MyViewHolder> {
    Context context;
    /**
     * Static, so every instance reads the list stored by the latest constructor call.
     */
    public static ArrayList<HashMap<String, String>> report;

    public message_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView message,date;

        public MyViewHolder(View view) {
            super(view);
            message=(TextView)view.findViewById(R.id.msg);
            date=(TextView)view.findViewById(R.id.date);


        }
    }
    /**
     * Converts a Unix-seconds string to milliseconds by multiplying by 1000, then formats it as
     * dd-MM-yy HH:mm with a trailing space. A null or non-numeric addDate throws
     * NumberFormatException during binding.
     */
    public String getDate(CharSequence date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) date)* 1000L);

        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_layout, parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.message.setText(report.get(position).get("notification"));
        holder.date.setText(getDate(report.get(position).get("addDate")));

    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
