/*
 * Lists credit and debit entries with their company, mobile number, amount, date, entry type and
 * due amount, and lets the user record a received credit against an entry. Tapping a row's add
 * area opens an amount dialog whose buttons are wired on each tap with that row's debitBy value. A
 * valid amount goes through rcv_credit, which posts it with identity values held in static fields
 * of the credit_history fragment. A Success reply saves the new balances to preferences, shows
 * them on the dashboard, closes the dialog and reloads credit_history.
 */
package app.active.recharge.adapters.others;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.others.credit_history;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class credit_history_adapter extends RecyclerView.Adapter<credit_history_adapter.MyViewHolder> {
    /**
     * dialog, loader and preferences are created in onCreateViewHolder, not in the constructor.
     * They stay null until the first row is created, and each new row replaces them, so clicks use
     * the latest ones.
     */
    private AlertDialog dialog;
    CustomLoader loader;
    Context context;

    /**
     * Static; a new adapter replaces the list that every instance reads.
     */
    public static ArrayList<HashMap<String, String>>
            history;
    /**
     * Set by the dialog's ok handler just before rcv_credit reads it. Only emptiness is checked,
     * so any non-empty text is sent.
     */
    String amount;
    SharedPreferences preferences;

    public credit_history_adapter(Context mcontext, ArrayList<HashMap<String, String>> history) {
        context = mcontext;
        this.history = history;
    }

    /**
     * The same custom snackbar layout as the payment request list, but always anchored at the
     * dashboard's cl view held by credit_history, which must be set before a message is shown.
     */
    private void ShowSnackbar(String Message) {
        Snackbar snackbar1 = Snackbar.make(credit_history.dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar1.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(context).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(Message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar1.show();

    }


    /**
     * The body is {"Multi": {userId, debitBy, amount, tokenNumber}}, with credit_history.auth_key
     * in the Authentication header, posted to the ReciveCredit URL built from string resources.
     * The caller shows the loader and both callbacks close it.
     */
    private void rcv_credit(String debitBy) {
        JSONObject jsonObject = new JSONObject();

        JSONObject param = new JSONObject();

        try {
            param.put("userId", credit_history.userId);
            param.put("debitBy", debitBy);
            param.put("amount", amount);
            param.put("tokenNumber", credit_history.token);

            jsonObject.put("Multi", param);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(context.getResources().getString(R.string.http) + context.getResources().getString(R.string.server) + "/" + context.getResources().getString(R.string.folder) + "/" + context.getResources().getString(R.string.ReciveCredit))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", credit_history.auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject data = object.getJSONObject("Multi");
                                String status = data.getString("response");

                                if (status.equals("Success")) {
                                    final String messageData = data.getString("Message");

                                    // commit writes the new balances synchronously before the
                                    // dashboard is updated; both values are stored as text exactly
                                    // as the server sent them.
                                    preferences.edit()
                                            .putString("currentBalance", data.getString("currentBalance").toString())
                                            .putString("utilityBalance", data.getString("utilityBalance").toString())
                                            .commit();

                                    // Parsed as float and shown with two decimals in the default
                                    // locale, so "1234.5" becomes "1234.50". Text that is not a
                                    // number throws NumberFormatException, which the JSONException
                                    // catch below does not handle.
                                    credit_history.dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance").toString())));
                                    credit_history.dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString())));

                                    try {

                                        ShowSnackbar(messageData);

                                    }catch (Exception e){}
                                    // The amount field is cleared so the next opening of the
                                    // shared dialog starts empty, then the list fragment is
                                    // reloaded; context must be a Dashboard.
                                    dialog.amount.setText("");
                                    dialog.dismiss();
                                    credit_history fragment = new credit_history();
                                    ((Dashboard) context).load_fragment(fragment);
                                } else if (status.equals("Fail")) {
                                    final String messageData = data.getString("Message");
                                    try {
                                        ShowSnackbar(messageData);
                                    } catch (Exception ex) {
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Shows the error's text, then closes the loader; any exception inside is
                        // discarded.
                        try {
                            ShowSnackbar(error.toString());
                            loader.cancel();
                        } catch (Exception e) {

                        }
                    }
                });


    }

    /**
     * Epoch seconds become milliseconds, formatted day-month-year plus a trailing space in the
     * default time zone, so "3600" gives "01-01-1970 " in UTC.
     */
    public String getDate(CharSequence cv) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) cv) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.companyName.setText(history.get(position).get("companyName"));
        holder.mobile.setText(history.get(position).get("mobileNumber"));
        holder.amount.setText(history.get(position).get("amount"));
        String rsDate = (history.get(position).get("addDate").toString());
        String newDate = getDate(rsDate);
        holder.date.setText(newDate);
        // crDr must be non-null. Credit and Debit get their own colours, and any other value keeps
        // the view's current colour, which on a recycled row may be the previous entry's.
        holder.crDr.setText(history.get(position).get("crDr"));
        if (history.get(position).get("crDr").contentEquals("Credit")) {
            holder.crDr.setTextColor(context.getResources().getColor(R.color.active));
        } else if (history.get(position).get("crDr").contentEquals("Debit")) {
            holder.crDr.setTextColor(context.getResources().getColor(R.color.cancel));
        }
        // Concatenation shows the text null when currentDue is missing.
        holder.dueAmount.setText("Due Amount- ₹ " + history.get(position).get("currentDue"));




        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured per tap, and the ok, cancel and close listeners are set again on each
                // tap, so the dialog always acts for the row tapped last.
                final String debitBy = (history.get(position).get("debitBy"));
                dialog.show();
                dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        amount = dialog.amount.getText().toString();
                        if (amount.length() == 0) {
                            ShowSnackbar("Please enter some amount");
                        } else {

                            // The loader is shown only once the connection check passes; otherwise
                            // just a snackbar appears and the dialog stays open.
                            if (Utils.isNetworkConnectedAvail(context)) {
                                loader.show();
                                rcv_credit(debitBy);
                            } else {
                                ShowSnackbar("No Internet Connection");
                            }
                        }

                    }
                });

                dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                dialog.close_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

            }
        });


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");

        ReplaceFont.replaceFonts((ViewGroup) view);


        dialog = new AlertDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout addLayout;
        TextView companyName,
                mobile,
                date,
                amount,
                crDr,
                dueAmount;

        public MyViewHolder(View view) {
            super(view);
            companyName = view.findViewById(R.id.cname);
            mobile = view.findViewById(R.id.mobile);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amt);
            crDr = view.findViewById(R.id.crdr);
            dueAmount = view.findViewById(R.id.due_amount);
            addLayout = view.findViewById(R.id.add);
        }
    }

    /**
     * The fields are static, so each construction repoints ok, cancel, amount and close_btn at the
     * newest dialog's views, which the adapter reaches through its dialog field.
     */
    public static class AlertDialog extends Dialog {
        public static Button ok, cancel;
        public static TextView amount;
        public static RelativeLayout close_btn;


        public AlertDialog(Context mcontext, int Theme_Translucent_NoTitleBar) {
            super(mcontext, Theme_Translucent_NoTitleBar);
            setContentView(R.layout.dialog_amount);
            ok = (Button) findViewById(R.id.submit);
            cancel = (Button) findViewById(R.id.cancel);
            amount = (TextView) findViewById(R.id.complain);
            close_btn = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }
}
