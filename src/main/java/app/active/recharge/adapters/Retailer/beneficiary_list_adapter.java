/*
 * Binds a list of beneficiary maps to RecyclerView rows and runs each row's actions: OTP
 * verification and resend, deletion confirmed by OTP, account validation and amount transfer. Each
 * action opens one of two shared dialogs, stores the clicked row's id or account in adapter
 * fields, shows the loader and posts a JSON body. That body wraps its fields in a "Multi" object
 * and is sent with an Authentication header to a URL built from string resources. Each response's
 * "Multi" object answers "Success" or "Fail", which picks the snackbar, balance update, list
 * change or fragment switch, and every callback closes the loader.
 */
package app.active.recharge.adapters.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.Retailer.beneficiary_list;
import app.active.recharge.fragment.Retailer.remitter_number;
import app.active.recharge.fragment.Retailer.remitter_registration;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each adapter owns one input dialog, one confirmation dialog and one loader, and every row reuses
 * them. The action fields carry the most recently clicked row's values from the click handlers to
 * the request methods.
 */
public class beneficiary_list_adapter extends RecyclerView.Adapter<beneficiary_list_adapter.MyViewHolder> {
    /**
     * Static, so each constructor call replaces the list that every instance and every outside
     * reader sees. Rows read the keys id, name, mobile, account, ifsc and status from each map.
     */
    public static ArrayList<HashMap<String, String>> b_list;
    Context context;
    SharedPreferences prefs;
    /**
     * The session values are read once in the constructor. beneficiaryId, accountNumber and
     * ifscCode are overwritten on each row click, so a dialog's OK sends whatever row was clicked
     * last before it was pressed.
     */
    String authKey, userId, tokenNumber, beneficiaryId,accountNumber,ifscCode,remitterId;
    /**
     * This is the nested AlertDialog declared below, which shadows the platform class of the same
     * name inside this file.
     */
    private AlertDialog alertDialog;
    private DialogValidate validateDialog;
    /**
     * One loader serves every request. Handlers show it before posting, and each success or error
     * callback cancels it.
     */
    CustomLoader loader;


