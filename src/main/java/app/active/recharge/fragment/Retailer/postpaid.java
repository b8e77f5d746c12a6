/*
 * Runs a postpaid mobile recharge: the operator spinner is filled from local operator rows whose
 * service is 'POST-PAID', and the form posts the chosen operator, number and amount to the
 * recharge endpoint. State passes through the static operator_list, which getOperator rebuilds and
 * the spinner listener indexes to set operator. A click validates the fields, shows the loader and
 * calls submit; the listener cancels the loader and, on "Success", stores and displays the new
 * balances before replacing the screen with the retailer dashboard. The host activity is cast to
 * Dashboard, so it must be one.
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

public class postpaid extends Fragment {

    View rootView;
    Spinner operatorSpinner;
    /**
     * Credentials and deviceId are fixed at view creation; mobileNumber and amount are overwritten
     * on each click.
     */
    String userId,tokenNumber,authKey,mobileNumber,amount,deviceId;
    EditText numberInput,amountInput;
    CustomLoader loader;
    Dashboard dashboard;
    DB db;
    RelativeLayout rootLayout;
    Button submitButton;
    /**
     * Static, so every instance shares one list; getOperator clears and refills it, and the
     * spinner positions index into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String,String>>();
    String operator;
    SharedPreferences prefs;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postpaid,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),
                "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner = (Spinner)rootView.findViewById(R.id.operator);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        numberInput = (EditText)rootView.findViewById(R.id.number);
        amountInput = (EditText)rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The header text and size are set on the Dashboard activity's shared heading view each
        // time this view is created.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Postpaid Recharge");
        dashboard.heading.setTextSize(16);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        // Runs synchronously on the calling thread before the listeners are set, so the spinner
        // already has its adapter when selection events start.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight to operator_list, because the adapter is built from
                // that list; when the adapter is set the spinner selects position 0 on layout, so
                // operator starts as the first row's id.
                operator = operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = numberInput.getText().toString();
                amount = amountInput.getText().toString();
                // The keyboard is hidden before any check, so it is dismissed whether or not the
                // input passes.
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if(amount.length() == 0){
                    ShowSnackbar("Please enter some amount.");
                } else if(!Utils.isNetworkConnectedAvail(getContext())) {
                    ShowSnackbar("No Internet Connection.");
                } else {
                    // The loader blocks the form until onResponse or onError cancels it.
                    loader.show();
                    submit();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView)snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void getOperator() {
        HashMap<String,String> mapData;
        // Clearing first stops repeated view creation from appending duplicate operators to the
        // shared list.
        operator_list.clear();
        String selectQuery = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'POST-PAID'";
        Cursor cursor = db.findCursor(selectQuery,null);
        // moveToNext places the cursor on row 0, and each loop pass reads one row then advances;
        // with 3 rows, rows 0, 1 and 2 are read and the last advance moves past the end.
        if (cursor != null && cursor.moveToNext()){
            for(int i=0;i<cursor.getCount();i++){
                mapData = new HashMap<>();
                mapData.put("operatorId",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                mapData.put("operatorName",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                mapData.put("imgUrl",cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(mapData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With no matching rows the spinner gets no adapter, no selection event fires, and
        // operator stays null.
        if(operator_list.size()>0){
            setSpinnerInfo();
        }else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        // The adapter gets the same list object the listener indexes, keeping positions and
        // operator ids aligned.
        app.active.recharge.adapters.Retailer.operator_adapter operator_adapter = new operator_adapter(getContext(),operator_list);
        operatorSpinner.setAdapter(operator_adapter);
    }

    private void submit() {
        JSONObject sendData = new JSONObject();
        JSONObject input = new JSONObject();
        // As org.json drops keys set to null, a null operator or missing preference leaves that
        // field out of the body.
        try {
            input.put("userId", userId);
            input.put("operator", operator);
            input.put("mobileNumber",mobileNumber);
            input.put("amount",amount);
            input.put("deviceId", deviceId);
            input.put("tokenNumber", tokenNumber);
            sendData.put("Multi",input);
        }catch (JSONException je){
            je.printStackTrace();
        }
        // Same URL scheme as the other retail calls, ending in the OperatorRecharge endpoint
        // resource.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(sendData)
                .addHeaders(("Authentication"),authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled first, so every parsed response, whatever its
                        // code, unblocks the form.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject responseData = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseCode = responseData.getString("response");
                                String responseObj = responseData.getString("Message");
                                if(responseCode.equals("Success")) {
                                    // commit writes both balances synchronously, so later reads of
                                    // "currentBalance" and "utilityBalance" see the new values.
                                    prefs.edit().putString("currentBalance", responseData.getString("currentBalance").toString()).putString("utilityBalance", responseData.getString("utilityBalance").toString()).commit();
                                    // Each balance is parsed as a float and shown with two
                                    // decimals, so "1234.5" is displayed as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(responseData.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(responseData.getString("utilityBalance").toString())));
                                    // After the message, the dashboard fragment is loaded and the
                                    // back stack cleared, so Back does not return to this form. A
                                    // screen the user has left has no activity to do that with.
                                    try {
                                        ShowSnackbar( responseObj);
                                    } catch (Exception e){

                                    }
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if(responseCode.equals("Fail")){
                                    try {
                                        // On "Fail" only the server's message is shown; the form
                                        // keeps its input for another try.
                                        ShowSnackbar( responseObj);
                                    } catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException je) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure hides the loader and is shown; the form keeps its
                        // input.
                        loader.cancel();
                        try {
                            // The text shown is the error object's own string form, not a server
                            // "Message" field.
                            ShowSnackbar(anError.toString());
                        } catch (Exception e){

                        }
                    }
                });
    }
}
