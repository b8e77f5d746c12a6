/*
 * Shows the user's per-operator margin rates in a list, and refreshes the dashboard's balance
 * labels as a side effect. onCreateView reads the session values from shared preferences. If a
 * network is available, it shows a loader and calls get_Rate. On a "Success" reply, get_Rate
 * stores and displays both balances, rebuilds rateList and passes it to a new adapter through
 * runAdapter. A scroll listener shows the upward button once the list has moved past its first
 * row, and tapping the button scrolls back to the top.
 */
package app.active.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.common.margin_rate;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class margin_rate_ extends Fragment{
    View rootView;
    String  userId,tokenNumber,authKey;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    ImageView upwardButton;
    RelativeLayout mainLayout,noDataLayout;
    SharedPreferences preferences;
    /**
     * Holds one map per operator row, with the keys commissionPercentage, operatorName and
     * amountType, each kept as the string the server sent.
     */
    ArrayList<HashMap<String, String>> rateList = new ArrayList<>();
    /**
     * This runs after onCreateView has returned rootView, so getView() here is that inflated
     * layout, and its whole tree goes to the font replacement.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);
        upwardButton = (ImageView)rootView. findViewById(R.id.upward);
        // The cast requires the host activity to be a Dashboard, because the heading, the balance
        // labels and the snackbar anchor all come from it.
        dashboard = (Dashboard) getActivity();

        dashboard.heading.setText("Margin Rate");
        dashboard.heading.setTextSize(16);

        // The three session values come from the private "Mypreference" file, and a missing key
        // gives null.
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        // The request starts only when a connection is available; otherwise a snackbar appears,
        // the loader never shows and the list stays empty.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_Rate();
        }else{ShowSnackbar("No Internet Connection.");}
        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        recyclerview_scroller();

        return  rootView;

    }
    ///Show Snackbar
    private void ShowSnackbar(String txt) {
        // Builds a long snackbar on the dashboard's anchor view, hides its own text, and inserts
        // an inflated custom layout whose centred white text holds txt.
        Snackbar snack = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snack.getView();
        TextView tv = (TextView) snackLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(txt);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackLayout.setPadding(10, 0, 0, 0);
        snackLayout.addView(snackView, 0);
        snack.show();
    }
    /**
     * Posts a body of the form {"Multi": {"userId": ..., "tokenNumber": ...}} with authKey in the
     * Authentication header; JSONObject.put with a null value leaves that key out of the body.
     */
    private void get_Rate() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address joins four string resources, with a slash before the folder and another
        // before the endpoint name.
        String URL=  getString(R.string.http) + getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCommission);
        AndroidNetworking.post(URL)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is dismissed first, so it closes on every reply whatever the
                        // reply contains.
                        loader.cancel();
                        try {
                            // Only a reply wrapped in a "Multi" object is read; a reply without
                            // one, or one whose response is neither "Fail" nor "Success", changes
                            // nothing on screen.
                            if (response.has("Multi")) {

                                JSONObject mainObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String  response1=mainObject.getString("response");
                                if (response1.equals("Fail")) {
                                    String s = mainObject.getString("Message");
                                    // Shown only while the user is still on this screen.
                                    if (isAdded()) {
                                        ShowSnackbar(s);
                                    }
                                }else if (response1.equals("Success")) {
                                    JSONArray jsonArray= mainObject.getJSONArray("data");
                                    // commit() writes both balances synchronously, so the stored
                                    // values match the labels set just below.
                                    preferences.edit()
                                            .putString("currentBalance", mainObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", mainObject.getString("utilityBalance").toString())
                                            .commit();
                                    // Each balance string is parsed as a float and shown with two
                                    // decimals, so "125.5" is displayed as 125.50.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("utilityBalance").toString())));
                                    // Clearing first means a second successful reply replaces the
                                    // rows rather than appending to them.
                                    rateList.clear();
                                    for (int i = 0; i<jsonArray.length(); i++) {
                                        JSONObject explrObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> rates = new HashMap<>();
                                        rates.put("commissionPercentage", explrObject.getString("commissionPercentage"));
                                        rates.put("operatorName", explrObject.getString("operatorName"));
                                        rates.put("amountType", explrObject.getString("amountType"));
                                        rateList.add(rates);
                                    }
                                    // With an empty data array no adapter is attached, so the list
                                    // keeps what it showed before, which on the first load is
                                    // nothing.
                                    if(rateList.size()>0)
                                    {
                                        runAdapter();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    // A network or HTTP error only closes the loader; no message is shown and the
                    // list is left as it was.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the list has no rows, findFirstVisibleItemPosition returns -1 and neither
                // branch changes the button.
                if(layoutManager.findFirstVisibleItemPosition()>0){
                    upwardButton.setVisibility(View.VISIBLE);
                }
                else if(layoutManager.findFirstVisibleItemPosition()==0){
                    upwardButton.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * A new adapter is created over rateList on every successful load, and the fall-down animation
     * then runs over its rows.
     */
    private void runAdapter() {
        margin_rate rate = new margin_rate(getContext(),rateList);
        recyclerView.setAdapter(rate);
        runLayoutAnimation(recyclerView);
    }
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // The animation is set before these two calls, so the next layout pass lays the rows out
        // again and animates them in.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
