/*
 * Renders utility payment report rows in a RecyclerView, one utility_acc_report_customlist row per
 * map in the static report list. Rows are created with the open-sans font through ReplaceFont.
 * onBindViewHolder copies the payee, transfer type, mobile number, debit and final amount as plain
 * strings and formats DATE_TIME with getDate. It then sets the status text and colour from STATUS.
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

public class utility_acc_report extends RecyclerView.Adapter<utility_acc_report.MyViewHolder> {
    String label;
    Context context;
    /**
     * Static, so each new instance replaces the list that all instances bind and count.
     */
    public static ArrayList<HashMap<String, String>> report;

    public utility_acc_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.label = label;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView paymentTo,date,type,finalAmount,mobileNo,status,debit;

        public MyViewHolder(View view) {
            super(view);
            paymentTo=(TextView)view.findViewById(R.id.payment_to);
            date=(TextView)view.findViewById(R.id.date);
            type=(TextView)view.findViewById(R.id.type);
            finalAmount=(TextView)view.findViewById(R.id.amount);
            mobileNo=(TextView)view.findViewById(R.id.mob_no);
            status=(TextView)view.findViewById(R.id.status);
            debit=(TextView)view.findViewById(R.id.debit);
            // This lookup overwrites the earlier one, so finalAmount ends up on the final_amount
            // view.
            finalAmount=(TextView)view.findViewById(R.id.final_amount);

        }
    }
    /**
     * Multiplies a Unix-seconds string by 1000 to get milliseconds and formats it as dd-MM-yy with
     * a 24-hour HH:mm and a trailing space. A null or non-numeric DATE_TIME throws
     * NumberFormatException.
     */
    public String getDate(CharSequence date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) date)* 1000L);

        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.utility_acc_report_customlist, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));

        holder.type.setText(report.get(position).get("TRANSFERTYPE"));
        holder.mobileNo.setText(report.get(position).get("MOBILE_NUMBER"));
        holder.date.setText(getDate(report.get(position).get("DATE_TIME")));
        holder.debit.setText(report.get(position).get("DEBIT"));
        // Unlike the ledger adapter, amounts here are shown without a rupee prefix.
        holder.finalAmount.setText(report.get(position).get("FINAL_AMOUNT"));

        // Four statuses are recognised, each with its own colour, and Refund and Failure write
        // fixed text equal to the matched value. Any other status leaves the recycled view's text
        // and colour from its previous row, and a missing STATUS throws NullPointerException.
        if(report.get(position).get("STATUS").contentEquals("Pending")){
            holder.status.setText(report.get(position).get("STATUS"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));

        }else
            if(report.get(position).get("STATUS").contentEquals("Success")){
            holder.status.setText(report.get(position).get("STATUS"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }
            else
                if(report.get(position).get("STATUS").contentEquals("Refund")) {
                    holder.status.setText("Refund");
                    holder.status.setTextColor(context.getResources().getColor(R.color.Send_button));
                }else if(report.get(position).get("STATUS").contentEquals("Failure")) {
                    holder.status.setText("Failure");
                    holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
                }

    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
