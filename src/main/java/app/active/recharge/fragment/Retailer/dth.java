/*
 * Drives a DTH recharge screen inside the Dashboard activity. It loads DTH operators from the
 * local database into a spinner, checks the customer Id and amount the user typed, and posts JSON
 * requests to the server. The spinner selection sets operatorId and instantPayCode, and the
 * customer-info request, the recharge request and the plan browser all read them, so each uses
 * whatever operator was last selected. Both requests wrap their fields in a "Multi" object, send
 * the stored auth key in an "Authentication" header, and read "response" and "Message" back from
 * the same wrapper. A successful recharge stores the new balances, updates the dashboard and swaps
 * in the retailer dashboard fragment.
 */
package app.active.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dth extends Fragment {
    View rootView;
    /**
     * Public and static, so it holds the amount box of the most recently created view of any
     * instance of this fragment.
     */
    public static EditText amount;
    EditText mobileNumberInput;
    Spinner operatorSpinner;
    Dashboard dashboard;
    /**
     * Shared by every instance and refilled by getOperator each time a view is created; spinner
     * positions index straight into it, so its order must match the adapter's.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    Button submitButton, browsePlansButton, offerButton;
    /**
     * The first three are captured from the inputs when a button is clicked; operatorId and
     * instantPayCode come from the spinner listener and stay null until an item is selected.
     */
    String mobileNumber, rechargeAmount, operatorId,instantPayCode;
    String deviceId;
    RelativeLayout snackbarAnchor;
    /**
     * Loaded from the "Mypreference" preferences in onCreateView; they can be null if never
     * stored, and a null put into a JSONObject drops that key from the request body.
     */
    String tokenNumber, authKey;
    DB db;
    SharedPreferences prefs;
    String userId;
    CustomLoader loader;
    /**
     * One dialog per view, reused by every customer-info reply rather than created per request.
     */
    private AlertDialog dialog;



    /**
     * Hides the snackbar's own text view and inserts the custom layout at index 0, so only the
     * centered white message shows. getContext() is null once the fragment is detached, which is
     * why callers inside network callbacks wrap this in try/catch.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textV = (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
        textV.setVisibility(View.INVISIBLE);
        View snackbar_view = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView) snackbar_view.findViewById(R.id.image);
        TextView snackbar_txtview = (TextView) snackbar_view.findViewById(R.id.tv);
        snackbar_txtview.setText(msg);
        snackbar_txtview.setGravity(Gravity.CENTER);
        snackbar_txtview.setTextColor(Color.WHITE);
        snackBarLayout.setPadding(10, 0, 0, 0);
        snackBarLayout.addView(snackbar_view, 0);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dth, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // Building the dialog here runs its constructor, which fills the static AlertDialog view
        // fields used later by customer_info.
        dialog=new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        snackbarAnchor = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        mobileNumberInput = (EditText) rootView.findViewById(R.id.number);
        amount = (EditText) rootView.findViewById(R.id.amount);
        browsePlansButton = (Button) rootView.findViewById(R.id.browse);
        offerButton = (Button) rootView.findViewById(R.id.our_offer);

        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("DTH Recharge");
        dashboard.heading.setTextSize(16);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        // The key is spelled "authoKey" and must match the spelling used wherever it is stored.
        authKey = prefs.getString("authoKey", null);
        // Fills operator_list before the listener below is attached; once the adapter is set, the
        // spinner reports its initial selection, so the first operator is picked up without a user
        // tap.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position maps one-to-one onto operator_list because the adapter was built from
                // that same list.
                operatorId = operator_list.get(position).get("operatorId");
                instantPayCode = operator_list.get(position).get("instantPayCode");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Checks the customer Id before asking the server for the customer's details. Lengths 6 to
        // 16 pass: "12345" is rejected, "1234567890" goes through.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileNumberInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 6 || mobileNumber.length() > 16) {
                    ShowSnackbar("Please enter a valid customer Id.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                        // Shown before the request; each callback of customer_info cancels it.
                        loader.show();
                        customer_info();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }

                }

            }
        });


        // Opens the plan browser for the selected operator without checking the inputs;
        // instantPayCode is null if no operator was ever selected.
        browsePlansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Browse_Plans.class);
                intent.putExtra("PlanCode", instantPayCode);
                intent.putExtra("searchbar", "dth");
                startActivity(intent);

            }
        });


        // Same customer Id rule as the offer button, then the amount only has to be non-empty; its
        // numeric value is not checked here.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = mobileNumberInput.getText().toString();
                rechargeAmount = amount.getText().toString();

                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your customer Id.");
                } else if (mobileNumber.length() < 6 || mobileNumber.length() > 16) {
                    ShowSnackbar("Please enter a valid customer Id.");
                } else {

                     if (rechargeAmount.length() == 0) {
                        ShowSnackbar("Please enter some amount.");
                    } else {

                        if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                            loader.show();
                            submit();
                        } else {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }


                }

            }
        });


        return rootView;
    }


    /**
     * Sends userId, operator, mobileNumber and tokenNumber inside "Multi" to the customer-info
     * endpoint, whose URL is joined from string resources as http + server + "/" + folder + "/" +
     * endpoint.
     */
    private void customer_info() {


        JSONObject object = new JSONObject();
        JSONObject innerData = new JSONObject();
        try {
            innerData.put("userId", userId);
            innerData.put("operator", operatorId);
            innerData.put("mobileNumber", mobileNumber);
            innerData.put("tokenNumber", tokenNumber);
            object.put("Multi", innerData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.DthCusomerInfo))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first so the loader closes even when the reply has no "Multi"
                        // or fails to parse. A screen the user has left shows nothing more.
                        loader.cancel();
                        if (!isAdded()) return;
                        try {
                            // A reply without "Multi" does nothing beyond the loader already being
                            // closed.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject innerData = object.getJSONObject("Multi");

                                String responsecode = innerData.getString("response");
                                String msg = innerData.getString("Message");

                                // Only "Success" and "Fail" are handled; any other response value
                                // leaves the screen unchanged.
                                if (responsecode.equals("Success")) {

                                    JSONArray profileData=innerData.getJSONArray("records");

                                    // Every record writes into the same static dialog views and
                                    // shows the same dialog, so with several records the last one
                                    // is what remains on screen.
                                    for (int i = 0; i < profileData.length(); i++) {

                                        JSONObject obj = profileData.getJSONObject(i);
                                        String monthly_rech=obj.getString("MonthlyRecharge");
                                        String balance=obj.getString("Balance");
                                        String customerName=obj.getString("customerName");
                                        String stat=obj.getString("status");
                                        String date=obj.getString("NextRechargeDate");
                                        String planname=obj.getString("planname");
                                        loader.cancel();
                                        dialog.show();
                                        // Each line pairs a label and a value in separate font
                                        // colors, rendered through Html.fromHtml.
                                        String n="<font color=#1b96bf>Name - </font> <font color=#aca6a6>"+customerName+"</font>";
                                        AlertDialog.name.setText(Html.fromHtml(n));
                                        String b="<font color=#1b96bf>Balance -</font> <font color=#aca6a6>"+balance+"</font>";
                                        AlertDialog.balance.setText(Html.fromHtml(b));
                                        String rc="<font color=#1b96bf>Monthly Recharge - </font> <font color=#aca6a6>"+monthly_rech+"</font>";
                                        AlertDialog.recharge.setText(Html.fromHtml(rc));
                                        String s="<font color=#1b96bf>Monthly Status -  </font> <font color=#aca6a6>"+stat+"</font>";
                                        AlertDialog.status.setText(Html.fromHtml(s));
                                        String d ="<font color=#1b96bf>Recharge Date - </font> <font color=#aca6a6>"+date+"</font>";
                                        AlertDialog.date.setText(Html.fromHtml(d));
                                        String pl="<font color=#1b96bf>Plan -  </font> <font color=#aca6a6>"+planname+"</font>";
                                        AlertDialog.plan.setText(Html.fromHtml(pl));
                                        // Re-attached for each record; dismissing only hides the
                                        // dialog, so it can be shown again by a later reply.
                                        AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                    }
                                } else if (responsecode.equals("Fail")) {
                                    ShowSnackbar(msg);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // The snackbar call is wrapped because the fragment may already be
                        // detached when the error arrives.
                        loader.cancel();
                        try {
                            ShowSnackbar(anError.toString());
                        } catch (Exception e) {
                        }
                    }
                });


    }


    /**
     * Clears the shared list, then copies four columns from each operator row whose serviceName is
     * 'DTH' into a map under the keys the spinner listener and adapter read.
     */
    private void getOperator() {

        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'DTH'";
        Cursor c = db.findCursor(query, null);
        // moveToNext here lands on the first row; the loop then reads getCount rows, moving
        // forward after each, so with 3 rows it reads rows 0, 1 and 2.
        if (c != null && c.moveToNext()) {

            for (int i = 0; i < c.getCount(); i++) {

                HashMap<String, String> hashmap = new HashMap<>();

                String operatorId = c.getString(c.getColumnIndex(DB.Table.Name.operatorId.toString()));
                String operatorName = c.getString(c.getColumnIndex(DB.Table.Name.operatorName.toString()));
                String imgUrl = c.getString(c.getColumnIndex(DB.Table.Name.imgUrl.toString()));
                String instantPayCode = c.getString(c.getColumnIndex(DB.Table.Name.instantPayCode.toString()));

                hashmap.put("operatorId", operatorId);
                hashmap.put("operatorName", operatorName);
                hashmap.put("imgUrl", imgUrl);
                hashmap.put("instantPayCode", instantPayCode);
                operator_list.add(hashmap);
                c.moveToNext();
            }

        }
        c.close();
        // With no DTH rows the spinner gets no adapter, so operatorId stays null, and the user
        // sees "Data not found."
        if (operator_list.size() > 0) {

            setSpinnerInfo();

        } else {

            ShowSnackbar("Data not found.");
        }

    }

    private void setSpinnerInfo() {

        // The adapter gets the static list itself, so a later getOperator refill changes the same
        // list it shows.
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);

    }

    /**
     * Same request shape as customer_info plus amount and deviceId, posted to the recharge
     * endpoint.
     */
    private void submit() {

        JSONObject object = new JSONObject();
        JSONObject innerData = new JSONObject();

        try {
            innerData.put("userId", userId);
            innerData.put("operator", operatorId);
            innerData.put("mobileNumber", mobileNumber);
            innerData.put("amount", rechargeAmount);
            innerData.put("deviceId", deviceId);
            innerData.put("tokenNumber", tokenNumber);
            object.put("Multi", innerData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();

                        // A JSONException anywhere in the reply ends handling silently; the loader
                        // has already been cancelled above.
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject innerData = object.getJSONObject("Multi");

                                String responsecode = innerData.getString("response");
                                String msg = innerData.getString("Message");

                                if (responsecode.equals("Success")) {

                                    // commit writes synchronously, so the new balances are stored
                                    // before the dashboard is replaced below.
                                    prefs.edit().putString("currentBalance", innerData.getString("currentBalance").toString())
                                            .putString("utilityBalance", innerData.getString("utilityBalance").toString()).commit();

                                    // Shown with two decimals, e.g. "1234.5" becomes "1234.50" and
                                    // "99" becomes "99.00".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(innerData.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(innerData.getString("utilityBalance").toString())));

                                    // Any failure while showing the message is swallowed, so the
                                    // switch to the dashboard fragment below still runs while the
                                    // screen is shown. A screen the user has left has no activity.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                    // getContext() is cast to Dashboard just below, so the
                                    // fragment must still be attached; otherwise the rest of the
                                    // success path is skipped.
                                    if (!isAdded()) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();


                                } else if (responsecode.equals("Fail")) {

                                    try {
                                        ShowSnackbar(msg);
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
                        try {
                            ShowSnackbar(anError.toString());
                        } catch (Exception e) {
                        }
                    }
                });


    }

    /**
     * Runs after the view exists, so getView() returns the root inflated in onCreateView and its
     * fonts can be replaced.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }


    /**
     * A full-screen dialog whose constructor inflates the detail layout and stores its views in
     * static fields. Each new instance overwrites those fields, so they always refer to the views
     * of the most recently constructed dialog, which is the one the fragment reaches through the
     * class name.
     */
    public static class AlertDialog extends Dialog {
        public static TextView name,date,balance,recharge,status,plan;
        public static RelativeLayout close;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_dth_detail);
            name=(TextView)findViewById(R.id.name);
            date=(TextView)findViewById(R.id.date);
            balance=(TextView)findViewById(R.id.balance);
            recharge=(TextView)findViewById(R.id.monthly_rec);
            status=(TextView)findViewById(R.id.status);
            plan=(TextView)findViewById(R.id.plan);
            close=(RelativeLayout)findViewById(R.id.close_btn);
        }
    }
}
