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

/**
 * Adapter for ledger rows. Each map must carry PAYMENT_TO, TRANSFERTYPE, DATE_TIME, CREDIT_DEBIT,
 * AMOUNT, USERBALANCE and STATUS.
 */
public class ledger_report extends RecyclerView.Adapter<ledger_report.MyViewHolder> {
    String label;
    Context context;
    public static ArrayList<HashMap<String, String>> report;

    public ledger_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.label = label;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView p,q,r,s,y,t,v,u,w,x;

        public MyViewHolder(View view) {
            super(view);
            p=(TextView)view.findViewById(R.id.payment_to);
            q=(TextView)view.findViewById(R.id.date);
            r=(TextView)view.findViewById(R.id.type);
            s=(TextView)view.findViewById(R.id.amount);
            t=(TextView)view.findViewById(R.id.credit);
            v=(TextView)view.findViewById(R.id.credit_heading);
            w=(TextView)view.findViewById(R.id.debit_heading);
            x=(TextView)view.findViewById(R.id.amt_heading);
            u=(TextView)view.findViewById(R.id.debit);
            s=(TextView)view.findViewById(R.id.final_amount);
            y=(TextView)view.findViewById(R.id.status);

        }
    }
    /**
     * DATE_TIME is epoch seconds as a string. Multiplying by 1000L keeps the product in long
     * range, e.g. "120" gives 120000 ms.
     */
    public String getDate(CharSequence date) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) date)* 1000L);
        String formatedDate = DateFormat.format("dd-MM-yy HH:mm ", cal).toString();

        return formatedDate;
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
        holder.p.setText(report.get(position).get("PAYMENT_TO"));

        holder.r.setText(report.get(position).get("TRANSFERTYPE"));
        holder.q.setText(getDate(report.get(position).get("DATE_TIME")));



        // AMOUNT goes into exactly one of the credit or debit columns and the other is cleared, so
        // a recycled row never shows both. A CREDIT_DEBIT value other than CREDIT or DEBIT touches
        // neither column; a missing one throws.
        if(report.get(position).get("CREDIT_DEBIT").contentEquals("CREDIT")){
            holder.t.setText(report.get(position).get("AMOUNT"));
            holder.u.setText("");

        }else if(report.get(position).get("CREDIT_DEBIT").contentEquals("DEBIT")){
            holder.u.setText(report.get(position).get("AMOUNT"));
            holder.t.setText("");

        }
        // USERBALANCE is shown with "₹ ", while the credit and debit columns stay raw.
        holder.s.setText("₹ "+report.get(position).get("USERBALANCE"));
        // The status text is set for every value; only the colour depends on it.
        holder.y.setText(report.get(position).get("STATUS"));
        // Pending, Success and Failure each pick a colour. Any other value keeps the colour the
        // row already had.
        if(report.get(position).get("STATUS").contentEquals("Pending")){

            holder.y.setTextColor(context.getResources().getColor(R.color.Receive_button));

        }else
        if(report.get(position).get("STATUS").contentEquals("Success")){

            holder.y.setTextColor(context.getResources().getColor(R.color.active));
        }else
        if(report.get(position).get("STATUS").contentEquals("Failure")) {
            holder.y.setTextColor(context.getResources().getColor(R.color.cancel));
        }

    }

    @Override
    public int getItemCount() {
        return report.size();
    }
}
