/*
 * Collects a new beneficiary's name, mobile, account number and IFSC, checks them locally, and
 * posts them inside a "Multi" object to the beneficiary registration endpoint. The request also
 * carries the user, token and remitter ids stored in the "Mypreference" preferences, which
 * onCreateView reads, so both requests depend on that method having run first. A "Success" reply
 * shows the server message and then calls getbeneficiarylist(). That method refills the static
 * remitter_number.Beneficiary_list, stores the remitter id under "remId" and opens
 * beneficiary_list; a "Fail" reply there opens remitter_registration instead. The loader shown
 * before submit() is cancelled in both of its callbacks.
 */
package app.active.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class add_beneficiary extends Fragment {

    View rootView;
    EditText mobileEditText,beneficiaryNameEditText,accountEditText,ifscEditText;
    Button submitButton;
    LinearLayout rootLayout,touchLayout;


    /**
     * Copied from the edit texts on each submit click and sent exactly as typed; nothing is
     * trimmed, so spaces count toward the length checks.
     */
    String beneficiaryName, mobileNumber, accountNumber, ifscCode;
    Dashboard dashboard;

    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * Read once in onCreateView; a missing key leaves the field null, and JSONObject.put with a
     * null value removes the key, so the request body then lacks that entry.
     */
    String userId, tokenNumber, authKey, remitterId;

    public add_beneficiary() {}

    /**
     * Makes a long Snackbar on rootLayout and hides its built-in text. It then inserts the
     * inflated snackbar_custom view showing msg, centred and in white. It needs the fragment's
     * context and rootLayout, so calls from network callbacks are wrapped in try/catch to drop any
     * failure.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView iv = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);

        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view ahead of the Snackbar's own children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts the remitter mobile held statically in remitter_number.getmobile, with the user id and
     * token, to the remitter-details endpoint. On "Success" it replaces the shared beneficiary
     * list with one map of eleven string keys per entry of data.beneficiary, then opens
     * beneficiary_list.
     */
    private void getbeneficiarylist() {
        JSONObject mainObj = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("userId", userId);
            jObj.put("remitterMobile", remitter_number.getmobile);
            jObj.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http, server, folder and endpoint string resources with slashes;
        // getString throws if the fragment is not attached, so this must be called while it is
        // added.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loader.cancel();
                        // The list is cleared before any parsing, so a malformed or non-Success
                        // reply leaves it empty rather than holding the previous entries.
                        if (remitter_number.Beneficiary_list != null)
                            remitter_number.Beneficiary_list.clear();
                        try {
                            JSONObject res = new JSONObject(response.toString());
                            JSONObject mainobj = res.getJSONObject("Multi");
                            String Response = mainobj.getString("response");
                            if (Response.equals("Success")) {
                                JSONObject data = mainobj.getJSONObject("data");
                                JSONObject rem = data.getJSONObject("remitter");
                                String remitterId = rem.getString("id");
                                // The remitter id from the reply is saved under "remId", the key
                                // onCreateView reads into remitterId for the next registration.
                                preferences.edit().putString("remId", remitterId).commit();
                                JSONArray array = data.getJSONArray("beneficiary");
                                // Every field is read with getString, so a beneficiary missing any
                                // key throws JSONException. The exception is swallowed below:
                                // entries added before it stay in the list and no navigation
                                // happens.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jObj = array.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", jObj.getString("id"));
                                    map.put("name", jObj.getString("name"));
                                    map.put("mobile", jObj.getString("mobile"));
                                    map.put("account", jObj.getString("account"));
                                    map.put("bank", jObj.getString("bank"));
                                    map.put("status", jObj.getString("status"));
                                    map.put("last_success_date", jObj.getString("last_success_date"));
                                    map.put("last_success_name", jObj.getString("last_success_name"));
                                    map.put("last_success_imps", jObj.getString("last_success_imps"));
                                    map.put("ifsc", jObj.getString("ifsc"));
                                    map.put("imps", jObj.getString("imps"));
                                    remitter_number.Beneficiary_list.add(map);
                                }
                                // The list and remId are kept even if the user has left this screen,
                                // but navigation needs the fragment still added to its Dashboard.
                                if (!isAdded()) return;
                                Fragment fragment = new beneficiary_list();
                                ((Dashboard) getContext()).load_fragment(fragment);
                            } else if (Response.equals("Fail")) {
                                if (!isAdded()) return;
                                // On "Fail" the remitter registration screen opens; any other
                                // response value leaves the user on this screen with no message.
                                Fragment fragment = new remitter_registration();
                                ((Dashboard) getContext()).load_fragment(fragment);
                            }
                        } catch (JSONException ignored) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Unlike onResponse, the error path leaves the shared list as it was and
                        // only shows the error's toString.
                        loader.cancel();
                        try {
                            ShowSnackbar(anError.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Sends the fields captured by the click handler with the stored user, remitter and token ids.
     * The caller shows the loader first, and both callbacks below cancel it.
     */
    private void submit() {
        JSONObject mainObj = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("userId", userId);
            jObj.put("remitterId", remitterId);
            jObj.put("beneficiaryName", beneficiaryName);
            jObj.put("mobileNumber", mobileNumber);
            jObj.put("ifsc", ifscCode);
            jObj.put("accountNumber", accountNumber);
            jObj.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BeneficiaryRegistration))
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loader.cancel();
                        try {
                            JSONObject res = new JSONObject(response.toString());
                            JSONObject mainobj = res.getJSONObject("Multi");
                            String Response = mainobj.getString("response");
                            // Message is read before the response value is checked, so a reply
                            // without "Message" throws here and nothing is shown, even on Success.
                            String Message = mainobj.getString("Message");
                            if (Response.equals("Success")) {
                                // Snackbar failures are swallowed so that getbeneficiarylist()
                                // still runs after a successful registration, as long as the
                                // fragment is still added (it needs the context for its URL).
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception ignored) {
                                }
                                if (isAdded()) getbeneficiarylist();
                            } else if (Response.equals("Fail")) {
                                // On "Fail" only the server message is shown; the entered values
                                // stay in the form.
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        try {
                            ShowSnackbar(anError.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout whose text views get the
     * replacement font.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) getView();
        ReplaceFont.replaceFonts(viewGroup);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.add_beneficiary, container, false);

        beneficiaryNameEditText= rootView.findViewById(R.id.bname);
        mobileEditText = rootView.findViewById(R.id.mobile);
        accountEditText = rootView.findViewById(R.id.acc);
        ifscEditText = rootView.findViewById(R.id.ifsc);
        submitButton = rootView.findViewById(R.id.submit);
        rootLayout = rootView.findViewById(R.id.rl);
        touchLayout= rootView.findViewById(R.id.ll);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");


        // The cast assumes the host activity is Dashboard; any other host throws
        // ClassCastException here.
        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Add Beneficiary");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // These values are read only here, so a "remId" stored later by getbeneficiarylist reaches
        // remitterId only when this view is created again.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

        // Returning true marks touches that reach the background layout as handled; the only
        // effect is hiding the soft keyboard.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beneficiaryName= beneficiaryNameEditText.getText().toString();
                mobileNumber= mobileEditText.getText().toString();
                accountNumber= accountEditText.getText().toString();
                ifscCode= ifscEditText.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Checks run in order and only the first failure is shown. For example, name "A",
                // mobile "98765", account "123" and an empty IFSC stop at "Mobile no. should be of
                // 10 digits." because 5 < 10. Longer numbers pass, and connectivity is checked
                // only after every field check passes.
                if (beneficiaryName.length()==0)
                    ShowSnackbar("Please enter beneficiary name.");
                else if (mobileNumber.length()==0)
                    ShowSnackbar("Please enter mobile number.");
                else if(accountNumber.length()==0)
                    ShowSnackbar("Please enter account number.");
                else if (mobileNumber.length()<10)
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                else if(accountNumber.length()==0)
                    ShowSnackbar("Please enter some amount.");
                else if(ifscCode.length()==0)
                    ShowSnackbar("Please enter IFSC.");
                else if (Utils.isNetworkConnectedAvail(getContext()))
                {
                    // The loader is shown before submit(), whose callbacks are what dismiss it.
                    loader.show();
                    submit();
                }
                else
                    ShowSnackbar("No Internet Connection.");
            }
        });
        return rootView;
    }

}
