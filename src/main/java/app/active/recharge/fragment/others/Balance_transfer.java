/*
 * Lets a user send balance to another account from either a default or a utility wallet, chosen by
 * two tab buttons. Typing two or more characters into the recipient field posts a search and fills
 * its drop-down with mobile numbers and company names from the reply. Submit reads the form into
 * fields, shows the loader and calls the transfer method for the current tab. Each request posts a
 * JSON body wrapped in a "Multi" object, carrying the stored user id and token and an
 * Authentication header. On success the new balances go into shared preferences and the dashboard
 * header, then the dashboard fragment is loaded and the back stack cleared.
 */
package app.active.recharge.fragment.others;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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
import app.active.recharge.adapters.common.suggestion_adapter;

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
 * The click handlers and the network callbacks share these fields. Submit writes amount, message,
 * recipient and commission, and the transfer methods read them when they build the request body.
 */
public class Balance_transfer extends Fragment
{


    EditText amountInput, remarkInput,commissionInput;
    Button submitButton;
    String amount, message, recipient;
    /**
     * Starts at "0" and is set back to "0" on submit when the field is empty. While the commission
     * field is hidden the last value is kept, so with a commissionType other than "1" it stays
     * "0".
     */
    String commission = "0";
    /**
     * tabType is either "default" or "utility" and picks which request submit sends. It is set in
     * onCreateView and by each tab click.
     */
    String userId, tokenNumber, authKey, tabType,commissionType ;
    /**
     * Sent as "0" in both transfer requests. Nothing in this class changes it.
     */
    String requestId = "0";
    CustomLoader loader;
    SharedPreferences preferences;
    RelativeLayout snackbarAnchor;
    Button defaultTabButton, utilityTabButton;
    View rootView;
    Dashboard dashboard;
    AutoCompleteTextView mobileInput;
    /**
     * mobileNumbers and companyNames are parallel lists: index i of each holds the mobile number
     * and company name of the same search result, and both are passed to the suggestion adapter
     * together.
     */
    List<String> mobileNumbers = new ArrayList<>();
    List<String> companyNames = new ArrayList<>();
    TextView commissionLabel;

