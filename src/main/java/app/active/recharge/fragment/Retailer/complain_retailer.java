/*
 * Lets a retailer send a complaint about one recharge to the server. onCreateView inflates the
 * form, takes the recharge id from the fragment arguments and the user id, token number and auth
 * key from the "Mypreference" shared preferences, then wires the submit button. The click handler
 * checks the text and the network, shows the loader and calls comlain. comlain's response handler
 * hides the loader. On success it stores and shows the returned balances on the Dashboard and
 * opens the recharge history fragment. ShowSnackbar reports every message along this path.
 */
package app.active.recharge.fragment.Retailer;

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

public class complain_retailer extends Fragment {
    View rootView;
    Dashboard dashboard;

    /**
     * Set on each click and read later by comlain when it builds the request body, so it must be
     * assigned before comlain runs.
     */
    String complainText;
    /**
     * Filled once in onCreateView. rechargeId stays null when the fragment has no arguments, and
     * the other three are null when their preference keys are missing.
     */
    String userId, rechargeId, tokenNumber, authKey;
    CustomLoader loader;
    RelativeLayout snackbarLayout;
    EditText complainInput;
    Button submitButton;
    SharedPreferences preferences;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null only after onCreateView has returned, which is why the font pass
        // over the view tree runs here.
        ReplaceFont.replaceFonts((ViewGroup) (getView()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complain, container, false);
        // Replaces the app's default serif typeface before this screen's views are drawn.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        complainInput = rootView.findViewById(R.id.complain);
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarLayout = rootView.findViewById(R.id.rl);

        // The cast ties this fragment to a Dashboard host, whose heading, balance and ubalance
        // views are used here and in the response handler.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16f);

        // The caller passes the recharge the complaint is about under "recharge_id".
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            rechargeId = bundle.getString("recharge_id");
        }

        preferences = getContext().getSharedPreferences("Mypreference",
                getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The value stored under "authoKey" is later sent as the Authentication header.
        authKey = preferences.getString("authoKey", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so edits made after a failed send are included
                // in the next attempt.
                complainText = complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only an empty string is rejected. Whitespace-only text such as "  " has length 2
                // and is sent.
                if (complainText.length() == 0) {
                    ShowSnackbar("Please enter complain.");
                } else {
                    // The loader is shown before the network check and cancelled in the offline
                    // branch. When online it stays up until onResponse or onError cancels it.
                    loader.show();
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        comlain();
                    } else {
                        loader.cancel();
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Builds a long snackbar anchored on the form's RelativeLayout, hides its stock text and
     * inserts the snackbar_custom layout with the message centred in white.
     */
    private void ShowSnackbar(String string) {
        Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvSnack = layout.findViewById(R.id.snackbar_text);
        // INVISIBLE keeps the stock text view's space while the inflated view shows the message.
        tvSnack.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View sbView = inflater.inflate(R.layout.snackbar_custom,
                null);
        ImageView img = sbView.findViewById(R.id.image);
        TextView tv = sbView.findViewById(R.id.tv);
        tv.setText(string);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the snackbar layout's own children.
        layout.addView(sbView, 0);
        snackbar.show();
    }


    /**
     * Builds the body {"Multi": {userId, rechargeId, complain, tokenNumber}} and posts it to a URL
     * made from string resources as http + server + "/" + folder + "/" + AddComplains. The reply
     * comes back through the networking library's listener.
     */
    private void comlain() {
        final JSONObject jsonobject = new JSONObject();
        JSONObject json = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever keys
        // were added before it.
        try {
            json.put("userId", userId);
            json.put("rechargeId", rechargeId);
            json.put("complain", complainText);
            json.put("tokenNumber", tokenNumber);
            jsonobject.put("Multi", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder) + "/" + getString(R.string.AddComplains))
                .addJSONObjectBody(jsonobject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a top-level "Multi" object changes nothing beyond
                            // the loader already cancelled.
                            if (response.has("Multi")) {
                                String data = response.toString();
                                JSONObject jsonObject = new JSONObject(data);
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String responseStatus = multi.getString("response");

                                // Only the "Success" and "Fail" values are acted on. Any other
                                // value leaves the screen as it is.
                                if (responseStatus.equals("Success")) {
                                    String msg = multi.getString("Message");

                                    // The balances are persisted under "currentBalance" and
                                    // "utilityBalance" so that any screen reading these
                                    // preferences sees the new values. commit writes
                                    // synchronously.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();

                                    // Formatted to two decimals, so "125.5" is shown as "125.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // Any exception from showing the snackbar is swallowed, so the
                                    // move to the history fragment still happens.
                                    try {
                                        ShowSnackbar( msg);
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).load_fragment(new frag_recharge_history_retailer());

                                } else if (responseStatus.equals("Fail")) {
                                    // On "Fail" the server's Message is shown and the form stays
                                    // open, so the user can edit and send again.
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar( msg);
                                    } catch (Exception e) {

                                    }
                                }


                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error only the loader is removed, and no message is
                        // shown.
                        loader.cancel();

                    }
                });
    }
}
