/*
 * Runs the signed-in user's main screen. It reads the session from the "Mypreference" shared
 * preferences, shows the two balances, and picks which drawer entries to show from the stored user
 * type. Each drawer tap swaps a fragment into the frame container. load_firstfragment replaces the
 * frame without a back-stack entry and is used for each role's home fragment; load_fragment
 * replaces it and adds a back-stack entry; clearBackstack and onBackPressed unwind that stack. Two
 * network calls post a JSON body wrapped under "Multi" with the stored auth key in the
 * "Authentication" header: get_bal refreshes balances when the balance area is tapped, and
 * add_balanceUPI reports a UPI payment result that onActivityResult extracts from the returned
 * intent. Both write the new balance back to preferences and to the balance TextViews.
 */
package app.active.recharge.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.Login.Login;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.APIuser.Dashboard_frag_api;
import app.active.recharge.fragment.APIuser.operator_code;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.Retailer.complaint_list_retailer;
import app.active.recharge.fragment.Retailer.frag_recharge_history_retailer;
import app.active.recharge.fragment.Retailer.operators_commission;
import app.active.recharge.fragment.common.addmoney;
import app.active.recharge.fragment.common.bRcvd_report;
import app.active.recharge.fragment.common.bank_details;
import app.active.recharge.fragment.common.change_password;
import app.active.recharge.fragment.common.contact_us;
import app.active.recharge.fragment.common.feedback;
import app.active.recharge.fragment.common.frag_sendpayment_request;
import app.active.recharge.fragment.common.ledger_report_;
import app.active.recharge.fragment.common.margin_rate_;
import app.active.recharge.fragment.common.messages;
import app.active.recharge.fragment.common.update_profile;
import app.active.recharge.fragment.others.Dashboard_frag_other;
import app.active.recharge.fragment.others.add_member;
import app.active.recharge.fragment.others.bTransfer_report;
import app.active.recharge.fragment.others.complain_other;
import app.active.recharge.fragment.others.frag_receivedpayment_request_other;
import app.active.recharge.fragment.others.frag_user_list;
import app.active.recharge.fragment.others.member_recharge_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Single activity that hosts every dashboard fragment in R.id.frame and owns the side drawer, the
 * balance header, the logout dialog and the loaders shared by the network calls.
 */
public class Dashboard extends AppCompatActivity {

    /**
     * Drawer entry rows. onCreate makes a subset visible according to userType, but it attaches a
     * click listener to every one of them, whether or not it is shown.
     */
    LinearLayout messagesLayout,addMoneyLayout,sendPaymentRequestLayout,receivedPaymentRequestLayout,memberRegistrationLayout, memberListLayout,commissionRateLayout,complaintOtherLayout,updateProfileLayout,changePasswordLayout,logoutLayout,rechargeReportLayout,paymentRequestLayout,complaintListRetailerLayout,operatorsCommissionLayout, accountReportLayout, operatorCodeLayout, bankDetailLayout, feedbackLayout, contactUsLayout, balanceTransferredLayout, receivedBalanceLayout, memberRechargeReportLayout, shareAppLayout;
    RelativeLayout menuLayout,balanceLayout,drawerContainer;
    public TextView heading,balance, ubalance;
    ProgressBar smallLoader;
    /**
     * Session values copied from preferences once in onCreate. userType and parentId decide menu
     * visibility; authKey, userId and tokenNumber go into every request; the two balance strings
     * are used only for the first display.
     */
    String currentBalance, utilityBalance, userType,companyName, parentId, authKey, userId, tokenNumber;
    public DrawerLayout sidemenu;
    SharedPreferences preferences;
    /**
     * Logout confirmation. Its buttons are reached through the static fields of the nested
     * AlertDialog class rather than through this instance.
     */
    private AlertDialog dialog;
    LinearLayout homeLayout, balanceContainer;
     /**
      * Anchor view for every snackbar built by ShowSnackbar.
      */
     public ConstraintLayout cl;
    /**
     * Blocking loader shown in onActivityResult just before add_balanceUPI, and cancelled in both
     * of that request's callbacks.
     */
    CustomLoader loader;
    /**
     * Shows msg in a custom layout inside a long snackbar. The stock text view is made invisible,
     * not removed, so only the inflated view's centred white text is seen.
     */
    private void ShowSnackbar(String msg){

        Snackbar snack = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)snack.getView();

