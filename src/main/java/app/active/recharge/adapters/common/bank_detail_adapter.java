/*
 * Supplies a RecyclerView with exactly one bank_details_custom row, inflated with the open-sans
 * font applied through ReplaceFont. MyViewHolder looks up the bank name, address, IFSC and account
 * TextViews, and onBindViewHolder writes no text into them, so the row shows the layout's own
 * content.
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

public class bank_detail_adapter extends RecyclerView.Adapter<bank_detail_adapter.MyViewHolder> {
    Context context;
    public static ArrayList<HashMap<String, String>> blist;

    public bank_detail_adapter(Context context,ArrayList<HashMap<String, String>> blist) {
        this.context = context;
        this.blist = blist;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankName,bankAddress,ifsc,accountNo;

        public MyViewHolder(View view) {
            super(view);
            bankName=(TextView)view.findViewById(R.id.bname);
            bankAddress=(TextView)view.findViewById(R.id.baddress);
            ifsc=(TextView)view.findViewById(R.id.bifsc);
            accountNo=(TextView)view.findViewById(R.id.bacc);

        }
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_details_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


    }

    @Override
    public int getItemCount() {
        // The count is fixed at one whatever the size of blist, so exactly one row is created and
        // bound.
        return 1;
    }
}
