/*
 * Lists zones by name. Tapping one passes that zone's code to the Browse_Plans host's get_request
 * and shows a loader. The zone list and the loader are static, so the newest adapter's list is
 * read by every instance, and each tap replaces the loader.
 */
package app.active.recharge.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.active.recharge.Activity.Browse_Plans;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.ArrayList;
import java.util.HashMap;

public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {
    public static ArrayList<HashMap<String, String>> zone;
    android.content.Context context;
    public static CustomLoader loader;

    public state_code(android.content.Context context, ArrayList<HashMap<String, String>> zone){
        this.context = context;
        // Writing through this to a static field sets the list shared by every instance.
        this.zone = zone;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView stateCode;
        public MyViewHolder(View view) {
            super(view);

            stateCode = (TextView) view.findViewById(R.id.state_code);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_code_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Only zone_name is displayed. zone_code is read when the row is tapped.
        holder.stateCode.setText(zone.get(position).get("zone_name"));
        holder.stateCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new loader is made for each tap and replaces the one in the static field. The
                // tap casts the context to Browse_Plans, so any other host throws
                // ClassCastException.
                loader = new CustomLoader(context,android.R.style.Theme_Translucent_NoTitleBar);
                String zoneCode = zone.get(position).get("zone_code").toString();
                ((Browse_Plans)context).get_request(zoneCode);
                loader.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return zone.size();
    }

}
