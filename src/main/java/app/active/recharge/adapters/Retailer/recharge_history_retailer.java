/*
 * Shows recharge records, each a string map, as rows with the number, operator, amount, a colored
 * status and a date and time taken from a Unix-seconds "addDate". In "default" mode a row also
 * gets an operator logo, looked up in the local operator table, and a complaint button shown by
 * status and "complainRecord". The print action fills a detail dialog, and its share button sends
 * the same fields as plain text. A complaint is posted as JSON. A "Success" reply saves and shows
 * the returned balances and marks the row. Dialogs, loader and stored credentials are set up in
 * onCreateViewHolder, so each bind depends on a holder having been created before it.
 */
package app.active.recharge.adapters.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.DB;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.Retailer.frag_recharge_history_retailer;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.MyViewHolder>{
    /**
     * Both lists are static and shared by every instance. Only operator_list starts initialized;
     * history stays null until the constructor runs. The last adapter constructed decides which
     * list all instances read.
     */
    public static ArrayList<HashMap<String, String>>  history,operator_list = new ArrayList<>();
    android.content.Context context;
    private AlertDialog dialog;
    private ComplainDialog cdialog;
    /**
     * These static strings hold the complaint text being sent and the fields captured by the most
     * recent print click. The share button reads them, so shared text always matches the last row
     * opened in the detail dialog.
     */
    public static String get_complain,opname,opid,status,amount,mnumber,datetime;

    CustomLoader loader;
    String userId ;
    String tokenNumber ;
    String authKey ;
    SharedPreferences preferences;

    DB db;

    /**
     * The context is cast to Dashboard here, so any other context throws ClassCastException. The
     * caller's list object itself is stored, not a copy.
     */
    public recharge_history_retailer(android.content.Context context, ArrayList<HashMap<String, String>> history) {

        this.context = context;
        recharge_history_retailer.history = history;
        db = new DB(context);
        dashboard = ((Dashboard)context);
    }

    /**
     * Caches the view lookups for one row of recharge_history_customlist.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView number, operator, operatorId, status,amount,time,date;
        RelativeLayout complainButton,print,imageViewLayout;
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.number);
            print = (RelativeLayout) view.findViewById(R.id.print);
            operator = (TextView) view.findViewById(R.id.operator);
            operatorId = (TextView) view.findViewById(R.id.oid);
            status = (TextView) view.findViewById(R.id.status);
            amount = (TextView)view.findViewById(R.id.amount);
            time =(TextView)view.findViewById(R.id.time);
            date =(TextView)view.findViewById(R.id.date);
            complainButton = (RelativeLayout) view.findViewById(R.id.Btn);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            imageViewLayout = (RelativeLayout) view.findViewById(R.id.imageView_rl);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_history_customlist, parent, false);
        // The dialog views are static fields of the dialog classes, so each new instance rebinds
        // them to its own layout.
        dialog = new AlertDialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        cdialog = new ComplainDialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        loader = new CustomLoader(context,android.R.style.Theme_Translucent_NoTitleBar);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);
        return new recharge_history_retailer.MyViewHolder(itemView);
    }

    /**
     * Anchors to the fragment's static layout rl, which must be set before this is called. The
     * default text is hidden and a custom view with centered white text is inserted at index 0.
     */
    private void ShowSnackbar(String str) {
        Snackbar snackbar = Snackbar
                .make(frag_recharge_history_retailer.rl, "", Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        View snackView = LayoutInflater.from(context).inflate(R.layout.snackbar_custom, null);
        // Configure the view
        ImageView img = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // If the view is not covering the whole snackbar layout, add this line
        layout.setPadding(10, 0, 0, 0);

        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        holder.number.setText((CharSequence) history.get(position).get("mobileNumber"));
        holder.operator.setText((CharSequence) history.get(position).get("operatorName"));
        // The amount is shown with a rupee sign in front of the raw string.
        holder.amount.setText("₹"+ history.get(position).get("rechargeAmount"));
        holder.operatorId.setText((CharSequence) history.get(position).get("operatorNumber"));
        // addDate must hold numeric seconds. A missing or non-numeric value makes the parse in
        // getTime or getDate throw during binding.
        holder.time.setText(getTime((CharSequence) history.get(position).get("addDate")));
        holder.date.setText(getDate((CharSequence) history.get(position).get("addDate")));

        // Only in "default" mode are the logo loaded and the complaint button's visibility set. In
        // any other mode the holder keeps whatever visibility it had, except where the "utility"
        // branch below hides the views.
        if(frag_recharge_history_retailer.request_for.contentEquals("default")) {
            String operatorImage = getOperatorImage(history.get(position).get("operatorId").toString());
            Picasso.with(context)
                    .load(operatorImage)
                    .placeholder(R.drawable.light)
                    .fit()
                    .into(holder.imageView, new com.squareup.picasso.Callback(){
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
            // A "Failure" status hides the button. For any other status the button shows only when
            // complainRecord is the literal text "null". For example, "Success" with "null" shows
            // it, but once a complaint has been stored in the map, rebinding hides it.
            if (history.get(position).get("status").contentEquals("Failure")) {
                holder.complainButton.setVisibility(View.GONE);
            } else {
                if (history.get(position).get("complainRecord").contentEquals("null")) {
                    holder.complainButton.setVisibility(View.VISIBLE);
                } else {
                    holder.complainButton.setVisibility(View.GONE);
                }
            }
        }
        // Status colors are Pending to Receive_button, Success to Active_button and Failure to
        // Cancel_btton. Any other status leaves the text and color as the recycled holder had
        // them.
        if (history.get(position).get("status").contentEquals("Pending")) {
            holder.status.setText(history.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
        } else if (history.get(position).get("status").contentEquals("Success")) {
            holder.status.setText(history.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        } else if (history.get(position).get("status").contentEquals("Failure")) {
            holder.status.setText("Failure");
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));

        }

        // Utility rows never show a complaint button or a logo, whatever their status.
        if(frag_recharge_history_retailer.request_for.contentEquals("utility")){
            holder.complainButton.setVisibility(View.GONE);
            holder.imageViewLayout.setVisibility(View.GONE);
        }

        // One complaint dialog serves all rows, so its button listeners are attached again on each
        // click. This lets ok capture this row's position and holder.
        holder.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdialog.show();
                cdialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard before dismissing, so it does not stay open over the
                        // list.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        cdialog.dismiss();
                    }
                });

                cdialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        cdialog.dismiss();
                    }
                });

                cdialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The entered text goes into the static get_complain, which comlain sends.
                        // Empty text or no network shows a message and sends nothing. Otherwise
                        // the loader is shown here and closed only in the request callbacks.
                        String rid = history.get(position).get("rechargeId");
                        get_complain = cdialog.complain.getText().toString();
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (get_complain.length() == 0) {
                            ShowSnackbar("Please enter complain.");
                        } else {
                            if (Utils.isNetworkConnectedAvail(context)) {
                                loader.show();
                                // The row's own map is passed so a successful reply can record the
                                // complaint on it.
                                comlain(rid,holder.complainButton,history.get(position));
                            } else {
                                ShowSnackbar("No Internet Connection");
                            }
                        }
                    }
                });

            }
        });

        holder.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values are stored in static fields because the share listener, attached
                // separately, reads them instead of this row's position.
                opname = history.get(position).get("operatorName").toString();
                opid = history.get(position).get("operatorNumber").toString();
                status = history.get(position).get("status").toString();
                amount = history.get(position).get("rechargeAmount").toString();
                mnumber = history.get(position).get("mobileNumber").toString();
                // The date pattern ends with a space, so concatenating the two gives the date, a
                // space, then the time.
                datetime = getDate(history.get(position).get("addDate").toString()) + getTime(history.get(position).get("addDate").toString());

                // Each line pairs a label span with a value span. The value's closing font tag is
                // appended when the text is set.
                String test="<font color=#1b96bf>Operator - </font> <font color=#FF5900>"+history.get(position).get("operatorName");
                dialog.op_name.setText(Html.fromHtml(test + "</font>"));
                String test1="<font color=#1b96bf>Operator Id - </font> <font color=#FF5900>"+history.get(position).get("operatorNumber");
                dialog.op_id.setText(Html.fromHtml(test1 + "</font>"));
                String test2="<font color=#1b96bf>Status - </font> <font color=#FF5900>"+history.get(position).get("status");
                dialog.status.setText(Html.fromHtml(test2 + "</font>"));
                String test3="<font color=#1b96bf>Amount - </font> <font color=#FF5900>₹"+history.get(position).get("rechargeAmount");
                dialog.amount.setText(Html.fromHtml(test3 + "</font>"));
                String test4="<font color=#1b96bf>Mobile number - </font> <font color=#FF5900>"+history.get(position).get("mobileNumber");
                dialog.mobile.setText(Html.fromHtml(test4 + "</font>"));
                String test5="<font color=#1b96bf>Date & Time - </font> <font color=#FF5900>"+ getDate(history.get(position).get("addDate"))+ getTime(history.get(position).get("addDate"));
                dialog.dateTime.setText(Html.fromHtml(test5 + "</font>"));
                dialog.show();
            }
        });

        // These listeners depend on no position and are reattached on every bind. Share relies
        // only on the static fields filled by the last print click.
        dialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one labeled field per line in this order: operator name, operator id,
                // status, amount, mobile number, date.
                String output = " Operator Name - "+ opname + "\n" +"Operator Id - " + opid
                        + "\n" +"Status - "+ status + "\n" + "Recharge Amount - "
                        + amount + "\n" +"Mobile Number - " + mnumber
                        + "\n" + " Date - "+ datetime;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, output);
                // The context is the Dashboard activity, so the chooser starts without extra
                // intent flags.
                context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
    }

    /**
     * Looks up imgUrl for the operator id in the local operator table. The id is quoted with
     * sqlEscapeString. Returns null when no row matches.
     */
    private String getOperatorImage(String operatorId) {
        String imgUrl = null;
        operator_list.clear();
        String sql = " SELECT " + DB.Table.Name.imgUrl + " FROM operator WHERE " + DB.Table.Name.operatorId.toString() + " = " + DatabaseUtils.sqlEscapeString(operatorId);
        Cursor contactCursor = db.findCursor(sql, null);
        // moveToNext puts the cursor on the first row, and the loop reads, then advances, getCount
        // times, so the last matching row's URL wins. With two rows, i=0 reads row one and moves
        // to row two, then i=1 reads row two.
        if (contactCursor != null && contactCursor.moveToNext()) {
            for (int i = 0; i < contactCursor.getCount(); i++) {
                imgUrl = contactCursor.getString(contactCursor.getColumnIndex(DB.Table.Name.imgUrl.toString()));
                contactCursor.moveToNext();
            }
        }
        contactCursor.close();
        return imgUrl;
    }

    @Override
    public int getItemCount() {
        // The count comes from the static history list.
        return history.size();
    }

    /**
     * Used after a successful complaint to update the balance views on the host activity.
     */
    Dashboard dashboard ;
    /**
     * Sends {"Multi": {userId, rechargeId, complain, tokenNumber}} as the body, with the stored
     * auth key in an "Authentication" header. The request is asynchronous, and results arrive in
     * the listener below.
     */
    private void comlain(String rid, final RelativeLayout complainButton, final HashMap<String, String> row) {
        final JSONObject jsonparams = new JSONObject();
        JSONObject jsonobject = new JSONObject();

        try {
            jsonobject.put("userId", userId);
            jsonobject.put("rechargeId", rid);
            jsonobject.put("complain", get_complain);
            jsonobject.put("tokenNumber", tokenNumber);
            jsonparams.put("Multi", jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built as http + server + "/" + folder + "/" + AddComplains, all from string
        // resources.
        String server_url = context.getString(R.string.http)+ context.getString(R.string.server) + "/"
                +context.getString(R.string.folder)+ "/" +context.getString(R.string.AddComplains);
        AndroidNetworking.post(server_url).addJSONObjectBody(jsonparams)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed first, so it closes for every reply. A reply
                        // without "Multi" does nothing further and leaves the dialog open.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                // The reply is parsed again from its string form, then
                                // Multi.response picks the branch.
                                String strResponseObject = response.toString();
                                JSONObject mainObject = new JSONObject(strResponseObject);
                                JSONObject jsondataObject = mainObject.getJSONObject("Multi");
                                String st = jsondataObject.getString("response");

                                if (st.equals("Success")) {
                                    String message = jsondataObject.getString("Message");
                                    // commit writes both balances synchronously. The displayed
                                    // values are formatted to two decimals, so "123.5" shows as
                                    // "123.50".
                                    preferences.edit().putString("currentBalance", jsondataObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsondataObject.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsondataObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsondataObject.getString("utilityBalance").toString())));
                                    // The row now has a complaint, so binding it again keeps the button hidden.
                                    row.put("complainRecord", get_complain);
                                    // Any exception from showing the message or hiding the button
                                    // is swallowed, so the dialog is still dismissed.
                                    try {
                                        ShowSnackbar(message);
                                        complainButton.setVisibility(View.GONE);
                                    }catch (Exception e){

                                    }
                                    // The dialog closes only on success. On "Fail" it stays open
                                    // with the text still entered.
                                    cdialog.dismiss();
                                } else if (st.equals("Fail")) {
                                    // A "Fail" reply shows only the server's message. Any other
                                    // response value shows nothing.
                                    String message = jsondataObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply only closes the loader again. No message is shown
                            // and the dialog stays open.
                            loader.cancel();
                        }
                    }


                    @Override
                    public void onError(ANError error) {
                        // A network error closes the loader without any message and leaves the
                        // complaint dialog open.
                        loader.cancel();
                    }
                });
    }

    /**
     * Loads dialog_complaint. Its views sit in static fields, so the newest instance's views are
     * the ones reached through any instance.
     */
    public static class ComplainDialog extends Dialog{
        public static EditText complain ;
        public static Button ok,cancel;
        public static RelativeLayout rl;
        public static RelativeLayout close;

        public ComplainDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.dialog_complaint);

            ok = (Button)findViewById(R.id.submit) ;
            cancel = (Button)findViewById(R.id.cancel) ;
            complain = (EditText)findViewById(R.id.complain);
            rl = (RelativeLayout)findViewById(R.id.rl);
            close = (RelativeLayout)findViewById(R.id.close_btn);
        }
    }


    /**
     * Loads dialog_recharge_detail. Its views are static in the same way, so each new instance
     * replaces the shared references.
     */
    public static class AlertDialog extends Dialog {

        public static RelativeLayout close,share;
        public static TextView op_name,op_id,status,amount,dateTime,mobile;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.dialog_recharge_detail);
            op_name = (TextView)findViewById(R.id.operator);
            op_id = (TextView)findViewById(R.id.operatorId);
            status = (TextView)findViewById(R.id.status);
            amount = (TextView)findViewById(R.id.amount);
            dateTime = (TextView)findViewById(R.id.date_time);
            mobile = (TextView)findViewById(R.id.mob_no);
            share = (RelativeLayout)findViewById(R.id.share);
            close = (RelativeLayout)findViewById(R.id.close);

        }
    }

    /**
     * Multiplies seconds by 1000 to get milliseconds, then formats the time as 12-hour "hh:mm a"
     * in the default time zone. For example, "3600" becomes 3,600,000 ms.
     */
    public String getTime(CharSequence s){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(s.toString())* 1000);
        return DateFormat.format("hh:mm a", calendar).toString();

    }

    /**
     * The "dd-MM-yyyy " pattern keeps a trailing space so the date can be joined directly to
     * getTime's result.
     */
    public String getDate(CharSequence s){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(s.toString())* 1000);
        return DateFormat.format("dd-MM-yyyy ", calendar).toString();
    }
}