    /**
     * Shows msg in a long snackbar anchored to the layout root. The stock text view is hidden, and
     * a custom view inflated from snackbar_custom, with centred white text, is placed first in the
     * snackbar layout. Calls made from network callbacks are wrapped in try blocks that swallow
     * any exception.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts the typed text as searchKey, together with the user id and token, to the AutoSuggest
     * endpoint. Each keystroke from two characters on starts its own request, and each reply
     * replaces the lists.
     */
    private void autosuggest(String searchKey) {
        final JSONObject jsonRootObject = new JSONObject();
        final JSONObject jsonAuthObject = new JSONObject();
        try {
            jsonAuthObject.put("userId", userId);
            jsonAuthObject.put("searchKey", searchKey);
            jsonAuthObject.put("tokenNumber", tokenNumber);
            jsonRootObject.put("Multi", jsonAuthObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is built from string resources as http + server + "/" + folder + "/" +
        // endpoint name. The transfer methods build their URLs the same way.
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonRootObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A reply without "Multi" leaves the previous suggestions in place.
                            if (response.has("Multi")) {
                                if (mobileNumbers == null && companyNames == null) {
                                    mobileNumbers=new ArrayList<>();
                                    companyNames=new ArrayList<>();
                                } else {
                                    // The lists are cleared before the response value is checked.
                                    // A reply other than "Success" therefore empties them, and
                                    // setSuggestions is not called.
                                    mobileNumbers.clear();
                                    companyNames.clear();
                                }
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject jobject = object.getJSONObject("Multi");
                                String resp = jobject.getString("response");
                                if (resp.equals("Success")) {
                                    // Each result entry must carry both mobileNumber and
                                    // companyName. A missing key throws JSONException, which ends
                                    // the loop with only the earlier entries added and skips
                                    // setSuggestions.
                                    JSONArray msg = jobject.getJSONArray("result");
                                    for (int i = 0; i < msg.length(); i++) {
                                        JSONObject values = msg.getJSONObject(i);
                                        mobileNumbers.add(values.getString("mobileNumber"));
                                        companyNames.add(values.getString("companyName"));

                                    }
                                    // A new adapter is built on every successful reply, and any
                                    // exception from building it is ignored.
                                    try {
                                        setSuggestions();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // A failed search only closes the loader. No message is shown and the
                        // lists keep their last contents.
                        loader.cancel();

                    }
                });

    }

    /**
     * Builds a suggestion adapter over the two parallel lists and attaches it to the recipient
     * field, replacing any earlier adapter.
     */
    private void setSuggestions()
    {
        suggestion_adapter searchadapter = new suggestion_adapter(getContext(),R.layout.suggestion_item, mobileNumbers, companyNames);
        mobileInput.setAdapter(searchadapter);
    }


    /**
     * Sends a default-wallet transfer of amount, commission and message to recipient. The reply is
     * expected inside "Multi" with "response" and "Message", and on success also "currentBalance"
     * and "utilityBalance" as numeric strings.
     */
    private void transfer() {
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferBal);

        final JSONObject jsonRootObject = new JSONObject();
        final JSONObject jsonAuthObject = new JSONObject();
        try {
            jsonAuthObject.put("userId", userId);
            jsonAuthObject.put("transferTo", recipient);
            jsonAuthObject.put("requestId", requestId);
            jsonAuthObject.put("amount", amount);
            jsonAuthObject.put("commission",commission);
            jsonAuthObject.put("message", message);
            jsonAuthObject.put("tokenNumber", tokenNumber);
            jsonRootObject.put("Multi", jsonAuthObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonRootObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before any parsing, so it goes away even when the
                        // reply lacks "Multi" or a field, or carries another response.
                        loader.cancel();

                        try {
                            if (response.has("Multi")) {

                                JSONObject object = new JSONObject(response.toString());

                                JSONObject jobject = object.getJSONObject("Multi");

                                String resp = jobject.getString("response");

                                // Message is read before the response is checked. A reply that
                                // lacks it throws, and neither success nor failure is shown.
                                String msg = jobject.getString("Message");

                                if (resp.equals("Success")) {

                                    // Both balances are saved with commit, so they are written
                                    // synchronously before the header text is changed.
                                    preferences.edit().putString("currentBalance", jobject.getString("currentBalance").toString()).
                                            putString("utilityBalance", jobject.getString("utilityBalance").toString()).commit();

                                    // The header balances show two decimals, so "1234.5" becomes
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jobject.getString("currentBalance").toString())));

                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jobject.getString("utilityBalance").toString())));

                                    // Once the user has left the screen there is no context to
                                    // show the result in. The balances above are already saved.
                                    if (!isAdded()) return;

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());