        TextView textView = (TextView)layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        //inflate your custom view here
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img=(ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);

        textViewTop.setTextColor(Color.WHITE);

        //add view to the Snackbar's layout
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view first in the snackbar's layout, ahead of the hidden default
        // text view.
        layout.addView(snackView, 0);
        //show the Snackbar
        snack.show();
    }

    /**
     * Reports a UPI payment to the server and, on success, updates the stored and displayed main
     * balance. onActivityResult calls this as add_balanceUPI(txnId, txnRef, st, resultUPI), so the
     * UPI txnId arrives as orderId and is what goes out as referenceNumber. txnStatus is already
     * normalised to Success, Failure or Pending. The amount is read from the static
     * addmoney.get_amount, so it reflects whatever that field held when the payment screen was
     * last used.
     */
    private void add_balanceUPI(String orderId, String txnId, String txnStatus,String resp){
        String imeiNumber= Utils.getDeviceID(getApplicationContext());
        // Stored "oid" value sent as tokenId. With Android's org.json, putting a null value
        // removes the key, so a missing preference leaves tokenId out of the body.
        String token=preferences.getString("oid",null);
        JSONObject jsonObject=new JSONObject();
        JSONObject jsonObject2=new JSONObject();
        // If a put throws, the exception is only printed and the request is still posted with
        // whatever fields were added before it.
        try {

            jsonObject2.put("userId",userId);
            jsonObject2.put("referenceNumber",orderId);
            jsonObject2.put("tokenId",token);
            jsonObject2.put("amount",addmoney.get_amount);
            jsonObject2.put("paymentStatus",txnStatus);
            jsonObject2.put("deviceId",imeiNumber);
            jsonObject2.put("responseString",resp);
            jsonObject2.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi",jsonObject2);
            Log.d("kok--json-",jsonObject+"==");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Endpoint URL assembled from string resources as scheme + server + "/" + folder + "/" +
        // endpoint name; get_bal builds its URL the same way with a different endpoint.
        String urlString=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UpiResponse);
        Log.d("kok---","=="+urlString);

        // Asynchronous request. The callbacks below touch views and preferences directly, so they
        // depend on the library delivering results on the main thread.
        AndroidNetworking.post(urlString)
                .addJSONObjectBody(jsonObject)

                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---","=="+response);
                        // Cancelling first closes the loader even when the response lacks "Multi"
                        // or parsing below throws.
                        loader.cancel();
                        try {

                                // A response without a "Multi" object is ignored apart from
                                // closing the loader.
                                if(response.has("Multi")){
                                    JSONObject jsonObject1=new JSONObject(response.toString());
                                    JSONObject j=jsonObject1.getJSONObject("Multi");
                                    String status=j.getString("response");

                                    // Case-sensitive comparison. A status other than exactly
                                    // "Success" or "Fail" produces no snackbar and no balance
                                    // change.
                                    if(status.contentEquals("Success"))
                                    {
                                        String amt=j.getString("currentBalance").toString();

                                        // commit() writes synchronously, so later readers of
                                        // "currentBalance" already see the new value.
                                        // utilityBalance is not touched by this call.
                                        preferences.edit()
                                                .putString("currentBalance", amt).commit();
                                        Float f=Float.parseFloat(j.getString("currentBalance").toString());
                                        // Two-decimal display, e.g. "1234.5" becomes "1234.50".
                                        balance.setText(String.format("%.2f", f));
                                        String msg=j.getString("Message");
                                        ShowSnackbar(msg);
                                        loader.cancel();

                                    }else if(status.contentEquals("Fail")){
                                        loader.cancel();
                                        String msg=j.getString("Message");
                                        ShowSnackbar(msg);
                                    }


                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("kok---","=="+error);
                        loader.cancel();
                        ShowSnackbar(error.toString());
                    }

                });
    }

    /**
     * Pops every back-stack entry, including the first, in one step. executePendingTransactions
     * runs the pop now, so a load_firstfragment call right after it works on an empty stack.
     * getBackStackEntryAt(0) throws when the stack is empty, which is why each caller checks the
     * count first.
     */
    public void clearBackstack() {
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
     * displays.
     */
    public void disableScreenCapture() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Replaces the frame without adding a back-stack entry, so back from this fragment falls
     * through to onBackPressed's moveTaskToBack branch. Each role's home fragment is loaded this
     * way.
     */
    public void load_firstfragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Dashboard.this);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }

    /**
     * Full-screen logout dialog built from R.layout.dialog_logout. Its view fields are static, so
     * each new instance overwrites them; Dashboard creates one instance in onCreate and wires its
     * buttons through these fields.
     */
    public static class AlertDialog extends Dialog {

        public static GifImageView loader;
        public static Button ok,cancel;
        public static RelativeLayout close,rl;
        public AlertDialog(@NonNull Context context, int themeResId) {
            super(context,themeResId);
            setContentView(R.layout.dialog_logout);
            ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            loader = findViewById(R.id.loader);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * Replaces the frame with fragment and records the transaction under a null name, so each back
     * press pops exactly one screen. The four animation ids are, in order, enter, exit, pop-enter
     * and pop-exit. The soft keyboard is hidden before the switch.
     */
    public void load_fragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Dashboard.this);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.nothing, R.anim.out_from_left);
        transaction.replace(R.id.frame, fragment).addToBackStack(null).commit();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception, such as a null intent or a missing "response" extra, is logged and
        // swallowed. No request is sent and the loader is never shown.
        try {
            String txnId = "";
            String txnRef = "";
            String txnStatus = "" ;
            Log.d("kok---","UPI RESULT REQUEST CODE-->" + requestCode);
            Log.d("kok---","UPI RESULT RESULT CODE-->" + resultCode);
            Log.d("kok---","UPI RESULT DATA-->" + data.toString());

            // Only RESULT_OK is processed. A cancelled or failed return is just logged.
            if (resultCode == RESULT_OK) {
                Log.d("kok---","-----200------------->");
                String resultUPI = data.getStringExtra("response");
                Log.d("kok---", resultUPI);

                // Lazy capture stops at the first "&" after the key. A key that ends the string
                // has no following "&" and is not captured, so its variable stays "".
                Pattern r1 = Pattern.compile("txnId=(.*?)&", Pattern.DOTALL);
                Matcher m1 = r1.matcher(resultUPI);
                // The loop keeps overwriting, so if a key appears more than once, the last
                // occurrence wins.
                while (m1.find())
                {
                    txnId = m1.group(1);
                    Log.d("kok--1-",txnId);
                }

                Pattern r2 = Pattern.compile("txnRef=(.*?)&", Pattern.DOTALL);
                Matcher m2 = r2.matcher(resultUPI);
                while (m2.find())
                {
                    txnRef = m2.group(1);
                    Log.d("kok--2-",txnRef);
                }

                // Matches "Status=" case-sensitively anywhere in the string, with the same
                // trailing "&" requirement as the other two patterns.
                Pattern r3 = Pattern.compile("Status=(.*?)&", Pattern.DOTALL);
                Matcher m3 = r3.matcher(resultUPI);
                while (m3.find())
                {
                    txnStatus = m3.group(1);
                    Log.d("kok--3-",txnStatus);
                }
                // Maps Success/SUCCESS to "Success" and FAILURE/Failure/Failed to "Failure".
                // Anything else, including an empty or uncaptured status, is reported as
                // "Pending".
                String st="Pending";
                if( txnStatus.contentEquals("Success") || txnStatus.contentEquals("SUCCESS")){
                    st="Success";
                }else if(txnStatus.contentEquals("FAILURE") || txnStatus.contentEquals("Failure")  || txnStatus.contentEquals("Failed"))	{
                    st="Failure";
                }else {
                    st="Pending";
                }


                // txnRef is usually the last parameter, so the regex above misses it. This takes
                // everything after "txnRef=" to the end of the string (7 is the length of
                // "txnRef=").
                if(txnRef.isEmpty())
                {
                    int x = resultUPI.indexOf("txnRef=")+7;
                    txnRef = resultUPI.substring(x, resultUPI.length());
                    Log.d("kok--4-",txnRef);

                }

                //loading
                loader.show();
                // The loader shown above is closed only inside add_balanceUPI's response or error
                // callback.
                add_balanceUPI(txnId,txnRef,st, resultUPI);
            } else {
                Log.d("kok---","---------400--------->");
            }
        }catch (Exception e){
            Log.d("kok---","Error in UPI onActivityResult->"+e.getMessage());
        }




    }

    @Override
    public void onBackPressed() {

        sidemenu.closeDrawer(Gravity.START);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
        }

        else {
            moveTaskToBack(true);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ViewGroup contentViews = (ViewGroup) findViewById(android.R.id.content);
        ReplaceFont.replaceFonts(contentViews);
        // Both dialogs are created once here and reused for the activity's lifetime, each with a
        // translucent, title-less theme.
        dialog = new AlertDialog(Dashboard.this, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(Dashboard.this,android.R.style.Theme_Translucent_NoTitleBar);
        sidemenu = findViewById(R.id.drawer_layout);
        heading = findViewById(R.id.heading);
        balance = findViewById(R.id.balance);
        menuLayout = findViewById(R.id.menu_ll);
        ubalance = findViewById(R.id.u_balance);
        homeLayout = findViewById(R.id.home_ll);
        balanceContainer = findViewById(R.id.blnc);
        bankDetailLayout = findViewById(R.id.bank_detail);
        contactUsLayout = findViewById(R.id.contactus);
        messagesLayout = findViewById(R.id.msg);
        feedbackLayout = findViewById(R.id.feedback);
        operatorCodeLayout = findViewById(R.id.operator_code);
        accountReportLayout = findViewById(R.id.ll_accreport);
        memberRechargeReportLayout = findViewById(R.id.member_recharge_report);
        rechargeReportLayout = findViewById(R.id.recharge_report);
        paymentRequestLayout = findViewById(R.id.payment_req);
        commissionRateLayout = findViewById(R.id.commission_rate);
        complaintListRetailerLayout = findViewById(R.id.complain_list_ret);
        updateProfileLayout = findViewById(R.id.update_profile);
        changePasswordLayout = findViewById(R.id.change_password);
        addMoneyLayout = findViewById(R.id.addmoney);
        logoutLayout = findViewById(R.id.logout);
        sendPaymentRequestLayout = findViewById(R.id.send_paymnt_request);
        receivedPaymentRequestLayout = findViewById(R.id.rcvd_payment_request);
        memberRegistrationLayout = findViewById(R.id.member_reg);
        memberListLayout = findViewById(R.id.member_list);
        complaintOtherLayout = findViewById(R.id.complaint_other);
        operatorsCommissionLayout = findViewById(R.id.operators_comm);
        drawerContainer = findViewById(R.id.drawer);
        cl = findViewById(R.id.cl);
        smallLoader = findViewById(R.id.loaderSmall);
        balanceLayout = findViewById(R.id.balance_layout);
        balanceTransferredLayout = findViewById(R.id.balance_transferred);
        receivedBalanceLayout = findViewById(R.id.rcvd_balance);
        shareAppLayout = findViewById(R.id.shareapp);

        // The auth key is stored under "authoKey"; requests send it as the "Authentication"
        // header.
        preferences = getSharedPreferences("Mypreference", MODE_PRIVATE);
        companyName = preferences.getString("companyName", null);
        currentBalance = preferences.getString("currentBalance", null);
        utilityBalance = preferences.getString("utilityBalance", null);
        userType = preferences.getString("userType", null);
        authKey = preferences.getString("authoKey", null);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        parentId = preferences.getString("parentId", null);

        // Parsed only to format the stored strings, e.g. "1500" is shown as "1500.00".
        Float currentBalanceValue=Float.parseFloat(currentBalance);

        Float utilityBalanceValue=Float.parseFloat(utilityBalance);

        balance.setText(String.format("%.2f", currentBalanceValue));
        ubalance.setText(String.format("%.2f", utilityBalanceValue));

        // Tapping the balance area hides the figures and shows the small spinner until get_bal
        // answers. Only a "Success" response makes balanceContainer visible again.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smallLoader.setVisibility(View.VISIBLE);
                balanceContainer.setVisibility(View.GONE);
                get_bal();
            }
        });

        // Three role branches: "Retailer", "ApiUser", and any other value. They only ever set
        // VISIBLE, so entries not named here (messages, add money, contact us, feedback, share,
        // operators commission) keep the visibility set in the layout.
        if (userType.contentEquals("Retailer") ) {
            receivedBalanceLayout.setVisibility(View.VISIBLE);
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            paymentRequestLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
            complaintListRetailerLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);

        } else  if (userType.contentEquals("ApiUser") ) {
            receivedBalanceLayout.setVisibility(View.VISIBLE);
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            operatorCodeLayout.setVisibility(View.VISIBLE);
            complaintListRetailerLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);

        } else
        {
            receivedBalanceLayout.setVisibility(View.VISIBLE);
            balanceTransferredLayout.setVisibility(View.VISIBLE);
            accountReportLayout.setVisibility(View.VISIBLE);
            memberRechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            receivedPaymentRequestLayout.setVisibility(View.VISIBLE);
            memberRegistrationLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.VISIBLE);
            commissionRateLayout.setVisibility(View.VISIBLE);
            complaintOtherLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);

        }

        logoutLayout.setVisibility(View.VISIBLE);

        // Bank details are shown only when the stored parentId is exactly "1".
        if (parentId.contentEquals("1")) {
            bankDetailLayout.setVisibility(View.VISIBLE);
        }
        else bankDetailLayout.setVisibility(View.GONE);

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Dashboard.this);
                sidemenu.openDrawer(Gravity.START);
            }
        });


        // All four callbacks are empty; the drawer's open and closed state is not tracked here.
        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {

            }

            @Override
            public void onDrawerOpened(@NonNull View view) {

            }

            @Override
            public void onDrawerClosed(@NonNull View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        // Chooses the first fragment. With no extras, the role's home fragment loads. With a
        // "noti" extra, the home fragment is loaded as the base and messages is pushed on top, so
        // back returns to home. Extras without "noti" load nothing, leaving the frame empty.
        // ApiUser always gets its home fragment regardless of extras.
        if (userType.contentEquals("Retailer")) {
            Log.d("kok---","*********1");
            if(getIntent().getExtras() == null) {
              Log.d("kok---","*********1111");
                Fragment f = new Dashboard_frag_retailer();
                load_firstfragment(f);
            }
            else{
            Log.d("kok---","*********11");
            if (getIntent().getExtras().containsKey("noti")) {
                Log.d("kok---","*********111");
                load_firstfragment(new Dashboard_frag_retailer());

                // Pushed with load_fragment after the base replace, so it sits on the back stack
                // above the home fragment.
                Fragment f = new messages();
                load_fragment(f);

            }}
        } else
        if (userType.contentEquals("ApiUser")) {
            Fragment f = new Dashboard_frag_api();
            load_firstfragment(f);

        } else {
            if(getIntent().getExtras() == null) {
                Fragment f = new Dashboard_frag_other();
                load_firstfragment(f);
            }
            else{
                if (getIntent().getExtras().containsKey("noti"))
                {
                    load_firstfragment(new Dashboard_frag_other());

                    Fragment f = new messages();
                    load_fragment(f);

                }
            }
        }

        // Clears the back stack before reloading the role's home fragment, so home is again the
        // bottom screen and the next back press backgrounds the app.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (userType.contentEquals("Retailer")) {
                   if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                       clearBackstack();
                   }
                   load_firstfragment(new Dashboard_frag_retailer());
                   sidemenu.closeDrawer(Gravity.START);
               }
                else if(userType.contentEquals("ApiUser")) {
                   if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                       clearBackstack();
                   }
                   load_firstfragment(new Dashboard_frag_api());
                   sidemenu.closeDrawer(Gravity.START);

               }
                else {
                   if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                       clearBackstack();
                   }
                   load_firstfragment(new Dashboard_frag_other());
                   sidemenu.closeDrawer(Gravity.START);
               }
            }
        });


        // This and the drawer listeners below follow one pattern: push a new fragment onto the
        // back stack, then close the drawer. Tapping the same entry twice stacks two instances.
        accountReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new ledger_report_();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        messagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new messages();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        memberRechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new member_recharge_report();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        rechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new frag_recharge_history_retailer();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new contact_us();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new addmoney();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        sendPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new frag_sendpayment_request();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Opens the same fragment as sendPaymentRequestLayout. The two rows are made visible for
        // different roles in the branches above.
        paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new frag_sendpayment_request();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        commissionRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new margin_rate_();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        complaintListRetailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new complaint_list_retailer();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        updateProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new update_profile();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new change_password();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new feedback();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Shares the app name followed directly, with no separator, by the store listing URL for
        // this package. The intent is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set.
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String shareBody = getResources().getString(R.string.app_name)+"https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent.createChooser(shareIntent , "Share via");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(shareIntent);

            }
        });

        // Only shows the dialog; its ok, cancel and close handlers are wired just below.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();

            }

        });

        // Confirming logout dismisses the dialog, commits a preference write, starts Login and
        // finishes this activity, so back from Login does not return here.
        dialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                preferences.edit()
                        .putString("false", "false").commit();
                Intent intent = new Intent(Dashboard.this, Login.class);
                startActivity(intent);
                Dashboard.this.finish();
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Cancel and the close icon both just cancel the dialog, leaving the session untouched.
        dialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Received payment requests; this row is made visible only in the non-Retailer,
        // non-ApiUser branch.
        receivedPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new frag_receivedpayment_request_other();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Member registration, shown only for the catch-all role branch.
        memberRegistrationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new add_member();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        memberListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new frag_user_list();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        complaintOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new complain_other();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        // No role branch sets this row visible, so whether it appears depends on the layout's own
        // visibility.
        operatorsCommissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new operators_commission();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Operator codes; this row is made visible only for ApiUser.
        operatorCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new operator_code();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        // Bank details; the row is visible only when parentId is "1".
        bankDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new bank_details();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        // Balance-transferred report, shown only for the catch-all role branch.
        balanceTransferredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new bTransfer_report();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

        // Received-balance report, made visible in all three role branches.
        receivedBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new bRcvd_report();
                load_fragment(f);
                sidemenu.closeDrawer(Gravity.START);
            }
        });

    }

    /**
     * Fetches fresh balances for userId/tokenNumber. On "Success" it stores both balances in one
     * commit, redisplays them and reveals balanceContainer. On "Fail" it shows the server message.
     * On a network error it only hides the spinner. The body uses the same "Multi" wrapper and
     * header as add_balanceUPI.
     */
    private void get_bal(){

        JSONObject jsonObject=new JSONObject();
        JSONObject jsonObject2=new JSONObject();
        try {

            jsonObject2.put("userId",userId);
            jsonObject2.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi",jsonObject2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlString=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.GetBalance);

        AndroidNetworking.post(urlString)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The spinner is hidden before parsing, so it disappears whatever the
                        // response contains.
                        smallLoader.setVisibility(View.GONE);
                        try {

                            if(response.has("Multi")){
                                JSONObject jsonObject1=new JSONObject(response.toString());
                                JSONObject j=jsonObject1.getJSONObject("Multi");
                                String status=j.getString("response");

                                // Case-sensitive; any other status leaves balanceContainer hidden.
                                if(status.equals("Success"))
                                {
                                    String amt=j.getString("currentBalance").toString();
                                    String amt2=j.getString("utilityBalance").toString();

                                    // Both balances are written in a single synchronous commit, so
                                    // the stored pair stays consistent.
                                    preferences.edit()
                                            .putString("currentBalance", amt)
                                            .putString("utilityBalance", amt2).commit();
                                    Float f=Float.parseFloat(j.getString("currentBalance").toString());
                                    Float f2=Float.parseFloat(j.getString("utilityBalance").toString());
                                    balance.setText(String.format("%.2f", f));
                                    ubalance.setText(String.format("%.2f", f2));
                                    balanceContainer.setVisibility(View.VISIBLE);

                                }else if(status.equals("Fail")){
                                    String msg=j.getString("Message");
                                    // Exceptions from building the snackbar are swallowed so a
                                    // display problem cannot escape the callback.
                                    try {

                                        ShowSnackbar(msg);

                                    }catch (Exception e){
                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // Only the spinner is hidden. No message is shown, and balanceContainer
                        // stays hidden until a later successful refresh.
                        smallLoader.setVisibility(View.GONE);
                    }

                });
    }
}
