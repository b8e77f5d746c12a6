/*
 * Shows a paged credit history list fetched from a server, with an optional mobile-number filter,
 * inside the Dashboard activity. onCreateView reads the user id, token and auth key from shared
 * preferences, wires the scroll listener and the two search controls, then requests page 0.
 * get_lists posts the user id, page index, mobile number and token wrapped under "Multi". On
 * "Success" it updates the dashboard balances, appends the rows to historyList, rebinds the
 * adapter and advances pageIndex. The loading flag lets the scroll listener start only one page
 * request until a reply or error arrives, and a search clears the list and restarts from page 0.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.others.credit_history_adapter;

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

public class credit_history extends Fragment
{
    View rootView;
    ImageView backgroundImage,searchIcon;
    RecyclerView recyclerView;
    /**
     * Scratch values filled by the scroll listener to decide whether the last loaded row has come
     * into view.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * True while the scroll listener may start a request, false from the moment it starts one
     * until onResponse or onError runs.
     */
    private boolean loading = true;
    CustomLoader loader;
    /**
     * Accumulates rows across pages; every adapter built in runAdapter is handed this same list,
     * so clearing it empties what is shown.
     */
    ArrayList<HashMap<String, String>> historyList = new ArrayList<HashMap<String, String>>();
    public static Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * Static, so it outlives a fragment instance; onCreateView resets it to 0 before the first
     * request.
     */
    static  int pageIndex;
    public static  String token,userId,auth_key;
    /**
     * Sent as the filter on every request until a search replaces it with the typed text.
     */
    String mobileNumber="0";
    LinearLayoutManager layoutManager;
    /**
     * Latest layout manager state, saved on each scroll so the position survives the adapter being
     * replaced.
     */
    Parcelable layoutState;
    RelativeLayout loadItemsLayout;
    Boolean searchStarted;
    AutoCompleteTextView searchView;
    public static List<String> list = new ArrayList<>();

    /**
     * Builds a long snackbar on dashboard.cl, hides its own text view and inserts the custom
     * snackbar_custom view at index 0 carrying the message. It needs dashboard to be assigned,
     * which onCreateView does before any request is sent.
     */
    private void ShowSnackbar(String txtMessage) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv2 = (TextView) layout.findViewById(R.id.snackbar_text);

        tv2.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        // Inflate our custom view
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView iv = (ImageView) snackView.findViewById(R.id.image);

        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(txtMessage);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        //  add the custom view to the layout
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void get_lists(boolean flag)
    {
        // The page number is sent as a string, so page 2 goes out as "2".
        final String index = Integer.toString(pageIndex);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", userId);
            obj.put("index", index);
            obj.put("mobileNumber", mobileNumber);
            obj.put("tokenNumber", token);
            // The server expects all request fields nested under a "Multi" object and answers in
            // the same shape.
            json.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL is joined from string resources as protocol, server, folder and the
        // credit history path, with slashes between the last three.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.CreditHistory))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the full-screen loader and the bottom "loading more" bar are hidden
                        // whatever the response says.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        try {
                            // A reply without "Multi" changes nothing, apart from re-arming
                            // loading below.
                            if(response.has("Multi"))
                            {
                                String myresponse = new JSONObject(response.toString()).getJSONObject("Multi").toString();
                                JSONObject jsonObject = new JSONObject(myresponse);
                                String res = jsonObject.getString("response");
                                if (res.equals("Success"))
                                {
                                    backgroundImage.setVisibility(View.GONE);
                                    // Both balances are stored in preferences with commit(), which
                                    // writes synchronously before the dashboard labels are
                                    // refreshed.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString())
                                            .commit();
                                    // The balance strings are parsed as floats and shown with two
                                    // decimals, so "1520.5" is displayed as "1520.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // Each element of "data" becomes one map keyed by the seven
                                    // field names the adapter reads, appended after rows from
                                    // earlier pages.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        HashMap<String,String> maplist = new HashMap<String, String>();

                                        maplist.put("amount", json_data.getString("amount"));
                                        maplist.put("currentDue", json_data.getString("currentDue"));
                                        maplist.put("crDr", json_data.getString("crDr"));
                                        maplist.put("addDate", json_data.getString("addDate"));
                                        maplist.put("companyName", json_data.getString("companyName"));
                                        maplist.put("mobileNumber", json_data.getString("mobileNumber"));
                                        maplist.put("debitBy", json_data.getString("debitBy"));

                                        historyList.add(maplist);
                                    }
                                    // The adapter is rebuilt only when there is at least one row,
                                    // so an empty first page leaves the recycler without an
                                    // adapter.
                                    if(historyList.size()>0)
                                        runAdapter();
                                    // Advanced only on success, so after a failed page the next
                                    // scroll asks for the same index again.
                                    pageIndex++;
                                }
                                else if (res.equals("Fail"))
                                {
                                    String message = jsonObject.getString("Message");
                                    // On page 0 a failure means nothing is listed, so the
                                    // background image is shown; on later pages the rows already
                                    // loaded stay and only the message appears.
                                    if(pageIndex==0)
                                    {
                                        backgroundImage.setVisibility(View.VISIBLE);
                                    }

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }
                        // Reached after any reply that parsed without a JSONException, so
                        // scrolling can request the next page.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            ShowSnackbar(error.toString());

                            loader.cancel();
                            loadItemsLayout.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception ex)
                        {
                        }
                        // Re-arms the scroll trigger after an error too.
                        loading = true;

                    }
                });

    }

    private void recyclerview_scroller()
    {
        // Only downward scrolls with a network connection can trigger paging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Saved before the paging check so runAdapter can restore this position after the
                // new adapter is set.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext()) && dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Fires when the visible rows reach the end, e.g. first visible 12 plus 8
                        // visible children against 20 items gives 20 >= 20, so the next page is
                        // requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount)
                        {
                            // Cleared before the request and only set again in onResponse or
                            // onError, so further scrolling does not send duplicate requests.
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            get_lists(loading);
                        }
                    }
                }
            }
        });
    }

    /**
     * A new adapter is created for every loaded page over the same historyList, then the layout is
     * animated and the saved scroll state reapplied.
     */
    private void runAdapter(){
        credit_history_adapter credit_history_adapter = new credit_history_adapter(getContext(),historyList);
        recyclerView.setAdapter(credit_history_adapter);
        runLayoutAnimation(recyclerView);
        // Without restoring layoutState, setting a new adapter would put the list back at the top
        // after each page.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * Applies the fall-down layout animation, notifies the adapter so the rows are laid out again,
     * and schedules the animation for that layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView){
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() is only non-null once onCreateView has returned the inflated
        // layout.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.credit_history, container,false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Reset because the static index would otherwise carry over the page count from a previous
        // instance of this fragment.
        pageIndex=0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        backgroundImage = (ImageView) rootView.findViewById(R.id.img_bg);
        searchView=(AutoCompleteTextView)rootView.findViewById(R.id.searchview);
        searchIcon=(ImageView) rootView.findViewById(R.id.search_icon);

        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // An instance that builds its view again, for example when returning from the back stack,
        // would otherwise show its old rows twice.
        if(historyList!=null)
            historyList.clear();

        // The fragment must be hosted by Dashboard; its heading, balance labels and snackbar
        // container are used directly.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Credit History");
        dashboard.heading.setTextSize(16f);
        // Credentials come from "Mypreference"; a missing key yields null, which is then sent as
        // is.
        preferences = getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);


        layoutManager = new LinearLayoutManager(getContext());
        // The layout manager must be in place before the scroll listener runs, since the listener
        // reads its child and item counts.
        recyclerView.setLayoutManager(layoutManager);
        recyclerview_scroller();

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Input is rejected when empty or
                // shorter than 10 characters, so "98765" gets the invalid-number message and
                // "9876543210" starts a search.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    Utils.hideSoftKeyboard(getActivity());
                    mobileNumber=searchView.getText().toString();
                    if(mobileNumber.length()==0)
                    {
                        try {
                            ShowSnackbar("Please enter mobile number.");
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else if(mobileNumber.length()<10)
                    {
                        try {
                            ShowSnackbar(" Please enter a valid mobile number.");
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else
                    {
                        if(Utils.isNetworkConnectedAvail(getContext()))
                        {
                            searchStarted=true;
                            loader.show();
                            // A search restarts paging from page 0 and drops the rows already
                            // loaded. The adapter shown so far reads the same list, so it is told.
                            if(historyList!=null)
                                historyList.clear();
                            if(recyclerView.getAdapter()!=null)
                                recyclerView.getAdapter().notifyDataSetChanged();
                            pageIndex = 0;
                            get_lists(loading);
                        }
                        else
                        {
                            ShowSnackbar("No Internet Connection");
                        }
                    }

                }
                // Returning false leaves the editor action unconsumed, so default handling still
                // runs.
                return false;
            }
        });

        // The search icon follows the same validation and reset path as the keyboard search
        // action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber=searchView.getText().toString();
                if(mobileNumber.length()==0)
                {
                    try {
                        ShowSnackbar("Please enter mobile number.");
                    }
                    catch (Exception ex)
                    {
                    }
                }
                else if(mobileNumber.length()<10)
                {
                    try {
                        ShowSnackbar(" Please enter a valid mobile number.");
                    }
                    catch (Exception ex)
                    {
                    }
                }
                else
                {
                    if(Utils.isNetworkConnectedAvail(getContext()))
                    {
                        searchStarted=true;
                        loader.show();
                        // Clearing the rows and returning pageIndex to 0 makes the filtered
                        // results start at the first page, as in the keyboard path.
                        if(historyList!=null)
                            historyList.clear();
                        if(recyclerView.getAdapter()!=null)
                            recyclerView.getAdapter().notifyDataSetChanged();
                        pageIndex = 0;
                        get_lists(loading);
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection");
                    }
                }

            }
        });

        // The first load uses page 0 and the default mobile number "0"; without a connection only
        // the snackbar is shown and the list stays empty.
        if(Utils.isNetworkConnectedAvail(getContext()))
        {
            loader.show();
            get_lists(loading);
        }
        else
        {
            ShowSnackbar("No Internet Connection");
        }


        return  rootView;
    }
}
