/*
 * Shows a paged list of members in a RecyclerView, loaded by POST requests that wrap userId,
 * tokenNumber and one query value in a "Multi" JSON object and send authKey in an Authentication
 * header. onCreateView resets the page counter and the list, reads the credentials from
 * SharedPreferences, installs the scroll, text and search listeners, and then loads page 0 through
 * get_members. Scrolling down to the end calls get_members again, gated by the loading and
 * searching flags; each Success response appends rows to members, rebuilds the adapter and
 * advances pageIndex. Typing two or more characters calls autosuggest, which refills the
 * suggestion lists, and the search key or icon calls search_recharge, which replaces the rows with
 * matches. Success responses from the list and search calls also store the two balances in
 * preferences and show them on the Dashboard.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.common.suggestion_adapter;
import app.active.recharge.adapters.common.suggestion_adapter_name;
import app.active.recharge.adapters.others.user_list;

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

public class frag_user_list extends Fragment {
    View rootView;
    LinearLayoutManager layoutManager;
    SharedPreferences preferences;
    String userId;
    String tokenNumber,authKey;
    /**
     * Pagination gate. It is true when another page may be requested. The scroller sets it false
     * before calling get_members, and it is set back to true after a response or an error has been
     * handled.
     */
    private boolean loading = true;
    /**
     * Static, so one counter is shared by every instance of this fragment; onCreateView and both
     * search paths reset it to 0, and each Success response from get_members or search_recharge
     * adds one.
     */
    static int pageIndex = 0;
     /**
      * Rows shown by the adapter, one map per member with the keys memberId, companyName, status,
      * currentBalance, utilityBalance, mobileNumber and addDate. get_members appends to it page
      * after page, while search_recharge clears it before filling it.
      */
     ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();
     ArrayList<HashMap<String, String>> temporaryMembers = new ArrayList<>();
    AutoCompleteTextView searchView;
    RelativeLayout listLayout;
    CustomLoader loader;
    /**
     * Mobile numbers from the latest autosuggest response, kept by index alongside companyNames,
     * so entry i of each list comes from the same result element.
     */
    public static List<String> list = new ArrayList<>();
    List<String> companyNames=new ArrayList<>();
    /**
     * Chosen in onTextChanged from the first typed character and read later by setSuggestions when
     * the response arrives.
     */
    public static Boolean filterbyname=false;
    Dashboard dashboard;
    RecyclerView recyclerView;
    RelativeLayout loadingLayout;
    /**
     * Layout manager state captured on every scroll event and restored in runAdapter, so
     * rebuilding the adapter after a new page keeps the user's scroll position instead of jumping
     * to the top.
     */
    Parcelable layoutState;
    String searchText;
    /**
     * True while the list shows search results, which are not paged, so scrolling to their end
     * fetches no member-list page. Reset with the list in onCreateView.
     */
    Boolean searching;
    /**
     * Scratch values the scroll listener refreshes before its end-of-list test.
     */
    int firstVisiblePosition, visibleCount, totalCount;
    ImageView upwardButton;
    ImageView searchIcon;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_list, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The counter is static and would otherwise still hold the page count reached by an
        // earlier instance, making the first request skip pages.
        pageIndex = 0;
        // Paging is on again whenever the view is rebuilt; a search turns it off and only this
        // line turns it back on.
        searching = false;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        searchView=(AutoCompleteTextView)rootView.findViewById(R.id.searchview);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        listLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
        searchIcon=(ImageView)rootView.findViewById(R.id.search_icon);
        upwardButton=(ImageView) rootView.findViewById(R.id.upward);
        // The field outlives the view when this fragment instance is shown again, so old rows are
        // dropped before page 0 is fetched and appended.
        if (members!=null){
            members.clear();
        }
        loadingLayout=(RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText("Member List");
        dashboard.heading.setTextSize(16f);


        // Any missing key yields null, which is then sent as is in each request body and header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The scroll listener is installed before the first load so that the first page's arrival
        // can feed later paging.
        recyclerview_scroller();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only text of two or more characters triggers a request, and every further change
                // at that length sends another. Example: "98" starts with a digit, so filterbyname
                // becomes false and numbers are suggested; "Ab" sets it true and names are
                // suggested.
                int sLength = searchView.getText().length();
                String string=searchView.getText().toString();
                if(sLength>=2) {
                    char ch=string.charAt(0);
                    if(ch>='0' && ch<='9') {
                        filterbyname = false;
                    } else {
                        filterbyname=true;
                    }
                    autosuggest(string);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // loading is still true here; the scroll listener is what sets it false for later pages.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_members(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. The query must be 3 to 15
                // characters inclusive, so "98765" is sent while a 2 or 16 character entry only
                // shows the message. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    searchText = searchView.getText().toString();
                    if (searchText.length() >= 3 && searchText.length() <= 15) {
                        // Set before the request so the scroll listener stops paging while the
                        // list holds search results.
                        searching=true;
                        loader.show();
                        pageIndex = 0;
                        search_recharge(searchText);
                    }else {
                        try {
                            ShowSnackbar("Please enter more than three chracters.");
                        }catch (Exception e){

                        }

                    }
                }
                return false;
            }
        });
        // Same length check and search start as the keyboard search action, for a tap on the icon.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                searchText = searchView.getText().toString();
                if (searchText.length() >= 3 && searchText.length() <= 15) {
                    searching=true;
                    loader.show();
                    pageIndex = 0;
                    search_recharge(searchText);
                }else {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    }catch (Exception e){

                    }

                }
            }
        });
        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        return rootView;
    }

    /**
     * Builds a long Snackbar on the Dashboard's cl view, hides its own text view and inserts the
     * custom layout at index 0 with the message centered in white. Callers wrap it in try/catch,
     * so any failure here is swallowed.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView main_text = (TextView) layout.findViewById(R.id.snackbar_text);
        main_text.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends the query as mobileNumber in the same body shape as get_members; the response is
     * parsed with the same seven row keys.
     */
    private void search_recharge(String searchString) {
        JSONObject maindata = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("mobileNumber", searchString);
            data.put("tokenNumber", tokenNumber);
            maindata.put("Multi", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SearchMember))
                .addJSONObjectBody(maindata).addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);

                        try {
                            // The rows are cleared and the adapter notified before the body is
                            // read, so old rows disappear even when the response is a Fail or has
                            // no "Multi" key.
                            if (members != null) {
                                members.clear();
                                if (recyclerView.getAdapter() != null) {
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                            if (result.has("Multi")) {
                                // The response is turned into a new JSONObject from its own text
                                // before "Multi" is read from it.
                                JSONObject multi = new JSONObject(result.toString()).getJSONObject("Multi");
                                String fresult = multi.getString("response");
                                if (fresult.equals("Success")) {
                                    // Balances are stored and shown as the raw strings with a
                                    // rupee sign in front, unlike get_members, which formats them
                                    // to two decimals.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString()).putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText("\u20b9 " + multi.getString("currentBalance").toString());
                                    dashboard.ubalance.setText("\u20b9 " + multi.getString("utilityBalance").toString());
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // getString throws JSONException when a key is missing;
                                        // the catch below then ends the loop early and runAdapter
                                        // and pageIndex++ are skipped.
                                        JSONObject internalObject = jsonArray.getJSONObject(i);

                                        HashMap<String, String> member = new HashMap<>();
                                        member.put("memberId", internalObject.getString("memberId"));
                                        member.put("companyName", internalObject.getString("companyName"));
                                        member.put("status", internalObject.getString("status"));
                                        member.put("currentBalance", internalObject.getString("currentBalance"));
                                        member.put("utilityBalance", internalObject.getString("utilityBalance"));
                                        member.put("mobileNumber", internalObject.getString("mobileNumber"));
                                        member.put("addDate", internalObject.getString("addDate"));
                                        members.add(member);
                                    }
                                    // The adapter is rebuilt only when there are rows. With an
                                    // empty result the current adapter, already told of the cleared
                                    // list, is left in place.
                                    if (members.size() > 0) {
                                        runAdapter();
                                    }
                                    pageIndex++;
                                } else if (fresult.equals("Fail")) {
                                    // A Fail response carries its reason in "Message", shown as
                                    // is.
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reopens the paging gate after the response has been handled, whatever
                        // its outcome.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the loader is closed on error; members keeps whatever the earlier
                        // state was.
                        loader.cancel();
                    }
                });
    }

    /**
     * Sends the typed text as searchKey and, on Success, refills list and companyNames from the
     * "result" array before attaching a matching suggestion adapter.
     */
    private void autosuggest(String string) {
        JSONObject maindata = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("searchKey", string);
            data.put("tokenNumber", tokenNumber);
            maindata.put("Multi", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(maindata).addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            if (result.has("Multi")) {
                                // Both lists are emptied before being refilled, so the suggestions
                                // reflect only the latest response rather than adding up across
                                // keystrokes.
                                if (list==null && companyNames==null) {
                                    list = new ArrayList<>();
                                    companyNames = new ArrayList<>();
                                }else {
                                    list.clear();
                                    companyNames.clear();
                                }
                                JSONObject multi = new JSONObject(result.toString()).getJSONObject("Multi");
                                String fresult = multi.getString("response");
                                if (fresult.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("result");
                                    // Each element adds its mobileNumber and companyName at the
                                    // same index, which keeps the two lists aligned for
                                    // suggestion_adapter.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject internalObject = jsonArray.getJSONObject(i);
                                        list.add(internalObject.getString("mobileNumber"));
                                        companyNames.add(internalObject.getString("companyName"));
                                    }
                                   // Any exception from building or attaching the adapter is
                                   // swallowed, leaving the previous suggestions in place.
                                   try {
                                        setSuggestions();
                                    }catch (Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * A new adapter is built over the whole members list on every call, with the credentials
     * passed along. After the layout animation is set up, the scroll state saved by the scroll
     * listener is restored, so appending a page keeps the visible rows where they were.
     */
    private void runAdapter() {
        user_list obj_adapter = new user_list(getContext(), members,userId,tokenNumber,authKey);
        recyclerView.setAdapter(obj_adapter);
        runLayoutAnimation(recyclerView);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * The controller is set first and the adapter notified before scheduleLayoutAnimation, so the
     * fall-down animation plays on the next layout pass of the refreshed rows.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * pageIndex is sent as the string "index"; for example, the first call sends "0", and after
     * two Success pages it sends "2".
     */
    private void get_members(boolean loadMore) {
        String strpageIndex = Integer.toString(pageIndex);
        JSONObject maindata = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("index", strpageIndex);
            data.put("tokenNumber", tokenNumber);
            maindata.put("Multi", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberList))
                .addJSONObjectBody(maindata).addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // Closes both the full-screen loader used for the first page and the
                        // footer shown while paging.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (result.has("Multi")) {
                                JSONObject multi = new JSONObject(result.toString()).getJSONObject("Multi");
                                String fresult = multi.getString("response");
                                if (fresult.equals("Success")) {
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString()).putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                    // Balances are parsed as floats and shown with two decimals,
                                    // so "1234.5" appears as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject internalObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> member = new HashMap<>();
                                        member.put("memberId", internalObject.getString("memberId"));
                                        member.put("companyName", internalObject.getString("companyName"));
                                        member.put("status", internalObject.getString("status"));
                                        member.put("currentBalance", internalObject.getString("currentBalance"));
                                        member.put("utilityBalance", internalObject.getString("utilityBalance"));
                                        member.put("mobileNumber", internalObject.getString("mobileNumber"));
                                        member.put("addDate", internalObject.getString("addDate"));

                                        // Rows are appended without clearing, so members grows
                                        // across pages and the rebuilt adapter shows every page
                                        // fetched so far.
                                        members.add(member);
                                    }
                                    // After the first page the list is rarely empty, so even a
                                    // Success with an empty data array still rebuilds the adapter.
                                    if (members.size() > 0) {
                                        runAdapter();
                                    }
                                    // Advanced only on Success, so after a Fail the next scroll
                                    // asks for the same index again.
                                    pageIndex++;
                                } else if (fresult.equals("Fail")) {
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reopens the paging gate that the scroll listener closed before this
                        // request.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // The scroll listener may ask for the page again.
                        loading = true;
                    }
                });

    }

    /**
     * Watches scrolling both to toggle the back-to-top button and to fetch the next page when the
     * end of the list is reached.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Visible as soon as the first row is off screen and hidden at position 0; any
                // other value, such as no position while empty, leaves the button unchanged.
                if(layoutManager.findFirstVisibleItemPosition()>0){
                    upwardButton.setVisibility(View.VISIBLE);
                }else if(layoutManager.findFirstVisibleItemPosition()==0){
                    upwardButton.setVisibility(View.GONE);
                }
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Load the next page once the end of the list is reached while scrolling down
                if (Utils.isNetworkConnectedAvail(getContext())&& dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Pages are fetched only when no request is pending and the list is not
                    // showing search results.
                    if (loading && !searching) {
                         // Triggers when the last visible row reaches the end of the data. For
                         // example, 10 children from position 40 of 50 items gives 50 >= 50, so
                         // the next page is requested.
                         if ((visibleCount + firstVisiblePosition) >= totalCount) {
                            // Closed before the request so further scroll events do not send
                            // duplicate requests until the response or error handler sets it back
                            // to true.
                            loading = false;
                            loadingLayout.setVisibility(View.VISIBLE);
                            get_members(loading);
                        }
                    }
                }
            }
        });
    }
    /**
     * When filterbyname is false the adapter gets both numbers and company names; when it is true
     * it gets names only. The adapter replaces whatever the search view held before.
     */
    private void setSuggestions(){
        ArrayAdapter myadapter=null;
        if (!filterbyname){
            myadapter=new suggestion_adapter(getContext(), R.layout.suggestion_item, list, companyNames);
        }else if (filterbyname){
            myadapter=new suggestion_adapter_name(getContext(), R.layout.suggestion_item, companyNames);
        }else {
            return;
        }
        searchView.setAdapter(myadapter);
    }
}
