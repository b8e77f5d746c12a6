/*
 * Shows per-operator commission rows in a RecyclerView. Each row gives the operator name, the
 * recharge amount and the commission amount from one string map. The list is stored in a static
 * field, so every instance reads the list passed to the most recent constructor.
 */
package app.active.recharge.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> report;
    Context context;

    public operators_comm_(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Only the commission gets a rupee sign; the recharge amount is shown as the raw string. A
        // missing key shows as empty text.
        holder.operatorNameText.setText(report.get(position).get("operatorName"));
        holder.rechargeAmountText.setText(report.get(position).get("rechargeAmount"));
        holder.commissionAmountText.setText("₹" + report.get(position).get("commissionAmount"));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operators_commission_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorNameText, rechargeAmountText, commissionAmountText;

        public MyViewHolder(View v) {
            super(v);


            // The three views are found once when the holder is created, so each bind only sets
            // text on them.
            operatorNameText = (TextView) v.findViewById(R.id.oname);
            rechargeAmountText = (TextView) v.findViewById(R.id.ramount);
            commissionAmountText = (TextView) v.findViewById(R.id.camount);

        }
    }
}