    /**
     * Builds all three dialogs here with the translucent no-title theme, so they exist before any
     * row is clicked. A new adapter gets fresh dialogs, but their static widget fields then point
     * at the new views.
     */
    public beneficiary_list_adapter(Context context,
                                    ArrayList<HashMap<String, String>> beneficiaryList) {
        this.context = context;
        // The list is stored by reference, not copied, so changes made to it elsewhere appear in
        // the rows after a notify call.
        this.b_list = beneficiaryList;

        alertDialog = new AlertDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            validateDialog = new DialogValidate(context, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);
        // "authoKey" and "remId" are the stored key names. A missing key leaves its field null,
        // and JSONObject.put with a null value removes the key, so that field is left out of every
        // request body.
        prefs = this.context.getSharedPreferences(
                "Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        // remitterId is never read again after this point. A remId saved later by
        // getbeneficiarylist therefore reaches requests only through an adapter constructed
        // afterwards.
        remitterId = prefs.getString("remId", null);}

    /**
     * Yes/no confirmation dialog built on the dialog_logout layout. Its widget fields are static,
     * so they refer to the views of the DialogValidate constructed most recently. Callers reassign
     * its handlers on every click instead of keeping one set per row.
     */
    public static class DialogValidate extends Dialog {

        public static Button ok, cancel;
        public static RelativeLayout close;
        public static TextView heading;
        public static TextView msg;

        public DialogValidate(Context context, int themeResId) {
            super(context, themeResId);
            // The content view has to be set before the lookups below, because a Dialog's
            // findViewById searches only the view set here.
            setContentView(R.layout.dialog_logout);
            ok = (Button) findViewById(R.id.ok_btn);
            cancel = (Button) findViewById(R.id.cancel);
            msg = (TextView) findViewById(R.id.dialog_tv);
            heading = (TextView) findViewById(R.id.dialog_heading);
            close = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }

    /**
     * Single-input dialog built on the dialog_otp layout and used both for OTP entry and for the
     * transfer amount. Its text field keeps its content between uses until a caller clears it. Its
     * widget fields are static, as in DialogValidate.
     */
    public static class AlertDialog extends Dialog {
        public static Button ok, cancel;
        public static EditText otp;
        public static RelativeLayout close;
        public static TextView heading;


        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            // As in DialogValidate, the layout is set first so that the lookups below find its
            // views.
            setContentView(R.layout.dialog_otp);
            ok = (Button) findViewById(R.id.ok_btn);
            cancel = (Button) findViewById(R.id.cancel);
            otp = (EditText) findViewById(R.id.otp);
            heading = (TextView) findViewById(R.id.heading);
            close = (RelativeLayout) findViewById(R.id.close_btn);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.beneficiary_list_custom, parent, false);
        // The font work runs on each inflated row, before the holder caches the row's views.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF",
                "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) itemView);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.nameText.setText(b_list.get(position).get("name"));
            holder.mobileText.setText(b_list.get(position).get("mobile"));
            holder.accountText.setText(b_list.get(position).get("account"));
            holder.ifscText.setText(b_list.get(position).get("ifsc"));

            // Status "0" shows verify and resend and hides transfer and validate; "1" does the
            // reverse. Any other value changes no visibility, so a recycled row keeps the buttons
            // of the item it showed before. The status key must be present, because contentEquals
            // is called on its value.
            if (b_list.get(position).get("status").contentEquals("0")){
                holder.verifyButton.setVisibility(View.VISIBLE);
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.transferButton.setVisibility(View.GONE);
                holder.validateButton.setVisibility(View.GONE);
        } else if (b_list.get(position).get("status").contentEquals("1")){
                holder.transferButton.setVisibility(View.VISIBLE);
                holder.validateButton.setVisibility(View.VISIBLE);
            holder.verifyButton.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.GONE);
        }

        // Opens the OTP dialog at once, with no request. OK with an empty field keeps the dialog
        // open and shows a snackbar; otherwise it dismisses the dialog, shows the loader and posts
        // the typed OTP.
        holder.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the adapter field so that the OK handler, which runs later, can read it.
                // A click on another row before OK replaces it.
                beneficiaryId = b_list.get(position).get("id");
                alertDialog.show();
                alertDialog.heading.setText("Enter OTP");
                // These listeners replace any set by an earlier click, because the dialog is
                // shared. Only the handlers of the most recently clicked action run.
                alertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String OTP = alertDialog.otp.getText().toString();
                        if (OTP.length() == 0) {
                            ShowSnackbar("Please enter OTP", beneficiary_list.rl);
                        } else {
                            alertDialog.dismiss();
                            loader.show();
                            // The holder is handed on, but a successful verifyOTP updates b_list
                            // and rebinds the rows rather than changing this holder directly.
                            verifyOTP(OTP, beneficiaryId, holder);
                        }
                    }
                });
                // Cancel and close only dismiss the dialog. The typed text stays in the field for
                // the next use unless a later step clears it.
                alertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });


        // Posts the resend request first. ResendOTP opens the dialog only on a "Success" response,
        // so the OK, cancel and close handlers are attached here straight away to be in place when
        // it opens.
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beneficiaryId = b_list.get(position).get("id");
                loader.show();
                ResendOTP(beneficiaryId);
                // OK behaves exactly as it does in the verify flow: an empty field is refused,
                // anything else is posted for verification.
                alertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String OTP = alertDialog.otp.getText().toString();
                        if (OTP.length() == 0) {
                            ShowSnackbar("Please enter OTP", beneficiary_list.rl);
                        } else {
                            alertDialog.dismiss();
                            loader.show();
                            verifyOTP(OTP, beneficiaryId, holder);
                        }
                    }
                });
                alertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // Deletion takes two requests. delBeneficiary_otp asks for an OTP and, on "Success",
        // clears the field and opens the dialog; OK then sends the typed OTP through
        // delBeneficiary.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.show();
                beneficiaryId = b_list.get(position).get("id");
                delBeneficiary_otp(beneficiaryId);
                // The heading is set now, before the dialog opens from the first request's
                // callback.
                alertDialog.heading.setText("Enter OTP");
                alertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String OTP = alertDialog.otp.getText().toString();
                        if (OTP.length() == 0) {
                            ShowSnackbar("Please enter OTP", beneficiary_list.rl);
                        } else {
                            // The request is asynchronous, so the dismiss and loader.show below
                            // run before its callback cancels the loader.
                            delBeneficiary(OTP, beneficiaryId, holder);
                            alertDialog.dismiss();
                            loader.show();
                        }
                    }
                });
                alertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });


            // Asks for confirmation first; only OK sends the clicked row's account number and IFSC
            // to validate.
            holder.validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copied into adapter fields at click time, so the OK handler sends this row's
                    // values even though it runs later.
                    accountNumber = b_list.get(position).get("account");
                    ifscCode = b_list.get(position).get("ifsc");
                    validateDialog.msg.setText("Are you sure you want to validate this account?");
                    validateDialog.show();
                    // The shared confirmation dialog shows only the message here, so its heading
                    // is hidden on each click.
                    validateDialog.heading.setVisibility(View.INVISIBLE);
                    validateDialog.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validateDialog.dismiss();
                            loader.show();
                            validate(accountNumber, ifscCode);
                        }
                    });
                    validateDialog.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validateDialog.dismiss();
                        }
                    });
                    validateDialog.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validateDialog.dismiss();
                        }
                    });

                }
            });

        // Reuses the OTP dialog as an amount prompt. The device id is read once per click and
        // captured for the OK handler.
        holder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String deviceID = Utils.getDeviceID(context);
                alertDialog.heading.setText("Enter some amount");
                // The field is shared with the OTP entries, so it starts empty, not with the last
                // amount typed.
                alertDialog.otp.setText("");
                alertDialog.show();
                alertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String amount = alertDialog.otp.getText().toString();
                        // Only an empty field is refused here. Any other text, numeric or not, is
                        // sent unchanged as the amount string.
                        if (amount.length() == 0) {
                            ShowSnackbar("Please enter some amount", beneficiary_list.rl);
                        } else {
                            // The id is read when OK is pressed, from the row that was bound to
                            // this position.
                            beneficiaryId = b_list.get(position).get("id");
                            alertDialog.dismiss();
                            loader.show();
                            transfer_amt(amount, deviceID, beneficiaryId);
                        }
                    }
                });
                alertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }
    @Override
    public int getItemCount() {
        // Counts the static list, so the count follows whichever list the most recent constructor
        // stored.
        return b_list.size();
    }

    /**
     * Treats s as whole seconds since the epoch. For example, "86400" becomes 86,400,000 ms, one
     * day after the epoch, and the date is formatted in the device's default time zone with a
     * trailing space. s must be a String holding a long, or the cast or the parse throws.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    /**
     * Uses the same seconds-to-milliseconds conversion as getDate and formats the result as a
     * 12-hour time with an AM/PM marker, such as "02:05 PM".
     */
    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("hh:mm a", cal).toString();
    }

    /**
     * Posts the user id, the remitter mobile held in remitter_number, the amount text, the
     * beneficiary id, the device id and the token. On "Success" it saves the returned balances and
     * shows them on the dashboard; on "Fail" it shows only the server's message.
     */
    private void transfer_amt(String amount, String deviceId, String beneficiaryID) {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            // remitter_number.getmobile is read when the request is built, so it must already hold
            // the current remitter's number.
            sub_data.put("remitterMobile", remitter_number.getmobile);
            sub_data.put("amount", amount);
            sub_data.put("beneficiaryId", beneficiaryID);
            sub_data.put("deviceId", deviceId);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        // The URL joins the http, server and folder string resources with slashes and appends the
        // endpoint resource. Every request method in this adapter builds its URL the same way.
        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(
                R.string.BeneficiaryAmountTransfer);
        // The body is the outer object, whose single member is "Multi". authKey goes in the
        // Authentication header, and the listener receives the parsed JSON response.
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.cancel();
                String message;
                try {
                    // Reparses the response from its string form and reads the nested "Multi"
                    // object. A missing key throws JSONException, which ends handling with nothing
                    // shown except the closed loader.
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String transfer = subdata.getString("response");
                    if (transfer.equals("Success")) {
                        message = subdata.getString("Message");
                        // Balances are stored as the server's strings and displayed rounded to two
                        // decimal places, so "1234.5" shows as "1234.50". commit writes them
                        // synchronously before the labels are changed.
                        prefs.edit().putString("currentBalance",
                                subdata.getString("currentBalance").toString()).putString(
                                "utilityBalance", subdata.getString("utilityBalance").toString())
                                .commit();
                        // The dashboard's balance labels are reached through a static reference
                        // held by beneficiary_list.
                        beneficiary_list.dashboard.balance.setText(
                                String.format("%.2f", Float.parseFloat(
                                        subdata.getString("currentBalance").toString())));
                        beneficiary_list.dashboard.ubalance.setText(
                                String.format("%.2f", Float.parseFloat(
                                        subdata.getString("utilityBalance").toString())));

                        // Any exception while showing the snackbar only drops the message; the
                        // balances above are already saved.
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    } else if (transfer.equals("Fail")) {

                        message = subdata.getString("Message");
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException j) {
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network errors close the loader and show the error.
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Second step of deletion: sends the typed OTP with the remitter and beneficiary ids. On
     * "Success" it reloads the whole list from the server through getbeneficiarylist instead of
     * removing the row locally.
     */
    private void delBeneficiary(String OTP, String beneficiaryID, final MyViewHolder holder) {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            // remitterId comes from the preferences as they stood when this adapter was
            // constructed.
            sub_data.put("remitterId", remitterId);
            sub_data.put("beneficiaryId", beneficiaryID);
            sub_data.put("otp", OTP);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(R.string.DeleteBeneficiary);
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                String message;
                loader.cancel();
                try {
                    // As in the other callbacks, a missing "Multi" or "response" key ends handling
                    // without a message.
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String otpmessage = subdata.getString("response");
                    if (otpmessage.equals("Success")) {
                        message = subdata.getString("Message");
                        // Starts the reload before the snackbar appears. The reload's own callback
                        // later replaces the fragment.
                        getbeneficiarylist();
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);

                        } catch (Exception e) {
                        }

                    } else if (otpmessage.equals("Fail")) {
                        message = subdata.getString("Message");
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException j) {

                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Makes a long snackbar with empty text, hides the stock text view, and inserts the inflated
     * custom layout at index 0 so that it comes first in the snackbar's layout. The anchor layout
     * must be non-null, and most callers wrap this call in try/catch.
     */
    private void ShowSnackbar(String message, RelativeLayout myCoordinatorLayout) {
        Snackbar snackbar = Snackbar.make(myCoordinatorLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(
                R.id.snackbar_text);
        // Invisible rather than gone, so the stock view keeps its space in the snackbar layout.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View sView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView snackimg = (ImageView) sView.findViewById(R.id.image);
        TextView txtview = (TextView) sView.findViewById(R.id.tv);
        txtview.setText(message);
        txtview.setGravity(Gravity.CENTER);
        txtview.setTextColor(Color.WHITE);
        // Ten pixels of padding on the left only; these values are raw pixels, not dp.
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Adding the view at index 0 places it ahead of the hidden stock text view.
        snackbarLayout.addView(sView, 0);
        snackbar.show();
    }

    /**
     * First step of deletion: asks the server for an OTP for this beneficiary. The OTP field is
     * cleared on every response, before the outcome is checked, so a "Success" opens the dialog
     * empty. "Fail" shows the fixed text "Failed!" rather than the server's message.
     */
    private void delBeneficiary_otp(String beneficiaryID) {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            sub_data.put("remitterId", remitterId);
            sub_data.put("beneficiaryId", beneficiaryID);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(
                R.string.DeleteBeneficiaryOtp);
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing happens first, so even a "Fail" or an unparsable response leaves the
                // field empty.
                alertDialog.otp.setText("");
                loader.cancel();
                try {
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String otpmessage = subdata.getString("response");
                    if (otpmessage.equals("Success")) {
                        // This is the only place the delete flow opens the dialog, using the
                        // heading and handlers set by the delete click.
                        alertDialog.show();
                    } else if (otpmessage.equals("Fail")) {
                        try {
                            // This message is fixed; the "Message" key is not read on this path.
                            ShowSnackbar("Failed!", beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException j) {
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posts one beneficiary's OTP for verification. The OTP field is cleared on every response, so
     * the next OTP entry starts empty.
     */
    private void verifyOTP(String OTP, String beneficiaryID, final MyViewHolder holder) {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            sub_data.put("remitterId", remitterId);
            sub_data.put("beneficiaryId", beneficiaryID);
            sub_data.put("otp", OTP);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }

        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(
                R.string.BeneficiaryOtpVerify);
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                alertDialog.otp.setText("");
                loader.cancel();
                try {
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String otpmessage = subdata.getString("response");
                    // "Message" is read before the outcome is checked, so a response without it
                    // ends handling with no snackbar, even on "Success".
                    String message = subdata.getString("Message");
                    if (otpmessage.equals("Success")) {
                        ShowSnackbar(message, beneficiary_list.rl);
                        // Success marks the beneficiary verified in b_list and rebinds the rows,
                        // so whichever holder shows it, now or after a scroll, shows transfer
                        // and validate.
                        for (HashMap<String, String> beneficiary : b_list) {
                            // Matches by id rather than by position, so the map with this id is
                            // updated even if the rows have moved since the click. equals is
                            // called on beneficiaryID, so it must be non-null.
                            if (beneficiaryID.equals(beneficiary.get("id"))) beneficiary.put("status", "1");
                        }
                        notifyDataSetChanged();

                    } else if (otpmessage.equals("Fail")) {
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException j) {
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Asks the server to send the verification OTP again. On "Success" it shows the server's
     * message and opens the OTP dialog, whose handlers the resend click has already attached.
     */
    private void ResendOTP(String beneficiaryID) {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            sub_data.put("remitterId", remitterId);
            sub_data.put("beneficiaryId", beneficiaryID);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(
                R.string.BeneficiaryVerifyResendOtp);
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.cancel();
                try {
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String otpmessage = subdata.getString("response");
                    String message = subdata.getString("Message");
                    if (otpmessage.equals("Success")) {
                        ShowSnackbar(message, beneficiary_list.rl);
                        // The dialog opens only after the loader closes, and only on "Success";
                        // "Fail" and errors leave it closed.
                        alertDialog.show();
                    } else if (otpmessage.equals("Fail")) {
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException j) {
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fetches remitter details by the remitter mobile and rebuilds
     * remitter_number.Beneficiary_list from the "beneficiary" array, copying eleven string fields
     * per entry. On "Success" it saves the remitter id as remId and loads a new beneficiary_list
     * fragment; on "Fail" it loads remitter_registration. Both switches cast context to Dashboard,
     * so the adapter must have been built with that activity.
     */
    private void getbeneficiarylist() {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            sub_data.put("remitterMobile", remitter_number.getmobile);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(
                R.string.RemitterDetails);
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.cancel();
                loader.cancel();
                // The list is cleared before parsing, so a response that fails to parse leaves it
                // empty, or holding only the entries read before the failing key.
                if (remitter_number.Beneficiary_list != null) {
                    remitter_number.Beneficiary_list.clear();
                }
                try {
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String otpmessage = subdata.getString("response");
                    if (otpmessage.equals("Success")) {
                        JSONObject redata = subdata.getJSONObject("data");
                        JSONObject refinaldata = redata.getJSONObject("remitter");
                        String id = refinaldata.getString("id");
                        // Saved for adapters constructed afterwards; this adapter's remitterId
                        // field keeps its old value.
                        prefs.edit().putString("remId", id).commit();
                        JSONArray jarray = redata.getJSONArray("beneficiary");
                        // Every getString throws if its key is missing, which abandons the rest of
                        // the loop and the fragment switch.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject child = jarray.getJSONObject(i);
                            HashMap<String, String> ben = new HashMap<String, String>();
                            ben.put("id", child.getString("id"));
                            ben.put("name", child.getString("name"));
                            ben.put("mobile", child.getString("mobile"));
                            ben.put("account", child.getString("account"));
                            ben.put("bank", child.getString("bank"));
                            ben.put("status", child.getString("status"));
                            ben.put("last_success_date", child.getString("last_success_date"));
                            ben.put("last_success_name", child.getString("last_success_name"));
                            ben.put("last_success_imps", child.getString("last_success_imps"));
                            ben.put("ifsc", child.getString("ifsc"));
                            ben.put("imps", child.getString("imps"));
                            remitter_number.Beneficiary_list.add(ben);
                        }
                        ((Dashboard) context).load_fragment(new beneficiary_list());
                    } else if (otpmessage.equals("Fail")) {
                        ((Dashboard) context).load_fragment(new remitter_registration());
                    }
                } catch (JSONException j) {
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Asks the server to validate an account number and IFSC for the current remitter mobile. A
     * "Success" response carries new balances, which are saved and shown the same way as after a
     * transfer; "Fail" shows the server's message.
     */
    private void validate(String accountNumber, String IFSC) {
        JSONObject data = new JSONObject();
        JSONObject sub_data = new JSONObject();
        try {
            sub_data.put("userId", userId);
            sub_data.put("remitterMobile", remitter_number.getmobile);
            sub_data.put("accountNumber", accountNumber);
            sub_data.put("ifscCode", IFSC);
            sub_data.put("tokenNumber", tokenNumber);
            data.put("Multi", sub_data);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        String url = this.context.getString(R.string.http) + this.context.getString(
                R.string.server) + "/" + this.context.getString(
                R.string.folder) + "/" + this.context.getString(
                R.string.BeneficiaryAccountValidation);
        AndroidNetworking.post(url).addJSONObjectBody(data).addHeaders("Authentication", authKey).setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loader.cancel();
                String message;
                try {
                    // The same "Multi"/"response" structure as the other endpoints, with the same
                    // silent end on a missing key.
                    JSONObject subdata = new JSONObject(response.toString()).getJSONObject("Multi");
                    String validateresponse = subdata.getString("response");
                    if (validateresponse.equals("Success")) {
                        message = subdata.getString("Message");
                        // The balance update sits in the same try block as the snackbar, so an
                        // exception while showing the message also skips saving and displaying the
                        // balances.
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                            // Stored and formatted as in transfer_amt, so "250" is shown as
                            // "250.00".
                            prefs.edit().putString(
                                    "currentBalance",
                                    subdata.getString(
                                            "currentBalance").toString()).putString(
                                    "utilityBalance",
                                    subdata.getString(
                                            "utilityBalance").toString()).commit();
                            beneficiary_list.dashboard.balance.setText(
                                    String.format("%.2f", Float.parseFloat(
                                            subdata.getString("currentBalance").toString())));
                            beneficiary_list.dashboard.ubalance.setText(
                                    String.format("%.2f", Float.parseFloat(
                                            subdata.getString("utilityBalance").toString())));


                        } catch (Exception e) {
                        }
                    } else if (validateresponse.equals("Fail")) {
                        message = subdata.getString("Message");
                        try {
                            ShowSnackbar(message, beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException j) {
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.cancel();
                try {
                    ShowSnackbar(anError.toString(), beneficiary_list.rl);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each row's views are looked up once, when the row is inflated, so binding only sets text,
     * visibility and listeners on the cached references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, mobileText, ifscText, accountText;
        ImageView statusImage;
        Button verifyButton, resendButton, transferButton, deleteButton,validateButton;
        LinearLayout layout;

        /**
         * The IDs must exist in the beneficiary_list_custom layout; otherwise a lookup returns
         * null and binding that view throws.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.benf_name);
            mobileText = (TextView) itemView.findViewById(R.id.mobile);
            ifscText = (TextView) itemView.findViewById(R.id.ifsc);
            statusImage = (ImageView) itemView.findViewById(R.id.status);
            accountText = (TextView) itemView.findViewById(R.id.account);
            verifyButton = (Button) itemView.findViewById(R.id.Verify);
            resendButton = (Button) itemView.findViewById(R.id.Resend);
            transferButton = (Button) itemView.findViewById(R.id.Transfer);
            deleteButton = (Button) itemView.findViewById(R.id.Delete);
            validateButton = (Button) itemView.findViewById(R.id.validate);
            layout = (LinearLayout) itemView.findViewById(R.id.layoutId);
        }
    }
}
