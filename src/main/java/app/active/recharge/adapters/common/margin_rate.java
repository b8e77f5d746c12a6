/*
 * Lists operator commission rates in a RecyclerView, one commission_rate_custom row per map in the
 * static operatorCommission list. Each row is created with the open-sans font through ReplaceFont.
 * It shows the operator name and the commissionPercentage value with a unit suffix chosen by
 * amountType.
 */
package app.active.recharge.adapters.common;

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

public class margin_rate extends RecyclerView.Adapter<margin_rate.MyViewHolder> {
    Context context;
    /**
     * Static, so the list from the latest constructor call is the one every instance shows.
     */
    public static ArrayList<HashMap<String, String>> operatorCommission;

    public margin_rate(Context context, ArrayList<HashMap<String, String>> operatorCommission) {
        this.context = context;
        this.operatorCommission = operatorCommission;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operator,rate;

        public MyViewHolder(View view) {
            super(view);
            operator=(TextView)view.findViewById(R.id.operator);
            rate=(TextView)view.findViewById(R.id.rate);


        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commission_rate_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.operator.setText(operatorCommission.get(position).get("operatorName"));
        // "Percent" gives a percent suffix and every other amountType gives a rupee suffix after
        // the number, so "2.5" shows as "2.5%" or "2.5₹". A missing amountType throws
        // NullPointerException.
        if(operatorCommission.get(position).get("amountType").contentEquals("Percent")){
            holder.rate.setText(operatorCommission.get(position).get("commissionPercentage")+"%");
        }else {
            holder.rate.setText(operatorCommission.get(position).get("commissionPercentage") + "₹");
        }
    }

    @Override
    public int getItemCount() {
        return operatorCommission.size();
    }
}
