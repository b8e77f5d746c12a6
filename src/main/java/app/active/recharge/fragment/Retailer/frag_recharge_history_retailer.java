/*
 * Shows a retailer's paged recharge history in a list, with two tabs that switch between the
 * default report and the utility report, plus a search by mobile number. Each fetch posts a JSON
 * body wrapped under "Multi" with the saved user id and token, and each row in the reply's "data"
 * array becomes a string map in rechargeList, which runAdapter then binds to the RecyclerView. The
 * static pageIndex and request_for, and the flags searching, refreshing and loading, are shared by
 * the tab buttons, swipe refresh, search and scroll listener. Together they decide which report
 * loads, from which page, and whether another page may be requested. A successful reply also saves
 * both balances in preferences and shows them on the host Dashboard.
 */
package app.active.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.recharge_history_retailer;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView casts getActivity() to Dashboard, so this fragment can only be attached to that
 * activity without a ClassCastException.
 */
public class frag_recharge_history_retailer extends Fragment {

    View rootView;
    LinearLayoutManager layoutManager;
    /**
     * Host activity, set in onCreateView. It supplies the heading, both balance views and the view
     * the snackbar is anchored to.
     */
    Dashboard dashboard;

    /**
     * Progress dialog shown before each request and dismissed by runAdapter or by an onError
     * callback.
     */
    CustomLoader loader;

    AutoCompleteTextView searchView;
    SharedPreferences preferences;
    /**
     * Static, so every instance of this fragment shares it and it outlives a recreated view. It is
     * sent as the page "index" and goes up by one after each successful report page.
     */
    static int pageIndex;
    String userId,tokenNumber,authKey;
    /**
     * Reassigned on each onCreateView. Because it is static, it holds the view of the most
     * recently created instance.
     */
    public static RelativeLayout rl;
    ImageView upwardButton;
    int firstVisibleItem;
    ImageView searchIcon;
    String mobileNumber;
    /**
     * True while a search result is shown. It stops scroll paging and makes a late get_Report
     * response be dropped. Tab switches and swipe refresh set it back to false.
     */
    Boolean searching;
    SwipeRefreshLayout swipeRefreshLayout;
    Button defaultTabButton;
    Button utilityTabButton;

    /**
     * Set by swipe refresh. The next report request then starts at page 0, and its response clears
     * the list before adding rows and resets the flag.
     */
    Boolean refreshing;
    RecyclerView recyclerView;
    /**
     * Layout manager state, saved on each scroll while not searching and restored by runAdapter
     * after a new adapter is set.
     */
    Parcelable listState;
    /**
     * The bottom row is shown while a scroll-triggered page loads and hidden by runAdapter or
     * onError.
     */
    RelativeLayout loadingLayout,searchBar;
    int visibleItemCount,totalItemCount;

    /**
     * Gate for scroll paging: true means a new page may be requested.
     */
    private boolean loading = true;
    /**
     * Rows for the adapter, each a map from field name to string value. Report pages append to it.
     * Tab switches, refresh responses and search responses clear it.
     */
    ArrayList<HashMap<String,String>> rechargeList = new ArrayList<>();

    /**
     * Static tab choice, "default" or "utility", so a recreated fragment reopens on the last
     * chosen tab. Null is treated as "default".
     */
    public static String request_for;

    List<String> emptyStringList = new ArrayList<>();
    List<String> spareStringList = new ArrayList<>();

