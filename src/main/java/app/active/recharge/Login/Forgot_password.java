/*
 * Collects a mobile number, checks it locally, and posts it to the password-reset endpoint, then
 * opens the otp screen when the server reports success. onCreate wires the submit button. Its
 * click handler checks the input and the network, shows the loader and calls submit. submit's
 * response callback cancels the loader, then either shows the server's message and starts otp with
 * the number, or only shows the message. The mobileNumber field is shared: the click handler sets
 * it, and both the request body and the extra passed to otp read it.
 */
package app.active.recharge.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Forgot_password extends AppCompatActivity {
    EditText mobileInput;
    Button submitButton;
    String mobileNumber;
    /**
     * Full-screen translucent progress dialog, shown by the click handler before each request and
     * cancelled in both the success and error callbacks.
     */
    CustomLoader loader;
    /**
     * Anchor view for every snackbar; it is assigned in onCreate, so ShowSnackbar cannot be used
     * before then.
     */
    LinearLayout rootLayout;
    /**
     * Builds a long snackbar whose own text is hidden and replaced by the inflated snackbar_custom
     * layout, so msg appears centred in white.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the default text and show the custom snackbar view instead
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView t = (TextView) snackView.findViewById(R.id.tv);
        t.setText(msg);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        // Index 0 places the custom view ahead of the hidden default text inside the snackbar's
        // layout.
        layout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Sends {"Multi": {"mobileNumber": ...}} to the ForgotPassword endpoint; the caller has
     * already shown the loader, and each callback path cancels it.
     */
    private void submit() {

        JSONObject putjsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobileNumber", mobileNumber);
            putjsonObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The address is built from string resources: scheme and server joined directly, then
        // folder and endpoint name, each after a slash.
        String URL = getString(R.string.http)+getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ForgotPassword);


        AndroidNetworking.post(URL)
                .addJSONObjectBody(putjsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without a Multi object is ignored silently, with the loader
                            // already dismissed.
                            if (response.has("Multi")) {

                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject resposnsevalue = obj.getJSONObject("Multi");
                                // getString throws if response or Message is missing; the empty
                                // catch at the end then swallows it, so the user sees nothing.
                                String status = resposnsevalue.getString("response");
                                String Message = resposnsevalue.getString("Message");
                                // Only the exact strings Success and Fail are handled; any other
                                // status gives no feedback.
                                if (status.equals("Success")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                    Intent intent = new Intent(Forgot_password.this, otp.class);
                                    // The otp screen receives the number under the mobile_number
                                    // key.
                                    intent.putExtra("mobile_number", mobileNumber);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                                } else if (status.equals("Fail")) {

                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {


                                    }
                                }


                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network and HTTP errors only dismiss the loader; no message is shown.
                        loader.cancel();
                    }
                });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(Forgot_password.this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        mobileInput = (EditText) findViewById(R.id.mobile);
        submitButton = (Button) findViewById(R.id.submit);
        loader = new CustomLoader(Forgot_password.this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (LinearLayout) findViewById(R.id.rl);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Forgot_password.this);
                mobileNumber = mobileInput.getText().toString();
                // Length is the only check here: "12345" gets the 10-digit message, while any text
                // of 10 or more characters passes.
                if (mobileNumber.length() == 0)
                    ShowSnackbar("Please enter your mobile number.");
                else if (mobileNumber.length() < 10)
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                else {
                    // Without connectivity no request is made and the loader stays hidden.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");


                    }
                }
            }
        });

    }
}
