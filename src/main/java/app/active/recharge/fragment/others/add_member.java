/*
 * Registers a new member from a form with name, mobile, address and pin, and posts it to the
 * server as JSON. The submit listener reads the inputs, validates them in a fixed order and, if
 * they pass and a network is available, shows the loader and calls register(). register() sends
 * the request, and its callback cancels the loader. On "Success" the callback stores and shows the
 * new balances and replaces the screen with Dashboard_frag_other. Messages appear through
 * ShowSnackbar, which draws on the host Dashboard's layout, so the host activity must be a
 * Dashboard.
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

public class add_member extends Fragment {
    View rootView;
    Button submitButton;
    EditText nameInput, mobileInput, addressInput, pinInput;
    /**
     * The form values are copied from the inputs on each submit tap. The session values are read
     * from preferences once per view creation. register() reads all of them when it builds the
     * request.
     */
    String companyName, mobileNumber, address, pincode, userId, authKey, tokenNumber;
    RelativeLayout rootLayout;
    CustomLoader loader;
    private SharedPreferences preferences;
    private Dashboard dashboard;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() returns the inflated root, and
        // its text views get the replacement font.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.add_user, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        nameInput = (EditText) rootView.findViewById(R.id.name);
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        addressInput = (EditText) rootView.findViewById(R.id.address);
        pinInput = (EditText) rootView.findViewById(R.id.pin);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The "userId", "tokenNumber" and "authoKey" entries of "Mypreference" are read with a
        // null default. They go into the request body and the header as read.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The cast needs the host to be a Dashboard. Its heading, balance fields and cl layout are
        // used here, in the response handler and in ShowSnackbar.
        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Member Registration");
        dashboard.heading.setTextSize(16);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are re-read on every tap, so register() always sends what the form
                // shows at that moment.
                mobileNumber = mobileInput.getText().toString();
                companyName = nameInput.getText().toString();
                address = addressInput.getText().toString();
                pincode = pinInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The checks run in order, and the first one that fails shows its message and ends
                // the tap. Only the length of each value is tested: a mobile number needs at least
                // 10 characters and a pin needs at least 6.
                if (companyName.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                    // The loader is shown before the request starts. Only onResponse or onError in
                    // register() cancels it.
                    loader.show();
                    register();
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        return rootView;
    }

    private void register() {
        // The body nests every field under a "Multi" key, as
        // {"Multi":{"userId":...,"companyName":...,...}}. The response is read back under the same
        // key.
        JSONObject json = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("companyName", companyName);
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("address", address);
            jsonObject.put("pincode", pincode);
            jsonObject.put("tokenNumber", tokenNumber);
            json.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http, server, folder and AddMember string resources with "/" between
        // the last three. The stored key is sent in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddMember))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled first, so it closes whatever the response
                        // contains.
                        loader.cancel();
                        try {
                            // A response without "Multi" is ignored and shows nothing. Otherwise
                            // the response text is parsed again, and "Multi" is read from the
                            // copy.
                            if (response.has("Multi")) {
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responsecode=multi.getString("response");
                                // "Message" is read before the switch so that both cases can show
                                // it. If "response" or "Message" is missing, a JSONException skips
                                // all handling.
                                final String message = multi.getString("Message");
                                switch (responsecode) {
                                    case "Success":
                                        // commit() writes both balances to preferences at once,
                                        // before they are displayed. The header shows two
                                        // decimals, so a currentBalance of "150.5" appears as
                                        // "150.50".
                                        preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                                .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();
                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                        // A screen already left goes to no other screen.
                                        if (isAdded()) {
                                            ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                            ((Dashboard) getContext()).clearBackstack();
                                        }
                                        // falls through: the message is shown on success too

                                    case "Fail":
                                        try {
                                            // Any exception from building the snackbar is
                                            // swallowed here, so it cannot escape the network
                                            // callback.
                                            ShowSnackbar(message);
                                        } catch (Exception e) {
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error only closes the loader and shows no message. The form
                        // keeps its values, so the user can tap submit again.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a snackbar on the dashboard layout, which outlives this screen. It hides the stock
     * text view and inserts the custom layout at index 0, so the message appears in that layout's
     * own text view.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflaterr = LayoutInflater.from(dashboard);
        View snackView = mInflaterr.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
