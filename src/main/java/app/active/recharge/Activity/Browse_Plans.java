/*
 * Shows the recharge plans for one operator as a row of category tabs above a fragment area. When
 * searchbar is prepaid, onCreate first shows a circle list and sends no request; for any other
 * value it requests plans at once with -1 as the circle code. get_request is public and takes the
 * circle code from its caller. Each reply is parsed into the static Plans list and the distinct
 * short descriptions in rec_type, and setPlans builds one tab per description and opens the first.
 * Tapping a tab swaps in a frag_browse_plans fragment that carries the tab's type and an rtype of
 * prepaid or dth.
 */
package app.active.recharge.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.state_code;
import app.active.recharge.fragment.Retailer.State_code_list;
import app.active.recharge.fragment.Retailer.frag_browse_plans;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Browse_Plans extends AppCompatActivity {
    /**
     * Every plan from the last array reply, one map per plan, keyed by the JSON field names. It is
     * static, so all instances share it and it outlives this activity.
     */
    public static ArrayList<HashMap<String,String>> Plans=new ArrayList<>();
    /**
     * Distinct recharge_short_description values in the order they were first seen; each one
     * becomes a tab.
     */
    public static ArrayList<String> rec_type=new ArrayList<>();
    SharedPreferences preferences;
    CustomLoader loader;
    public RelativeLayout toolbar;
    public LinearLayout plans_layout;
    public LinearLayout linear_scroll;
    /**
     * Read once in onCreate. userId, tokenNumber and authKey come from preferences, and planCode
     * comes from the PlanCode intent extra and is sent as the operator.
     */
    String userId,planCode,tokenNumber,authKey;
    RelativeLayout backLayout;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed so the exit uses these animations instead of the
        // default transition.
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse__plans);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        // This runs after setContentView because it is given the content view, which exists only
        // once the layout is set.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));

        backLayout= (RelativeLayout) findViewById(R.id.back);
        plans_layout= (LinearLayout) findViewById(R.id.ll);
        toolbar=findViewById(R.id.toolbar);
        linear_scroll=findViewById(R.id.linear_scrollbar);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        // A missing key gives null, and JSONObject.put drops any key whose value is null, so that
        // field is left out of the request body.
        preferences = this.getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId=preferences.getString("userId", null);
        tokenNumber=preferences.getString("tokenNumber", null);
        authKey=preferences.getString("authoKey", null);


        planCode=getIntent().getStringExtra("PlanCode");
        // The intent must carry a searchbar extra, or contentEquals throws. The non-prepaid path
        // shows the loader first, and onResponse or onError cancels it.
        if(getIntent().getStringExtra("searchbar").contentEquals("prepaid")){
            load_firstfragment(new State_code_list());
        }
        else{
            loader.show();
            get_request("-1");
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * The body is {"Multi":{userId, operator, circleCode, tokenNumber}}, and the auth key goes in
     * the Authentication header. The URL joins the http, server, folder and PlanApi strings. The
     * reply is read as a raw string because the code below handles either a JSON object, which
     * carries errors, or a JSON array, which carries plans.
     */
    public void get_request(String circleCode) {
        JSONObject main = new JSONObject();
        JSONObject postobj = new JSONObject();
        try {
            postobj.put("userId",userId);
            postobj.put("operator",planCode);
            postobj.put("circleCode",circleCode);
            postobj.put("tokenNumber", tokenNumber);
            main.put("Multi", postobj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.PlanApi))
                .addJSONObjectBody(main)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        // In the prepaid flow, the loader held statically by the state_code
                        // adapter is cancelled as well as this activity's own.
                        if(getIntent().getStringExtra("searchbar").contentEquals("prepaid")){
                            state_code.loader.cancel();
                        }
                        loader.cancel();
                        // Cleared before parsing, so Plans and the tabs hold only this response's plans.
                        if(Plans!=null){
                            Plans.clear();
                        }
                        rec_type.clear();
                        // Old tabs are removed so setPlans starts from an empty row.
                        plans_layout.removeAllViews();
                            Object json = null;
                            try {
                                // nextValue shows whether the body is an object or an array. If
                                // parsing fails, json stays null, neither instanceof test matches,
                                // and the screen is left with no tabs.
                                json = new JSONTokener(response).nextValue();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json instanceof JSONObject) {
                                try {
                                    JSONObject jsn = new JSONObject(response.toString());
                                    // A Multi object closes the activity whatever its response is.
                                    // The No Record Found toast shows only when response is Fail.
                                    if(jsn.has("Multi")){
                                        JSONObject obj=jsn.getJSONObject("Multi");
                                        if(obj.getString("response").contentEquals("Fail")){
                                            Utils.showToast(getApplicationContext(),"No Record Found",1000);
                                        }
                                        finish();
                                    }


                                    // An ipay_errorcode reply shows its ipay_errordesc text as a
                                    // toast and closes the activity.
                                    if(jsn.has("ipay_errorcode")){
                                        String errorMsg=jsn.getString("ipay_errordesc");
                                        Utils.showToast(getApplicationContext(),errorMsg,1000);
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (json instanceof JSONArray) {
                                try {

                                    JSONArray jsonarray = new JSONArray(response.toString());

                                    if (jsonarray != null) {
                                        // Fields read with getString are required. If one is
                                        // missing, the JSONException ends the loop and setPlans is
                                        // skipped, so only the plans parsed so far stay in Plans.
                                        // sp_circle and recharge_talktime are optional and are
                                        // left out of the map when absent.
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            JSONObject obj = jsonarray.getJSONObject(i);
                                            HashMap<String,String> map = new HashMap<>();
                                            map.put("sp_key", obj.getString("sp_key"));
                                            if(obj.has("sp_circle")){
                                                map.put("sp_circle", obj.getString("sp_circle"));
                                            }

                                            map.put("recharge_value", obj.getString("recharge_value"));
                                            map.put("recharge_validity",obj.getString("recharge_validity"));
                                            if(obj.has("recharge_talktime")){
                                                map.put("recharge_talktime",obj.getString("recharge_talktime"));
                                            }

                                            map.put("recharge_short_description",obj.getString("recharge_short_description"));
                                            map.put("recharge_description",obj.getString("recharge_description"));
                                            Plans.add(map);
                                            // This keeps first-seen order without duplicates. For
                                            // example, descriptions Topup, Data, Topup give three
                                            // entries in Plans but a rec_type of Topup and Data,
                                            // so two tabs.
                                            if(!rec_type.contains(String.valueOf(obj.getString("recharge_short_description")))){
                                                rec_type.add(obj.getString("recharge_short_description"));
                                            }
                                        }
                                    }

                                    setPlans(rec_type);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Loaders are handled the same way as in onResponse. The library's error
                        // text is shown as a toast and the activity stays open.
                        if(getIntent().getStringExtra("searchbar").contentEquals("prepaid")){
                            state_code.loader.cancel();
                        }
                        loader.cancel();
                        Utils.showToast(getApplicationContext(),anError.toString(),1000);
                    }
                });
    }

    /**
     * Builds one bold black text tab per category in plans_layout, then opens the first category.
     * The views are kept in an array so each click handler can recolour every tab.
     */
    private void setPlans(final ArrayList<String> rec_type) {

        final TextView myTextViews[] = new TextView[rec_type.size()];
        try {
            for (int i = 0; i < rec_type.size(); i++) {
                final String state = rec_type.get(i).toString();

                final int index =i;
                myTextViews[index] = new TextView(getApplicationContext());
                myTextViews[index].setTextColor(Color.BLACK);
                myTextViews[index].setText(state);
                myTextViews[index].setTextSize(17);
                myTextViews[index].setTag(index);
                myTextViews[index].setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(20,0,10,0);
                myTextViews[index].setLayoutParams(lp);
                plans_layout.addView(myTextViews[index]);
                myTextViews[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped tab gets the highlight colour and every other tab goes back
                        // to black.
                        myTextViews[index].setTextColor(getResources().getColor(R.color.highlight));
                        for(int j=0;j<rec_type.size();j++){
                            if(j!=index){
                                myTextViews[j].setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                        Fragment fragment = null;
                    if(getIntent().getStringExtra("searchbar").contentEquals("prepaid")){
                        Bundle bundle = new Bundle();
                        bundle.putString("type",rec_type.get(index));
                        bundle.putString("rtype","prepaid");
                        fragment = new frag_browse_plans();
                        fragment.setArguments(bundle);
                    }
                    else{
                        Bundle bundle = new Bundle();
                        bundle.putString("rtype","dth");
                        bundle.putString("type",rec_type.get(index));
                        fragment = new frag_browse_plans();
                        fragment.setArguments(bundle);
                    }
                        // A tapped tab goes through load_fragment and is added to the back stack,
                        // so Back returns to the category shown before.
                        load_fragment(fragment);
                    }
                });
            }

            Fragment fragment = null;
            // If rec_type is empty, get(0) throws IndexOutOfBoundsException; the catch below
            // prints it and no fragment is loaded.
            String hs=rec_type.get(0).toString();
            if(getIntent().getStringExtra("searchbar").contentEquals("prepaid")){
                myTextViews[0].setTextColor(getResources().getColor(R.color.highlight));
                Bundle bundle = new Bundle();
                bundle.putString("type",hs);
                bundle.putString("rtype","prepaid");
                fragment = new frag_browse_plans();
                fragment.setArguments(bundle);
            }
            else{
                myTextViews[0].setTextColor(getResources().getColor(R.color.highlight));
                Bundle bundle = new Bundle();
                bundle.putString("type",hs);
                bundle.putString("rtype","dth");
                fragment = new frag_browse_plans();
                fragment.setArguments(bundle);
            }
            // The first category replaces whatever is in R.id.frame, which in the prepaid flow is
            // the circle list. No back-stack entry is added, so Back from it closes the activity.
            load_firstfragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the contents of R.id.frame without recording the change, for the first screen of
     * each flow. The soft keyboard is hidden first.
     */
    public void load_firstfragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        manager.beginTransaction().replace(R.id.frame, fragment).commit();
    }

    public void load_fragment(Fragment fragment){
        FragmentManager manager = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        // Unlike load_firstfragment, this adds the replacement to the back stack so Back undoes
        // it.
        manager.beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
    }
}
