/*
 * Lets the user revert an amount for a mobile number in one of two modes, chosen with two tab
 * buttons. onCreateView reads the session values (user id, token, auth key, commission type) from
 * shared preferences. It then wires the tabs, a suggestion lookup that runs as the number is
 * typed, and the submit button, and keeps the chosen mode in revertMode. On submit the inputs are
 * copied into fields, and revert() or utility_revert() posts them as a JSON object wrapped under
 * "Multi", with the auth key in an "Authentication" header. A successful reply stores the returned
 * balances in preferences, shows them on the host Dashboard and loads a new Dashboard_frag_other
 * after clearing the back stack.
 */
package app.active.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
 * Fields are filled in onCreateView and read later by the click and network callbacks.
 * mobileNumber, amount and commission hold the values captured at the last submit, and the request
 * methods send these fields rather than taking parameters.
 */
public class revert_balance extends Fragment {

    /**
     * The "Mypreference" store: read once for the session values and written again when a revert
     * succeeds.
     */
    SharedPreferences preferences;
    /**
     * Each session value is read with a null default, so an absent key leaves the field null and
     * it is sent that way in every request body or header.
     */
    String userId;
    String tokenNumber;
    String authKey;


    /**
     * Host activity, set in onCreateView. ShowSnackbar and the success handlers use its views (cl,
     * heading, balance, ubalance), so neither can run before onCreateView.
     */
    Dashboard dashboard;
    View rootView;
    EditText amountInput;
    AutoCompleteTextView mobileInput;
    Button submitButton;
    String mobileNumber, amount;
    CustomLoader loader;
    /**
     * Parallel lists: index i of each comes from the same suggestion result entry, and both are
     * handed together to the adapter.
     */
    List<String> mobileNumbers = new ArrayList<>();
    List<String> companyNames = new ArrayList<>();
    String commissionType;
    String prefilledMobile;
    String revertMode;//default or utility
    RelativeLayout rootLayout;
    Button defaultTab;
    Button utilityTab;
    EditText commissionInput;
    /**
     * Starts as "0" and is overwritten only when the commission field is visible at submit, so it
     * otherwise keeps its previous value.
     */
    String commission = "0";
    TextView commissionLabel;

    /**
     * Builds a long snackbar on the Dashboard's cl view and hides its stock text. It then inflates
     * snackbar_custom, puts the message in it as centered white text and inserts it at index 0 of
     * the snackbar layout.
     */
    private void ShowSnackbar(String text) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(dashboard);
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        TextView textView = (TextView) snackView.findViewById(R.id.tv);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Font replacement runs over the whole view tree returned from onCreateView, which exists
        // by the time this callback fires.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.revert_balance, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        mobileInput = (AutoCompleteTextView) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // Translucent loading dialog. It is shown just before each revert request and cancelled in
        // every response and error handler.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTab = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button) rootView.findViewById(R.id.utility);
        commissionInput = (EditText) rootView.findViewById(R.id.cmssn);

        commissionLabel = (TextView) rootView.findViewById(R.id.c_tv);
        // getting data from sharedPreferances
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The key is spelled "authoKey" in the store; this value goes into the "Authentication"
        // header of all three requests.
        authKey = preferences.getString("authoKey", null);
        // commissionType has contentEquals called on it below, so this screen needs the key to be
        // present in preferences.
        commissionType = preferences.getString("commissionType", null);

        //setting default tab by default

        defaultTab.setBackgroundResource(R.color.button_color);
        // Gives the same styling as a click on the default tab, except that the utility tab keeps
        // its layout styling here.
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        revertMode = "default";
        // setting heading to Dashboard
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Revert Balance");
        dashboard.heading.setTextSize(16f);

        // Only the exact value "1" shows the commission field and label; any other value hides
        // both. The default-tab click applies the same rule.
        if (commissionType.contentEquals("1")) {
            commissionInput.setVisibility(View.VISIBLE);
            commissionLabel.setVisibility(View.VISIBLE);
        } else {
            commissionInput.setVisibility(View.GONE);
            commissionLabel.setVisibility(View.GONE);
        }
        // getting mobile number if available
        if (getArguments() != null) {
            prefilledMobile = getArguments().getString("mob_no");
            mobileInput.setText(prefilledMobile);
            mobileInput.setEnabled(false);
        }

