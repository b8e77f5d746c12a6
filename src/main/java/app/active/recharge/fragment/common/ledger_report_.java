/*
 * Shows a paged ledger of account transactions in two tabs, a date-filtered default list and an
 * unfiltered utility list, inside the Dashboard activity. onCreateView wires up the date pickers,
 * the search button and the two tab buttons. Search and the utility tab reset the page index and
 * send the first request, and the scroll listener sends later pages once the last row comes into
 * view. Each request posts a JSON body wrapped in "Multi". On success it appends rows to
 * reportItems, refreshes the Dashboard balances, rebuilds the adapter through runAdapter and
 * advances pageIndex. request_for, pageIndex and loading decide which endpoint runs, which page it
 * asks for and whether another request may start.
 */
package app.active.recharge.fragment.common;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.common.ledger_report;
import app.active.recharge.adapters.common.utility_acc_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Dashboard: onCreateView casts getActivity() to it and writes to its heading,
 * balance, ubalance and cl views.
 */
public class ledger_report_ extends Fragment {
    /**
     * One list holds the rows of whichever tab is showing. Each page's rows are appended, and it
     * is cleared on every search or tab switch, so the two tabs never mix rows.
     */
    private ArrayList<HashMap<String, String>> reportItems = new ArrayList<>();
    /**
     * Gate for the scroll listener. Requests may start only while it is true; it is set false
     * before a paged request and back to true when the reply or error is handled.
     */
    private boolean loading = true;
    View rootView;
    String userId, authKey, tokenNumber;

    LinearLayoutManager layoutManager;
    Button defaultTabButton, utilityTabButton;
    EditText fromDateInput, toDateInput;
    RecyclerView recyclerView;
    LinearLayout tabLayout, searchLayout, searchBar;

    Dashboard dashboard;

    /**
     * Static, so one page counter is shared by every instance of the class. It is sent as the
     * "index" field and rises by one after each successful page, so the first page is 0, the next
     * 1, and so on.
     */
    static int pageIndex;
    /**
     * Either "default" or "utility". It picks the endpoint for paging and the adapter type, and
     * replies are checked against it to drop answers for a tab no longer shown.
     */
    public static String request_for;
    /**
     * Scroll position captured on every scroll. runAdapter restores it after swapping in a new
     * adapter, so appending a page does not jump the list back to the top.
     */
    Parcelable layoutState;

    SharedPreferences preferences;
    RelativeLayout loadingLayout;
    CustomLoader loader;

