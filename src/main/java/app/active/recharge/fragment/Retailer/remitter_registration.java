/*
 * Registers a remitter for money transfer by collecting a mobile number, name, surname and
 * pincode, and posting them to the server. The click handler first copies the inputs into fields,
 * and submit() then reads those fields, so submit() must run only after the handler has filled
 * them. The user id, token and auth key are read from SharedPreferences once, when the view is
 * created. A "Success" reply stores the returned remitter id under "remId" and opens otp_remitter
 * in the Dashboard. A "Fail" reply or a network error only shows a snackbar.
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

import org.json.JSONException;
import org.json.JSONObject;

public class remitter_registration extends Fragment {
    View rootView;
    EditText mobileInput, nameInput, surnameInput, pincodeInput;
    Button submitButton;
    LinearLayout containerLayout;
    CustomLoader loader;
    /**
     * Static, so the last submitted number is shared by every instance of this class and stays
     * after this fragment is destroyed.
     */
    public static String getmobile;
    /**
     * The first three are rewritten from the inputs on every valid click, and the rest come from
     * preferences in onCreateView.
     */
    String remitterName, remitterSurname, pincode, userId, tokenNumber, authKey, remitterId;
    SharedPreferences preferences;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_registration, container, false);
        mobileInput = rootView.findViewById(R.id.rem_no);
        nameInput = rootView.findViewById(R.id.rem_name);
        surnameInput = rootView.findViewById(R.id.rem_sname);
        pincodeInput = rootView.findViewById(R.id.rem_pin);
        submitButton = rootView.findViewById(R.id.submit);
        containerLayout = rootView.findViewById(R.id.rl);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The host activity must be a Dashboard, otherwise this cast throws ClassCastException.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Any of these may be null if the key was never saved, and org.json's put drops a key
        // whose value is null, so that key is then missing from the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmobile = mobileInput.getText().toString();
                remitterName = nameInput.getText().toString();
                pincode = pincodeInput.getText().toString();
                remitterSurname = surnameInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order and the first empty field is reported alone. Only a length
                // of zero fails, so an input of "  " passes.
                if (getmobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (remitterName.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (remitterSurname.length() == 0) {
                    ShowSnackbar("Please enter surname.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pincode.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown before the request starts, and both onResponse and
                    // onError cancel it.
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });


        return rootView;
    }


    private void ShowSnackbar(String msg) {
        // The Snackbar is built with empty text and its own text view is hidden, so only the
        // custom view added below shows the message.
        Snackbar snackbar = Snackbar.make(containerLayout, "", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the text
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent and then added at index 0 of the Snackbar layout, ahead of the
        // hidden default text.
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
        // Body shape: {"Multi": {"userId": ..., "remitterMobile": ..., "remitterName": ...,
        // "remitterSurname": ..., "pincode": ..., "tokenNumber": ...}}.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("userId", userId);
            jsonObject2.put("remitterMobile", getmobile);
            jsonObject2.put("remitterName", remitterName);
            jsonObject2.put("remitterSurname", remitterSurname);
            jsonObject2.put("pincode", pincode);
            jsonObject2.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Four string resources joined with "/" only before the folder and before the endpoint, so
        // the first two resources must already contain their own separator.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterRegister))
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

                            // A missing "Multi", "response" or "Message" key throws JSONException,
                            // which is caught below, so the user sees nothing apart from the
                            // loader closing.
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject multi = object.getJSONObject("Multi");
                            String data = multi.getString("response");
                            String msg = multi.getString("Message");
                            // Only "Success" and "Fail" are handled, and any other value is
                            // ignored.
                            if (data.equals("Success")) {
                                // The id is read from Multi.data.remitter.id. It is saved under
                                // the same "remId" key that onCreateView reads, and commit()
                                // writes it synchronously.
                                String remitterId = multi.getJSONObject("data").getJSONObject("remitter").getString("id");
                                preferences.edit().putString("remId", remitterId).commit();
                                // The fragment may be detached by the time the response arrives,
                                // and ShowSnackbar then needs a context it no longer has; opening
                                // otp_remitter needs its activity, so it is skipped then.
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                                if (!isAdded()) return;
                                otp_remitter sr = new otp_remitter();
                                ((Dashboard) getActivity()).load_fragment(sr);
                            } else if (data.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }

                            }

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Network errors dismiss the loader and show the error.
                        loader.cancel();
                        try {
                            // The raw ANError text is shown. The try guards against the fragment
                            // having lost its context.
                            ShowSnackbar(error.toString());
                        } catch (Exception e) {
                        }
                    }
                });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced across the whole view tree once the activity exists and getView()
        // returns the inflated root.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }


}
