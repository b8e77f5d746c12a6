/*
 * Lists payment requests in a RecyclerView, one payment_request_custom row per map in the request
 * list, turning each map's string fields into the row's texts. onCreateViewHolder inflates the row
 * and applies the open-sans font through ReplaceFont, and MyViewHolder caches the seven TextViews.
 * onBindViewHolder then fills them by key, formatting addDate with getDate and colouring the
 * status by its value. The list is held in a static field, so every instance reads whichever list
 * the latest constructor stored.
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

public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.MyViewHolder> {
    Context context;
    /**
     * Static, so each new adapter replaces the list for all instances. getItemCount and
     * onBindViewHolder both read it, so it must not be null once the adapter is attached.
     */
    public static ArrayList<HashMap<String, String>> request;

    public Sendpayment_request_(Context context, ArrayList<HashMap<String, String>> request) {
        this.context = context;
        this.request = request;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankName,refNo,date,remark,adminRemark,amount,status;

        public MyViewHolder(View view) {
            super(view);
            bankName=(TextView)view.findViewById(R.id.bname);
            date=(TextView)view.findViewById(R.id.date);
            refNo=(TextView)view.findViewById(R.id.ref_no);
            remark=(TextView)view.findViewById(R.id.remark);
            adminRemark=(TextView)view.findViewById(R.id.premark);
            status=(TextView)view.findViewById(R.id.status);
            amount=(TextView)view.findViewById(R.id.amt);

        }
    }
    /**
     * Reads date as a String of Unix seconds, scales it to milliseconds and formats it as
     * day-month-year with a 24-hour clock and a trailing space. For "1500000000" the calendar gets
     * 1500000000000 ms. A non-String argument fails the cast, and a null or non-numeric value
     * throws NumberFormatException.
     */
    public String getDate(CharSequence date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) date)* 1000L);

        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_request_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bankName.setText(request.get(position).get("bankName"));
        holder.date.setText(getDate(request.get(position).get("addDate")));
        holder.refNo.setText(request.get(position).get("paymentId"));
        holder.remark.setText(request.get(position).get("userRemark"));
        holder.adminRemark.setText(request.get(position).get("adminRemark"));
        // A rupee sign and a space are prefixed, so "500" displays as "₹ 500".
        holder.amount.setText("₹ "+request.get(position).get("requestAmount"));
        // Only Pending, Success and Cancel set the status text and colour. Any other value leaves
        // the recycled view as it was last bound, and a missing status key throws
        // NullPointerException on contentEquals.
        if(request.get(position).get("status").contentEquals("Pending")){
            holder.status.setText(request.get(position).get("status"));

            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));

        }else
            if(request.get(position).get("status").contentEquals("Success")){
                holder.status.setText(request.get(position).get("status"));

                holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
            }
        else if(request.get(position).get("status").contentEquals("Cancel")){
                holder.status.setText(request.get(position).get("status"));

                holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
            }

    }

    @Override
    public int getItemCount() {
        return request.size();
    }
}
