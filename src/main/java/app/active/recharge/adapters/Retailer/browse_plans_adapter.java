/*
 * Lists recharge plans, each with talktime, description, validity and an amount button. Tapping
 * the button copies that plan's amount into the amount field of the prepaid or dth screen and then
 * closes the hosting Browse_Plans activity. Plans arrive as one string map per row and sit in a
 * static field, so all instances share the list last passed to a constructor. The serviceType
 * chosen at construction decides which screen receives the amount.
 */
package app.active.recharge.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.active.recharge.Activity.Browse_Plans;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.fragment.Retailer.dth;
import app.active.recharge.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> plans;
    Context context;
    String serviceType;

    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> plans, String serviceType) {
        this.context = context;
        this.plans = plans;
        this.serviceType = serviceType;
    }

    /**
     * Treats s as seconds since the epoch and multiplies by 1000 to get milliseconds. The result
     * is formatted in the device's default time zone with a trailing space, so "0" gives
     * "01-01-1970 " in a UTC zone. A CharSequence that is not a String fails the cast, and a null
     * or non-numeric value throws NumberFormatException.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.talktimeText.setText("Talktime: ₹ " + plans.get(position).get("recharge_talktime"));
        holder.detailsText.setText(plans.get(position).get("recharge_description"));
        holder.validityText.setText("Validity: " + plans.get(position).get("recharge_validity"));
        holder.amountButton.setText("₹ " + plans.get(position).get("recharge_value"));
        holder.amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any serviceType other than exactly "prepaid" routes to dth, and a null
                // serviceType throws here. Setting the selection at the text length puts it after
                // the last character, so a value of "199" gives 3. The host is closed only after
                // the amount is written, and the cast throws if the context is not a Browse_Plans.
                if (serviceType.contentEquals("prepaid")) {
                    prepaid.amount.setText(plans.get(position).get("recharge_value"));
                    prepaid.amount.setSelection(plans.get(position).get("recharge_value").toString().length());
                } else {
                    dth.amount.setText(plans.get(position).get("recharge_value"));
                    dth.amount.setSelection(plans.get(position).get("recharge_value").toString().length());
                }

                ((Browse_Plans) context).finish();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_browse_plans_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return plans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView talktimeText, detailsText, validityText;
        Button amountButton;

        public MyViewHolder(View v) {
            super(v);


            talktimeText = (TextView) v.findViewById(R.id.talktime);
            detailsText = (TextView) v.findViewById(R.id.details);
            validityText = (TextView) v.findViewById(R.id.validity);
            amountButton = (Button) v.findViewById(R.id.amount);
        }
    }
}
