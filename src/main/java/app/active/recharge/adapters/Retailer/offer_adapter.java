/*
 * Lists offers, each as a description with an amount button. Tapping the button copies the offer's
 * rs value into the amount field of the prepaid or dth screen, then closes the hosting Offers
 * activity. Offers are string maps held in a static field that every instance shares. The
 * serviceType from the constructor picks the target screen.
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

import app.active.recharge.Activity.Offers;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.fragment.Retailer.dth;
import app.active.recharge.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class offer_adapter extends RecyclerView.Adapter<offer_adapter.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> plans;
    Context context;
    String serviceType;

    public offer_adapter(Context context, ArrayList<HashMap<String, String>> plans, String serviceType) {
        this.context = context;
        this.plans = plans;
        this.serviceType = serviceType;
    }

    /**
     * Reads s as epoch seconds, multiplies by 1000 and formats day-month-year with a trailing
     * space. A null, non-numeric or non-String value throws.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.descriptionText.setText(plans.get(position).get("desc"));
        // The button label is the rs value behind a rupee sign, the same value a tap copies out.
        holder.amountButton.setText("₹ " + plans.get(position).get("rs"));
        holder.amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact strings "prepaid" and "dth" write an amount. Any other
                // serviceType returns early and the Offers activity stays open, and a null one
                // throws. Setting the selection at the text length, such as 3 for "199", puts it
                // after the last digit. The cast to Offers throws if the context is another type.
                if (serviceType.contentEquals("prepaid")) {
                    prepaid.amount.setText(plans.get(position).get("rs"));
                    prepaid.amount.setSelection(plans.get(position).get("rs").toString().length());
                } else if(serviceType.contentEquals("dth")) {
                    dth.amount.setText(plans.get(position).get("rs"));
                    dth.amount.setSelection(plans.get(position).get("rs").toString().length());
                } else {
                    return;
                }

                ((Offers) context).finish();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_offer_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return plans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        Button amountButton;

        public MyViewHolder(View v) {
            super(v);


            descriptionText = (TextView) v.findViewById(R.id.details);
            amountButton = (Button) v.findViewById(R.id.amount);
        }
    }
}