    /**
     * Filled from the layout manager on each downward scroll and compared to detect the end of the
     * list.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(),
                "SERIF", "fonts/open-sans.regular.ttf");

        tabLayout = (LinearLayout) rootView.findViewById(R.id.tab);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateInput = (EditText) rootView.findViewById(R.id.from_);
        toDateInput = (EditText) rootView.findViewById(R.id.to_);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search);
        searchBar = (LinearLayout) rootView.findViewById(R.id.searchbar);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Each new view starts on the default tab at page 0, whatever an earlier instance left in
        // the static fields.
        pageIndex = 0;
        request_for = "default";
        // The cast fails if the hosting activity is not a Dashboard.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Ledger Report");
        dashboard.heading.setTextSize(16.0f);
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The field outlives the view, so rows from a previous view of the same fragment would
        // otherwise reappear.
        if (reportItems != null) {
            reportItems.clear();
        }

        // Separate calendars keep the last picked from and to dates, so each picker reopens on its
        // own previous choice.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        preferences
                = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);

        // The identifiers come from the "Mypreference" store. Any missing key yields null, which
        // is then sent as is in requests and headers.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Copies the picked date into myCalendar and writes it to the from field as dd-MM-yyyy.
        // Picking 5 March 2024, with monthOfYear 2, gives "05-03-2024".
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);
            }

        };

        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }

        };

        // Hides the soft keyboard before the dialog opens. The picker starts on the calendar's
        // last picked date, or today if none was picked.
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), date,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), date2,
                        myCalendar2.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        // The search clears the list and tells the current adapter at once, so stale rows vanish
        // even when validation then stops the request. It always restarts from page 0.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reportItems != null) {
                    reportItems.clear();
                }
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                pageIndex = 0;

                // Only emptiness is checked. The text is whatever the pickers wrote, so both dates
                // go out in dd-MM-yyyy form.
                if (fromDateInput.getText().toString().length() == 0 || toDateInput.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        acc_report(loading);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Switching back to the default tab sends no request. It empties the list and date fields
        // and shows an empty list until the user searches again.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setVisibility(View.VISIBLE);
                request_for = "default";
                pageIndex = 0;
                fromDateInput.setText("");
                toDateInput.setText("");
                if (reportItems != null) {
                    reportItems.clear();
                }

                // With request_for now "default", runAdapter installs a ledger_report adapter over
                // the emptied list.
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources()
                        .getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources()
                        .getColor(R.color.validity));

            }
        });

        // The utility tab hides the date search bar and loads its first page straight away, since
        // its request carries no date range.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setVisibility(View.GONE);
                request_for = "utility";
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources()
                        .getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources()
                        .getColor(R.color.validity));

                if (reportItems != null) {
                    reportItems.clear();
                }

                // With no network the list stays cleared but the adapter is not told, so old rows
                // may stay on screen until the next refresh.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    pageIndex = 0;
                    request_for = "utility";

                    loader.show();
                    get_report_utility(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });


        // Attached once per view. It serves both tabs by reading request_for each time it fires.
        recyclerview_scroller();
        return rootView;
    }

    /**
     * Builds a long snackbar on Dashboard's cl view. The built-in text is hidden and a custom
     * layout carrying msg is inserted as the first child.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView mTextView = (TextView) layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the default text's space while showing nothing.
        mTextView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);

        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();

    }

    /**
     * Fetches one page of the default ledger for the current pageIndex and date range. The loading
     * parameter is not read; the field is what the scroll gate uses.
     */
    private void acc_report(final boolean loading) {
        String pageString = Integer.toString(pageIndex);
        // The tab this page is asked for; a reply that comes back after a switch to the other tab
        // is dropped.
        final String requestedFor = request_for;
        // The endpoint is built from four string resources: scheme, server, folder and the account
        // report path.
        String URL = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport);
        JSONObject super_jsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("index", pageString);
            jsonObject.put("fromDate", fromDateInput.getText().toString());
            jsonObject.put("toDate", toDateInput.getText().toString());
            jsonObject.put("tokenNumber", tokenNumber);
            // The server expects all fields nested under "Multi", for example
            // {"Multi":{"userId":…,"index":"0","fromDate":"01-03-2024",…}}.
            super_jsonObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply arrives on the callback asynchronously. The loaders shown by the caller are
        // hidden only in runAdapter or onError.
        AndroidNetworking.post(URL).addJSONObjectBody(super_jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The other tab's list has replaced this one: its rows and page index
                        // are left alone.
                        if (!requestedFor.equals(request_for)) {
                            return;
                        }
                        try {
                            JSONArray jsonArray;
                            String currentBalance = "", utilityBalance = "";
                            // A reply without "Multi", or with a response other than "Success" or
                            // "Fail", changes nothing except resetting loading below.
                            if (response.has("Multi")) {
                                JSONObject super_jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = super_jsonObject.getJSONObject("Multi");
                                String responseResult = jsonObject1.getString("response");
                                if (responseResult.equals("Success")) {
                                    jsonArray = jsonObject1.getJSONArray("result");
                                    // Balances are read and stored only when the page has rows.
                                    // They are saved to preferences and shown with two decimals,
                                    // for example "1234.5" becomes "1234.50".
                                    if (jsonArray.length() > 0) {
                                        currentBalance = jsonObject1.getString("currentBalance");
                                        utilityBalance = jsonObject1.getString("utilityBalance");
                                        preferences.edit()
                                                .putString("currentBalance", currentBalance.toString())
                                                .putString("utilityBalance", utilityBalance.toString())
                                                .commit();
                                        // Float.parseFloat throws NumberFormatException, which is
                                        // not a JSONException, if the balance text is not a
                                        // number.
                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("PAYMENT_TO", jsonObject.getString("PAYMENT_TO"));
                                            map.put("STATUS", jsonObject.getString("STATUS"));
                                            map.put("DATE_TIME", jsonObject.getString("DATE_TIME"));
                                            map.put("USERBALANCE", jsonObject.getString("USERBALANCE"));
                                            map.put("CREDIT_DEBIT", jsonObject.getString("CREDIT_DEBIT"));
                                            map.put("TRANSFERTYPE", jsonObject.getString("TRANSFERTYPE"));
                                            map.put("AMOUNT", jsonObject.getString("AMOUNT"));
                                            map.put("MOBILENUMBER", jsonObject.getString("MOBILENUMBER"));

                                            reportItems.add(map);

                                        }

                                        if (reportItems.size() > 0) {

                                            runAdapter();
                                        }

                                    } else {
                                        // An empty page still hides the loaders and redraws the
                                        // list, and pageIndex still advances below.
                                        runAdapter();
                                    }
                                    // Advanced only on "Success". A "Fail" reply keeps the same
                                    // index, so the next scroll asks for that page again.
                                    pageIndex++;

                                } else if (responseResult.equals("Fail")) {
                                    // Hides the loaders before showing the server's "Message" text
                                    // in the snackbar.
                                    runAdapter();
                                    String msg = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                }

                            }
                        } catch (JSONException e) {

                        }
                        // Any JSONException, such as a missing row field, abandons the rest of the
                        // page. Rows already added stay, and pageIndex is not advanced.
                        ledger_report_.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // Hides both the full-screen loader and the bottom loading row; pageIndex
                        // is left unchanged, and scrolling may ask for the same page again.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        ledger_report_.this.loading = true;
                    }
                });
    }

    /**
     * Same request and reply flow as acc_report, against the utility report endpoint and without
     * dates. The response fields are stored under the key names utility_acc_report uses.
     */
    private void get_report_utility(final boolean loading) {

        String pageString = Integer.toString(pageIndex);
        // Captured so a reply that comes after switching tabs is ignored, as in acc_report.
        final String requestedFor = request_for;
        String URL = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport);
        JSONObject super_jsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("index", pageString);
            jsonObject.put("tokenNumber", tokenNumber);
            super_jsonObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(URL).addJSONObjectBody(super_jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!requestedFor.equals(request_for)) {
                            return;
                        }
                        try {
                            JSONArray jsonArray;
                            String currentBalance = "", utilityBalance = "";
                            if (response.has("Multi")) {
                                JSONObject super_jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = super_jsonObject.getJSONObject("Multi");
                                String responseResult = jsonObject1.getString("response");
                                if (responseResult.equals("Success")) {
                                    // Unlike the default report, balances are read and shown for
                                    // every successful page, even one with no rows.
                                    jsonArray = jsonObject1.getJSONArray("result");
                                    currentBalance = jsonObject1.getString("currentBalance");
                                    utilityBalance = jsonObject1.getString("utilityBalance");
                                    preferences.edit()
                                            .putString("currentBalance", currentBalance.toString())
                                            .putString("utilityBalance", utilityBalance.toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("PAYMENT_TO", jsonObject.getString("PAYMENT_TO"));
                                        map.put("STATUS", jsonObject.getString("STATUS"));
                                        map.put("DATE_TIME", jsonObject.getString("DATE_TIME"));
                                        // The server's USERBALANCE, AMOUNT and MOBILENUMBER are
                                        // renamed here to FINAL_AMOUNT, DEBIT and MOBILE_NUMBER.
                                        map.put("FINAL_AMOUNT", jsonObject.getString("USERBALANCE"));
                                        map.put("DEBIT", jsonObject.getString("AMOUNT"));
                                        map.put("TRANSFERTYPE", jsonObject.getString("TRANSFERTYPE"));
                                        map.put("MOBILE_NUMBER", jsonObject.getString("MOBILENUMBER"));

                                        reportItems.add(map);

                                    }

                                    // An empty first page shows the empty list and hides the
                                    // loaders too.
                                    runAdapter();

                                    // Counts every successful page, empty ones included. After
                                    // pages 0 and 1 succeed, the next scroll sends "2".
                                    pageIndex++;

                                } else if (responseResult.equals("Fail")) {
                                    runAdapter();
                                    String msg = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                }


                            }
                        } catch (JSONException e) {

                        }
                        ledger_report_.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        ledger_report_.this.loading = true;
                    }
                });


    }

    /**
     * Infinite scroll. Downward scrolls that bring the last item into view start the next page
     * request for whichever tab is active.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved on every scroll event, so runAdapter can put the list back where the user
                // left it.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                // With no network, scrolling does nothing and shows no message.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        // Example: 8 rows visible, starting at position 12, in a list of 20 gives
                        // 8 + 12 = 20 ≥ 20, so the next page is requested.
                        if (loading) {
                            // end of the list reached: load the next page
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the request and set back to true at the end of
                                // every onResponse for the current tab and in onError, so one page
                                // is in flight at a time and further scrolling cannot queue
                                // duplicate requests for the same index.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                // request_for is read now, not when the listener was attached, so
                                // the active tab decides which endpoint runs.
                                if (request_for.contentEquals("utility")) {
                                    get_report_utility(loading);
                                } else if (request_for.contentEquals("default")) {
                                    acc_report(loading);
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Replaces the adapter with a fresh one over reportItems each time. It is also where both
     * loaders are hidden after a successful or failed reply.
     */
    private void runAdapter() {
        RecyclerView.Adapter mAdapter = null;

        // Any request_for other than these two leaves mAdapter null, and then nothing below runs,
        // including hiding the loaders.
        if (request_for.contentEquals("default")) {
            mAdapter = new ledger_report(getContext(), reportItems);
        } else if (request_for.contentEquals("utility")) {
            mAdapter = new utility_acc_report(getContext(), reportItems);
        }

        if (mAdapter != null) {
            // setAdapter resets the scroll position, which is why the saved layoutState is
            // restored afterwards.
            recyclerView.setAdapter(mAdapter);
            runLayoutAnimation(recyclerView);
            loader.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        }

    }

    /**
     * Loads the fall-down layout animation and schedules it, so the rows animate in on the next
     * layout.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // Needs the adapter set just before this call. getAdapter() would be null otherwise.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Formats with Locale.US so the digits stay ASCII whatever the device language, matching the
     * dd-MM-yyyy text sent as fromDate.
     */
    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Same dd-MM-yyyy formatting for the to field, which is sent as toDate.
     */
    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(myCalendar.getTime()));
    }
}
