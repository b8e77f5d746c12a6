/*
 * Pays a water bill from a list of operators taken from the local database. onCreateView loads the
 * rows with serviceName 'WATER' into a static list that backs the spinner, and each spinner
 * selection stores that row's operatorId. After the consumer number and amount pass a non-empty
 * check, submit() posts them with the stored credentials and the device id. A "Success" reply
 * saves the new current and utility balances to preferences and shows them on the Dashboard. It
 * then loads Dashboard_frag_retailer and clears the back stack. "Fail" and network errors only
 * show a message.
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

public class water extends Fragment {

    View rootView;
    /**
     * Static and shared by every instance. It is cleared and refilled on each onCreateView, and
     * spinner positions index straight into it because the adapter is built on this same list.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    Spinner operatorSpinner;
    Button submitButton;
    DB database;
    CustomLoader loader;
    RelativeLayout container;
    EditText consumerNoInput, amountInput;
    /**
     * operator is set only by the spinner listener. consumerNumber and amount are set on each
     * click, and the credentials come from preferences.
     */
    String operator, amount, deviceId, userId, tokenNumber, authKey, consumerNumber;
    SharedPreferences preferences;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner = rootView.findViewById(R.id.operator);
        this.container = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        consumerNoInput = rootView.findViewById(R.id.consmer_no);
        amountInput = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        // Read once per view creation and sent with every recharge request.
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Water Bill");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);



        // Runs before the listener is attached, so the list is filled before any selection looks
        // up a position.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operator_list directly. For example, position 1 gives the
                // second database row's operatorId.
                operator = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNoInput.getText().toString();
                amount = amountInput.getText().toString();
                // Only emptiness is checked here. The amount's number format is not validated
                // before sending.
                if(consumerNumber.length()==0){
                    ShowSnackbar("Please enter your consumer number.");
                }else if(amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }else if(Utils.isNetworkConnectedAvail(getContext())){
                    loader.show();
                    submit();
                }else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

        return rootView;
    }



    private void getOperator() {
        operator_list.clear();
        // The column name comes from the DB enum's toString, and rows match when that column
        // equals the literal 'WATER'.
        String sql = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'WATER'";
        Cursor cursor = database.findCursor(sql, null);
        if (cursor != null) {
            // The first moveToNext lands on row 0. The loop then reads getCount rows and advances
            // after each one. With 3 rows it reads rows 0, 1 and 2, and the final moveToNext moves
            // past the end.
            if (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getCount(); i++) {

                    HashMap<String, String> map = new HashMap<String, String>();

                    // Each map holds operatorId, operatorName and imgUrl, and the whole list is
                    // handed to operator_adapter.
                    map.put("operatorId",
                            cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                    map.put("operatorName",
                            cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                    map.put("imgUrl",
                            cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));

                    operator_list.add(map);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        // The adapter is set only when at least one row was found. Otherwise a message is shown,
        // wrapped in try in case the view is not ready.
        if(operator_list.size()>0){
            setSpinnerInfo();
        }else{
            try{
                ShowSnackbar("Data not found.");
            }catch (Exception e){

            }
        }

    }

    private void setSpinnerInfo() {
        // The adapter receives the same list object, so positions line up with operator_list.
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }

    private void ShowSnackbar(String msg) {
        // Built the same way as in the registration screen: empty Snackbar text, default text view
        // hidden, custom view inserted at index 0.
        Snackbar snackbar = Snackbar.make(container, "", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the text
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        // Configure the view
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();
    }


    private void submit() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {

            // The consumer number is sent under the "mobileNumber" key. A null operator, token or
            // user id drops its key from the body.
            jsonObject2.put("userId", userId);
            jsonObject2.put("operator", operator);
            jsonObject2.put("mobileNumber", consumerNumber);
            jsonObject2.put("amount", amount);
            jsonObject2.put("deviceId", deviceId);
            jsonObject2.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject2);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        try {
                            // A reply without "Multi" is ignored after the loader is cancelled.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multi = object.getJSONObject("Multi");
                                String data = multi.getString("response");
                                String msg = multi.getString("Message");
                                if (data.equals("Success")) {
                                    // Both balances are stored as the server's strings. They are
                                    // then parsed as floats and shown with two decimals, so
                                    // "1234.5" appears as "1234.50".
                                    String currentBalance = multi.getString("currentBalance").toString();
                                    String utilityBalance = multi.getString("utilityBalance").toString();
                                    preferences.edit().putString("currentBalance", currentBalance).
                                            putString("utilityBalance", utilityBalance).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){
                                    }

                                    // A screen the user has left has no activity to go back with.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (data.equals("Fail")) {
                                    try{
                                        ShowSnackbar(msg);
                                    }catch (Exception e){

                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Network errors dismiss the loader and are shown to the user.
                        loader.cancel();
                        try{
                            // The raw ANError text is shown, and the try covers the case where the
                            // view or context is gone.
                            ShowSnackbar(error.toString());
                        }catch (Exception e){
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated layout whose fonts are
        // replaced.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

}
