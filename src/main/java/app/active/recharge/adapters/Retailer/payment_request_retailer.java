/*
 * Lists payment requests in a RecyclerView. Each row gives bank name, request date, payment id,
 * user remark, admin remark and a status icon. Rows are string maps kept in a static field that
 * all instances share, so the list given to the latest constructor is the one shown. Dates arrive
 * as epoch seconds and pass through getDate before display.
 */
package app.active.recharge.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class payment_request_retailer extends RecyclerView.Adapter<payment_request_retailer.MyViewHolder> {

    public static ArrayList<HashMap<String, String>> request;
    Context context;

    public payment_request_retailer(Context context, ArrayList<HashMap<String, String>> request) {
        this.context = context;
        this.request = request;

    }

    /**
     * Multiplies the seconds in s by 1000 and formats day-month-year with a trailing space in the
     * device's default time zone, so "0" gives "01-01-1970 " in UTC. Non-String input fails the
     * cast, and a missing or non-numeric addDate throws NumberFormatException.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bankNameText.setText(request.get(position).get("bankName"));
        holder.dateText.setText(getDate(request.get(position).get("addDate")));
        holder.referenceNoText.setText(request.get(position).get("paymentId"));
        holder.remarkText.setText(request.get(position).get("userRemark"));
        holder.adminRemarkText.setText(request.get(position).get("adminRemark"));

        // status must be present or contentEquals throws. Pending shows the clock drawable,
        // Success the sent drawable and Failure the failed drawable. Any other value leaves the
        // icon from an earlier bind of this holder, or the layout's own image on a first bind.
        if(request.get(position).get("status").contentEquals("Pending")){
            holder.statusIcon.setImageResource(R.drawable.clock);
        }else if(request.get(position).get("status").contentEquals("Success")){
            holder.statusIcon.setImageResource(R.drawable.ic_successfully_sent);
        }else  if(request.get(position).get("status").contentEquals("Failure")){
            holder.statusIcon.setImageResource(R.drawable.transfer_failed);
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_request_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) v);

        return new MyViewHolder(v);
    }


    @Override
    public int getItemCount() {

        return request.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameText, dateText, referenceNoText, remarkText, adminRemarkText;
        ImageView statusIcon;

        public MyViewHolder(View v) {
            super(v);


            bankNameText = (TextView) v.findViewById(R.id.bname);
            dateText = (TextView) v.findViewById(R.id.date);
            referenceNoText = (TextView) v.findViewById(R.id.ref_no);
            remarkText = (TextView) v.findViewById(R.id.remark);
            adminRemarkText = (TextView) v.findViewById(R.id.premark);
            statusIcon = (ImageView) v.findViewById(R.id.status);

        }
    }
}
