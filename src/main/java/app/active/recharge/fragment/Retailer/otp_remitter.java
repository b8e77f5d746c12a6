/*
 * Collects a one-time code for a remitter and posts it to the server's remitter validation
 * endpoint. onCreateView reads the stored user id, token, auth key and remitter id from the
 * "Mypreference" store once, and the submit button checks the code and connectivity before showing
 * the loader and calling submit. submit wraps the values in a "Multi" object and sends it with the
 * auth key as the "Authentication" header. The response listener shows the server's message, and
 * on "Success" asks the Dashboard activity to load remitter_number in place of this screen.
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

public class otp_remitter extends Fragment{

    View rootView;
    EditText otpInput;
    Button submitButton;
    CustomLoader loader;
    RelativeLayout rootLayout;
    SharedPreferences prefs;
    /**
     * The first four are read once in onCreateView, and getString returns null for any missing
     * key, so each may be null; otp is overwritten on every click that passes the empty check.
     */
    String userId,tokenNumber,authKey,remitterId,otp;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_otp,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),
                "SERIF", "fonts/open-sans.regular.ttf");
        otpInput = (EditText)rootView.findViewById(R.id.otp);
        submitButton = (Button)rootView.findViewById(R.id.submit_login);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        // The remitter id comes from the "remId" preference, while the mobile number sent beside
        // it is read from the static remitter_registration.getmobile only when submit runs.
        remitterId = prefs.getString("remId",null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty field is rejected; there is no length or digit check, and
                // connectivity is tested only after the code is present.
                otp = otpInput.getText().toString();
                if(otp.length() == 0){
                    ShowSnackbar("Please enter otp.");
                } else if(!Utils.isNetworkConnectedAvail(getContext())) {
                    ShowSnackbar("No Internet Connection.");
                } else {
                    // The loader stays up across the asynchronous request; the listener cancels it
                    // in the "Success" and "Fail" branches and in onError.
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
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout, so the whole form is passed to ReplaceFont.replaceFonts.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    private void ShowSnackbar(String message) {
        // The snackbar is created with empty text and its own text view is hidden, so only the
        // custom layout added below carries the message.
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
        // Adding the custom view at index 0 places it before the snackbar's built-in children,
        // whose text view is now invisible.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void submit() {
        JSONObject sendData = new JSONObject();
        JSONObject input = new JSONObject();
        // With org.json, putting a null value removes the key, so a missing preference leaves that
        // field out of the body rather than sending null.
        try {
            input.put("userId", userId);
            input.put("remitterId", remitterId);
            input.put("remitterMobile",remitter_registration.getmobile);
            input.put("otp",otp);
            input.put("tokenNumber", tokenNumber);
            // The body sent is a single "Multi" object holding userId, remitterId, remitterMobile,
            // otp and tokenNumber.
            sendData.put("Multi",input);
        }catch (JSONException je){
            je.printStackTrace();
        }
        // The URL joins the scheme and server resources directly, then adds the folder and the
        // RemitterValidation endpoint, each after a slash.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterValidation))
                .addJSONObjectBody(sendData)
                .addHeaders(("Authentication"),authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                // The reply is read as a "Multi" object whose "response" is
                                // "Success" or "Fail" and whose "Message" text is shown to the
                                // user.
                                JSONObject responseData = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseCode = responseData.getString("response");
                                String responseObj = responseData.getString("Message");
                                if(responseCode.equals("Success")) {
                                    try {
                                        ShowSnackbar(responseObj);
                                        loader.cancel();
                                        // On success the message is shown, the loader closed, and
                                        // the activity, cast to Dashboard, loads a new
                                        // remitter_number fragment.
                                        Fragment fragment = new remitter_number();
                                        ((Dashboard)getActivity()).load_firstfragment(fragment);
                                    } catch (Exception e){

                                    }
                                } else if(responseCode.equals("Fail")){
                                    loader.cancel();
                                    try {
                                        ShowSnackbar(responseObj);
                                    } catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException je) {

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A network failure only hides the loader; no message is shown and the
                        // entered code stays in the field.
                        loader.cancel();
                    }
                });
    }
}
