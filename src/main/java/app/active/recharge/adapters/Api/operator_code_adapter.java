/*
 * Shows a list of operator entries in a RecyclerView, each row giving an operator name, a service
 * name and a recharge operator code read from one string map per row. The constructor stores the
 * list in a static field, so every instance reads whichever list the most recently constructed
 * adapter was given.
 */
package app.active.recharge.adapters.Api;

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

public class operator_code_adapter extends RecyclerView.Adapter<operator_code_adapter.MyViewHolder> {

    /**
     * Each map is read by the keys operatorName, serviceName and rechargeOperatorCode. A missing
     * key yields null, which setText shows as empty text.
     */
    public static ArrayList<HashMap<String, String>> operatorCodes;
    Context context;

    public operator_code_adapter(Context context, ArrayList<HashMap<String, String>> operatorCodes) {
        this.context = context;
        this.operatorCodes = operatorCodes;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.operatorNameText.setText(operatorCodes.get(position).get("operatorName"));
        holder.serviceText.setText(operatorCodes.get(position).get("serviceName"));
        holder.codeText.setText(operatorCodes.get(position).get("rechargeOperatorCode"));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operator_code_custom, parent, false);
        // Passes the SERIF name and the bundled open-sans path to ReplaceFont, then hands the
        // inflated row to replaceFonts. This runs once per created holder, not on every bind.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return operatorCodes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorNameText, serviceText, codeText;

        public MyViewHolder(View v) {
            super(v);


            operatorNameText = (TextView) v.findViewById(R.id.operator_name);
            serviceText = (TextView) v.findViewById(R.id.service);
            codeText = (TextView) v.findViewById(R.id.code);

        }
    }
}
