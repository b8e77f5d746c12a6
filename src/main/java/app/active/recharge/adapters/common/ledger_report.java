/*
 * Renders ledger entries in a RecyclerView, one acc_report_customlist row per map in the static
 * report list, keyed by upper-case field names. Rows are inflated with the open-sans font applied
 * through ReplaceFont. onBindViewHolder fills in the payee, transfer type and formatted date, and
 * routes AMOUNT into the credit or debit column according to CREDIT_DEBIT. It also shows
 * USERBALANCE with a rupee prefix and colours STATUS.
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

public class ledger_report extends RecyclerView.Adapter<ledger_report.MyViewHolder> {
    String label;
    Context context;
    /**
     * Static, so the most recent constructor call decides the list that every instance binds and
     * counts.
     */
    public static ArrayList<HashMap<String, String>> report;

    public ledger_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.label = label;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView paymentTo,date,type,finalAmount,status,credit,creditHeading,debit,debitHeading,amountHeading;

        public MyViewHolder(View view) {
            super(view);
            paymentTo=(TextView)view.findViewById(R.id.payment_to);
            date=(TextView)view.findViewById(R.id.date);
            type=(TextView)view.findViewById(R.id.type);
            finalAmount=(TextView)view.findViewById(R.id.amount);
            credit=(TextView)view.findViewById(R.id.credit);
            creditHeading=(TextView)view.findViewById(R.id.credit_heading);
            debitHeading=(TextView)view.findViewById(R.id.debit_heading);
            amountHeading=(TextView)view.findViewById(R.id.amt_heading);
            debit=(TextView)view.findViewById(R.id.debit);
            // This second assignment replaces the earlier one, so finalAmount refers to the
            // final_amount view rather than R.id.amount.
            finalAmount=(TextView)view.findViewById(R.id.final_amount);
            status=(TextView)view.findViewById(R.id.status);

        }
    }
    /**
     * Multiplies a Unix-seconds string by 1000 to get milliseconds, then formats it as dd-MM-yy
     * with a 24-hour HH:mm and a trailing space. Null or non-numeric input throws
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
                .inflate(R.layout.acc_report_customlist, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));

        holder.type.setText(report.get(position).get("TRANSFERTYPE"));
        holder.date.setText(getDate(report.get(position).get("DATE_TIME")));



        // One column gets the amount and the other is cleared, because a recycled holder would
        // otherwise keep the previous row's figure. For CREDIT_DEBIT "DEBIT" and AMOUNT "200",
        // debit shows "200" and credit is empty. Any other value leaves both columns as they were
        // last bound.
        if(report.get(position).get("CREDIT_DEBIT").contentEquals("CREDIT")){
            holder.credit.setText(report.get(position).get("AMOUNT"));
            holder.debit.setText("");

        }else if(report.get(position).get("CREDIT_DEBIT").contentEquals("DEBIT")){
            holder.debit.setText(report.get(position).get("AMOUNT"));
            holder.credit.setText("");

        }
        holder.finalAmount.setText("₹ "+report.get(position).get("USERBALANCE"));
        // The status text is always set from STATUS; only the colour depends on its value, with
        // Pending, Success and Failure matched. A missing STATUS key throws NullPointerException
        // at contentEquals.
        holder.status.setText(report.get(position).get("STATUS"));
        if(report.get(position).get("STATUS").contentEquals("Pending")){

            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));

        }else
        if(report.get(position).get("STATUS").contentEquals("Success")){

            holder.status.setTextColor(context.getResources().getColor(R.color.active));
        }else
        if(report.get(position).get("STATUS").contentEquals("Failure")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.cancel));
        }

    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
