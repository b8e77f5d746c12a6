/*
 * Shows a form where the logged-in user picks a bank and one of that bank's accounts, enters a
 * reference, an amount and a remark, and posts a payment request to the server. Login details and
 * the bank and account lists are read once in onCreateView from the "Mypreference" shared
 * preferences, with the lists stored as JSON strings. Choosing a bank rebuilds the account spinner
 * from three parallel lists, and choosing an account records its id. Submit checks the text
 * fields, shows the loader and calls request(), whose callback cancels the loader and, on success,
 * swaps the screen through the hosting Dashboard.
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
 * The fragment must be hosted by Dashboard, because onCreateView casts the activity and the
 * success path casts the context.
 */
public class new_paymentrequest extends Fragment {

    View rootView;
    SharedPreferences prefs;
    /**
     * These strings are shared across callbacks. The spinner listeners set selectedBankId and
     * selectedAccountId, the submit click sets referenceId, amount and remark, and request() reads
     * all of them.
     */
    String userId, tokenNumber, authKey, userType, bankId, selectedBankId, selectedAccountId, accBankId, accNumber, accId, bankName, referenceId, amount, remark;
    /**
     * Backing list for the bank spinner, rebuilt from "bank_array" in onCreateView.
     */
    List<banks> banks;
    List<accounts> accounts;
    /**
     * Parallel lists filled from "acc_array": index i of each describes the same account, so all
     * three must always be added to together.
     */
    List<String> bankIds, accountIds, accountNumbers;
    Spinner bank, acc;
    ArrayAdapter bankAdapter, accountAdapter;
    Dashboard dashboard;
    Button submit;
    EditText ref_no, amount2, remark2;
    CustomLoader loader;
    RelativeLayout rl;

