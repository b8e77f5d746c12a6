/*
 * Collects registration details for a new account, checks them on the device, and posts them as
 * JSON to a sign-up endpoint. onCreate wires two spinners, four text fields and a submit button.
 * The spinner listeners record the selected user-type label and both selected positions in fields,
 * and the click handler copies the text fields into the String fields before validating them. Only
 * when every check passes and a network is available does it show the loader and call signup. The
 * response callback of signup cancels the loader, shows the server's message in a custom Snackbar
 * and, on "Success", opens Login.
 */
package app.active.recharge.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class Sign_up extends AppCompatActivity {

    Spinner spinnerUserType, spinnerCommissionType;
    String userType, mobileNumber, companyName, password, confirmPassword;
    EditText mobileInput, nameInput, passwordInput, confirmPasswordInput;
    Button submitButton;
    CustomLoader loader;
    /**
     * These are 0-based spinner indexes, and position 0 counts as "no choice" in the submit
     * checks. The commission position itself, not its label, is what the request sends.
     */
    int selectedUserTypePosition, selectedCommissionTypePosition;
    LinearLayout rootLayout;

    /**
     * Shows text in a long Snackbar anchored to rootLayout. The stock message view is hidden, and
     * the inflated snackbar_custom layout is inserted at index 0 of the Snackbar's layout, so
     * rootLayout must already be assigned in onCreate before this runs.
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
     * Builds a body of the form {"Multi": {...}} from the fields set by the click handler and the
     * spinner listeners, then posts it asynchronously. The loader shown before this call is
     * cancelled in both callbacks.
     */
    private void signup() {
        JSONObject mainIndex = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userType", userType);
            // Sends the numeric spinner index, for example 2 for the third entry, whereas userType
            // above is the selected label text.
            Multi.put("commissionType", selectedCommissionTypePosition);
            Multi.put("companyName", companyName);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("password", password);

            mainIndex.put("Multi", Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL is the concatenation http + server + "/" + folder + "/" + SignUp, all taken from
        // string resources.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SignUp))
                .addJSONObjectBody(mainIndex) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first so the loader closes whatever the response contains,
                        // including a missing or malformed Multi object.
                        loader.cancel();
                        try {
                            // A response without a Multi key, or with a response value other than
                            // Success or Fail, gives no visible feedback. Any missing field raises
                            // a JSONException, which is swallowed.
                            if (response.has("Multi")) {
                                JSONObject result = new JSONObject(response.toString());
                                JSONObject iData = result.getJSONObject("Multi");
                                String responses = iData.getString("response");
                                if (responses.equals("Success")) {
                                    String message = iData.getString("Message");
                                    try {
                                        // Snackbar failures are ignored so that navigation to
                                        // Login still happens.
                                        ShowSnackbar(message);
                                    } catch (Exception ignored) {

                                    }
                                    // This activity is not finished, so pressing Back from Login
                                    // returns to the filled-in form.
                                    Intent intent = new Intent(Sign_up.this, Login.class);
                                    startActivity(intent);
                                } else if (responses.equals("Fail")) {
                                    String message = iData.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                        } catch (JSONException ignored) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP errors only close the loader and write a debug log; the
                        // user sees no message.
                        loader.cancel();
                        Log.d("kok---", "--" + anError);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after the default back handling has closed the activity.
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Sets the entry animation for the transition that opened this screen.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);


        // Swaps the default SERIF typeface for the bundled font before the views are bound.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        spinnerUserType = (Spinner) findViewById(R.id.userType);
        spinnerCommissionType = (Spinner) findViewById(R.id.commissionType);
        submitButton = (Button) findViewById(R.id.submit);

        nameInput = (EditText) findViewById(R.id.name);
        mobileInput = (EditText) findViewById(R.id.mobile);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.password_confirm);

        loader = new CustomLoader(Sign_up.this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (LinearLayout) findViewById(R.id.rl);

        ArrayAdapter<CharSequence> userTypeAdapter = ArrayAdapter.createFromResource(this, R.array.userType, R.layout.outer_spinner);
        userTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUserType.setAdapter(userTypeAdapter);

        ArrayAdapter<CharSequence> commissionTypeAdapter = ArrayAdapter.createFromResource(this, R.array.commissionType, R.layout.outer_spinner);
        commissionTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCommissionType.setAdapter(commissionTypeAdapter);

        spinnerUserType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text for the request and for the emptiness check. The position
                // is kept separately for the placeholder check.
                userType = spinnerUserType.getSelectedItem().toString();
                selectedUserTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCommissionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCommissionTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are refreshed on every click, so signup always sends the current
                // text.
                mobileNumber = mobileInput.getText().toString();
                companyName = nameInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                Utils.hideSoftKeyboard(Sign_up.this);
                // The checks run in this order, and only the first failing one is shown. For
                // example, a 9-digit number with an empty password reports the mobile length, not
                // the password.
                if (Sign_up.this.userType.length() == 0) {
                    ShowSnackbar("Please select user type.");
                } else if (companyName.length() == 0) {
                    ShowSnackbar("Please enter your name.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (password.length() == 0) {
                    ShowSnackbar("Please enter your password.");
                } else if (password.length() < 6) {
                    ShowSnackbar("The Password field must be at least 6 characters in length.");
                } else if (confirmPassword.length() == 0) {
                    ShowSnackbar("Please re-enter your password.");
                } else if (!password.contentEquals(confirmPassword)) {
                    ShowSnackbar("Password do not match.");
                } else if (selectedUserTypePosition == 0) {
                    ShowSnackbar("Select user type.");
                } else if (selectedCommissionTypePosition == 0) {
                    ShowSnackbar("Select commission type.");
                } else {
                    // The loader is shown only when the request is actually sent, matching the
                    // cancel calls in signup's callbacks.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        signup();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }
}
