/*
 * Runs the prepaid mobile recharge screen inside the Dashboard activity. It loads PRE-PAID
 * operators from the local database into a spinner, checks the mobile number and amount, and posts
 * a recharge request wrapped in a "Multi" JSON object. onCreateView wires the views, reads userId,
 * tokenNumber and authKey from the "Mypreference" store, fills operator_list, then attaches the
 * listeners. The spinner listener sets operatorId and instantPayCode, which the offers, browse and
 * submit actions read later. A "Success" reply saves the new balances to preferences, shows them
 * on the Dashboard and swaps to the retailer dashboard fragment.
 */
package app.active.recharge.fragment.Retailer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import app.active.recharge.Activity.Browse_Plans;
import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Activity.Offers;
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

public class prepaid extends Fragment
{
    /**
     * Static, so one list is shared by every instance and outlives the view. getOperator clears it
     * before refilling, and spinner positions index straight into it, so the adapter and this list
     * must hold the same rows in the same order.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    View rootView;
    Spinner operatorSpinner;
    EditText mobileInput;
    Button browseButton,offersButton,submitButton;
    /**
     * Public and static, so other classes can reach the amount field without holding this
     * fragment. It points at the view inflated by the most recent onCreateView.
     */
    public static EditText amount;
    DB database;
    /**
     * operatorId and instantPayCode stay null until the spinner reports a selection. mobileNumber
     * and amountValue are captured at click time and then read by submit().
     */
    String userId,tokenNumber,authKey,mobileNumber,operatorId,instantPayCode,amountValue,deviceId;
    CustomLoader loader;
    Dashboard dashboard;
    SharedPreferences preferences;
    RelativeLayout snackbarLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF","fonts/open-sans.regular.ttf");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        snackbarLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        mobileInput = (EditText) rootView.findViewById(R.id.number);
        amount =(EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        browseButton=(Button) rootView.findViewById(R.id.browse);
        offersButton=(Button) rootView.findViewById(R.id.our_offer);
        database=new DB(getContext());
        // Sent as deviceId in every recharge request built by submit().
        deviceId = Utils.getDeviceID(getContext());
        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Prepaid Recharge");
        dashboard.heading.setTextSize(16);

        // The auth key is read under the key "authoKey", spelled as it is stored. A key that is
        // missing reads as null.
        preferences=getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId=preferences.getString("userId", null);
        tokenNumber=preferences.getString("tokenNumber", null);
        authKey=preferences.getString("authoKey", null);

        // The operators are loaded and the adapter is set before the selection listener is
        // attached. The listener still gets the initial selection, because Android spinners report
        // position 0 after layout.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // position is the row index in operator_list. For example, position 2 is the third
                // PRE-PAID row read from the cursor, and its stored operatorId is what gets sent.
                operatorId = operator_list.get(position).get("operatorId");
                instantPayCode = operator_list.get(position).get("instantPayCode");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        offersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mobileNumber = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only the length is checked, and only from below. Five characters get the
                // 10-digit message, while twelve characters pass.
                if (mobileNumber.length() == 0)
                {
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if (mobileNumber.length() < 10)
                {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else
                {
                    // Offers receives the typed number, the selected operatorId and "prepaid" as
                    // requestFrom.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        Intent i = new Intent(getActivity(), Offers.class);
                        i.putExtra("mobile_no",mobileNumber);
                        i.putExtra("operator_id",operatorId);
                        i.putExtra("requestFrom","prepaid");
                        startActivity(i);
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No input is checked here, so instantPayCode is passed as it stands and is null
                // if no operator has been selected.
                Intent i = new Intent(getActivity(), Browse_Plans.class);
                i.putExtra("PlanCode",instantPayCode);
                i.putExtra("searchbar","prepaid");
                startActivity(i);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mobileNumber = mobileInput.getText().toString();
                amountValue = amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0)
                {
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if (mobileNumber.length() < 10)
                {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if (amountValue.length() == 0)
                {
                    ShowSnackbar("Please enter some amount.");
                }
                else
                {
                    if (Utils.isNetworkConnectedAvail(getContext()))
                    {
                        // The loader is shown before the request, and both onResponse and onError
                        // cancel it.
                        loader.show();
                        submit();
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }
    private void ShowSnackbar(String msg)
    {
        // The snackbar is created with empty text. Its own text view is hidden and the custom
        // layout, inserted at index 0, carries msg instead.
        Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv1 = (TextView)layout.findViewById(R.id.snackbar_text);
        tv1.setVisibility(View.INVISIBLE);
        // inflate snackbar custom view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackview = inflater.inflate(R.layout.snackbar_custom, null);
        // add the custom snack bar layout to snackbar layout
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView tv = (TextView) snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // The left padding of 10 is applied to the snackbar container that holds the inserted
        // custom view.
        layout.setPadding(10,0,0,0);
        layout.addView(snackview, 0);
        snackbar.show();
    }
    private void getOperator()
    {
        operator_list.clear();
        // Selects only the operator rows whose service column equals 'PRE-PAID'.
        String query = " SELECT * FROM operator WHERE "+DB.Table.Name.serviceName.toString()+" = 'PRE-PAID'";
        Cursor cursor = database.findCursor(query, null);
        if (cursor != null)
        {
            // moveToNext places the cursor on the first row. The loop then runs getCount times,
            // reading the current row and then advancing, so with 3 rows each row is read once.
            if (cursor.moveToNext())
            {
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> plan = new HashMap<>();
                    plan.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                    plan.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                    plan.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                    plan.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                    operator_list.add(plan);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        // If the list is empty, the spinner gets no adapter, operatorId stays null and the user
        // sees "Data not found."
        if(operator_list.size()>0)
        {
            setSpinnerInfo();
        }
        else
        {
            ShowSnackbar("Data not found.");
        }
    }
    private void setSpinnerInfo()
    {
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }
    private void submit()
    {
        // The URL is joined from string resources as http + server + "/" + folder + "/" + the
        // OperatorRecharge endpoint.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge);
        JSONObject jsonBody=new JSONObject();
        JSONObject jR=new JSONObject();
        try
        {
            jR.put("userId",userId);
            jR.put("operator",operatorId);
            jR.put("mobileNumber",mobileNumber);
            jR.put("amount",amountValue);
            jR.put("deviceId",deviceId);
            jR.put("tokenNumber",tokenNumber);
            // The body has the shape {"Multi": {userId, operator, mobileNumber, amount, deviceId,
            // tokenNumber}}. A JSONException is only printed, so the request is still sent with
            // whatever fields were already added.
            jsonBody.put("Multi",jR);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();
                        try {
                            // A reply without "Multi" does nothing beyond closing the loader.
                            if (response.has("Multi"))
                            {
                                JSONObject res=new JSONObject(response.toString());
                                JSONObject multi=res.getJSONObject("Multi");
                                String res1=multi.getString("response");
                                String msg1=multi.getString("Message");
                                // Only "Success" and "Fail" are acted on. Any other response value
                                // leaves the screen as it is.
                                if (res1.equals("Success"))
                                {
                                    // commit writes both balances synchronously, before the
                                    // Dashboard labels are updated from the same values.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                    // The balance is shown with two decimals. For example,
                                    // "1234.5" is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // Failures while showing the message are swallowed, so the
                                    // move to the retailer dashboard and the backstack clear still
                                    // happen while the screen is shown. A screen the user has left
                                    // has no activity to do them with.
                                    try
                                    {
                                        ShowSnackbar(msg1);
                                    }
                                    catch (Exception ere){
                                    }
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                                else if (res1.equals("Fail"))
                                {
                                    try
                                    {
                                        ShowSnackbar(msg1);
                                    }
                                    catch (Exception ere){
                                    }

                                }
                            }

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    @Override
                    public void onError(ANError error)
                    {
                        // Network errors are logged and shown to the user.
                        loader.cancel();
                        Log.d("kok--",String.valueOf(error));
                        try
                        {
                            // The snackbar shows the ANError's toString text.
                            ShowSnackbar(error.toString());
                        }
                        catch (Exception ere){
                        }
                    }
                });

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the view, so getView() holds the inflated tree
        // whose fonts are replaced.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
}
