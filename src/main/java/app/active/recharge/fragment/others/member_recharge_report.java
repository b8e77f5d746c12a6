/*
 * Shows a paged recharge history for one mobile number within a date range, under two tabs whose
 * requests go to different endpoints but fill the same list. The user picks both dates through
 * date pickers and types a number, which fetches autosuggestions once it has two or more
 * characters. The search action or the search icon then validates the input, resets the page
 * counter and calls the search method for the active tab. Each successful response appends rows to
 * rechargeList, stores and shows the two balances, and rebuilds the adapter. A scroll listener
 * asks for the next page at the end of the list, gated by the loading flag. The static pageIndex
 * and request_for, the row list and the last searched number are shared by all these paths.
 */
package app.active.recharge.fragment.others;

import android.app.DatePickerDialog;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.common.suggestion_adapter;
import app.active.recharge.adapters.others.member_recharge_report_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class member_recharge_report extends Fragment  {

    View rootView;
    /**
     * Gate for infinite scrolling. It is set false just before a next-page request, so further
     * scroll events cannot fire duplicates, and set true again at the end of onResponse or in
     * onError.
     */
    private boolean loading = true;
    RecyclerView reportList;
    CustomLoader loader;
    EditText fromDateField,toDateField;
    /**
     * userId, tokenNumber and authKey come from preferences in onCreateView. searchNumber is set
     * only by a search, and scroll paging reuses it, so later pages query the number that was
     * searched even if the field text has changed since.
     */
    String userId, tokenNumber, searchNumber,authKey;
    SharedPreferences preferences;
    ImageView searchIcon,scrollToTopButton;
    AutoCompleteTextView searchView;
    RelativeLayout loadItemsLayout;
    Dashboard dashboard;
    /**
     * Static, so it is shared by every instance of this class. It is zeroed in onCreateView, on
     * each new search and on each tab switch, and incremented after each successful page; its
     * value is sent as the request's "index".
     */
    static int pageIndex;
    /**
     * Layout manager state, captured on every scroll event and restored by runAdapter after a new
     * adapter is set, so that appending a page does not move the list away from where the user
     * was.
     */
    Parcelable listState;
    Button defaultTab, utilityTab;
    /**
     * Holds "default" or "utility". It picks the endpoint for searches and for paging, and each
     * response handler drops replies once it no longer matches its own tab.
     */
    public static String request_for;
    LinearLayoutManager layoutManager;
    private int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * One map per row with the keys addDate, mobileNumber, rechargeAmount, status, companyName,
     * operatorName and operatorNumber. Pages are appended in order. Every adapter built by
     * runAdapter is given this same list object, so clearing it changes what the shown adapter
     * reads.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();

    /**
     * Parallel lists: entry i of mobileNumbers and entry i of companyNames come from the same
     * suggestion result.
     */
    List<String> mobileNumbers = new ArrayList<>(), companyNames = new ArrayList<String>();

    /**
     * Builds a long snackbar on the dashboard's layout with empty text and hides the stock text
     * view. It inserts the custom snackbar layout, carrying the message, at index 0 so it sits
     * before the stock children. Every caller wraps this in a try with an empty catch, so any
     * exception here only means no message is shown.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbarText = (TextView) layout.findViewById(R.id.snackbar_text);
        snackbarText.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View custom = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) custom.findViewById(R.id.image);
        TextView tv = (TextView) custom.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(custom, 0);
        snackbar.show();
    }

    /**
     * Posts a "Multi" object holding userId, searchKey and tokenNumber to the AutoSuggest
     * endpoint. It runs on every text change of two or more characters, so several requests can be
     * in flight, and each reply that arrives rewrites the two lists.
     */
    private void autosuggest(String mobileNumber) {
        JSONObject jsonBody = new JSONObject(), details = new JSONObject();
        try {
            details.put("userId", userId);
            details.put("searchKey", mobileNumber);
            details.put("tokenNumber", tokenNumber);
            jsonBody.put("Multi", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is assembled from string resources as http + server + "/" + folder + "/" +
        // endpoint. The same pattern and the same "Authentication" header built from authKey are
        // used by both search methods.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                if (mobileNumbers == null && companyNames == null) {
                                    mobileNumbers = new ArrayList<>();
                                    companyNames = new ArrayList<>();
                                } else {
                                    // The lists are emptied before the response field is checked,
                                    // so a reply that is not "Success" leaves them empty without
                                    // installing a new adapter.
                                    mobileNumbers.clear();
                                    companyNames.clear();
                                }
                                JSONObject objectResponse = new JSONObject(response.toString()).getJSONObject("Multi");
                                String Response = objectResponse.getString("response");
                                if (Response.equals("Success")) {
                                    JSONArray array = objectResponse.getJSONArray("result");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        mobileNumbers.add(obj.getString("mobileNumber"));
                                        companyNames.add(obj.getString("companyName"));
                                    }
                                    try {
                                        // A new suggestion adapter is built only after both lists
                                        // have been fully refilled, so it is created with matching
                                        // lengths.
                                        setSuggestions();
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The loader is shared with the searches, and autosuggest never shows it.
                        // A failed suggestion request therefore dismisses a loader that a running
                        // search put up.
                        loader.cancel();
                    }
                });
    }

    /**
     * Registered once per view creation, from the end of onCreateView.
     */
    private void recyclerview_scroller(){
        reportList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) on an empty
                // list, which matches neither branch, so the button keeps its last visibility.
                if(layoutManager.findFirstVisibleItemPosition() > 0){
                    scrollToTopButton.setVisibility(View.VISIBLE);
                }else if(layoutManager.findFirstVisibleItemPosition() == 0){
                    scrollToTopButton.setVisibility(View.GONE);
                }
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // load the next page once the end of the list is reached
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    // Worked example: with 6 rows on screen, the first visible at position 14 and
                    // 20 rows loaded, 6 + 14 = 20 >= 20, so the next page is requested. Only
                    // downward scrolls (dy > 0) are checked.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            // Paging uses the tab's own method with the last searched number.
                            // pageIndex already points past the pages received so far.
                            if (request_for.contentEquals("default")) {
                                search_recharge(searchNumber);
                            } else if (request_for.contentEquals("utility")) {
                                search_recharge_utility(searchNumber);
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Creates a fresh adapter over the shared rechargeList every time, including after a single
     * appended page. It then animates the rows, dismisses the loader and the footer, and restores
     * the saved scroll position. The tab switches call it with an empty list to blank the screen.
     */
    private void runAdapter() {
        member_recharge_report_adapter memberRechargeReportAdapter = new member_recharge_report_adapter(getContext(), rechargeList);reportList.setAdapter(memberRechargeReportAdapter);
        runLayoutAnimation(reportList);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        // The restore has to follow setAdapter: a new adapter is laid out from the top, and this
        // puts the list back at the position the scroll listener saved last.
        reportList.getLayoutManager().onRestoreInstanceState(listState);
    }

    /**
     * Needs an adapter to be set already, as runAdapter does just before calling it. The
     * data-change notice before scheduleLayoutAnimation makes the rows re-lay out and play the
     * fall-down animation on that next layout.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Requests one page of default-tab history. The body carries userId, the number, both date
     * field texts in dd-MM-yyyy form, the page index as a string and tokenNumber. A new search
     * calls it with pageIndex 0, and the scroll listener calls it with the next index.
     */
    private void search_recharge(final String searchNumber){
        String pgIndex = Integer.toString(pageIndex);
        JSONObject jsonBody = new JSONObject(), details = new JSONObject();
        try{
            details.put("userId", userId);
            details.put("mobileNumber", searchNumber);
            details.put("fromDate", fromDateField.getText().toString());
            details.put("toDate", toDateField.getText().toString());
            details.put("index", pgIndex);
            details.put("tokenNumber", tokenNumber);
            jsonBody.put("Multi", details);
        }catch(JSONException e){
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/" + getString(R.string.folder) + "/" + getString(R.string.MemberRechargeHistory))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // A late page that arrives after the user switched to the utility tab
                            // is dropped, so its rows and page do not reach that tab's list.
                            if(response.has("Multi") && request_for.contentEquals("default")){
                                JSONObject objectResponse = new JSONObject(response.toString()).getJSONObject("Multi");
                                String Response = objectResponse.getString("response");
                                if(Response.equals("Success")){
                                    JSONArray array = objectResponse.getJSONArray("data");
                                    // The balances are written with commit, which saves
                                    // synchronously. They are then shown on the dashboard with two
                                    // decimals; for example "1234.5" is displayed as 1234.50.
                                    preferences.edit()
                                            .putString("currentBalance",objectResponse.getString("currentBalance").toString())
                                            .putString("utilityBalance",objectResponse.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(objectResponse.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(objectResponse.getString("utilityBalance").toString())));

                                    // Every row from "data" is copied into a map of strings and
                                    // appended after the rows of earlier pages.
                                    for(int i=0; i<array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        HashMap<String, String> object = new HashMap<>();
                                        object.put("addDate",obj.getString("addDate"));
                                        object.put("mobileNumber",obj.getString("mobileNumber"));
                                        object.put("rechargeAmount",obj.getString("rechargeAmount"));
                                        object.put("status",obj.getString("status"));
                                        object.put("companyName",obj.getString("companyName"));
                                        object.put("operatorName",obj.getString("operatorName"));
                                        object.put("status",obj.getString("status"));
                                        object.put("operatorNumber",obj.getString("operatorNumber"));
                                        rechargeList.add(object);
                                    }
                                    // An empty page leaves the adapter untouched and only hides
                                    // the loader and the footer, yet pageIndex still advances below.
                                    if(rechargeList.size() > 0){
                                        // The test is on the whole accumulated list, not on this
                                        // page alone. When earlier pages brought rows, the adapter
                                        // is rebuilt even if this page added none.
                                        runAdapter();
                                    }else{
                                        loader.cancel();
                                        loadItemsLayout.setVisibility(View.INVISIBLE);
                                    }
                                    // Worked example: a new search sends index "0"; after it
                                    // succeeds pageIndex becomes 1, so the next scroll request
                                    // sends "1".
                                    pageIndex++;
                                }else if(Response.equals("Fail")){
                                    // On "Fail", runAdapter shows whatever the list holds, which
                                    // is empty right after a new search, and hides the loader and
                                    // footer before the server's "Message" is shown.
                                    runAdapter();
                                    String Message = objectResponse.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    }catch(Exception e){

                                    }
                                }
                            }
                        }catch(JSONException e){

                        }
                        // This runs after every outcome of onResponse, including a JSONException
                        // and a reply dropped for the other tab, so paging is re-armed in all
                        // those cases.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP failure leaves pageIndex and the list unchanged, so
                        // the next scroll to the end retries the same page.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Same flow as search_recharge but against the UtilityMemberRechargeHistory endpoint. It
     * shares pageIndex, rechargeList and the loading flag with the default tab.
     */
    private void search_recharge_utility(final String searchNumber){
        String pgIndex = Integer.toString(pageIndex);
        JSONObject jsonBody = new JSONObject(), details = new JSONObject();
        try{
            details.put("userId", userId);
            details.put("mobileNumber", searchNumber);
            details.put("fromDate", fromDateField.getText().toString());
            details.put("toDate", toDateField.getText().toString());
            details.put("index", pgIndex);
            details.put("tokenNumber", tokenNumber);
            jsonBody.put("Multi", details);
        }catch(JSONException e){
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/" + getString(R.string.folder) + "/" + getString(R.string.UtilityMemberRechargeHistory))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // A late page after a switch to the default tab is dropped.
                            if(response.has("Multi") && request_for.contentEquals("utility")){
                                JSONObject objectResponse = new JSONObject(response.toString()).getJSONObject("Multi");
                                String Response = objectResponse.getString("response");
                                if(Response.equals("Success")){
                                    JSONArray array = objectResponse.getJSONArray("data");
                                    preferences.edit()
                                            .putString("currentBalance",objectResponse.getString("currentBalance").toString())
                                            .putString("utilityBalance",objectResponse.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(objectResponse.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(objectResponse.getString("utilityBalance").toString())));

                                    for(int i=0; i<array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        HashMap<String, String> object = new HashMap<>();
                                        object.put("addDate",obj.getString("addDate"));
                                        object.put("mobileNumber",obj.getString("mobileNumber"));
                                        object.put("rechargeAmount",obj.getString("rechargeAmount"));
                                        object.put("status",obj.getString("status"));
                                        object.put("companyName",obj.getString("companyName"));
                                        // The utility reply's serviceName is stored under the
                                        // operatorName key, so one adapter can read the same keys
                                        // for both tabs.
                                        object.put("operatorName",obj.getString("serviceName"));
                                        object.put("status",obj.getString("status"));
                                        object.put("operatorNumber",obj.getString("operatorNumber"));
                                        rechargeList.add(object);
                                    }
                                    if(rechargeList.size() > 0){
                                        runAdapter();
                                    }else{
                                        loader.cancel();
                                        loadItemsLayout.setVisibility(View.INVISIBLE);
                                    }
                                    // The counter advances exactly as on the default tab, so
                                    // paging continues from the index of the last page received.
                                    pageIndex++;
                                }else if(Response.equals("Fail")){
                                    runAdapter();
                                    String Message = objectResponse.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    }catch(Exception e){

                                    }
                                }
                            }
                        }catch(JSONException e){

                        }
                        // Re-arms paging after every utility response, whatever it contained.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }
    /**
     * Installs a new adapter on the search field, built with the suggestion_item layout and both
     * parallel lists.
     */
    private void setSuggestions() {
        suggestion_adapter suggestionAdapter = new suggestion_adapter(getContext(), R.layout.suggestion_item, mobileNumbers, companyNames);
        searchView.setAdapter(suggestionAdapter);
    }

    /**
     * Writes the picked date as two-digit day, two-digit month and four-digit year separated by
     * hyphens. Locale.US keeps the digits ASCII, and this text is sent unchanged as fromDate.
     */
    private void updateFromDate(Calendar c) {
        String format = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        fromDateField.setText(dateFormat.format(c.getTime()));
    }

    /**
     * Same format as the from date; this text is sent as toDate.
     */
    private void updateToDate(Calendar c) {
        String format = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        toDateField.setText(dateFormat.format(c.getTime()));
    }

    /**
     * getView is non-null here because onCreateView has already returned rootView, so the fonts of
     * the whole inflated tree can be replaced.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.member_recharge_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The static fields are reset so that a new view starts on the first page of the default
        // tab, whatever an earlier instance left in them.
        pageIndex = 0;
        request_for = "default";
        reportList = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateField = (EditText) rootView.findViewById(R.id.from_);
        toDateField = (EditText) rootView.findViewById(R.id.to_);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        searchView = (AutoCompleteTextView) rootView.findViewById(R.id.searchview);
        defaultTab = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button) rootView.findViewById(R.id.utility);
        scrollToTopButton = (ImageView) rootView.findViewById(R.id.upward);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // The cast requires the host activity to be a Dashboard, whose heading, balance fields and
        // layout this fragment writes to.
        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16);
        defaultTab.setBackgroundResource(R.color.button_color);
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // These values are null when the keys are absent. They are sent as they are in every
        // request, and "authoKey" is the key that holds the header value.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey",null);
        // The list is an instance field, so rows kept from an earlier view of the same fragment
        // instance are dropped here.
        if(rechargeList != null){
            rechargeList.clear();
        }
        layoutManager = new LinearLayoutManager(getContext());
        reportList.setLayoutManager(layoutManager);
        // Both calendars start at the current time. Each dialog opens at the date last picked
        // through it, because the listeners write the choice back into the same calendar.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // without adjustment.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }
        };

        final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }
        };

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the date dialog.
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromdate, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), todate, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from the field rather than from s. For example, typing "98"
                // sends one request, and each further key sends another while two or more
                // characters remain.
                int length = searchView.getText().length();
                String mobileNumber = searchView.getText().toString();
                if (length >= 2) {
                    autosuggest(mobileNumber);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Validation runs in order: both date fields must be non-empty, then the number
                // must have at least 10 characters. A nine-digit entry is refused with a message,
                // and no request is made.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // The list is emptied before validation, so even a rejected search drops the
                    // previous results from the data. The adapter shown so far reads the same list,
                    // so it is told of the change.
                    if(rechargeList != null){
                        rechargeList.clear();
                    }
                    if(reportList.getAdapter() != null){
                        reportList.getAdapter().notifyDataSetChanged();
                    }
                    Utils.hideSoftKeyboard(getActivity());
                    searchNumber = searchView.getText().toString();
                    if(fromDateField.getText().toString().length() != 0 && toDateField.getText().toString().length() != 0){
                        if(searchNumber.length() >= 10) {
                            loader.show();
                            // The index is reset before the call so the first page of the new
                            // search is 0. The loader shown here is dismissed by runAdapter, by
                            // the empty-page branch or by onError.
                            pageIndex = 0;
                            if (request_for.contentEquals("default")) {
                                search_recharge(searchNumber);
                            } else if (request_for.contentEquals("utility")) {
                                search_recharge_utility(searchNumber);
                            }
                        }else{
                            try{
                                ShowSnackbar("Please enter a valid mobile number.");
                            }catch (Exception e){

                            }
                        }
                    }else{
                        try{
                            ShowSnackbar("Please enter a valid date.");
                        }catch (Exception e){

                        }
                    }

                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the search.
                return false;
            }
        });

        // Runs the same steps as the keyboard search action: clear the list, validate dates and
        // number, then request page 0 for the active tab.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rechargeList != null){
                    rechargeList.clear();
                }
                if(reportList.getAdapter() != null){
                    reportList.getAdapter().notifyDataSetChanged();
                }
                Utils.hideSoftKeyboard(getActivity());
                searchNumber = searchView.getText().toString();
                if(fromDateField.getText().toString().length() != 0 && toDateField.getText().toString().length() != 0){
                    if(searchNumber.length() >= 10) {
                        loader.show();
                        pageIndex = 0;
                        if (request_for.contentEquals("default")) {
                            search_recharge(searchNumber);
                        } else if (request_for.contentEquals("utility")) {
                            search_recharge_utility(searchNumber);
                        }
                    }else{
                        try{
                            ShowSnackbar("Please enter a valid mobile number.");
                        }catch (Exception e){

                        }
                    }
                }else{
                    try{
                        ShowSnackbar("Please enter a valid date.");
                    }catch (Exception e){

                    }
                }

            }
        });

        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs resets the page counter and clears both dates and the search
                // text. The cleared text is too short to trigger a suggestion request.
                request_for = "default";
                pageIndex = 0;
                fromDateField.setText("");
                toDateField.setText("");
                searchView.setText("");
                if(rechargeList != null)
                    rechargeList.clear();
                // The empty list blanks the screen and dismisses any loader. A reply to a search
                // still in flight for the utility tab is dropped by its request_for check.
                runAdapter();
                defaultTab.setBackgroundResource(R.color.button_color);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));}
        });

        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the default tab switch with the roles of the two buttons swapped.
                request_for = "utility";
                pageIndex = 0;
                fromDateField.setText("");
                toDateField.setText("");
                searchView.setText("");
                utilityTab.setBackgroundResource(R.color.button_color);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                if(rechargeList != null)
                    rechargeList.clear();
                // As on the other tab, this blanks the list and dismisses the loader; late
                // default-tab replies are dropped.
                runAdapter();
            }
        });
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smoothly scrolls back to the first row. The scroll listener then hides this
                // button once position 0 is the first visible.
                reportList.smoothScrollToPosition(0);
            }
        });
        recyclerview_scroller();
        return rootView;}
}
