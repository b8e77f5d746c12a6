/*
 * Lets a retailer look up an electricity bill and then pay it. onCreateView reads the session
 * values from shared preferences, fills the operator spinner from local database rows for the
 * ELECTRICITY service, and wires the buttons. A lookup posts the user, operator and consumer
 * number to the bill-details endpoint. On success it keeps the customer name, due date, due amount
 * and reference id, and shows them in a dialog whose OK copies the due amount into the amount
 * field. Payment is sent only when a reference id exists for the consumer number on screen. A
 * successful payment saves the new balances, updates the dashboard and returns to the retailer
 * dashboard.
 */
package app.active.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.DB;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class electricity extends Fragment {

    View rootView;
    /**
     * Session values read from the "Mypreference" file in onCreateView. authKey goes out as the
     * Authentication header of both requests, and userId and tokenNumber go into each request
     * body.
     */
    String userId, tokenNumber, authKey, outletId;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * Created once per view with a translucent, title-less theme. The lookup response fills its
     * static text views before it is shown.
     */
    private AlertDialog dialog;
    Button submitButton;
    /**
     * Sent only with the payment request.
     */
    String deviceId;
    /**
     * Shown just before each request is started and cancelled from the request callbacks.
     */
    CustomLoader loader;
    DB db;
    /**
     * Static, so it is shared by every instance of this fragment. getOperator clears and refills
     * it. Each entry holds operatorId, operatorName and imgUrl, and spinner positions index
     * straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operatorSpinner;
    RelativeLayout rootLayout;
    /**
     * Bill state shared by the listeners and the two requests. operator comes from the spinner,
     * mobileNumber holds the consumer number, the bill fields come from a successful lookup, and
     * amount is read on submit.
     */
    String operator, mobileNumber, customerName, dueDate, dueAmount, referenceId, amount;
    EditText consumerNumberInput, amountInput;
    RelativeLayout billDetailsLayout;

    /**
     * getView returns the tree built in onCreateView, so the custom fonts are applied once that
     * tree is attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_electricity, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        billDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.bill_details);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNumberInput = (EditText) rootView.findViewById(R.id.consmer_no);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The cast requires the host activity to be a Dashboard; any other host throws
        // ClassCastException here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Electricity Bill");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The auth key is stored under the key "authoKey", not "authKey".
        authKey = preferences.getString("authoKey", null);
        outletId = preferences.getString("outletId", null);

        // An outlet id of "0" sends the user to the otp_outletid screen, tagged with _from =
        // "electricity". The rest of this setup still runs afterward.
        if (outletId.contentEquals("0")) {

            Bundle bundle = new Bundle();
            bundle.putString("_from", "electricity");

            otp_outletid frag = new otp_outletid();
            frag.setArguments(bundle);

            ((Dashboard) getActivity()).load_fragment(frag);
        }

        // Filled before the listener is attached. A selection reported by the spinner then maps
        // onto the list built here.
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner adapter is built from operator_list, so position maps directly to a
                // list entry. operator stays null until the spinner reports a selection. A bill
                // looked up for another operator is no longer the one to pay.
                operator = operator_list.get(position).get("operatorId");
                referenceId = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the bill-details area starts a lookup. A lookup needs a non-empty consumer
        // number and a network connection; either failure shows a message and sends nothing.
        billDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());
                // The consumer number is kept in mobileNumber and sent under the "mobileNumber"
                // key. The previous bill's reference is dropped until this lookup succeeds.
                mobileNumber = consumerNumberInput.getText().toString();
                referenceId = null;
                if (mobileNumber.length() == 0) {

                    ShowSnackbar("Please enter your consumer number.");
                } else if (Utils.isNetworkConnectedAvail(getContext()) == true) {

                    loader.show();
                    getBill_details();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });


        // The dialog's buttons are static fields assigned in its constructor, so these listeners
        // can only be attached after the dialog has been created. OK copies the looked-up due
        // amount, as text, into the amount field.
        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(dueAmount);
                dialog.dismiss();
            }
        });

        // Cancel and the close area only dismiss the dialog. The amount field and referenceId stay
        // as they are, so payment is still allowed.
        AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        AlertDialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Paying needs a reference id from a lookup of the same consumer number, plus non-empty
        // consumer number and amount fields and a network connection.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // referenceId becomes non-null only after a successful bill lookup, and belongs to
                // the consumer number and operator looked up. A changed consumer number or operator
                // asks for the bill details again.
                if (referenceId == null || !consumerNumberInput.getText().toString().equals(mobileNumber)) {
                    ShowSnackbar("Please view bill details.");
                } else {
                    Utils.hideSoftKeyboard(getActivity());
                    mobileNumber = consumerNumberInput.getText().toString();
                    amount = amountInput.getText().toString();
                    if (mobileNumber.length() == 0) {

                        ShowSnackbar("Please enter your consumer number.");
                    } else if (amount.length() == 0) {
                        ShowSnackbar("Please enter some amount.");

                    } else if (Utils.isNetworkConnectedAvail(getContext()) == true) {

                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Builds a long snackbar on rootLayout and hides its built-in text view. A custom layout is
     * inflated with the message centred in white and added at index 0 of the snackbar layout, so
     * it sits before the hidden default text.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView) snackView.findViewById(R.id.image);
        TextView textView = (TextView) snackView.findViewById(R.id.tv);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * Body shape is {"Multi": {userId, operator, mobileNumber, tokenNumber}}. The URL joins the
     * http, server, folder and BillDetails string resources with "/" between server, folder and
     * endpoint. The reply is read from its own "Multi" object.
     */
    private void getBill_details() {

        JSONObject Jobject = new JSONObject();
        JSONObject Jdetails = new JSONObject();
        try {

            Jdetails.put("userId", userId);
            // With Android's org.json, putting a null value removes the key. An operator that is
            // still null is left out of the body rather than sent as null.
            Jdetails.put("operator", operator);
            Jdetails.put("mobileNumber", mobileNumber);
            Jdetails.put("tokenNumber", tokenNumber);
            Jobject.put("Multi", Jdetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillDetails);
        AndroidNetworking.post(url)
                .addJSONObjectBody(Jobject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // Only replies wrapped in a "Multi" object are read. Status "Success"
                            // fills the dialog, status "Fail" shows the server's message, and any
                            // other status does nothing.
                            if (response.has("Multi")) {
                                JSONObject jobject = new JSONObject(response.toString());
                                jobject = jobject.getJSONObject("Multi");
                                String status = jobject.getString("response");
                                String msg = jobject.getString("Message");

                                if (status.equals("Success")) {

                                    // Each getString throws when its key is absent, which ends the
                                    // handler in the catch below. referenceId is assigned last, so
                                    // it becomes non-null only when all four bill fields are
                                    // present.
                                    customerName = jobject.getString("Customername");
                                    dueDate = jobject.getString("Duedate");
                                    dueAmount = jobject.getString("Dueamount");
                                    referenceId = jobject.getString("Reference_id");

                                    // Each line is a small HTML fragment: a blue label followed by
                                    // a grey value, rendered through Html.fromHtml into the
                                    // dialog's static text views.
                                    String htmlString = "<font color=#1b96bf>Customer Name -  </font> <font color=#aca6a6>" + customerName + "</font>";
                                    AlertDialog.name.setText(Html.fromHtml(htmlString));

                                    String htmlString1 = "<font color=#1b96bf>Due Date - </font> <font color=#aca6a6>" + dueDate + "</font>";
                                    AlertDialog.date.setText(Html.fromHtml(htmlString1));

                                    String htmlString2 = "<font color=#1b96bf>Amount -  </font> <font color=#aca6a6>" + dueAmount + "</font>";
                                    AlertDialog.amount.setText(Html.fromHtml(htmlString2));


                                    // The loader is closed before the dialog opens, so only the
                                    // bill dialog is on screen.
                                    loader.cancel();
                                    dialog.show();

                                } else if (status.equals("Fail")) {

                                    try {

                                        loader.cancel();
                                        ShowSnackbar(msg);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // A network error closes the loader and is shown to the user.
                        loader.cancel();
                        try {

                            ShowSnackbar(anError.toString());

                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Runs a raw query for rows whose serviceName column equals ELECTRICITY. The first moveToNext
     * places the cursor on row 0, and the loop then runs getCount times, copying three columns and
     * advancing. For example, with 3 rows it reads rows 0, 1 and 2, and the last moveToNext moves
     * past the end. With no rows the spinner gets no adapter and "Data not found." is shown.
     */
    private void getOperator() {

        operator_list.clear();
        String sql = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = " + "'ELECTRICITY'";
        Cursor c1 = db.findCursor(sql, null);
        if (c1 != null && c1.moveToNext()) {
            for (int i = 0; i < c1.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("operatorId", c1.getString(c1.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", c1.getString(c1.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", c1.getString(c1.getColumnIndex(DB.Table.Name.imgUrl.toString())));

                operator_list.add(map);
                c1.moveToNext();
            }
        }
        c1.close();
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    /**
     * The adapter receives the same static list instance, so spinner position i is operator_list
     * entry i.
     */
    private void setSpinnerInfo() {
        operator_adapter o_adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(o_adapter);
    }

    /**
     * Sends the lookup's fields plus amount, the lookup's referenceId and deviceId in the same
     * "Multi" wrapper, to the BillPayment endpoint.
     */
    private void submit() {

        JSONObject Jobject = new JSONObject();
        JSONObject Jdetails = new JSONObject();
        try {
            Jdetails.put("userId", userId);
            Jdetails.put("operator", operator);
            Jdetails.put("mobileNumber", mobileNumber);
            Jdetails.put("amount", amount);
            Jdetails.put("referenceId", referenceId);
            Jdetails.put("deviceId", deviceId);
            Jdetails.put("tokenNumber", tokenNumber);

            Jobject.put("Multi", Jdetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillPayment);
        AndroidNetworking.post(url)
                .addJSONObjectBody(Jobject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike the lookup, the loader is closed as soon as any reply arrives,
                        // before its content is checked.
                        loader.cancel();

                        try {
                            if (response.has("Multi")) {
                                JSONObject jobject = new JSONObject(response.toString());
                                jobject = jobject.getJSONObject("Multi");
                                String status = jobject.getString("response");
                                String msg = jobject.getString("Message");


                                if (status.equals("Success")) {

                                    // commit writes both balances synchronously before the
                                    // dashboard is updated. The same strings are then shown to two
                                    // decimals; for example, "1234.5" is shown as "1234.50".
                                    preferences.edit().putString("currentBalance", jobject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jobject.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jobject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jobject.getString("utilityBalance").toString())));

                                    try {

                                        ShowSnackbar(msg);

                                    } catch (Exception e) {

                                    }

                                    // After the message, the retailer dashboard replaces this
                                    // screen and the back stack is cleared, so Back cannot return
                                    // to a completed payment. A screen the user has already left
                                    // has no activity to do that with.
                                    if (!isAdded()) return;

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (status.equals("Fail")) {

                                    try {

                                        ShowSnackbar(msg);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // As with the lookup, a failed payment request closes the loader and is shown
                        // to the user.
                        loader.cancel();
                        try {

                            ShowSnackbar(anError.toString());

                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Its views are static, so the fragment reaches them through the class rather than through the
     * instance. Each new dialog overwrites them with its own views, and listeners set earlier stay
     * on the old ones.
     */
    public static class AlertDialog extends Dialog {

        public static Button ok;
        public static Button cancel;
        public static TextView date, name, amount;
        public static RelativeLayout close;

        public AlertDialog(Context context, int themeResId) {

            super(context, themeResId);
            // The layout must be set before findViewById, which otherwise finds nothing.
            setContentView(R.layout.dialog_bill_detail);
            ok = (Button) findViewById(R.id.ok_btn);
            cancel = (Button) findViewById(R.id.cancel);
            name = (TextView) findViewById(R.id.name);
            date = (TextView) findViewById(R.id.date);
            amount = (TextView) findViewById(R.id.amount);
            close = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }
}
