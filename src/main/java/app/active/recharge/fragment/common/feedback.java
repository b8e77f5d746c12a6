/*
 * Collects a free-text feedback message and posts it, with the user's id and token, to the server
 * as one JSON request. onCreateView reads the session values from the "Mypreference" preferences
 * and wires the submit button. A click sends the message only when it is non-empty and a network
 * is present. On a "Success" reply the handler thanks the user and swaps the dashboard to a
 * fragment chosen by user type; a "Fail" reply shows the server's message.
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
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.APIuser.Dashboard_frag_api;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback extends Fragment {
    View rootView;
    Dashboard dashboard;
    /**
     * message is set by the click handler just before sendFeedback, which reads it from this
     * field.
     */
    String message, userId, tokenNumber, authKey, userType;
    SharedPreferences sharedPreferences;
    EditText messageInput;
    Button submitButton;
    CustomLoader customLoader;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feedback, container, false);
        messageInput = (EditText) rootView.findViewById(R.id.feedback);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        customLoader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Feedback");
        dashboard.heading.setTextSize(16);
        // The values are read once here; a missing key yields null, and org.json then drops that
        // field from the request body.
        sharedPreferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", null);
        tokenNumber = sharedPreferences.getString("tokenNumber", null);
        authKey = sharedPreferences.getString("authoKey", null);
        userType = sharedPreferences.getString("userType", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a message of only spaces passes the emptiness check.
                message = messageInput.getText().toString();
                if (message.length() == 0) {
                    ShowSnackbar("Please enter your feedback.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader stays up until onResponse or onError cancels it.
                    customLoader.show();
                    sendFeedback();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * Unlike the change-password screen, the snackbar is anchored to the activity's dashboard.cl
     * view rather than to this fragment's layout.
     */
    private void ShowSnackbar(String sms) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        /** Get the Snackbar's layout view */
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        /** Hide the text */
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        /** Inflate our custom view */
        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        View snackView = inflater2.inflate(R.layout.snackbar_custom, null);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(sms);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        /** Add the view to the Snackbar's layout */
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        /** Show the Snackbar */
        snackbar.show();
    }
    /**
     * Builds a body of the form {"Multi": {"userId", "message", "tokenNumber"}} and posts it with
     * the auth key in an "Authentication" header.
     */
    private void sendFeedback() {

        JSONObject json = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("message", message);
            multi.put("tokenNumber", tokenNumber);
            json.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + AddFeedBack, all string resources; the
        // "test" tag matches the password request.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddFeedBack))
                .addJSONObjectBody(json) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        customLoader.cancel();
                        try {
                            // Unlike change_password there is no has("Multi") check, so a reply
                            // without it throws here and ends handling in the catch below.
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject multi = object.getJSONObject("Multi");
                            String responseResult = multi.getString("response");
                            // Read before the branch, so even a "Success" reply missing "Message"
                            // ends handling with nothing shown.
                            String Message = multi.getString("Message");
                            if (responseResult.equals("Success")) {
                                // The user may have left this screen already, with nothing to
                                // show or leave.
                                if (!isAdded()) return;
                                try {
                                    // On success a fixed thank-you is shown instead of the
                                    // server's message.
                                    ShowSnackbar("Thankyou for your feedback.");
                                } catch (Exception e) {

                                }
                                // "Retailer" and "ApiUser" each get their own dashboard; any other
                                // user type gets the other dashboard. Every branch then clears the
                                // back stack.
                                if (userType.contentEquals("Retailer")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (userType.contentEquals("ApiUser")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_api());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                            } else if (responseResult.equals("Fail")) {
                                // Exceptions from the snackbar are swallowed; the typed message
                                // stays in the field.
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {
                            // malformed responses are ignored
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request only closes the loader, with no message to the user.
                        customLoader.cancel();
                    }
                });
    }
}
