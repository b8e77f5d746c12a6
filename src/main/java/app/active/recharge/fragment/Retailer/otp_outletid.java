/*
 * A retailer screen that asks for an OTP as soon as it opens, then submits the entered OTP to
 * register an outlet. On success it saves the returned outletId and moves to the screen named by
 * the "_from" argument. onCreateView reads the credentials from "Mypreference", calls getotp at
 * once, and wires up the submit button, the resend button and the back key. getotp and submit each
 * post a {"Multi": {...}} body with the auth key header, close the loader on "Success" or "Fail",
 * and show the server Message in a snackbar anchored on rootLayout. The back key loads
 * Dashboard_frag_retailer and clears the back stack.
 */
package app.active.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class otp_outletid extends Fragment {
    View rootView;
    EditText otpInput;
    /**
     * otp holds the last submitted input; source is the "_from" argument that picks the next
     * screen after registration.
     */
    String otp,source;
    String userId,tokenNumber,authKey;
    CustomLoader loader;
    SharedPreferences preferences;
    Button submitButton;
    ImageView resendButton;
    RelativeLayout rootLayout;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup vg = (ViewGroup)getView();
        ReplaceFont.replaceFonts(vg);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.outlet_otp,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");
        otpInput=(EditText)rootView.findViewById(R.id.otp);
        submitButton=(Button)rootView.findViewById(R.id.submit_login);
        resendButton=(ImageView)rootView.findViewById(R.id.resend);
        rootLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);
        // The first request goes out without the loader being shown, while a resend shows it
        // first; in both cases the reply closes it.
        getotp();
        // getArguments must be non-null here, or this throws NullPointerException; if "_from" is
        // absent, source stays null.
        source=getArguments().getString("_from");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp=otpInput.getText().toString();
                // Only emptiness is checked, not the length or the digits.
                if(otp.length()==0){
                    ShowSnackbar("Please enter otp.");
                }
                else{
                    // Only submit checks connectivity; the resend path posts directly and relies
                    // on onError.
                    if(Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();
                        submit();
                    }else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.show();
                getotp();
            }
        });
        // The root view must be focusable and hold focus to receive key events, or the back-key
        // listener never fires.
        rootView.setFocusableInTouchMode( true);rootView.requestFocus();
        // Back key returns to the retailer dashboard
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {

                    Dashboard_frag_retailer fm=new Dashboard_frag_retailer();
                    Dashboard act=(Dashboard)getActivity();
                    act.load_fragment(fm);
                    Dashboard m= (Dashboard) getContext();
                    m.clearBackstack();
                    // Returning true consumes the key, so the activity's default back handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        } );
        return rootView;
    }
    /**
     * Sends {"Multi": {userId, tokenNumber}} to the OutletOtp endpoint with authKey in the
     * "Authentication" header.
     */
    private void getotp() {
        JSONObject params = new JSONObject();
        JSONObject details = new JSONObject();
        try {
            details.put("userId", userId);
            details.put("tokenNumber", tokenNumber);
            params.put("Multi", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ur=getString(R.string.http)+getString(R.string.server)+"/"+getString( R.string.folder)+ "/"+getString(R.string.OutletOtp);
        AndroidNetworking.post(ur).addJSONObjectBody(params).addHeaders("Authentication", authKey)
                .setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("Multi")) {
                        JSONObject json = new JSONObject(response.toString());
                        json = json.getJSONObject("Multi");
                        String responseStatus = json.getString("response");
                        // Message is read before the status is checked, so a reply without it
                        // throws JSONException, which is swallowed and leaves the loader showing.
                        final String message = json.getString("Message");
                        // On "Success" and on "Fail" the loader closes and the message is shown.
                        // Any other value returns silently.
                        if (responseStatus.equals("Success")) {
                            // If cancelling the loader throws, handling stops and no message is
                            // shown.
                            try {
                                loader.cancel();
                            } catch (Exception e) {
                                return;
                            }
                        } else if (responseStatus.equals("Fail")) {
                            loader.cancel();
                        } else {
                            return;
                        }
                        try {
                            ShowSnackbar(message);
                        } catch (Exception e) {

                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    // The error text shown is ANError's toString, not a server message.
                    ShowSnackbar(anError.toString());
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Sends {"Multi": {userId, otp, tokenNumber}} to the OutletRegister endpoint; otp is the value
     * read by the submit click.
     */
    private void submit() {
        JSONObject params = new JSONObject();
        JSONObject details = new JSONObject();
        try {
            details.put("userId", userId);
            details.put("otp",otp);
            details.put("tokenNumber",tokenNumber );
            params.put("Multi", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ur=getString(R.string.http)+getString(R.string.server)+"/"+getString( R.string.folder)+ "/"+getString(R.string.OutletRegister);
        AndroidNetworking.post(ur).addJSONObjectBody(params).addHeaders("Authentication", authKey)
                .setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("Multi")) {
                        JSONObject json = new JSONObject(response.toString());
                        json = json.getJSONObject("Multi");
                        String responseStatus = json.getString("response");
                        final String message = json.getString("Message");
                        if (responseStatus.equals("Success")) {
                            try {
                                // A fragment the user has left shows and opens nothing, but the
                                // outletId is still saved.
                                if (isAdded()) ShowSnackbar(message);
                                // A success reply without outletId throws here before
                                // loader.cancel runs, so the catch below returns with the loader
                                // still showing.
                                String outletid=json.getString("outletId");
                                preferences.edit().putString("outletId",outletid).commit();
                                loader.cancel();
                                // getActivity is used only after this check, since a detached
                                // fragment has no Dashboard to load into.
                                if (!isAdded()) return;
                                // Any other source value leaves the user on this screen after the
                                // message.
                                if(source.contentEquals("electricity")) {
                                    electricity fragment = new electricity();
                                    Dashboard dashboard=(Dashboard)getActivity();
                                    dashboard.load_firstfragment(fragment);

                                } else if(source.contentEquals("moneyTRansfer")) {
                                    remitter_number fragment = new remitter_number();
                                    Dashboard dashboard=(Dashboard)getActivity();
                                    dashboard.load_firstfragment(fragment);
                                }
                                return;
                            } catch (Exception e) {
                                // Any failure in this block, such as a null source, ends
                                // handling. Steps already done, like saving outletId, stay done.
                                return;
                            }
                        } else if (responseStatus.equals("Fail")) {
                            loader.cancel();
                        } else {
                            return;
                        }
                        try {
                            ShowSnackbar(message);
                        } catch (Exception e) {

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
     * Same custom snackbar as elsewhere, but anchored on this fragment's rootLayout, so it needs
     * the view to still exist.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