    /**
     * Hides the snackbar's own text and adds the custom layout at index 0, so the message appears
     * only in the custom view. The snackbar is anchored on rl, so it needs the inflated view.
     */
    private void ShowSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView1 = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

//    method to send payment request
    private void request() {
        // The fields are wrapped under the key "Multi", and the reply is read under the same key.
        final JSONObject requestBody = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            request.put("userId", userId);
            request.put("bankId", selectedBankId);
            request.put("accountId", selectedAccountId);
            request.put("referenceId", referenceId);
            request.put("amount", amount);
            request.put("message", remark);
            // requestFor is read from frag_sendpayment_request when the request is sent, not when
            // this screen was created.
            request.put("requestFor", frag_sendpayment_request.request_for);
            request.put("tokenNumber", tokenNumber);
            requestBody.put("Multi", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from four string resources as http + server + "/" + folder + "/" +
        // endpoint name, and the stored auth key goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequestToAdmin))
                .addJSONObjectBody(requestBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a reply holding "Multi" with a response of "Success" or "Fail"
                            // is acted on; any other status changes nothing here.
                            if (response.has("Multi")) {
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject multi = responseObject.getJSONObject("Multi");
                                String responseStatus = multi.getString("response");
                                String message;
                                if (responseStatus.equals("Success")) {
                                    message = multi.getString("Message");
                                    // A failure while showing the message is swallowed, so the
                                    // screen swap and loader cancel below still run.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                    Fragment fragment = new frag_sendpayment_request();
                                    // This assumes the fragment is hosted by Dashboard. On
                                    // success, this screen is swapped for a new
                                    // frag_sendpayment_request, unless the user has already left
                                    // it; the loader is cancelled either way.
                                    if (isAdded()) {
                                        Dashboard dashboard = (Dashboard) getContext();
                                        dashboard.load_fragment(fragment);
                                    }
                                    loader.cancel();
                                } else if (responseStatus.equals("Fail")) {
                                    message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                    loader.cancel();
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error only closes the loader; no message is shown to
                        // the user.
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated layout whose fonts are
        // replaced.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(this.getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        bank = (Spinner) rootView.findViewById(R.id.bank);
        acc = (Spinner) rootView.findViewById(R.id.acc);
        ref_no = (EditText) rootView.findViewById(R.id.ref_no);
        amount2 = (EditText) rootView.findViewById(R.id.amount);
        remark2 = (EditText) rootView.findViewById(R.id.remark);
        submit = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The heading belongs to the host activity, so this cast fails if another activity hosts
        // the fragment.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE); //shared preference object holding the stored user login details
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        // The key is "authoKey" exactly as spelled here, and it must match the key used when the
        // login details were stored.
        authKey = prefs.getString("authoKey", null);
        userType = prefs.getString("userType", null);
        try {
            // Each entry needs "bankId" and "bankName". For example
            // [{"bankId":"7","bankName":"A"}] yields one bank shown as "A". A JSONException skips
            // the rest of the block, including the adapter setup.
            JSONArray bankArray = new JSONArray(prefs.getString("bank_array", null));
            // The list is cleared rather than replaced, so when onCreateView runs again on the
            // same instance, such as on return from the back stack, entries are not duplicated.
            if (banks == null) {
                banks = new ArrayList<>();
            } else {
                banks.clear();
            }
            for (int i = 0; i < bankArray.length(); i++) {
                bankId = bankArray.getJSONObject(i).getString("bankId");
                bankName = bankArray.getJSONObject(i).getString("bankName");
                banks.add(new banks(bankId, bankName));
            }

            JSONArray accountArray = new JSONArray(prefs.getString("acc_array", null));
            // The three lists are always created and cleared together, so they are either all null
            // or all present.
            if (bankIds == null && accountIds == null && accountNumbers == null) {
                bankIds = new ArrayList<>();
                accountIds = new ArrayList<>();
                accountNumbers = new ArrayList<>();
            } else {
                bankIds.clear();
                accountIds.clear();
                accountNumbers.clear();
            }
            // For example, entries with bankIds 7, 7 and 9 fill indices 0 to 2 of all three lists
            // in the same order.
            for (int j = 0; j < accountArray.length(); j++) {
                accBankId = accountArray.getJSONObject(j).getString("bankId");
                accNumber = accountArray.getJSONObject(j).getString("accountNumber");
                accId = accountArray.getJSONObject(j).getString("accountId");
                bankIds.add(accBankId);
                accountIds.add(accId);
                accountNumbers.add(accNumber);
            }

            // ArrayAdapter shows each item's toString(), so the spinner shows bank names while the
            // ids stay in the objects.
            bankAdapter = new ArrayAdapter(getContext(), R.layout.outer_spinner, banks);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bank.setAdapter(bankAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

//        to display the account numbers registered for the selected bank in spinner
        bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                banks selectedBank = (banks) parent.getItemAtPosition(position);
                selectedBankId = selectedBank.id;
                // The account of the bank chosen before is dropped; the account spinner sets the
                // new bank's first account below, and a bank without accounts leaves none.
                selectedAccountId = null;
                if (accounts == null) {
                    accounts = new ArrayList<>();
                } else {
                    accounts.clear();
                }
                // Linear match over the parallel lists. With bankIds ["7","7","9"], choosing bank
                // 7 adds the accounts at indices 0 and 1.
                for (int i = 0; i < bankIds.size(); i++) {
                    if (bankIds.get(i).contentEquals(selectedBank.id)) {
                        String aId = accountIds.get(i);
                        String aNo = accountNumbers.get(i);
                        accounts.add(new accounts(aId, aNo));
                    }
                }
                // A fresh adapter is built for each bank choice, wrapping the accounts list that
                // was just refilled.
                accountAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, accounts);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountAdapter.notifyDataSetChanged();
                // A new adapter makes the account spinner report its first account, which sets
                // selectedAccountId. If the chosen bank has no accounts, selectedAccountId stays
                // null and no accountId is sent.
                acc.setAdapter(accountAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        acc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accounts selectedAccount = (accounts) parent.getItemAtPosition(position);
                // This is the id sent as accountId. The spinner shows the account number, but the
                // id travels with the request.
                selectedAccountId = selectedAccount.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

//        to send payment request data to server on button click
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read again on each click, so request() always sends what is
                // currently typed.
                referenceId = ref_no.getText().toString();
                amount = amount2.getText().toString();
                remark = remark2.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The fields are checked in order and only the first empty one is reported. Only
                // emptiness is checked, and the amount is sent as the typed text.
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }else if (remark.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                }  else {
                    // The loader is shown before request() starts, and the response and error
                    // callbacks close it.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        request();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

//    class to show registered bank account numbers in spinner
    class accounts
    {
        /**
         * id is what the request sends; number is only displayed.
         */
        String id,number;

        public accounts(String id,String number)
        {
            this.id=id;this.number=number;
        }

        /**
         * The account spinner uses this value as its label.
         */
        @Override
        public String toString()
        {
            return number;
        }
    }

    //    class to show registered bank names in spinner
    class banks
    {
        /**
         * id is matched against the accounts' bankIds and sent as bankId; name is only displayed.
         */
        String id,name;

        public banks(String id,String name)
        {
            this.id=id;this.name=name;
        }

        /**
         * The bank spinner uses this value as its label.
         */
        @Override
        public String toString()
        {
            return name;
        }
    }

}
