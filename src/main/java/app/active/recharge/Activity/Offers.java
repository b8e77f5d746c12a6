/*
 * Fetches the operator's offers for one mobile number and lists them. onCreate reads the user id,
 * token and auth key from preferences, and the operator, number and requestFrom from the intent.
 * It then shows the loader and posts the request. A Success reply fills the static Plans list with
 * one rs/desc map per record and sets a new offer_adapter on the recycler; a Fail reply shows the
 * server's message and closes the screen.
 */
package app.active.recharge.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.offer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity {


    /**
     * Offers from the last Success reply, each map holding rs and desc. It is static, so all
     * instances share it and it is kept after the activity closes.
     */
    public static ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    public static ArrayList<String> rec_type = new ArrayList<>();
    SharedPreferences preferences;
    CustomLoader loader;
    public RelativeLayout toolbar;
    public LinearLayout plans_layout;
    public LinearLayout linear_scroll;
    /**
     * requestFrom is not sent to the server; it is only passed on to offer_adapter.
     */
    String userId, mobileNumber, tokenNumber, authKey, operatorId, requestFrom;
    RelativeLayout backLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        layoutManager=new LinearLayoutManager(this.getApplicationContext());
        // The layout manager is set here because a RecyclerView lays out no items without one.
        recyclerView.setLayoutManager(layoutManager);

        backLayout = (RelativeLayout) findViewById(R.id.back);
        plans_layout = (LinearLayout) findViewById(R.id.ll);
        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scrollbar);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        preferences = this.getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        operatorId= getIntent().getStringExtra("operator_id");
        mobileNumber=getIntent().getStringExtra("mobile_no");
        requestFrom=getIntent().getStringExtra("requestFrom");

        loader.show();
        check_prepaid_offer();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * The body is {"Multi":{userId, operator, mobileNumber, tokenNumber}}, posted to the RofferApi
     * path with the auth key as the Authentication header. Any null preference or extra value is
     * dropped from the body by JSONObject.put.
     */
    private void check_prepaid_offer() {
        JSONObject main = new JSONObject();
        JSONObject postobj = new JSONObject();
        try {
            postobj.put("userId", userId);
            postobj.put("operator", operatorId);
            postobj.put("mobileNumber", mobileNumber);
            postobj.put("tokenNumber", tokenNumber);
            main.put("Multi", postobj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RofferApi))
                .addJSONObjectBody(main)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The list is cleared first, so a reply with no usable records leaves it
                        // empty instead of holding the earlier offers.
                        if (Plans != null) {
                            Plans.clear();
                        }

                        try {
                            if (response.has("Multi")) {
                                JSONObject jsn = new JSONObject(response.toString());
                                JSONObject obj = jsn.getJSONObject("Multi");
                                String response_msg = obj.getString("response");
                                // Message is read before the branch, so a reply without it throws
                                // and neither branch runs; the list stays empty and the screen
                                // stays open.
                                String msg = obj.getString("Message");
                                if (response_msg.equals("Success")) {
                                    JSONArray jsonarray = obj.getJSONArray("records");
                                    // A record missing rs or desc throws and stops the loop before
                                    // runAdapter, so no list is shown.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject obj_new = jsonarray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("rs", obj_new.getString("rs"));
                                        map.put("desc", obj_new.getString("desc"));
                                        Plans.add(map);
                                    }
                                    runAdapter();
                                } else {
                                    // Any response value other than Success or Fail leaves the
                                    // screen open with nothing listed.
                                    if (response_msg.equals("Fail")) {
                                        Utils.showToast(getApplicationContext(), msg, 1000);
                                        finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network errors only dismiss the loader; no message is shown and the
                        // screen stays open.
                        loader.cancel();
                    }

                });
    }

    /**
     * A new adapter is set after each Success reply, built on the shared Plans list and the
     * requestFrom value from the intent.
     */
    private void runAdapter() {
        offer_adapter offer_adapter=new offer_adapter(Offers.this,Plans,requestFrom);
        recyclerView.setAdapter(offer_adapter);
    }
}
