/*
 * Takes a consumer number and amount for a gas bill payment and posts them to a recharge endpoint.
 * onCreateView binds the views, reads the user id, token and auth key from the "Mypreference"
 * store, and fills the operator spinner from local database rows whose service name is GAS.
 * Picking an operator stores its id in operatorId. Submitting checks both inputs and connectivity,
 * shows the loader and calls submit. On a "Success" reply the new balances are saved and shown on
 * the hosting Dashboard, and the retailer home screen replaces this one.
 */
package app.active.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.DB;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class gasbill extends Fragment {

    View rootView;
    SharedPreferences prefs;
    /**
     * Only the spinner listener sets operatorId. consumerNumber and amount are copied from the
     * inputs on each submit, just before the request body is built from them.
     */
    String userId, tokenNumber, operatorId, deviceId, consumerNumber, amount, authKey;
    /**
     * This list is static, so every instance of this fragment shares it. getOperator clears and
     * refills it, and the spinner listener reads ids from it by position.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    CustomLoader loader;
    DB db;
    EditText consumerNoInput, amountInput;
    Dashboard dashboard;
    RelativeLayout rootLayout;
    Spinner operatorSpinner;
    Button submitButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView returns the inflated root and its whole view
        // tree gets the replacement fonts.
        ReplaceFont.replaceFonts(((ViewGroup) this.getView()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNoInput = (EditText) rootView.findViewById(R.id.consmer_no);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The cast requires the host activity to be a Dashboard. Its heading, balance and ubalance
        // views are written directly here and in submit.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Gas Bill");
        dashboard.heading.setTextSize(16);

        //read prefrences
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Keys that are missing from the store come back as null here.
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        // The operator list has to be filled before the listener below can index into it.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i equals the list index, because setSpinnerInfo builds the adapter
                // from this same list.
                operatorId = operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNoInput.getText().toString();
                amount = amountInput.getText().toString();

                // Only emptiness is checked. The amount is sent as the typed string and is never
                // parsed.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader shown here is cancelled in both the onResponse and onError
                        // callbacks of submit.
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        return rootView;
    }

    private void submit() {

        // The fields are wrapped in an outer object, e.g.
        // {"Multi":{"userId":...,"operator":...,"mobileNumber":...}}. The consumer number travels
        // under the key mobileNumber.
        JSONObject objectn = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            object.put("operator", operatorId);
            object.put("mobileNumber", consumerNumber);
            object.put("amount", amount);
            object.put("deviceId", deviceId);
            object.put("tokenNumber", tokenNumber);
            objectn.put("Multi", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // OperatorRecharge. The stored auth key goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(objectn)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without "Multi" only closes the loader. A JSONException from
                            // a missing response or Message key is swallowed by the outer catch,
                            // with the same visible result.
                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject multi = obj.getJSONObject("Multi");
                                String Response = multi.getString("response");
                                String message = multi.getString("Message");
                                // Only the exact values "Success" and "Fail" are handled. Any
                                // other response value shows nothing to the user.
                                if (Response.equals(new String("Success"))) {
                                    // Both balances are stored as raw strings but displayed
                                    // rounded to two places. For example, "1234.567" is shown as
                                    // 1234.57.
                                    prefs.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                    float f1 = Float.parseFloat(multi.getString("currentBalance").toString());
                                    dashboard.balance.setText(String.format("%.2f", f1));
                                    float f2 = Float.parseFloat(multi.getString("utilityBalance").toString());
                                    dashboard.ubalance.setText(String.format("%.2f", f2));
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    // A screen the user has left has no activity to go back with.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (Response.equals(new String("Fail"))) {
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
                    public void onError(ANError anError) {
                        // Network or server errors close the loader and are shown.
                        loader.cancel();
                        try {
                            ShowSnackbar(anError.toString());
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * cc.moveToNext here moves to the first row. The loop then runs getCount times, reading the
     * current row and advancing each time, so each row is added once. With no rows the list stays
     * empty and "Data not found." is shown instead of setting an adapter.
     */
    private void getOperator() {
        operator_list.clear();

        // This matches the serviceName column against the literal 'GAS', so only gas operators are
        // loaded.
        String Query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'GAS'";
        Cursor cc = db.findCursor(Query, null);

        if (cc != null && cc.moveToNext()) {
            for (int i = 0; i < cc.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cc.getString(cc.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cc.getString(cc.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cc.getString(cc.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                cc.moveToNext();
            }
        }

        cc.close();

        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {
            }

        }

    }

    private void setSpinnerInfo() {
        // The adapter is given the same list that the selection listener indexes, which keeps
        // spinner positions and list entries aligned.
        operator_adapter adp = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adp);
    }

    private void ShowSnackbar(String msg) {
        // The snackbar is created with empty text and anchored to rootLayout. Its built-in text
        // view is hidden, and a custom layout is inserted at index 0 showing msg centred in white.
        // Callers inside the callbacks wrap this method in try/catch, so any exception it throws
        // is ignored there.
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
