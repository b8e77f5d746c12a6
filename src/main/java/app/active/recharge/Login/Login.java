/*
 * Signs a user in by posting the mobile number, password and device id to the AppLogin endpoint.
 * On success it caches the returned account data in the Mypreference shared preferences, and the
 * operator list in the local operator table, before opening Dashboard. onCreate reads the stored
 * login flag and may start Dashboard at once. It also restores a remembered number and wires the
 * remember-me box, the login button and links to Forgot_password, Sign_up and SMS_recharge. The
 * click handler sets mobileNumber and password before calling App_Login, which reads them to build
 * the request.
 */
package app.active.recharge.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Activity.SMS_recharge;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.DB;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    RelativeLayout signupLayout;
    Button loginButton;
    EditText usernameInput, passwordInput;
    TextView forgotPasswordView;
    CheckBox rememberMeBox;
    /**
     * Set from the inputs on each login click and read by App_Login; the remember-me listener also
     * writes mobileNumber.
     */
    String mobileNumber, password;
    RelativeLayout rootLayout;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Value read from the preference key false; only the exact text true, written after a
     * successful login, sends the user straight to Dashboard.
     */
    String loggedInFlag;
    /**
     * Remember-me values restored in onCreate; rememberFlag ends up as Yes, No, or an empty string
     * when no choice was ever saved.
     */
    String savedPhone, savedPassword, rememberFlag;
    /**
     * Local database wrapper, used in the login callback to upsert operator rows.
     */
    DB database;

    /**
     * Identifier from Utils.getDeviceID, sent with every login request.
     */
    String deviceId;

    LinearLayout smsRechargeLayout;

    /**
     * Posts {"Multi": {mobileNumber, password, deviceId}} to AppLogin; the callback cancels the
     * loader and then either stores the session or shows the server's failure message.
     */
    private void App_Login() {

        JSONObject putjsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("password", password);
            jsonObject.put("deviceId", deviceId);
            putjsonObject.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AppLogin);
        Log.d("kok---", "**" + URL);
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
                            // Replies without a Multi object, or with a status other than Success
                            // or Fail, end with the loader hidden and no message.
                            if (response.has("Multi")) {

                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject resposnsevalue = obj.getJSONObject("Multi");
                                String status = resposnsevalue.getString("response");
                                // On Success every field read below must be present; a missing one
                                // makes getString throw, the empty catch swallows it, and nothing
                                // is saved or shown.
                                if (status.contentEquals("Success")) {
                                    String userId = resposnsevalue.getString("userId");
                                    String authoKey = resposnsevalue.getString("authoKey");
                                    String outletId = resposnsevalue.getString("outletId");
                                    String tokenNumber = resposnsevalue.getString("tokenNumber");
                                    String currentBalance = resposnsevalue.getString("currentBalance");
                                    String utilityBalance = resposnsevalue.getString("utilityBalance");
                                    String companyName = resposnsevalue.getString("companyName");
                                    String parentId = resposnsevalue.getString("parentId");
                                    String userType = resposnsevalue.getString("userType");
                                    String commissionType = resposnsevalue.getString("commissionType");
                                    // Only Retailer accounts are read for an operator array; other
                                    // user types skip the operator cache.
                                    if (userType.contentEquals("Retailer")) {
                                        JSONArray provider_array = resposnsevalue.getJSONArray("operator");

                                        for (int j = 0; j < provider_array.length(); j++) {
                                            JSONObject js = provider_array.getJSONObject(j);

                                            HashMap<String, String> map;
                                            map = new HashMap<>();
                                            map.put("operatorId", js.getString("operatorId"));
                                            map.put("operatorName", js.getString("operatorName"));
                                            map.put("instantPayCode", js.getString("instantPayCode"));
                                            map.put("serviceName", js.getString("serviceName"));
                                            map.put("imgUrl", js.getString("imgUrl"));
                                            // The server's planCode is stored under the
                                            // operatorCode key.
                                            map.put("operatorCode", js.getString("planCode"));

                                            // The where clause matches on operatorId, passed
                                            // through sqlEscapeString so a value such as O'1
                                            // becomes 'O''1' and stays a single SQL literal.
                                            database.autoInsertUpdate("operator", map, DB.Table.Name.operatorId + " = " + DatabaseUtils.sqlEscapeString(js.getString("operatorId")), null);


                                        }
                                    }

                                    // The bank, account and holiday arrays are kept only as JSON
                                    // text in preferences; if any is absent, getJSONArray throws
                                    // and the swallowed exception leaves the user on this screen
                                    // with nothing saved.
                                    JSONArray bank_array = resposnsevalue.getJSONArray("bank");

                                    JSONArray acc_array = resposnsevalue.getJSONArray("account");

                                    JSONArray holiday_array = resposnsevalue.getJSONArray("holiday");

                                    // The "false" key holds the logged-in flag
                                    preferences.edit().
                                            putString("userId", userId).
                                            putString("authoKey", authoKey).
                                            putString("tokenNumber", tokenNumber).
                                            putString("currentBalance", currentBalance).
                                            putString("outletId", outletId).
                                            putString("utilityBalance", utilityBalance).
                                            putString("companyName", companyName).
                                            putString("parentId", parentId).
                                            putString("userType", userType).
                                            putString("false", "true").
                                            putString("bank_array", bank_array.toString()).
                                            putString("holiday_array", holiday_array.toString()).
                                            putString("acc_array", acc_array.toString()).
                                            putString("commissionType", commissionType).
                                            commit();
                                    // commit writes synchronously, so the flag and session values
                                    // are stored before Dashboard starts; finish removes Login
                                    // from the back stack.
                                    loader.cancel();
                                    Intent i = new Intent(Login.this, Dashboard.class);
                                    startActivity(i);
                                    finish();
                                } else if (status.contentEquals("Fail")) {
                                    loader.cancel();
                                    String msg = resposnsevalue.getString("Message");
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
                    public void onError(ANError error) {
                        // Unlike the reset screen, network errors are shown to the user, using the
                        // ANError's toString text.
                        loader.cancel();
                        try {
                            ShowSnackbar(error.toString());
                        } catch (Exception e) {

                        }
                    }
                });

    }

    /**
     * Same custom snackbar as on the reset screen, anchored to rootLayout, which must already be
     * assigned in onCreate.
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

        layout.addView(snackView, 0);
        snackbar.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Sets up the networking library before any request can be made from this screen.
        AndroidNetworking.initialize(getApplicationContext());
        // The flag is read here; preferences is reassigned below to the same file through the
        // application context.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        loggedInFlag = preferences.getString("false", null);
        ReplaceFont.ReplaceDefaultFont(Login.this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        database = new DB(Login.this);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_pswd);
        rememberMeBox = (CheckBox) findViewById(R.id.remember_me);
        signupLayout = (RelativeLayout) findViewById(R.id.signup);
        loginButton = (Button) findViewById(R.id.submit_login);
        usernameInput = (EditText) findViewById(R.id.Username);
        passwordInput = (EditText) findViewById(R.id.pswd);
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        smsRechargeLayout = (LinearLayout) findViewById(R.id.Sms_Recharge);
        loader = new CustomLoader(Login.this, android.R.style.Theme_Translucent_NoTitleBar);
        deviceId = Utils.getDeviceID(getApplicationContext());
        // Overwritten by the stored value a few lines down; an empty string there is treated like
        // No by the check below.
        rememberFlag = "No";


        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        savedPhone = preferences.getString("phone", null);
        savedPassword = preferences.getString("pass", null);
        rememberFlag = preferences.getString("isRemember", "");

        // Extras only decide whether Dashboard gets the noti extra; in all three branches
        // Dashboard starts only when the stored flag is exactly true, and Login is not finished,
        // so it stays beneath Dashboard.
        Bundle extras = getIntent().getExtras();
        Log.d("kok---", extras + "*i*");


        if (extras != null) {
            Log.d("kok---", "*i1*");
            if (extras.containsKey("noti")) {
                Log.d("kok---", "*i1noti*");

                if (loggedInFlag != null && loggedInFlag.contentEquals("true")) {
                    Intent i = new Intent(Login.this, Dashboard.class);
                    i.putExtra("noti", "notification");
                    startActivity(i);
                }
            } else {
                Log.d("kok---", "*i1no--noti*");

                if (loggedInFlag != null && loggedInFlag.contentEquals("true")) {
                    Intent i = new Intent(Login.this, Dashboard.class);
                    startActivity(i);
                }

            }
        } else if (loggedInFlag != null) {
            Log.d("kok---", "*i2*");

            if (loggedInFlag.contentEquals("true")) {
                Intent i = new Intent(Login.this, Dashboard.class);
                startActivity(i);
            }

        }


        // Ticking the box here happens before its listener is attached, so restoring the state
        // does not rewrite the preferences.
        if (rememberFlag.contentEquals("Yes")) {
            rememberMeBox.setChecked(true);
            usernameInput.setText(savedPhone);
            passwordInput.setText(savedPassword);
            usernameInput.setSelection(usernameInput.getText().length());
            // Cursors are moved to the end of each restored value; a null stored password leaves
            // the field empty.
            passwordInput.setSelection(passwordInput.getText().length());
        }


        rememberMeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    // The number is captured at the moment the box is ticked; editing the field
                    // afterwards does not update the stored phone.
                    mobileNumber = usernameInput.getText().toString();
                    // Only the number is remembered; a password is never stored, and one stored before is removed.
                    preferences.edit().putString("phone", mobileNumber).putString("pass", null).putString("isRemember", "Yes").commit();
                }
                // Unticking clears the stored phone and password and records No, so the next
                // launch restores nothing.
                if (b == false)
                    preferences.edit().putString("phone", null).putString("pass", null).putString("isRemember", "No").commit();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {


            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Login.this);
                mobileNumber = usernameInput.getText().toString();
                password = passwordInput.getText().toString();
                // The number gets the same length-only rule as the reset screen: under 10
                // characters is rejected and anything longer passes. The password is checked for
                // emptiness only after the number passes.
                if (mobileNumber.length() == 0)
                    ShowSnackbar("Please enter Mobile number.");
                else if (mobileNumber.length() < 10)
                    ShowSnackbar("Phone no. should be of 10 digits.");
                else if (password.length() == 0)
                    ShowSnackbar("Please enter password.");
                else {
                    // Without connectivity nothing is sent and the loader is not shown.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        App_Login();
                        loader.show();
                    } else {
                        ShowSnackbar("No Internet Connection.");


                    }
                }
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened without finishing Login, so going back returns here; the same holds for
                // the sign-up and SMS recharge links below.
                Intent intent = new Intent(Login.this, Forgot_password.class);
                startActivity(intent);
            }
        });

        signupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, Sign_up.class);
                startActivity(intent);
            }
        });

        smsRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, SMS_recharge.class);
                startActivity(intent);
            }
        });


    }
}