    /**
     * Inflates the layout, binds the views and reads the saved credentials. It then loads the
     * first page of the current tab and wires the tab, search, refresh, scroll-to-top and paging
     * listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        ((Dashboard) getActivity()).disableScreenCapture();

        rootView = inflater.inflate(R.layout.recharge_history, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        // Each new view starts from page 0, even if the static index still holds a count from an
        // earlier instance.
        pageIndex = 0;

        searchView = (AutoCompleteTextView) rootView.findViewById(R.id.searchview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        searchBar = (RelativeLayout) rootView.findViewById(R.id.search_bar);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        upwardButton = (ImageView) rootView.findViewById(R.id.upward);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        searching = false;
        dashboard = (Dashboard) getActivity();

        // The default tab is highlighted up front. The tab branch below sets both buttons again.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        // Read once per view. Every request below sends these values, userId and tokenNumber in
        // the body and authKey as the Authentication header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        refreshing = false;

        // Drops rows kept in the field from an earlier view of this same fragment instance, so the
        // first page is not appended to old rows.
        if(rechargeList != null){
            rechargeList.clear();
        }

        dashboard.heading.setText("Recharge Report");
        dashboard.heading.setTextSize(16);

        // The scroll listener's position queries rely on this LinearLayoutManager.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);



        // With a connection, the saved tab decides which report loads and which button is
        // highlighted, and any value other than the two names loads nothing. Without one, only a
        // snackbar appears and the list stays empty.
        if(Utils.isNetworkConnectedAvail(getContext())) {
            if (request_for == null) {
                request_for = "default";
            }

            if (request_for.contentEquals("default")) {
                request_for = "default";
                loader.show();
                get_Report(loading);

                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

            } else if (request_for.contentEquals("utility")) {
                request_for = "utility";
                loader.show();
                get_report_utility(loading);

                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }


        // Shows the search bar, highlights this tab and reloads the default report.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                searchBar.setVisibility(View.VISIBLE);
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));

                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (rechargeList != null) {
                        rechargeList.clear();
                    }

                    // Switching tabs restarts at page 0 with an empty list, so rows from the two
                    // reports are never mixed. A search shown before no longer stops paging.
                    pageIndex = 0;
                    searching = false;
                    request_for = "default";
                    loader.show();
                    get_Report(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Hides the search bar, so search can only be reached from the default tab.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                searchBar.setVisibility(View.GONE);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));

                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    if (rechargeList != null) {
                        rechargeList.clear();
                        // Binding the emptied list right away removes the old rows before the
                        // utility page arrives. The default tab skips this step, so its old rows
                        // stay visible until its response comes.
                        runAdapter();
                    }

                    // Paging and search state are reset the same way the default tab resets them.
                    pageIndex = 0;
                    searching = false;
                    request_for = "utility";
                    loader.show();
                    get_report_utility(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Runs the same search as the icon when the keyboard's search action fires, and other
        // actions are ignored. Returning false lets the system handle the action as well.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    Utils.hideSoftKeyboard(getActivity());

                    mobileNumber = searchView.getText().toString();

                    // Accepts 6 to 18 characters inclusive. For example "98765" (5 characters) is
                    // rejected and "987654" (6) is searched. Only the length is checked, not
                    // whether the characters are digits.
                    if (mobileNumber.length() >= 6 && mobileNumber.length() <= 18) {
                        // searching is set before the request so scroll paging stops at once, and
                        // pageIndex goes back to 0 for the next report load.
                        searching = true;
                        loader.show();
                        pageIndex = 0;
                        search_recharge(mobileNumber);
                    } else {
                        // Any exception thrown while building the snackbar is swallowed.
                        try {
                            ShowSnackbar("Please enter a valid number.");
                        } catch(Exception e){

                        }

                    }
                }
                return false;
            }
        });


        // Same length check and search as the keyboard action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());

                mobileNumber = searchView.getText().toString();

                if (mobileNumber.length() >= 6 && mobileNumber.length() <= 18) {
                    searching = true;
                    loader.show();
                    pageIndex = 0;
                    search_recharge(mobileNumber);
                } else {
                    try {
                        ShowSnackbar("Please enter a valid number.");
                    } catch(Exception e){

                    }
                }
            }
        });


        swipeRefreshLayout.setColorSchemeResources(R.color.color_app);
        // Reloads the current tab. The refreshing flag makes the request send index 0 and makes
        // its response clear the list, so the first page replaces the old rows instead of being
        // appended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshing = true;

                // Clears any search, its text and its flag, before reloading.
                searchView.setText("");
                searching = false;

                if (Utils.isNetworkConnectedAvail(getContext())) {

                    // A null tab loads the default report.
                    if (request_for == null) {
                        loader.show();
                        request_for = "default";
                        get_Report(loading);
                        swipeRefreshLayout.setRefreshing(false);
                    } else if (request_for.contentEquals("default")) {
                        request_for = "default";
                        loader.show();
                        get_Report(loading);
                    } else {
                        if (!request_for.contentEquals("utility")) {
                            return;
                        }
                        request_for = "utility";
                        loader.show();
                        get_report_utility(loading);
                    }
                } else {
                    ShowSnackbar("No Internet Connection");
                }

                // The spinner stops as soon as the request is sent. The loader dialog shows
                // progress until the response arrives.
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        // After the scroll to the first row, the scroll listener hides the button once position 0
        // is first visible.
        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recyclerView.smoothScrollToPosition(0);
            }
        });

        // Must run after the layout manager is set, because the listener reads it on every scroll.
        recyclerview_scroller();


        return rootView;
    }


    /**
     * Applies the font replacement to the whole inflated view, which exists here because
     * onCreateView has already returned it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    /**
     * Builds a long snackbar on the Dashboard's cl view and hides its default text. It then
     * inserts a custom layout at index 0 with the message centred in white. The fragment must be
     * attached, because this reads getContext() and the dashboard field.
     */
    private void ShowSnackbar(String snackbarMessage){
        Snackbar snackBar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(snackbarMessage);

        tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);
        snackBar.show();

    }


    /**
     * Posts one page request for the default report and returns nothing. The body is {"Multi":
     * {"userId", "index", "tokenNumber"}}. The response appends rows to rechargeList, redraws the
     * list and advances pageIndex.
     */
    private void get_Report(final boolean loading) {

        // A refresh restarts from page 0. For example, after three pages pageIndex is 3, yet a
        // pull to refresh sends index "0".
        if(refreshing){
            pageIndex = 0;
        }

        String pageIndex1 = Integer.toString(pageIndex);

        JSONObject j1 = new JSONObject();
        JSONObject j11 = new JSONObject();
        // A failed put only prints a stack trace. The request is still sent with whatever fields
        // were added.
        try
        {
            j11.put("userId", userId);
            j11.put("index", pageIndex1);
            j11.put("tokenNumber", tokenNumber);
            j1.put("Multi", j11);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The URL joins four string resources: scheme, server, folder and the endpoint name.
        String server_url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RechargeHistory);

        Log.d("kok---", "==" + server_url);

        // All three requests in this class use the tag "test" and MEDIUM priority.
        AndroidNetworking.post(server_url)
                .addJSONObjectBody(j1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject result)
                    {

                        Log.d("kok---", "==" + result);

                        String response,msg;

                        // A page that comes back after a search was started is not appended to
                        // the search results.
                        if (searching) {
                            frag_recharge_history_retailer.this.loading = true;
                            return;
                        }

                        // The list is cleared only when the fresh page 0 arrives, so the old rows
                        // stay on screen while the refresh is in flight.
                        if(refreshing) {
                            refreshing = false;
                            if (rechargeList != null) {
                                rechargeList.clear();
                            }
                        }

                        try
                        {
                            // A reply without a "Multi" object is ignored, apart from re-enabling
                            // paging below.
                            if (result.has("Multi"))
                            {
                                // The reply is parsed again from its string form before "Multi" is
                                // read.
                                JSONObject jsonObj = new JSONObject(result.toString());
                                JSONObject jsonMulti = jsonObj.getJSONObject("Multi");
                                response = jsonMulti.getString("response");

                                // Only the exact strings "Success" and "Fail" are handled. Any
                                // other value changes nothing but the paging flag.
                                if (response.equals("Success"))
                                {
                                    JSONArray jsonarray = jsonMulti.getJSONArray("data");


                                    // commit() writes both balances synchronously before they are
                                    // shown on the dashboard.
                                    preferences.edit()
                                            .putString("currentBalance", jsonMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonMulti.getString("utilityBalance").toString())
                                            .commit();

                                    // Each balance is parsed as a float and shown with two
                                    // decimals, so "1234.5" shows as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f" ,  Float.parseFloat(jsonMulti.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f" ,  Float.parseFloat(jsonMulti.getString("utilityBalance").toString())));


                                    // Each row must have all ten keys. A missing key makes
                                    // getString throw JSONException, which ends the loop and keeps
                                    // the rows already added, while runAdapter and pageIndex++ are
                                    // skipped.
                                    for (int i = 0; i < jsonarray.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>();

                                        map.put("rechargeId", jsonObject.getString("rechargeId"));
                                        map.put("userRcId", jsonObject.getString("userRcId"));
                                        map.put("addDate", jsonObject.getString("addDate"));
                                        map.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", jsonObject.getString("rechargeAmount"));
                                        map.put("operatorNumber", jsonObject.getString("operatorNumber"));
                                        map.put("status", jsonObject.getString("status"));
                                        map.put("operatorName", jsonObject.getString("operatorName"));
                                        map.put("operatorId",jsonObject.getString("operatorId"));
                                        map.put("complainRecord",jsonObject.getString("complainRecord"));

                                        rechargeList.add(map);

                                    }

                                    // Redraws the list and dismisses the loader, also when the
                                    // page is empty.
                                    runAdapter();

                                    // Advanced only after a successful page, so a failed or
                                    // errored request retries the same index on the next scroll.
                                    // An empty page still advances it.
                                    pageIndex++;

                                }

                                else if(response.equals("Fail"))
                                {
                                    // Rebinding the current list also dismisses the loader, and
                                    // then the server's Message text is shown.
                                    runAdapter();
                                    msg = jsonMulti.getString("Message");

                                    try {
                                        ShowSnackbar(msg);
                                    } catch(Exception e){

                                    }

                                }



                            }
                        }
                        catch (JSONException e)
                        {

                        }
                        // Re-enables scroll paging after any response that reaches onResponse,
                        // whether it succeeded, failed or could not be parsed (onError does too).
                        frag_recharge_history_retailer.this.loading = true;



                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        // The list is left as it was. The loader and the bottom loading row are
                        // hidden, and scroll paging is enabled again so the page can be retried.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_recharge_history_retailer.this.loading = true;

                    }
                });
    }

    /**
     * Same page request as get_Report, sent to the utility endpoint, with the same body, header,
     * paging and refresh handling.
     */
    private void get_report_utility(final boolean loading) {

        if(refreshing){
            pageIndex = 0;
        }

        String pageIndex1 = Integer.toString(pageIndex);

        JSONObject j1 = new JSONObject();
        JSONObject j11 = new JSONObject();
        try
        {
            j11.put("userId", userId);
            j11.put("index", pageIndex1);
            j11.put("tokenNumber", tokenNumber);
            j1.put("Multi", j11);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Only the last path part differs from the default report URL.
        String server_url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityRechargeHistory);

        AndroidNetworking.post(server_url)
                .addJSONObjectBody(j1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject result)
                    {

                        String response,msg;

                        if(refreshing) {
                            refreshing = false;
                            if (rechargeList != null) {
                                rechargeList.clear();
                            }
                        }

                        try
                        {
                            if (result.has("Multi"))
                            {
                                JSONObject jsonObj = new JSONObject(result.toString());
                                JSONObject jsonMulti = jsonObj.getJSONObject("Multi");
                                response = jsonMulti.getString("response");

                                if (response.equals("Success"))
                                {
                                    JSONArray jsonarray = jsonMulti.getJSONArray("data");

                                    preferences.edit()
                                            .putString("currentBalance", jsonMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonMulti.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f" ,  Float.parseFloat(jsonMulti.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f" ,  Float.parseFloat(jsonMulti.getString("utilityBalance").toString())));

                                    for (int i = 0; i < jsonarray.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>();

                                        map.put("rechargeId", jsonObject.getString("rechargeId"));
                                        map.put("userRcId", jsonObject.getString("userRcId"));
                                        map.put("addDate", jsonObject.getString("addDate"));
                                        map.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", jsonObject.getString("rechargeAmount"));
                                        map.put("operatorNumber", jsonObject.getString("operatorNumber"));
                                        map.put("status", jsonObject.getString("status"));
                                        // The utility reply names the service under serviceName.
                                        // It is stored under operatorName, the same key the
                                        // default rows use for the operator name, and utility rows
                                        // carry no complainRecord.
                                        map.put("operatorName", jsonObject.getString("serviceName"));
                                        map.put("operatorId", jsonObject.getString("operatorId"));

                                        rechargeList.add(map);
                                    }
                                    // Exceptions thrown while rebinding are swallowed here.
                                    try{
                                        runAdapter();
                                    } catch(Exception e){

                                    }

                                    pageIndex++;

                                }

                                else if(response.equals("Fail"))
                                {
                                    runAdapter();
                                    msg = jsonMulti.getString("Message");

                                    try {
                                        ShowSnackbar(msg);
                                    } catch(Exception e){

                                    }

                                }



                            }
                        }
                        catch (JSONException e)
                        {

                        }
                        // Re-enables scroll paging after any parsed or unparsed reply, as
                        // get_Report does.
                        frag_recharge_history_retailer.this.loading = true;

                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_recharge_history_retailer.this.loading = true;
                    }
                });
    }


    /**
     * Registers one scroll listener. It toggles the scroll-to-top button and requests the next
     * page of the current tab when the end of the list comes into view.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dxTotal, int dyTotal) {

                // The button shows once the first row has scrolled out of view. On an empty list
                // findFirstVisibleItemPosition returns -1 (NO_POSITION), which matches neither
                // branch and leaves the button as it is.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    upwardButton.setVisibility(View.GONE);
                }

                // Paging is skipped while a search result is shown. A search sets searching to
                // true, and listing the history again from page 0 sets it back to false.
                if (!searching) {
                    // Saved on each scroll so runAdapter can put the user back at this position
                    // after the list is rebuilt.
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();

                    if (Utils.isNetworkConnectedAvail(getContext())) {

                        // Only a downward scroll (positive dy) can trigger a page.
                        if (dyTotal > 0) {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                // With 20 rows loaded, 5 children laid out and the first visible
                                // at 15, 5 + 15 = 20 reaches the total and the next page is
                                // requested. With the first visible at 14 the sum is 19 and
                                // nothing loads.
                                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    // Set to false here and back to true in the onResponse and
                                    // onError callbacks. This keeps a second page request from
                                    // going out while one is in flight.
                                    loading = false;
                                    loadingLayout.setVisibility(View.VISIBLE);

                                    // load the next page of the report shown in the current tab
                                    if (request_for != null && request_for.contentEquals("utility")) {
                                        get_report_utility(loading);
                                    } else {
                                        get_Report(loading);
                                    }

                                }
                            }


                        }
                    }
                }
            }
        });
    }


    /**
     * Creates a new adapter over rechargeList each time instead of notifying the old one. It then
     * plays the layout animation, hides the loader and the bottom loading row, and restores the
     * saved scroll state.
     */
    private void runAdapter() {

        recharge_history_retailer adapter = new recharge_history_retailer(getContext(),rechargeList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Restoring after setAdapter keeps the user near the rows they were viewing after a page
        // is appended. If nothing was saved yet, the list stays at the top.
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);

    }

    /**
     * Loads the fall-down layout animation, tells the adapter that all data changed, and schedules
     * the animation for the next layout pass. The RecyclerView must already have an adapter, which
     * runAdapter sets first.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts the mobile number to the search endpoint in the same "Multi" wrapper but without an
     * index, so every match comes in one reply. Unlike the report requests, it does not advance
     * pageIndex or touch the loading flag.
     */
    private void search_recharge(String mobileNumber) {

        JSONObject j1 = new JSONObject();
        JSONObject j11 = new JSONObject();
        try {
            j11.put("userId", userId);
            j11.put("mobileNumber", mobileNumber);
            j11.put("tokenNumber", tokenNumber);
            j1.put("Multi", j11);



        } catch (JSONException e) {
            e.printStackTrace();
        }

        String server_url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SearchRecharge);

        AndroidNetworking.post(server_url)
                .addJSONObjectBody(j1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {

                        String response, msg;
                        // The list is cleared for every reply, before anything is parsed, so the
                        // search result replaces whatever pages were shown.
                        if (rechargeList != null) {
                            rechargeList.clear();
                        }


                        try {
                            if (result.has("Multi")) {
                                JSONObject jsonObj = new JSONObject(result.toString());
                                JSONObject jsonMulti = jsonObj.getJSONObject("Multi");
                                response = jsonMulti.getString("response");

                                if (response.equals("Success")) {
                                    JSONArray jsonarray = jsonMulti.getJSONArray("data");


                                    preferences.edit()
                                            .putString("currentBalance", jsonMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonMulti.getString("utilityBalance").toString())
                                            .commit();

                                    // Here the balances are shown as the raw strings prefixed with
                                    // a rupee sign, not formatted to two decimals as the report
                                    // responses do.
                                    dashboard.balance.setText("\u20B9 " + jsonMulti.getString("currentBalance").toString());
                                    dashboard.ubalance.setText("\u20B9 " + jsonMulti.getString("utilityBalance").toString());


                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("rechargeId", jsonObject.getString("rechargeId"));
                                        map.put("userRcId", jsonObject.getString("userRcId"));
                                        map.put("addDate", jsonObject.getString("addDate"));
                                        map.put("operatorId", jsonObject.getString("operatorId"));
                                        map.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", jsonObject.getString("rechargeAmount"));
                                        map.put("operatorNumber", jsonObject.getString("operatorNumber"));
                                        map.put("status", jsonObject.getString("status"));
                                        map.put("operatorName", jsonObject.getString("operatorName"));
                                        map.put("complainRecord", jsonObject.getString("complainRecord"));

                                        rechargeList.add(map);
                                    }

                                    // Redraws the list and dismisses the loader, also when no
                                    // row matched.
                                    runAdapter();


                                } else if (response.equals("Fail")) {
                                    // As with the report requests, a Fail reply shows the now
                                    // empty list and the server's Message text.
                                    runAdapter();
                                    msg = jsonMulti.getString("Message");

                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }

                                }


                            }
                        } catch (JSONException e) {

                        }

                    }

                    // Only the loader is dismissed. The list and searching stay as they were, so
                    // paging stays off until a tab switch or refresh.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();

                    }
                });
    }
}
