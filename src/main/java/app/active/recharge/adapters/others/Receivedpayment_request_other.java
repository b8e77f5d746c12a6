/*
 * Lists payment requests that other users have sent, one row per map in a shared static list, and
 * lets the receiver transfer the balance or cancel a pending request. A transfer tap hands the
 * row's mobile number, user id, request id and amount to a send_balance fragment through
 * Dashboard.load_fragment. A cancel tap stores the row's request id in the requestId field and
 * opens one dialog shared by all rows. That dialog's ok button reads the remark into the remark
 * field, then submit posts both with status Cancel to the server. On a Success reply the dialog
 * closes, a snackbar shows the server message and the list fragment is loaded again; a Fail reply
 * only shows the message.
 */
package app.active.recharge.adapters.others;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.others.frag_receivedpayment_request_other;
import app.active.recharge.fragment.others.send_balance;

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

public class Receivedpayment_request_other extends RecyclerView.Adapter<Receivedpayment_request_other.MyViewHolder> {
    Context context;
    /**
     * One dialog, built in the constructor, serves every row; each bind rewires its buttons.
     */
    private AlertDialog dialog;

    /**
     * Static, so constructing another adapter replaces the list that every instance reads;
     * getItemCount and each bind use whatever was assigned last.
     */
    public static ArrayList<HashMap<String, String>>
            request;

    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * Read once from the Mypreference file in the constructor; a missing key leaves the field
     * null.
     */
    String userId, tokenNumber, authKey;
    /**
     * requestId is set by the cancel click and remark by the dialog's ok click, just before submit
     * reads both.
     */
    String remark,requestId;

    public Receivedpayment_request_other(Context mcontext, ArrayList<HashMap<String, String>> request) {
        context = mcontext;
        this.request = request;

        dialog = new AlertDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
    }


    /**
     * Builds a long snackbar anchored at the given layout and hides its built-in text view. It
     * then inserts the inflated snackbar_custom view at index 0 with the message centred in white,
     * so only the custom text is seen.
     */
    private void ShowSnackbar(String Message, RelativeLayout relativeLayout) {
        Snackbar snackbar1 = Snackbar.make(relativeLayout, "", Snackbar.LENGTH_LONG);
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
     * The body is {"Multi": {userId, requestId, status "Cancel", message, tokenNumber}}, with
     * authKey in the Authentication header, posted to a URL joined from the http, server, folder
     * and UpdatePaymentRequestStatus string resources. position is not read; the request id and
     * remark come from fields set by the click handlers. The loader shown by the caller is
     * cancelled in both callbacks.
     */
    private void submit(final int position, final RelativeLayout relativeLayout) {
        JSONObject jsonObject = new JSONObject();

        JSONObject param = new JSONObject();

        try {
            param.put("userId", userId);
            param.put("requestId", requestId);
            param.put("status", "Cancel");
            param.put("message",remark);
            param.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", param);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.UpdatePaymentRequestStatus))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing, so the loader closes whatever the reply holds.
                        // Replies without a Multi object, or with a response other than Success or
                        // Fail, end here with no message.
                        loader.cancel();


                        try {
                            if (response.has("Multi")) {
                                // Re-parses the reply's text into a new object before reading
                                // Multi; any missing key throws JSONException, which the outer
                                // catch discards.
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject data = object.getJSONObject("Multi");
                                String status = data.getString("response");

                                if (status.equals("Success")) {
                                    final String messageData = data.getString("Message");
                                    try {

                                        // The shared dialog is closed before the snackbar and
                                        // fragment reload. The cast needs context to be a
                                        // Dashboard, and any exception in this block is swallowed.
                                        dialog.cancel();

                                        ShowSnackbar(messageData, relativeLayout);

                                        dialog.dismiss();
                                        frag_receivedpayment_request_other fragment = new frag_receivedpayment_request_other();
                                        ((Dashboard) context).load_fragment(fragment);

                                    } catch (Exception ex) {
                                    }
                                } else if (status.equals("Fail")) {
                                    final String messageData = data.getString("Message");
                                    try {


                                        ShowSnackbar(messageData, relativeLayout);

                                    } catch (Exception ex) {
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or HTTP failures only close the loader; nothing is shown to the
                        // user.
                        loader.cancel();
                    }
                });


    }

    /**
     * Treats the text as whole seconds since the epoch and multiplies by 1000 for milliseconds. It
     * formats day-month-year with a trailing space in the default time zone, so "86400" gives
     * "02-01-1970 " in UTC. A non-String argument throws ClassCastException and non-numeric text
     * throws NumberFormatException.
     */
    public String getDate(CharSequence cv) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) cv) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }


