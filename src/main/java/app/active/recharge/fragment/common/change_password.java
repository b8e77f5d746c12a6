/*
 * Shows a change-password form inside the Dashboard activity, checks the three entries on the
 * device, and sends the old and new password to the server as one JSON request. onCreateView reads
 * the user id, token, auth key and user type from the "Mypreference" preferences and wires the
 * submit button. A click validates the fields in a fixed order and calls update_password only when
 * every check passes and a network is present. On a "Success" reply the handler stores and shows
 * the returned balances, shows the server message and swaps the dashboard to a fragment chosen by
 * user type; a "Fail" reply only shows the message.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class change_password extends Fragment {
    View rootView;
    /**
     * Read once in onCreateView, so a later change to these preferences is not seen until the view
     * is created again.
     */
    String userId, tokenNumber, authKey, userType;
    SharedPreferences sharedPreferences;
    Dashboard dashboard;
    Button submitButton;
    /**
     * Set by the click handler just before update_password runs, which reads oldPassword and
     * newPassword from these fields instead of taking parameters.
     */
    String oldPassword, newPassword, confirmPassword;
    CustomLoader customLoader;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    /**
     * Anchor for every snackbar on this screen; it is found in this fragment's own layout.
     */
    RelativeLayout snackbarParent;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView returns the inflated layout; the cast requires that
        // layout's root to be a ViewGroup.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // The translucent, title-less theme lets the loader sit over the form; it is shown on
        // submit and cancelled in both request callbacks.
        customLoader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        oldPasswordInput = (EditText) rootView.findViewById(R.id.oldP);
        newPasswordInput = (EditText) rootView.findViewById(R.id.newP);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.confirmP);
        snackbarParent = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The host activity must be a Dashboard; its heading, balance and ubalance views and its
        // load_fragment method are used below.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Change Password");
        dashboard.heading.setTextSize(16);
        sharedPreferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", null);
        tokenNumber = sharedPreferences.getString("tokenNumber", null);
        authKey = sharedPreferences.getString("authoKey", null);
        userType = sharedPreferences.getString("userType", null);
        // The session values above are captured before any click, so every request uses the values
        // read at creation.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hidden before validation, so the keyboard closes whichever branch runs.
                Utils.hideSoftKeyboard(getActivity());
                oldPassword = oldPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                // Only the first failing check is reported: an empty old password and a
                // three-character new password show just the old-password message. No trimming is
                // done, so spaces count as characters.
                if (oldPassword.length() == 0) {
                    ShowSnackbar("Please enter old password.");
                } else if (newPassword.length() == 0) {
                    ShowSnackbar("Please enter new password.");
                } else if (confirmPassword.length() == 0) {
                    ShowSnackbar("Please enter new password again.");
                } else if (newPassword.length() < 6) {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                } else if (!newPassword.contentEquals(confirmPassword)) {
                    ShowSnackbar("Password do not matched.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader goes up before the request starts and stays until onResponse or
                    // onError cancels it.
                    customLoader.show();
                    update_password();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

    /**
     * Builds a long snackbar with empty text, hides its built-in TextView and puts an inflated
     * custom view holding the message in its place.
     */
    private void ShowSnackbar(String sms) {

        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);

        /** Get the Snackbar's layout view */
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        /** Hide the text */
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE, so the built-in text still takes up layout space beside the
        // custom view.
        textView.setVisibility(View.INVISIBLE);

        /** Inflate our custom view */
        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's XML layout parameters are dropped and addView
        // below applies default ones.
        View snackView = inflater2.inflate(R.layout.snackbar_custom, null);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(sms);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        /** Add the view to the Snackbar's layout */
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the hidden built-in text and action views.
        layout.addView(snackView, 0);
        /** Show the Snackbar */
        snackbar.show();
    }
    /**
     * Wraps the fields in an outer object, giving a body of the form {"Multi": {"userId",
     * "password", "newPassword", "tokenNumber"}}.
     */
    private void update_password() {

        JSONObject json = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            // org.json drops a key whose value is null, so a missing preference leaves that field
            // out of the body rather than sending it empty.
            multi.put("userId", userId);
            multi.put("password", oldPassword);
            multi.put("newPassword", newPassword);
            multi.put("tokenNumber", tokenNumber);
            json.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources as http + server + "/" + folder + "/" +
        // UpdatePassword. The auth key goes in an "Authentication" header, and the "test" tag is
        // shared with the feedback request.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdatePassword))
                .addJSONObjectBody(json) // posting json
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first, so the loader closes whatever the reply holds.
                        customLoader.cancel();
                        try {

                            // A reply with no "Multi" key changes nothing on screen and the form
                            // keeps its text.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multi = object.getJSONObject("Multi");
                                // getString throws when "response" is absent, which sends control
                                // to the catch below with nothing shown.
                                String responseResult = multi.getString("response");
                                if (responseResult.equals("Success")) {
                                    String Message = multi.getString("Message");
                                    // commit writes synchronously; the balances are stored as
                                    // strings exactly as received.
                                    sharedPreferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();
                                    // Formats to two decimals, so "125.5" shows as "125.50";
                                    // String.format uses the default locale, so the separator may
                                    // be a comma.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // The user may have left this screen already; the balances
                                    // above are kept, but there is no screen to leave.
                                    if (!isAdded()) return;


                                    // Any exception while building the snackbar is swallowed so
                                    // the navigation below still runs.
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                    // "Retailer" loads the retailer dashboard and every other user
                                    // type loads the other dashboard; each branch then clears the
                                    // back stack.
                                    if (userType.contentEquals("Retailer")) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    } else {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }
                                } else if (responseResult.equals("Fail")) {
                                    // Only the message is shown and the entered text stays in the
                                    // fields; any response value other than "Success" or "Fail"
                                    // shows nothing.
                                    String Message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // malformed responses are ignored
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // A network or HTTP error only closes the loader, with no message to the
                        // user.
                        customLoader.cancel();
                    }
                });
    }
}