                                    // The success message is shown after the dashboard fragment is
                                    // loaded, and the back stack is cleared after that.
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception p) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (resp.equals("Fail")) {

                                    // A "Fail" reply only shows the server's Message. Any other
                                    // response value shows nothing.
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception p) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error shows the error's string form in the snackbar,
                        // then closes the loader.
                        try {
                            ShowSnackbar(anError.toString());
                            loader.cancel();
                        } catch (Exception p) {

                        }
                    }
                });
    }
    /**
     * Follows the same flow as transfer, but for the utility wallet. The body has no commission
     * field, and on success only utilityBalance is read, saved and shown, while currentBalance is
     * left as it was.
     */
    private void utility_transfer() {
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceTransfer);

        final JSONObject jsonRootObject = new JSONObject();
        final JSONObject jsonAuthObject = new JSONObject();
        try {
            jsonAuthObject.put("userId", userId);
            jsonAuthObject.put("transferTo", recipient);
            jsonAuthObject.put("requestId", requestId);
            jsonAuthObject.put("amount", amount);
            jsonAuthObject.put("message", message);
            jsonAuthObject.put("tokenNumber", tokenNumber);
            jsonRootObject.put("Multi", jsonAuthObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonRootObject)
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

                                JSONObject object = new JSONObject(response.toString());

                                JSONObject jobject = object.getJSONObject("Multi");

                                String resp = jobject.getString("response");

                                String msg = jobject.getString("Message");

                                if (resp.equals("Success")) {

                                    preferences.edit().
                                            putString("utilityBalance", jobject.getString("utilityBalance").toString()).commit();

                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jobject.getString("utilityBalance").toString())));

                                    // Once the user has left the screen, the result is not shown.
                                    // The utility balance above is already saved.
                                    if (!isAdded()) return;

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());

                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception p) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (resp.equals("Fail")) {

                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception p) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // Unlike transfer, an error here only closes the loader and shows no
                        // message.
                        loader.cancel();

                    }
                });
    }

    /**
     * Runs after onCreateView, so getView returns the inflated layout and replaceFonts can walk
     * its tree.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.balance_transfer, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        mobileInput = rootView.findViewById(R.id.mobile);
        amountInput = rootView.findViewById(R.id.amount);
        remarkInput = rootView.findViewById(R.id.remark);
        submitButton = rootView.findViewById(R.id.submit);
        // One loader serves both transfer requests and is also closed by search errors.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor = rootView.findViewById(R.id.rl);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        commissionInput = rootView.findViewById(R.id.cmssn);
        commissionLabel = rootView.findViewById(R.id.c_tv);

        // The default tab starts selected each time the view is created, matching tabType
        // "default". The utility button keeps its layout styling until a tab is clicked.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        tabType = "default";

        // Session values come from the "Mypreference" file. userId, tokenNumber and authoKey are
        // kept in fields and sent with every request.
        SharedPreferences myprefs = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        preferences = myprefs;

        userId = myprefs.getString("userId", null);

        tokenNumber = myprefs.getString("tokenNumber", null);

        authKey = myprefs.getString("authoKey", null);

        // commissionType must be stored before this screen opens, because contentEquals is called
        // on it directly below.
        commissionType = myprefs.getString("commissionType", null);

        // The host activity is cast to Dashboard, and its heading is changed to this screen's
        // title.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // The commission field is visible only when commissionType is "1", at start and each
        // time the default tab is clicked.
        if(commissionType.contentEquals("1"))
        {
            commissionInput.setVisibility(View.VISIBLE);
            commissionLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            commissionInput.setVisibility(View.GONE);
            commissionLabel.setVisibility(View.GONE);
        }

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // From two characters on, every change, deletions included, sends a search. Typing
                // "98765" sends four requests, at lengths 2, 3, 4 and 5.
                final int len = mobileInput.getText().length();
                final String searchKey = mobileInput.getText().toString();
                if(len>=2)
                {
                    autosuggest(searchKey);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selecting the default tab restyles both buttons and sets tabType. It only ever
                // shows the commission field and never hides it; with a commissionType other than
                // "1", the field was never shown.
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                tabType = "default";

                if(commissionType.contentEquals("1"))
                {
                    commissionInput.setVisibility(View.VISIBLE);
                    commissionLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                // The utility request carries no commission, so the field is hidden here.
                tabType = "utility";
                commissionInput.setVisibility(View.GONE);
                commissionLabel.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Inputs are read as raw strings and sent unchanged. Only an empty amount is
                // rejected here.
                amount = amountInput.getText().toString();
                message = remarkInput.getText().toString();
                recipient = mobileInput.getText().toString();

                // Commission is read only while its field is visible. Otherwise the last value, or
                // "0", is kept.
                if(commissionInput.getVisibility()==View.VISIBLE)
                {
                    commission = commissionInput.getText().toString();
                }

                // An empty commission becomes "0", so the request never carries an empty string
                // for it.
                if(commission.length()==0)
                {
                    commission="0";
                }

                Utils.hideSoftKeyboard(getActivity());

                // The empty-amount check runs before the network check, so a blank amount shows
                // its message even when offline.
                if(amount.length()==0)
                {
                    ShowSnackbar("Please enter some amount.");
                }
                else if(Utils.isNetworkConnectedAvail(getContext()))
                {
                    // The loader is shown before the request starts and is closed in the response
                    // or error callback.
                    if(tabType.contentEquals("default"))
                    {
                        loader.show();
                        transfer();
                    }
                    else if(tabType.contentEquals("utility"))
                    {
                        loader.show();
                        utility_transfer();
                    }
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        return rootView;
    }

}
