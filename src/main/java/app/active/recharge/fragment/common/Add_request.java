/*
 * Collects a payment request (bank, reference id, amount, remark) and posts it as JSON to the
 * server's add-payment-request endpoint. The bank choices come from a JSON array cached in shared
 * preferences under "bank_array". `onCreateView` wires the spinner and submit listeners that fill
 * the request fields, and `add_request` reads those fields, so it must run only after the submit
 * handler has copied the text inputs. On a "Success" reply the new balances are saved to
 * preferences and shown on the `Dashboard`, then the screen is replaced by
 * `frag_sendpayment_request`.
 */
package app.active.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives inside a `Dashboard` activity and casts its host to that type, so attaching it to any
 * other activity fails with a ClassCastException.
 */
public class Add_request extends Fragment {
    View rootView;
    RelativeLayout snackbarParent;
    ArrayAdapter bankAdapter;
    /**
     * `selectedBankId` is set by the spinner listener, and `referenceId`, `amount` and `remark` by
     * the submit handler. `bankId` and `bankName` only hold the current element while the bank
     * list is built.
     */
    String bankId, bankName, selectedBankId, referenceId, amount, remark,
            userId, tokenNumber, authKey, userType;
    EditText refNoField, amountField, remarkField;
    Button submitButton;
    Dashboard dashboard;
    Spinner bankSpinner;
    SharedPreferences preferences;
    /**
     * Kept across view rebuilds: `onCreateView` clears and refills it instead of allocating a new
     * list when it already exists.
     */
    List<banks> bankList;
    CustomLoader loader;

    /**
     * Builds a custom snackbar: the stock text view is hidden and the inflated `snackbar_custom`
     * layout is inserted at index 0, showing the message centred in white. It anchors to
     * `snackbarParent`, so it only works after `onCreateView` has run.
     */
    private void ShowSnackbar(String Msg) {

        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(Msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.parseColor("#ffffff"));
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void add_request() {
        // The body nests every field under a single "Multi" key, e.g.
        // {"Multi":{"userId":..,"bankId":..,"amount":"500",..}}. The server reply uses the same
        // wrapper.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject0 = new JSONObject();
        try {
            jsonObject0.put("userId", userId);
            jsonObject0.put("bankId", selectedBankId);
            jsonObject0.put("referenceId", referenceId);
            jsonObject0.put("amount", amount);
            jsonObject0.put("message", remark);
            // `requestFor` is read from a static field of `frag_sendpayment_request`, so that
            // screen must have set it before this request is sent.
            jsonObject0.put("requestFor", frag_sendpayment_request.request_for);
            jsonObject0.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject0);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The endpoint URL is joined from string resources as http + server + "/" + folder + "/" +
        // AddPaymentRequest.
        String send_request_url = getResources().getString(R.string.http) + getResources().getString(R.string.server)
                + "/" + getResources().getString(R.string.folder) + "/" +
                getResources().getString(R.string.AddPaymentRequest);

        AndroidNetworking.post(send_request_url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader shown by the submit handler is dismissed first, whatever the
                        // reply contains.
                        loader.cancel();
                        try {
                            // Only the "response" values "Success" and "Fail" inside "Multi"
                            // produce visible feedback. A reply without "Multi", or with any other
                            // value, only dismisses the loader.
                            if (response.has("Multi")) {
                                String res = new JSONObject(response.toString()).getJSONObject("Multi").getString("response");
                                if (res.equals("Success")) {
                                    JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                    String message = jsonObject.getString("Message");
                                    // Balances are stored as strings with a synchronous `commit`,
                                    // so other screens reading these keys see the new values right
                                    // away.
                                    preferences.edit().putString("currentBalance",
                                            jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",
                                            jsonObject.getString("utilityBalance").toString()).commit();

                                    // Parses the balance as a float and shows two decimals, e.g.
                                    // "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString() )));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString() )));
                                    // Exceptions from showing the message are swallowed so that
                                    // the navigation below still runs.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                    // This local `dashboard` shadows the field. It swaps this
                                    // screen for `frag_sendpayment_request` after a successful
                                    // submit.
                                    Dashboard dashboard = (Dashboard) getContext();
                                    dashboard.load_fragment(new frag_sendpayment_request());

                                } else if (res.equals("Fail")) {
                                    String message = new JSONObject(response.toString()).getJSONObject("Multi").getString("Message");

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced across the whole inflated view tree once the activity exists.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        refNoField = (EditText) rootView.findViewById(R.id.ref_no);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        remarkField = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarParent = (RelativeLayout) rootView.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Request");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);
        // Missing keys yield null, which is then sent as-is in the request body.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);
        String bank_array = preferences.getString("bank_array", null);
        try {
            // Each element must carry "bankId" and "bankName". A `JSONException` partway through
            // keeps the banks already added but leaves the spinner without an adapter.
            JSONArray jsonArray = new JSONArray(bank_array);
            if (bankList == null) {
                bankList = new ArrayList<Add_request.banks>();
            } else {
                bankList.clear();
            }
            for (int j = 0; j < jsonArray.length(); j++) {
                bankId = jsonArray.getJSONObject(j).getString("bankId");
                bankName = jsonArray.getJSONObject(j).getString("bankName");
                bankList.add(new banks(bankId, bankName));
            }
            // `ArrayAdapter` displays each item's `toString`, which `banks` overrides to return
            // the bank name.
            bankAdapter = new ArrayAdapter(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner also reports its initial selection (position 0) once the adapter is set, so
        // `selectedBankId` gets the first bank without the user touching it.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                banks selectedBank = (banks) adapterView.getItemAtPosition(position);
                selectedBankId = selectedBank.bankId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These values are copied into fields because `add_request` reads them from there,
                // not from the views.
                referenceId = refNoField.getText().toString();
                amount = amountField.getText().toString();
                remark = remarkField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order and only the first failing one shows a message. Only the
                // length is tested, so whitespace-only input passes.
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (remark.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    add_request();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

    /**
     * Holds one spinner entry. The id is what gets sent, and the name is what gets displayed.
     */
    class banks {
        String bankId = "", bankName = "";

        public banks(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public String toString() {
            return this.bankName;
        }
    }
}
