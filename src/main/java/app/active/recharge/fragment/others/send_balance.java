/*
 * Shows a form that sends balance to a mobile number and posts the transfer to one of two server
 * endpoints, picked by the selected tab. onCreateView reads the user id, token and auth key from
 * shared preferences, fills the form from optional arguments and wires two tab buttons that set
 * the static request_for to "Recharge" or "Utility". Submit copies the inputs into fields, checks
 * the amount and the network, shows the loader and calls transfer() or utility_transfer(). On
 * "Success" the returned balances are saved and shown on the Dashboard before the screen moves to
 * Dashboard_frag_other, while "Fail" only shows the server message.
 */
package app.active.recharge.fragment.others;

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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class send_balance extends Fragment {
    View rootView;
    Button submitButton;
    EditText amountInput,mobileInput,remarkInput;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * requestId stays "0" unless the arguments supply a non-null "req_id". amount, message and
     * transferTo are overwritten from the inputs on each submit, so the request methods read
     * whatever the last submit stored.
     */
    String userId,authKey,tokenNumber,transferTo,amount,message,requestId = "0",amountArg;
    /**
     * Static, so every instance shares one value; onCreateView resets it to "Recharge" so each new
     * view starts on the default tab, matching its highlighted button.
     */
    public static String request_for;
    RelativeLayout rootLayout;
    Button defaultTabButton, utilityTabButton;
    Dashboard dashboard;
    /**
     * Creates a long snackbar on rootLayout with empty text, hides its stock text view and puts a
     * custom layout at index 0 whose centred white text shows the given string. It needs
     * rootLayout and getContext(), so it only works while the view exists; the response handlers
     * wrap their calls in try/catch.
     */
    private void ShowSnackbar(String string) {
        Snackbar sb = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) sb.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(string);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        sb.show();
    }
    /**
     * Posts the submitted fields as {"Multi":{userId, transferTo, requestId, amount, message,
     * tokenNumber}} with the stored key in the "Authentication" header. The URL joins the http,
     * server, folder and TransferBalance string resources, with "/" between the last three. With
     * org.json, putting a null value drops that key, so a missing preference leaves its key out of
     * the body.
     */
    private void transfer() {
        JSONObject json = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("transferTo", transferTo);
            jsonObject1.put("requestId", requestId);
            jsonObject1.put("amount", amount);
            jsonObject1.put("message", message);
            jsonObject1.put("tokenNumber",tokenNumber);
            json.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferBalance))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed first in both callbacks, so the overlay ends
                        // whatever the outcome.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                // A reply without "Multi" is ignored; a "Multi" object that lacks
                                // "response" or "Message" throws JSONException, which skips the
                                // rest of the handling.
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = responseObject.getJSONObject("Multi");
                                String responseCode = jsonObject1.getString("response");
                                String message = jsonObject1.getString("Message");
                                if (responseCode.equals("Success")) {
                                    // Both balances are saved as strings and then shown with two
                                    // decimals, for example "125.5" appears as "125.50".
                                    preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance").toString()).commit();
                                    preferences.edit().putString("utilityBalance", jsonObject1.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                    // Once the user has left the screen there is no context to
                                    // show the result in. The balances above are already saved.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (responseCode.equals("Fail")) {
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
                        // A network or HTTP error only closes the loader; no message is shown.
                        loader.cancel();
                    }
                });

    }
    /**
     * Sends the same body as transfer() to the UtilityBalanceTransfer endpoint. On success only
     * utilityBalance is saved and shown; the stored currentBalance is not changed.
     */
    private void utility_transfer() {
        JSONObject json = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("transferTo", transferTo);
            jsonObject1.put("requestId", requestId);
            jsonObject1.put("amount", amount);
            jsonObject1.put("message", message);
            jsonObject1.put("tokenNumber",tokenNumber);
            json.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject responseObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = responseObject.getJSONObject("Multi");
                                String responseCode = jsonObject1.getString("response");
                                String message = jsonObject1.getString("Message");
                                if (responseCode.equals("Success")) {
                                    preferences.edit().putString("utilityBalance", jsonObject1.getString("utilityBalance").toString()).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                    // The utility balance is saved and displayed before this
                                    // check, so it is kept even after the user leaves the screen.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (responseCode.equals("Fail")) {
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
                        // As with the other transfer, an error only closes the loader.
                        loader.cancel();
                    }
                });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the view, so getView() holds the inflated tree that
        // ReplaceFont walks.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.fragment_send_bal,container,false);
        // Passes "SERIF" and the bundled Open Sans asset path to ReplaceFont before the widgets
        // are looked up.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        //initialzation
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        remarkInput = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // The loader uses a translucent, title-less theme; submit shows it and the response
        // callbacks close it.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        // The default tab starts highlighted to match request_for being set to "Recharge" on the
        // next line.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        request_for = "Recharge";

        // Reads from the private "Mypreference" file; the key for the auth key is "authoKey".
        // Missing entries come back as null.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The host activity must be a Dashboard, otherwise the cast throws ClassCastException; its
        // heading is set to "Send Balance" at size 16.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // With arguments, "mob_no" fills the number and locks that field so it cannot be edited,
        // and "amt" fills the amount, which stays editable.
        if(getArguments() != null) {
            transferTo = getArguments().getString("mob_no");
            requestId  = getArguments().getString("req_id");
            amountArg  = getArguments().getString("amt");
            if(requestId == null)
                requestId = "0";
            mobileInput.setText(transferTo);
            mobileInput.setEnabled(false);
            amountInput.setText(amountArg);
        }

        // Highlights the default tab, resets the utility tab to white with the validity colour,
        // and routes submit to transfer().
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                request_for = "Recharge";
            }
        });
        // Mirror of the default tab: highlights utility and routes submit to utility_transfer().
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                request_for = "Utility";
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are read on every click, so a locked number from the arguments is still
                // sent through mobileInput.
                amount = amountInput.getText().toString();
                message = remarkInput.getText().toString();
                transferTo = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only an empty amount is rejected here; a value such as "0" passes and is sent to
                // the server.
                if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // Each branch shows the loader before its request, and the request's
                        // callbacks close it.
                        if (request_for.contentEquals("Recharge")){
                            loader.show();
                            transfer();
                        }
                        else if (request_for.contentEquals("Utility")){
                            loader.show();
                            utility_transfer();
                        }
                    }else{
                        // With no connection no request is made and the loader is never shown.
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }


}
