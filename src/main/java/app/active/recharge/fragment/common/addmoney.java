package app.active.recharge.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class addmoney extends Fragment {
    /**
     * Static, so the last submitted amount text stays readable from other classes after this
     * fragment is gone.
     */
    public static String get_amount;
    /**
     * Request code 1, which comes back with the payment app's result to identify this launch.
     */
    public static int UPI_PAYMENT_REQUEST_CODE = 1;
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    View rootView;
    RelativeLayout container, option500Layout, option1000Layout, option1500Layout;
    Button submitButton;
    EditText amountField;
    Dashboard dashboard;
    String authKey, userId, tokenNumber;
    CustomLoader loader;
    SharedPreferences preferences;

    /**
     * Anchored to the dashboard's `cl` view instead of this fragment's layout. The stock snackbar
     * text is empty, so only the inserted custom view shows.
     */
    private void ShowSnackbar(String s) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.parseColor("#ffffff"));
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void getToken(final String amount) {

        // The body is {"Multi":{"userId":..,"amount":..,"tokenNumber":..}}, the same wrapper the
        // reply uses.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject0 = new JSONObject();
        try {
            jsonObject0.put("userId", userId);
            jsonObject0.put("amount", amount);
            jsonObject0.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject0);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // GenerateUpiToken.
        String getServerToken = getResources().getString(R.string.http) + getResources().getString(R.string.server) + "/" + getResources().getString(R.string.folder) + "/" +
                getResources().getString(R.string.GenerateUpiToken);

        Log.d("kok---","=="+getServerToken);
        AndroidNetworking.post(getServerToken)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---","=="+response);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = jsonObject.getString("response");
                                if (res.contentEquals("Success")) {
                                    String orderId = jsonObject.getString("OrderId");
                                    // The order id is committed before the payment app opens, so
                                    // it is already stored when the result returns.
                                    preferences.edit().putString("oid", orderId).commit();
                                    // The loader is dismissed before the `isAdded` check, so it
                                    // closes even when the user has left the screen.
                                    loader.cancel();
                                    // A fragment the user has left cannot start the payment app.
                                    if (!isAdded()) return;

                                    String upi_string = getUPIString("payee@upi",
                                            "Example Merchant", amount,"INR", orderId);
                                    Log.d("kok---", upi_string);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(upi_string);
                                    intent.setData(uri);

                                    // A chooser lets the user pick which installed app handles the
                                    // `upi` URI.
                                    Intent chooser = Intent.createChooser(intent, "Add Money with...");

                                    // Started from the fragment with null options, so the result
                                    // is delivered to this fragment with request code 1.
                                    startActivityForResult(chooser, UPI_PAYMENT_REQUEST_CODE, null);
                                } else if (res.contentEquals("Fail")) {
                                    loader.cancel();
                                    String message = jsonObject.getString("Message");

                                    // `ShowSnackbar` needs `getContext` and the dashboard, so the
                                    // failure message is skipped once the fragment is detached.
                                    if (isAdded()) {
                                        ShowSnackbar(message);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("kok---","=="+error);
                        // Network or parse errors are only logged and the loader closed, so the
                        // user gets no message.
                        loader.cancel();
                    }
                });
    }

    private String getUPIString(String payeeAddress, String payeeName, String payAmount,
                                String payCurrency, String orderIdString) {

        // Values are concatenated raw. Only spaces are escaped (to "+") in the next step, so other
        // characters such as "&" are not encoded.
        String upi_string = "upi://pay?pa=" + payeeAddress + "&pn="
                + payeeName + "&tr=" + orderIdString + "&am=" + payAmount
                + "&cu=" + payCurrency;

        upi_string = upi_string.replace(" ", "+");

        return upi_string;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_money, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        this.container = (RelativeLayout) rootView.findViewById(R.id.rl);
        option500Layout = (RelativeLayout) rootView.findViewById(R.id.rl1);
        option1000Layout = (RelativeLayout) rootView.findViewById(R.id.rl2);
        option1500Layout = (RelativeLayout) rootView.findViewById(R.id.rl3);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Money");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        option500Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each preset writes its amount and moves the cursor to the end, e.g. "500" puts
                // the selection at index 3.
                amountField.setText("500");
                amountField.setSelection(amountField.getText().length());
            }
        });

        option1000Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText("1000");
                amountField.setSelection(amountField.getText().length());
            }
        });

        option1500Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText("1500");
                amountField.setSelection(amountField.getText().length());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // Only emptiness is checked here. Any non-empty text is sent as the amount.
                get_amount = amountField.getText().toString();
                if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown before the request. The `getToken` callbacks are
                    // responsible for dismissing it.
                    loader.show();
                    getToken(get_amount);
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

}
