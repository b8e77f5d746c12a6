/*
 * Fills a RecyclerView with a fixed eight rows from the buslist_custom layout and binds no data
 * into them. Tapping a row asks the Dashboard host to load a fresh bus_details fragment. The
 * adapter takes only a Context, which must be a Dashboard or the tap's cast throws.
 */
package app.active.recharge.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.fragment.Retailer.bus_details;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class bus_list_adapter extends RecyclerView.Adapter<bus_list_adapter.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> report;
    Context context;

    public bus_list_adapter(Context context) {
        this.context = context;

    }

    /**
     * Reads s as epoch seconds and scales it to milliseconds. It then formats day, month,
     * two-digit year, hour and minute with a trailing space, so "60" gives "01-01-70 00:01 " in a
     * UTC zone.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is built on every tap with no arguments, so nothing from the
                // tapped position is passed along.
                bus_details fragment = new bus_details();
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.buslist_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return 8;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public MyViewHolder(View v) {
            super(v);


            container = (LinearLayout) v.findViewById(R.id.ll);

        }
    }
}
