/*
 * Shows a paged transfer report for the logged-in user, with two tabs that fetch from two
 * different server endpoints into one shared list of row maps. onCreateView reads the user's
 * credentials from shared preferences, wires the tab buttons and requests page 0 of the default
 * list. A scroll listener asks for the next page when the last row comes into view. Each
 * successful response appends rows to transferList, updates the dashboard and stored balances,
 * advances pageIndex and rebuilds the adapter while keeping the scroll position. request_for names
 * the active tab, and the loading flag keeps page requests from overlapping.
 */
package app.active.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.others.transfer_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted only by Dashboard, because onCreateView casts the activity and then writes to its
 * heading, balance, ubalance and cl views.
 */
public class frag_transfer_report extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Rows for whichever tab is active. Each map holds transferAmount, companyName, mobileNumber
     * and addDate as strings. The list is cleared on view creation and on every tab click, and
     * each successful page appends to it.
     */
    ArrayList<HashMap<String,String>> transferList = new ArrayList<>();
    Button defaultTabButton, utilityTabButton;
    /**
     * The next page number to request. Because it is static, one value is shared by every instance
     * of this class, which is why onCreateView and both tab clicks reset it to 0. It only goes up
     * after a Success response.
     */
    static int pageIndex;
    ImageView upwardButton;
    CustomLoader loader;
    Dashboard dashboard;
    /**
     * Holds "default" or "utility". It chooses the endpoint for scroll paging, and each response
     * handler checks it before using a reply.
     */
    public static String request_for;
    RelativeLayout loadItemsLayout;
    /**
     * Refreshed from the layout manager on each downward scroll and used only for the end-of-list
     * test.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Layout-manager state captured on every scroll event. runAdapter restores it after replacing
     * the adapter. It stays null until the first scroll.
     */
    Parcelable layoutState;
    /**
     * True while a new page may be requested. The scroll listener sets it false, and it is set
     * true again once a reply or an error arrives.
     */
    private boolean loading = true;
    SharedPreferences preferences;
    /**
     * Read from the "Mypreference" file and null when a key is absent. The auth key is stored
     * under "authoKey". userId and tokenNumber go into each request body, and authKey goes into
     * the Authentication header.
     */
    String userId, tokenNumber, authKey;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.transfer_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        // Both static fields can still hold values left by an earlier instance, so each new view
        // starts on the default tab at page 0.
        pageIndex = 0;
        request_for = "default";

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        upwardButton = (ImageView) rootView.findViewById(R.id.upward);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // The same file also receives currentBalance and utilityBalance after each successful
        // page.
        preferences = getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey =  preferences.getString("authoKey", null);

        // The list is a field of the fragment, so rows from an earlier view of this same instance
        // would otherwise stay in it.
        if(transferList != null)
            transferList.clear();

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);

        // Only the default tab is restyled here. The utility button keeps whatever look the layout
        // gives it until a tab is clicked.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Without a network the list stays empty and only a message is shown. The scroll listener
        // also checks the network, so a later tab click is the way to load rows.
        if(Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            // Passes the current field value, which is true on a fresh instance.
            get_request(loading);
        }
        else
            ShowSnackbar("No Internet Connection");

        // Returns to the default tab: resets paging, clears the rows and shows the empty list
        // right away, then restyles both buttons and requests page 0.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "default";
                pageIndex = 0;

                if (transferList != null)
                    transferList.clear();

                // Rebuilding the adapter over the now-empty list clears the screen before the new
                // page arrives. It also hides the loader, which is shown again just below.
                runAdapter();

                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    get_request(loading);
                } else
                    ShowSnackbar("No Internet Connection");
            }
        });

        // Same reset for the utility tab, except the existing adapter is only notified instead of
        // being rebuilt.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "utility";
                pageIndex = 0;

                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (transferList != null)
                    transferList.clear();
                // The adapter shown so far reads the same list, so it is told of the change.
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    get_request_utility(loading);
                } else
                    ShowSnackbar("No Internet Connection");
            }
        });

        // Scrolls back to the first row. The scroll listener then hides this button once row 0 is
        // the first one visible.
        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // Paging is attached after the first request is already under way.
        recyclerview_scroller();
        return  rootView;
    }

    /**
     * Builds a long snackbar on the dashboard's cl view. It hides the built-in text and inserts
     * the custom snackbar_custom layout at index 0, carrying the message in white, centred text.
     */
    private void ShowSnackbar(String msg) {

        Snackbar bar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG );
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) bar.getView();

        TextView bartext= (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        bartext.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View add_View = inflater.inflate(R.layout.snackbar_custom,null);
        ImageView image = (ImageView) add_View.findViewById(R.id.image);
        TextView tv = (TextView) add_View.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(add_View, 0);
        bar.show();
    }

    /**
     * Requests one page of the default transfer list. The body has the form {"Multi":{"userId":…,
     * "index":"0", "tokenNumber":…}}, with the page number sent as a string.
     */
    private void get_request(boolean loading){
        final String pageindex = Integer.toString(pageIndex);

        JSONObject jsonObj = new JSONObject();
        JSONObject mainObj = new JSONObject();

        try {
            mainObj.put("userId",userId);
            mainObj.put("index",pageindex);
            mainObj.put("tokenNumber",tokenNumber);

            jsonObj.put("Multi",mainObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources, with "/" between the last three. The Authentication
        // header carries authKey.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder) +"/"+ getString(R.string.TransferList))
                .addJSONObjectBody(jsonObj)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A late answer that arrives after the user switched to the utility
                            // tab is dropped, so its rows and page do not reach that tab's list.
                            if (response.has("Multi") && request_for.contentEquals("default")){

                                // The reply is parsed a second time from its string form before
                                // the Multi object is read.
                                String jsonString = response.toString();
                                JSONObject jObj = new JSONObject(jsonString);
                                JSONObject Multi = jObj.getJSONObject("Multi");
                                String response_Status = Multi.getString("response");

                                // Only "Success" and "Fail" are handled. With any other status the
                                // list and loader are left as they are, and only the loading flag
                                // is reset below.
                                if(response_Status.equals("Success")) {

                                    JSONArray requestlist = Multi.getJSONArray("data");
                                    // Both balances are stored as strings with a synchronous
                                    // commit, then shown with two decimals. For example, "1234.5"
                                    // is displayed as "1234.50".
                                    preferences.edit().putString("currentBalance",Multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",Multi.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(Multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(Multi.getString("utilityBalance").toString())));


                                    // Each row copies four fields. If a row lacks one, getString
                                    // throws JSONException, so the rows already added stay in the
                                    // list while the rebuild and pageIndex++ are skipped.
                                    for (int i = 0; i < requestlist.length(); i++) {

                                        JSONObject obj = requestlist.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("transferAmount", obj.getString("transferAmount"));
                                        map.put("companyName", obj.getString("companyName"));
                                        map.put("mobileNumber", obj.getString("mobileNumber"));
                                        map.put("addDate", obj.getString("addDate"));
                                        transferList.add(map);
                                    }

                                    // The adapter is rebuilt only when there are rows to show.
                                    // Otherwise only the loader and the footer are hidden.
                                    if(transferList.size() > 0)
                                        runAdapter();
                                    else {
                                        loader.cancel();
                                        loadItemsLayout.setVisibility(View.INVISIBLE);
                                    }

                                    // Advances even when the page held no rows. For example, page
                                    // 0 with 10 rows leaves the list at 10 rows and pageIndex at
                                    // 1, so the next scroll asks for index "1".
                                    pageIndex++;

                                }else if(response_Status.equals("Fail")){
                                    // On Fail the current list is redrawn, which also hides the
                                    // loader and the footer, and the server's Message is shown.
                                    // Any exception raised while showing it is ignored.
                                    runAdapter();
                                    String message = Multi.getString("Message");
                                     try {
                                         ShowSnackbar(message);
                                    }catch (Exception ex){}
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after every response, including dropped or unparsable ones, so
                        // paging always reopens.
                        frag_transfer_report.this.loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        // After a network error the loader and the footer are hidden and paging
                        // is reopened. The list is left as it was.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }


    /**
     * Same request and handling as get_request, but it posts to the UtilityTransferList endpoint
     * and accepts replies only while request_for is "utility".
     */
    private void get_request_utility(boolean loading){
        final String pageindex = Integer.toString(pageIndex);

        JSONObject jsonObj = new JSONObject();
        JSONObject mainObj = new JSONObject();

        try {
            mainObj.put("userId",userId);
            mainObj.put("index",pageindex);
            mainObj.put("tokenNumber",tokenNumber);

            jsonObj.put("Multi",mainObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder) +"/"+ getString(R.string.UtilityTransferList))
                .addJSONObjectBody(jsonObj)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A late answer after a switch to the default tab is dropped.
                            if (response.has("Multi") && request_for.contentEquals("utility")){

                                String jsonString = response.toString();
                                JSONObject jObj = new JSONObject(jsonString);
                                JSONObject Multi = jObj.getJSONObject("Multi");
                                String response_Status = Multi.getString("response");

                                if(response_Status.equals("Success")) {

                                    // Balances are updated the same way as on the default tab,
                                    // from the same two reply fields.
                                    JSONArray requestlist = Multi.getJSONArray("data");
                                    preferences.edit().putString("currentBalance",Multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",Multi.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(Multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(Multi.getString("utilityBalance").toString())));


                                    for (int i = 0; i < requestlist.length(); i++) {

                                        JSONObject obj = requestlist.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("transferAmount", obj.getString("transferAmount"));
                                        map.put("companyName", obj.getString("companyName"));
                                        map.put("mobileNumber", obj.getString("mobileNumber"));
                                        map.put("addDate", obj.getString("addDate"));
                                        transferList.add(map);
                                    }

                                    // An empty first page leaves the previous adapter in place. It
                                    // is the one a tab click already notified, so it shows the
                                    // cleared list.
                                    if(transferList.size() > 0)
                                        runAdapter();
                                    else {
                                        loader.cancel();
                                        loadItemsLayout.setVisibility(View.INVISIBLE);
                                    }

                                    // Moves to the next utility page, in the same way as the
                                    // default tab.
                                    pageIndex++;

                                }else if(response_Status.equals("Fail")){
                                    // Redraws the current rows, then shows the server's failure
                                    // message.
                                    runAdapter();
                                    String message = Multi.getString("Message");
                                     try {
                                         ShowSnackbar(message);
                                    }catch (Exception ex){}
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        frag_transfer_report.this.loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        // The list is left as it was, and paging can retry on the next downward
                        // scroll.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }

    /**
     * Fonts are replaced across the whole inflated view only once it exists and the activity has
     * been created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    /**
     * Drives paging and the scroll-to-top button from scroll events.
     */
    private void recyclerview_scroller() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // show the scroll-to-top button once the first item is scrolled out of view
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0){
                    upwardButton.setVisibility(View.GONE);
                }
                // Saved on every scroll, so runAdapter can put the list back where the user left
                // it.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Only downward scrolls with a network can trigger a new page.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy>0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                    // The loading flag gates paging. It is cleared before the request goes out, so
                    // further scroll events cannot start a second request for the same page. It is
                    // set true again when a response or an error arrives.
                    if (loading) {
                        // Fires when the last row is visible. For example, with 5 visible
                        // children, the first visible at position 15 and 20 rows in total, 5 + 15
                        // = 20 ≥ 20, so a page is requested.
                        if ( (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;

                            // Shows the footer spinner. The response or error handler hides it
                            // again.
                            loadItemsLayout.setVisibility(View.VISIBLE);

                            // The endpoint follows the active tab. Any other value of request_for
                            // requests nothing, and loading stays false.
                            if(request_for.contentEquals("default")) {
                                get_request(loading);

                            }else if(request_for.contentEquals("utility")){
                                get_request_utility(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a new adapter over the same shared list on every call, rather than notifying an
     * existing one. It then hides the loader and footer.
     */
    private void runAdapter(){
        transfer_report myadapter = new transfer_report(getContext(), transferList);
        recyclerView.setAdapter(myadapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);

        // Restoring the saved state after setAdapter keeps the user's position when a page is
        // appended, instead of jumping to the top.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * Applies the fall-down layout animation. It notifies the adapter and then schedules the
     * animation, so the animation runs on the next layout pass.
     */
    private void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}