        // fetching suggestions once at least two digits are typed

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is read from the field rather than from s. Each change that leaves
                // two or more characters sends a new request, so typing "987" sends lookups for
                // "98" and then "987". Dropping below two characters sends none and leaves the
                // last adapter in place.
                int digit = mobileInput.getText().length();
                String Mno = mobileInput.getText().toString();
                if (digit >= 2) {
                    autosuggest(Mno);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //onCLick of defalultTab

        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the styling of the two tabs and switches the mode that submit uses to pick
                // the request.
                defaultTab.setBackgroundResource(R.color.button_color);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
                revertMode = "default";
                // Choosing the default tab shows the commission field again when commissionType
                // is "1".
                if (commissionType.contentEquals("1")) {
                    commissionInput.setVisibility(View.VISIBLE);
                    commissionLabel.setVisibility(View.VISIBLE);
                }
            }
        });

        //onClick of utilityTab

        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTab.setBackgroundResource(R.color.button_color);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                revertMode = "utility";
                // With the field hidden, submit skips reading it, so commission keeps its old
                // value. utility_revert doesn't send commission.
                commissionInput.setVisibility(View.GONE);
                commissionLabel.setVisibility(View.GONE);
            }
        });

        // onClick of submitButton

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values go into fields before validation because revert() and
                // utility_revert() read these fields.
                amount = amountInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Example: with commissionType "1" and the field left empty, commission becomes ""
                // and then "0", so "0" is sent.
                if (commissionInput.getVisibility() == View.VISIBLE) {

                    commission = commissionInput.getText().toString();
                }
                if (commission.length() == 0) {
                    commission = "0";
                }
                // Checks run in order, amount first and then mobile, so only the first empty field
                // is reported. Neither value is checked beyond being non-empty.
                if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader is shown only when a request is actually sent. Any revertMode
                        // other than the two known values sends nothing.
                        if (revertMode.contentEquals("default")) {
                            loader.show();
                            revert();
                        } else if (revertMode.contentEquals("utility")) {
                            loader.show();
                            utility_revert();
                        }
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }

                }
            }
        });
        return rootView;
    }

    // revert method

    private void revert() {
        // The body has the shape {"Multi": {userId, mobileNumber, amount, commission,
        // tokenNumber}}. A JSONException while building it is only printed, and the request is
        // still sent with whatever was added.
        JSONObject object = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("amount", amount);
            Multi.put("commission", commission);
            Multi.put("tokenNumber", tokenNumber);
            object.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from string resources as http + server + "/" + folder + "/" +
        // RevertBal; the other two requests follow the same pattern with their own last segment.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.RevertBal);
        Log.d("kok---", "**" + url);
        AndroidNetworking.post(url)
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before any parsing, so it closes even when the
                        // reply is malformed or carries an unknown code.
                        loader.cancel();
                        Log.d("kok---", "**" + response);
                        try {


                            // A reply without "Multi" is ignored with no message.
                            if (response.has("Multi")) {

                                JSONObject responses = new JSONObject(response.toString());
                                JSONObject Multi = responses.getJSONObject("Multi");
                                // getString throws JSONException when "response" or "Message" is
                                // missing. The outer catch swallows it, so nothing is shown.
                                String code = Multi.getString("response");
                                String message = Multi.getString("Message");

                                // Only "Success" and "Fail" are handled; any other code leaves the
                                // screen as it is.
                                if (code.equals("Success")) {
                                    String currentBalance = Multi.getString("currentBalance").toString();
                                    String utilityBalance = Multi.getString("utilityBalance").toString();
                                    // commit writes to the store synchronously before the UI
                                    // updates, so both balances are stored even if the code below
                                    // returns early.
                                    preferences.edit().putString("currentBalance", currentBalance)
                                            .putString("utilityBalance", utilityBalance).commit();
                                    // Balances are shown with two decimals; for example "1234.5"
                                    // is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(currentBalance)));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(utilityBalance)));
                                    // Once the user has left the screen there is no context to
                                    // show the result in. The balances above are already saved.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                    // The message is shown after the navigation, through the
                                    // Dashboard's view, so it stays visible on the new screen.
                                    // Exceptions from the snackbar are swallowed.
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {}


                                } else if (code.equals("Fail")) {
                                    // On "Fail" the screen and its inputs stay as they were, so
                                    // the user can correct them and submit again.
                                    try {
                                    ShowSnackbar(message);
                                    loader.cancel();
                                   } catch (Exception e) {}

                                    ShowSnackbar(message);

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or server error only closes the loader; no message is shown
                        // and the inputs are kept.
                        loader.cancel();

                    }
                });
    }

    // api for auto-suggestion mobile number
    private void autosuggest(String mNo) {
        // The body has the shape {"Multi": {userId, searchKey, tokenNumber}}, where searchKey is
        // the text typed so far.
        JSONObject object = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("searchKey", mNo);
            Multi.put("tokenNumber", tokenNumber);
            object.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(object)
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
                                // Both lists are created at declaration, so in practice they are
                                // cleared. Clearing happens as soon as the reply has "Multi",
                                // before the code is checked, but only a "Success" reply installs
                                // a new adapter.
                                if (mobileNumbers == null && companyNames == null) {
                                    mobileNumbers = new ArrayList<>();
                                    companyNames = new ArrayList<>();
                                } else {
                                    mobileNumbers.clear();
                                    companyNames.clear();
                                }

                                JSONObject responses = new JSONObject(response.toString());
                                JSONObject Multi = responses.getJSONObject("Multi");
                                String code = Multi.getString("response");
                                if (code.equals("Success")) {
                                    JSONArray array = Multi.getJSONArray("result");
                                    // Each result entry needs both "mobileNumber" and
                                    // "companyName". A missing key throws, which stops the loop
                                    // with only the entries parsed so far and skips building the
                                    // adapter.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object1 = array.getJSONObject(i);
                                        mobileNumbers.add(object1.getString("mobileNumber"));
                                        companyNames.add(object1.getString("companyName"));
                                    }


                                    // Any exception from building the adapter is swallowed, and
                                    // the previous adapter stays on the field.
                                    try {
                                        setSuggestions();


                                    } catch (Exception e) {
                                    }

                                }

                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Each call makes a new adapter over the same two list objects, keeping numbers and company
     * names paired by index.
     */
    private void setSuggestions() {

        suggestion_adapter adapter = new
                suggestion_adapter(getContext(), R.layout.suggestion_item, mobileNumbers, companyNames);
        mobileInput.setAdapter(adapter);
    }

    // api to revert utility balance

    private void utility_revert() {
        // Same body as revert() without "commission": {"Multi": {userId, mobileNumber, amount,
        // tokenNumber}}.
        JSONObject object = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("amount", amount);
            Multi.put("tokenNumber", tokenNumber);
            object.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // Like the other two handlers, this cancels the loader first, so it goes away
                    // even when the reply lacks "Multi" or a field, or carries another code.
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        try {


                            if (response.has("Multi")) {
                                JSONObject responses = new JSONObject(response.toString());
                                JSONObject Multi = responses.getJSONObject("Multi");
                                String code = Multi.getString("response");
                                String message = Multi.getString("Message");
                                if (code.equals("Success")) {
                                    // Only the utility balance is returned and stored here; the
                                    // stored and displayed current balance are left unchanged.
                                    String utilityBalance = Multi.getString("utilityBalance").toString();

                                    preferences.edit().putString("utilityBalance", utilityBalance).commit();

                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(utilityBalance)));
                                    // The same guard as in revert(): the utility balance has
                                    // already been stored and shown before a detached fragment
                                    // returns.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                }catch (Exception e){}

                                } else if (code.equals("Fail")) {
                                    // As in revert(), a "Fail" reply keeps this screen open with
                                    // the entered values.
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){}

                                    ShowSnackbar(message);

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the loader is closed; the user gets no error message.
                        loader.cancel();

                    }
                });
    }
}
