/*
 * Runs the money-transfer entry screen: it takes a remitter's mobile number and posts it, with
 * userId and tokenNumber, to the remitter-details endpoint. The reply decides the next screen.
 * "Success" stores the remitter id under "remId", fills Beneficiary_list and opens
 * beneficiary_list, while "Fail" opens remitter_registration. When the stored outletId is "0",
 * onCreateView first loads otp_outletid with "_from" set to "moneyTRansfer". getmobile and
 * Beneficiary_list are static, so other classes can reach them without an instance.
 */
package app.active.recharge.fragment.Retailer;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class remitter_number extends Fragment
{
    LinearLayout snackbarLayout;
    View rootView;
    Button submitButton;
    EditText mobileInput;
    CustomLoader loader;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * These values are read once from "Mypreference" in onCreateView. Keys that are missing read
     * as null.
     */
    String userId,tokenNumber,authKey,remitterId,outletId;
    /**
     * Holds the last number the user submitted. It is static and is read again when the request
     * body is built.
     */
    public static String getmobile;
    /**
     * Each entry maps the eleven beneficiary fields, id through imps, to their string values from
     * the reply.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.remitter_mobile_number, container, false);
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        snackbarLayout = (LinearLayout) rootView.findViewById(R.id.rl);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        preferences=getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId=preferences.getString("userId", null);
        tokenNumber=preferences.getString("tokenNumber", null);
        authKey=preferences.getString("authoKey", null);
        remitterId=preferences.getString("remId", null);
        outletId=preferences.getString("outletId", null);


        // Only an outletId of exactly "0" starts the outlet OTP screen. The rest of onCreateView
        // still runs and returns this fragment's view.
        if(outletId.contentEquals("0"))
        {
            Bundle bundle = new Bundle();
            bundle.putString("_from", "moneyTRansfer");
            Fragment fragment = new otp_outletid();
            fragment.setArguments(bundle);
            ((Dashboard) getActivity()).load_fragment(fragment);
        }


        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getmobile = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only emptiness is checked, so a number of any length is sent.
                if (getmobile.length() == 0)
                {
                    ShowSnackbar("Please enter mobile number.");
                }
                else
                {
                    if (Utils.isNetworkConnectedAvail(getContext()))
                    {
                        // The loader is shown here, and both callbacks cancel it.
                        loader.show();
                        getbeneficiarylist();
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
    public void getbeneficiarylist()
    {

        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterDetails);
        JSONObject jsonBody=new JSONObject();
        JSONObject jR=new JSONObject();
        try
        {
            jR.put("userId", userId);
            // getmobile is read when the body is built, so it carries the number captured by the
            // latest click.
            jR.put("remitterMobile", getmobile);
            jR.put("tokenNumber", tokenNumber);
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
                        if(Beneficiary_list!=null)
                        {
                            // Any reply empties the list before parsing, including a "Fail" reply
                            // or one that fails to parse.
                            Beneficiary_list.clear();
                        }
                        try {
                            JSONObject res=new JSONObject(response.toString());
                            JSONObject multi=res.getJSONObject("Multi");
                            String res1=multi.getString("response");
                            // The reply is read as Multi.response. On "Success", the remitter id
                            // comes from data.remitter.id and the entries from data.beneficiary.
                            if(res1.equals("Success"))
                            {
                                JSONObject cdata=multi.getJSONObject("data");
                                JSONObject remitter=cdata.getJSONObject("remitter");
                                String remId=remitter.getString("id");
                                // commit stores remId before the beneficiaries are parsed, so it
                                // is saved even if a later entry throws.
                                preferences.edit().putString("remId",remId).commit();
                                JSONArray beneficiary_array=cdata.getJSONArray("beneficiary");
                                // getString throws when a key is missing. The exception is caught
                                // silently below, so the list keeps only the entries parsed so far
                                // and no navigation happens.
                                for(int i=0;i<beneficiary_array.length();i++)
                                {
                                    JSONObject cn=beneficiary_array.getJSONObject(i);
                                    HashMap<String, String> Beneficiary = new HashMap<>();
                                    Beneficiary.put("id", cn.getString("id"));
                                    Beneficiary.put("name", cn.getString("name"));
                                    Beneficiary.put("mobile", cn.getString("mobile"));
                                    Beneficiary.put("account", cn.getString("account"));
                                    Beneficiary.put("bank", cn.getString("bank"));
                                    Beneficiary.put("status", cn.getString("status"));
                                    Beneficiary.put("last_success_date", cn.getString("last_success_date"));
                                    Beneficiary.put("last_success_name", cn.getString("last_success_name"));
                                    Beneficiary.put("last_success_imps", cn.getString("last_success_imps"));
                                    Beneficiary.put("ifsc", cn.getString("ifsc"));
                                    Beneficiary.put("imps", cn.getString("imps"));
                                    Beneficiary_list.add(Beneficiary);
                                }

                                // The list and remId are kept, but a detached fragment has no
                                // Dashboard to navigate with.
                                if (!isAdded()) return;
                                ((Dashboard) getContext()).load_fragment(new beneficiary_list());

                            }
                            else if(res1.equals("Fail"))
                            {
                                // A "Fail" reply, which carries no beneficiary data, leads to the
                                // registration screen instead.
                                if (!isAdded()) return;
                                ((Dashboard) getContext()).load_fragment(new remitter_registration());
                            }
                        } catch (JSONException e1) {

                        }
                    }
                    @Override
                    public void onError(ANError error)
                    {
                        // Errors close the loader and show the error, and the list keeps its
                        // previous contents.
                        loader.cancel();
                        if (isAdded()) ShowSnackbar(error.toString());
                    }
                });
    }
    private void ShowSnackbar(String msg)
    {
        // The snackbar is built the same way as elsewhere: empty snackbar text, default text view
        // hidden, custom layout with msg inserted at index 0.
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
        layout.setPadding(10,0,0,0);
        layout.addView(snackview, 0);
        snackbar.show();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Replaces fonts across the fragment's view tree once the activity exists and the view has
        // been returned.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
}
