/*
 * Sets a new password using a one-time code. The mobile number arrives as the "mobile_number"
 * Intent extra, while the password, its confirmation and the code come from the form. The submit
 * handler copies the inputs into fields and validates them in order; if a network is available, it
 * shows the loader and calls create_password. create_password posts {"Multi": {password,
 * mobileNumber, otp}}. On "Success" the callback opens Login; on "Fail" it shows the server
 * message and, when otpAttempt is "3", opens Forgot_password.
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

public class otp extends AppCompatActivity {

    Button submitButton;
    EditText passwordInput, confirmPasswordInput, otpInput;
    /**
     * The otp field holds the entered code. Inside the listeners, otp.this still names the
     * activity, because the class and the field share the name.
     */
    String password, confirmPassword, otp, mobileNumber;
    CustomLoader loader;
    LinearLayout rootLayout;

    /**
     * Hides the Snackbar's stock text and inserts snackbar_custom at index 0 of its layout,
     * anchored to rootLayout.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);


        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);


        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Reads the three fields set by the click handler. If a put throws, the Multi wrapper is
     * skipped and an empty object is posted.
     */
    private void create_password() {
        JSONObject mainIndex = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("password", password);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("otp", otp);

            mainIndex.put("Multi", Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL is built from the same http, server and folder resources, ending with
        // CreatePassword.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.CreatePassword))
                .addJSONObjectBody(mainIndex) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing so the loader closes even when the response
                        // body is unusable.
                        loader.cancel();
                        try {
                            // A response without Multi, or with a response value other than
                            // Success or Fail, is silently ignored.
                            if (response.has("Multi")) {
                                JSONObject result = new JSONObject(response.toString());
                                JSONObject iData = result.getJSONObject("Multi");
                                String responses = iData.getString("response");
                                if (responses.equals("Success")) {
                                    String message = iData.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception ignored) {

                                    }

                                    Intent intent = new Intent(otp.this, Login.class);
                                    startActivity(intent);
                                } else if (responses.equals("Fail")) {
                                    String message = iData.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception ignored) {

                                    }

                                    // Read only after a Fail. If the key is absent, getString
                                    // throws, the swallowed exception ends the callback, and the
                                    // message already shown stays on screen.
                                    String otpAttempt = iData.getString("otpAttempt");
                                    // Compared as text, so only exactly "3" redirects. For
                                    // example, "2" leaves the user here to retry.
                                    if (otpAttempt.contentEquals("3")) {
                                        Intent intent = new Intent(otp.this, Forgot_password.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors only close the loader, with no log or message.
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
        setContentView(R.layout.activity_otp);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);


        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.password_confirm);
        otpInput = (EditText) findViewById(R.id.otp);
        submitButton = (Button) findViewById(R.id.submit);

        loader = new CustomLoader(otp.this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (LinearLayout) findViewById(R.id.rl);

        // Read once at creation. If the extra is missing this is null, and JSONObject.put with a
        // null value leaves mobileNumber out of the request body.
        mobileNumber = getIntent().getStringExtra("mobile_number");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                otp = otpInput.getText().toString();

                Utils.hideSoftKeyboard(otp.this);

                // Beyond being non-empty and matching, the inputs have no length or format rules
                // here; only the first failing check is reported.
                if (password.length() == 0) {
                    ShowSnackbar("Please enter password.");
                } else if (confirmPassword.length() == 0) {
                    ShowSnackbar("Please enter password again.");
                } else if (!password.contentEquals(confirmPassword)) {
                    ShowSnackbar("Password do not matched.");
                } else if (otp.length() == 0) {
                    ShowSnackbar("Please enter OTP.");
                } else {

                    // The loader is shown only when create_password will actually send, so both of
                    // its callbacks have a loader to cancel.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        create_password();
                    }else {
                        ShowSnackbar("No Internet Connection.");
                    }

                }

            }
        });
    }
}
