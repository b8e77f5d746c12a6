/*
 * Loads the operator code list from the server and shows it in a RecyclerView, refreshing the
 * user's balances on the way. onCreateView reads the saved user id, token and auth key and
 * prepares the list and a loading dialog. When a network is available it shows the loader and
 * calls get_Rate; otherwise it shows a snackbar. get_Rate posts the credentials, and its callback
 * cancels the loader. On a "Success" reply the callback stores and displays both balances and
 * rebuilds operatorList before runAdapter attaches it, while a "Fail" reply shows the server's
 * message. The callback relies on loader, preferences and dashboard already being set by
 * onCreateView.
 */
package app.active.recharge.fragment.APIuser;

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
import app.active.recharge.adapters.Api.operator_code_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operator_code extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    CustomLoader loader;
    RelativeLayout contentLayout, noDataLayout;


    /**
     * Rows for the adapter, each a map with operatorName, rechargeOperatorCode and serviceName,
     * refilled on every successful reply.
     */
    ArrayList<HashMap<String, String>> operatorList = new ArrayList<>();

    private void ShowSnackbar(String msg){
        // Builds a snackbar on the Dashboard's cl view with empty text, hides its own text view
        // and inserts the custom layout at index 0, so the message shows in place of the built-in
        // text. dashboard must be set before any call, which onCreateView does before its first
        // use.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv1 = (TextView) layout.findViewById(R.id.snackbar_text);
        tv1.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textView = (TextView) snackview.findViewById(R.id.tv);

        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        layout.setPadding(10,0,0,0);
        layout.addView(snackview, 0);

        snackbar.show();
    }


    /**
     * The request body has the shape {"Multi": {"userId": ..., "tokenNumber": ...}}. With org.json
     * a null value removes the key, so an id or token that was never saved is left out of the
     * body.
     */
    private void get_Rate() {

        JSONObject parent = new JSONObject();
        JSONObject headrequest = new JSONObject();

        try {
            headrequest.put("userId",userId);
            headrequest.put("tokenNumber",tokenNumber);

            parent.put("Multi",headrequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources as http + server + "/" + folder + "/" +
        // OperatorCode, and the saved auth key goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"+ getString(R.string.folder) + "/" + getString(R.string.OperatorCode))
                .addJSONObjectBody(parent) // posting json
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled first so it closes whatever the reply holds,
                        // including a reply without "Multi", which changes nothing else.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject respobj = new JSONObject(response.toString());
                                JSONObject dataobj = respobj.getJSONObject("Multi");
                                String respMessage = dataobj.getString("response");
                                if (respMessage.equals("Success")) {
                                    JSONArray dataArray = dataobj.getJSONArray("data");
                                    // Both balances are saved before the views are set, so a later
                                    // read of these keys sees the values from this reply.
                                    preferences.edit().putString("currentBalance", dataobj.getString("currentBalance").toString())
                                            .putString("utilityBalance", dataobj.getString("utilityBalance").toString()).commit();

                                    // Balances are shown rounded to two decimals, so "1234.5"
                                    // appears as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(dataobj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(dataobj.getString("utilityBalance").toString())));

                                    // The list is cleared before refilling, so a repeat reply
                                    // replaces the rows instead of adding duplicates.
                                    operatorList.clear();

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("operatorName", jsonObject.getString("operatorName"));
                                        hashMap.put("rechargeOperatorCode", jsonObject.getString("rechargeOperatorCode"));
                                        hashMap.put("serviceName", jsonObject.getString("serviceName"));

                                        operatorList.add(hashMap);
                                    }
                                    // An empty data array skips runAdapter, so the list keeps
                                    // whatever adapter it had, which is none on the first load.
                                    if (operatorList.size() > 0) {
                                        runAdapter();
                                    }
                                }else if(respMessage.equals("Fail")) {
                                    String Msg = dataobj.getString("Message");
                                    ShowSnackbar(Msg);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error only closes the loader and shows no message.
                        loader.cancel();
                    }
                });
    }

    private void runAdapter() {
        // A new adapter is built over the same operatorList object on every success. It must be
        // attached before runLayoutAnimation, which reads it back through getAdapter().
        operator_code_adapter adapter = new operator_code_adapter(getContext(), operatorList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
    }

    private void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller;
        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Notifying the adapter and then scheduling the animation makes the fall-down animation
        // play as the rows are next laid out.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operator Code");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value defaults to null when it was never stored, and the "authoKey" entry becomes
        // the Authentication header.
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey", null);

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The loader is shown just before the request, and each get_Rate callback cancels it.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_Rate();
        }else{
            ShowSnackbar("No Internet Connection.");
        }
        return rootView;
    }
}