    @Override
    public int getItemCount() {
        return request.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.bankName.setText(request.get(position).get("bankName"));
        holder.senderName.setText(request.get(position).get("senderName"));
        holder.refNo.setText(request.get(position).get("paymentId"));
        // addDate must be present and numeric, since toString on a null value throws and getDate
        // parses it as a number.
        String rsDate = (request.get(position).get("addDate").toString());
        String newDate = getDate(rsDate);
        holder.date.setText(newDate);

        holder.remark.setText(request.get(position).get("userRemark"));
        // String concatenation turns a missing requestAmount into the text null after the currency
        // sign.
        holder.amount.setText("\u20B9 " + request.get(position).get("requestAmount"));

        // status must be non-null. Pending shows the transfer and cancel buttons, Success and
        // Cancel hide them, and any other value leaves the status text unchanged.
        if (request.get(position).get("status").contentEquals("Pending")) {
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
            holder.transferButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else if (request.get(position).get("status").contentEquals("Success")) {
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
            holder.transferButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else if (request.get(position).get("status").contentEquals("Cancel")) {
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
            holder.transferButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        }

        // Reads the row's values at click time from the static list. The context must be a
        // Dashboard activity or the cast throws.
        holder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mob_no = (request.get(position).get("mobileNumber"));
                String user_id = (request.get(position).get("userId"));
                String req_id = (request.get(position).get("requestId"));
                String amt = (request.get(position).get("requestAmount"));

                Bundle bundle = new Bundle();
                bundle.putString("mob_no",mob_no);
                bundle.putString("user_id",user_id);
                bundle.putString("req_id",req_id);
                bundle.putString("amt",amt);
                Fragment fragment = new send_balance();
                fragment.setArguments(bundle);
                ((Dashboard)context).load_fragment(fragment);

            }
        });


        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved to a field because the dialog's ok handler, not this one, calls submit;
                // String.valueOf turns a missing id into the text null.
                requestId = String.valueOf(request.get(position).get("requestId"));
                dialog.show();

            }
        });


        // These listeners are replaced on every bind, so the dialog always carries the handlers
        // set by the most recently bound row.
        dialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

            }
        });
        dialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

            }
        });

        dialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty remark is refused; whitespace passes. The loader is shown before
                // the network check and cancelled again when there is no connection. submit
                // receives the position and row layout captured by the latest bind, and the
                // success snackbar anchors at that layout.
                remark = dialog.message.getText().toString();
                if (remark.length() == 0) {
                    ShowSnackbar("Please enter your remarks",dialog.rl);
                } else {
                    loader.show();
                    if (Utils.isNetworkConnectedAvail(context)) {
                        submit(position, holder.layout);


                    } else {
                        loader.cancel();
                        ShowSnackbar("No Internet Connection." ,dialog.rl);
                    }
                }
            }
        });

    }


    @Override
    public Receivedpayment_request_other.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receivedpayment_request_custom, parent, false);
        Receivedpayment_request_other.MyViewHolder vh = new Receivedpayment_request_other.MyViewHolder(view);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");

        ReplaceFont.replaceFonts((ViewGroup) view);

        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankName, senderName, date, refNo, amount, remark, status;
        Button transferButton, cancelButton;
        RelativeLayout layout;


        public MyViewHolder(View view) {
            super(view);
            bankName = view.findViewById(R.id.bname);
            senderName = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            refNo = view.findViewById(R.id.ref_no);
            amount = view.findViewById(R.id.amt);
            remark = view.findViewById(R.id.remark);
            status = view.findViewById(R.id.status);
            transferButton = view.findViewById(R.id.transfer);
            cancelButton = view.findViewById(R.id.cancel);
            layout = view.findViewById(R.id.rl);

        }

    }

    /**
     * The fields are static, so each new AlertDialog repoints ok, cancel, message, close and rl at
     * its own views. Code that reaches them through any instance gets the views of the most
     * recently built dialog.
     */
    public static class AlertDialog extends Dialog {
        public static Button ok, cancel;
        public static EditText message;
        public static RelativeLayout close, rl;


        public AlertDialog(Context mcontext, int Theme_Translucent_NoTitleBar) {
            super(mcontext, Theme_Translucent_NoTitleBar);
            setContentView(R.layout.dialog_rcv_payment);
            ok = (Button) findViewById(R.id.ok_btn);
            cancel = (Button) findViewById(R.id.cancel);
            message = (EditText) findViewById(R.id.msg);
            rl = (RelativeLayout) findViewById(R.id.rl);
            close = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }
}
