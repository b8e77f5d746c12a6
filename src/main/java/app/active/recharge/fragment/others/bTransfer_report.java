/*
 * Lists balance transfers for a date range, one page at a time, under two tabs, "Recharge" and
 * "Utility". A search tap clears the list and requests page 0 for the chosen dates. After that,
 * the scroll listener asks for the page numbered by reportIndex each time the user scrolls down to
 * the end of the list. Each successful page adds its rows to reportList, stores and shows the
 * balances it returns and advances reportIndex. runAdapter then rebuilds the list and restores the
 * scroll position saved by the listener. A tab tap clears the dates, the rows and the page counter
 * but sends no request.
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
import app.active.recharge.adapters.common.bRcvd_adapter;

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

public class bTransfer_report extends Fragment {
    /**
     * This field is static, so every instance shares it. It selects the tab sent as "requestFor",
     * and a response is accepted only while it still holds the tab the request was sent for.
     */
    public static String request_for;
    /**
     * This is the page number sent as "index". It is reset to 0 on view creation, on each search
     * and on each tab tap, and it grows by one after each "Success" page.
     */
    static int reportIndex;
    View rootView;

    /**
     * The three counts are refreshed on each downward scroll and feed the end-of-list test.
     */
    int firstVisible;
    int visibleCount;
    int totalCount;

    ImageView upwardButton;
    RecyclerView recyclerView;
    /**
     * The layout manager's state is saved on every scroll and restored by runAdapter, so a rebuilt
     * adapter does not jump back to the top.
     */
    Parcelable listState;
    EditText fromDateInput, toDateInput;
    /**
     * Gate for paging. The scroll listener sets it to false before requesting a page, and only
     * onResponse or onError sets it back to true, which keeps one scroll-triggered request in
     * flight at a time.
     */
    private boolean loading = true;
    Button defaultTabButton, utilityTabButton;
    LinearLayoutManager layoutManager;
    RelativeLayout progressLayout;

    String tokenNumber, userId, authKey;

    /**
     * Each row is a map with the keys "transferAmount", "addDate" and "companyName", which
     * bRcvd_adapter reads. Pages are appended in the order they arrive.
     */
    ArrayList<HashMap<String, String>> reportList = new ArrayList<>();

    CustomLoader loader;
    LinearLayout searchBar, searchLayout;
    private SharedPreferences preferences;
    private Dashboard dashboard;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.btransfer_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateInput = (EditText) rootView.findViewById(R.id.from_);
        toDateInput = (EditText) rootView.findViewById(R.id.to_);
        upwardButton = (ImageView) rootView.findViewById(R.id.upward);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search);
        searchBar = (LinearLayout) rootView.findViewById(R.id.searchbar);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Both statics outlive this instance, so a new view starts again at page 0 on the
        // "Recharge" tab.
        reportIndex = 0;
        request_for = "Recharge";
        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);
        // The "Recharge" tab is highlighted at start to match request_for.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor( R.color.white));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The same fragment instance can create its view again, as on return from the back stack,
        // so rows from an earlier view are dropped.
        if (reportList != null) {
            reportList.clear();
        }
        // Each date field has its own calendar. A picker opens on the last date chosen for its
        // field, or on today before any choice.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear counts from 0, which is the same convention as Calendar.MONTH, so it
                // is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);
            }
        };
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }
        };
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), date2, myCalendar2.get(Calendar.YEAR),
                        myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is emptied and redrawn before the dates are checked, so old rows
                // disappear even when the search is rejected.
                if (reportList != null) {
                    reportList.clear();
                }
                runAdapter();
                // Only empty fields are rejected. The pickers are the only way these fields get
                // text, so a filled field is always in dd-MM-yyyy form.
                if (fromDateInput.getText().toString().length() == 0 || toDateInput.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {
                    }
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                        // A new search always starts again at page 0. Later pages come from the
                        // scroll listener.
                        reportIndex=0;
                        loader.show();
                        get_report_utility(loading);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }


            }
        });
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tab tap clears the dates, the rows and the page number and recolours both
                // buttons. No request is sent, so the user must search again for the new tab.
                request_for = "Recharge";
                fromDateInput.setText("");
                toDateInput.setText("");
                if (reportList != null) {
                    reportList.clear();
                }
                reportIndex = 0;
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor( R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

            }

        });
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "Utility";
                fromDateInput.setText("");
                toDateInput.setText("");
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                // Clearing reportList here also means a late response for the old tab is dropped
                // by the tab check in onResponse, and does not add rows to this tab's list.
                if (reportList != null) {
                    reportList.clear();
                }
                runAdapter();
                reportIndex = 0;
                request_for = "Utility";
            }
        });
        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is only visible while the first visible row is past position 0, as
                // set in the scroll listener.
                recyclerView.smoothScrollToPosition(0);
            }
        });
        recyclerview_scroller();
        return rootView;
    }

    private void updateFromDate(Calendar myCalendar) {
        // The pattern pads day and month to two digits, so day 5 of month index 0 is written
        // "05-01-" followed by the four-digit year. Locale.US keeps the digits ASCII.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflaterr = LayoutInflater.from(getContext());
        View snackView = mInflaterr.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void get_report_utility(final boolean loading) {
        // The page and the tab are captured when the request is sent. The response handler
        // compares the captured tab with request_for as it stands by then.
        final String index = Integer.toString(reportIndex);
        final String tab = request_for;
        JSONObject json = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // The dates go to the server as the text the fields show, in dd-MM-yyyy form.
            jsonObject.put("fromDate", fromDateInput.getText().toString());
            jsonObject.put("toDate", toDateInput.getText().toString());
            jsonObject.put("requestFor", request_for);
            jsonObject.put("index", index);
            jsonObject.put("tokenNumber", tokenNumber);

            json.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the http, server, folder and BalanceTransferList string resources, and the
        // stored key goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BalanceTransferList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A late page that arrives after the user switched tabs is dropped, so
                            // its rows and page do not reach the other tab's list.
                            if (response.has("Multi") && tab.equals(request_for)) {
                                // The response text is parsed again, and "Multi" is read from that
                                // copy. A missing key throws a JSONException, which skips the rest
                                // of the handling.
                                JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                                final String responsecode = multi.getString("response");
                                switch (responsecode) {
                                    case "Success":
                                        JSONArray dataArray = multi.getJSONArray("data");
                                        preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                                .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();
                                        // Both balances are shown with two decimals, so "150.5"
                                        // becomes "150.50". They are committed to preferences
                                        // first.
                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                        // Each entry of "data" becomes one row holding the three
                                        // fields, and it is added after any earlier pages.
                                        for (int j = 0; j < dataArray.length(); j++) {
                                            JSONObject history = dataArray.getJSONObject(j);
                                            String transfer = history.getString("transferAmount");
                                            String trxnDate = history.getString("addDate");
                                            String companyName = history.getString("companyName");
                                            HashMap<String, String> item_detail = new HashMap<>();
                                            item_detail.put("transferAmount", transfer);
                                            item_detail.put("addDate", trxnDate);
                                            item_detail.put("companyName", companyName);
                                            reportList.add(item_detail);
                                        }
                                        // The list is redrawn only when it holds rows. Otherwise
                                        // only the loader and the progress row are hidden.
                                        if (reportList.size() > 0) {
                                            runAdapter();
                                        } else {
                                            loader.cancel();
                                            progressLayout.setVisibility(View.INVISIBLE);
                                        }
                                        // The page number moves on only after a "Success". After
                                        // the page-0 search, for example, reportIndex becomes 1,
                                        // and the next scroll to the end asks for page 1.
                                        reportIndex += 1;
                                        break;
                                    case "Fail":
                                        // On "Fail" the current rows are redrawn, which also hides
                                        // the loader and the progress row, before the server's
                                        // message is shown.
                                        runAdapter();
                                        final String message = multi.getString("Message");
                                        try {
                                            ShowSnackbar(message);
                                        } catch (Exception e) {
                                        }
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                        }

                        // The gate opens again after every response, including ignored ones and
                        // ones that hit a JSONException, so a later scroll can request a page.
                        bTransfer_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // After an error, reportIndex is left as it was, so the next scroll to the
                        // end asks for the same page again.
                        loader.cancel();
                        progressLayout.setVisibility(View.INVISIBLE);
                        bTransfer_report.this.loading = true;
                    }
                });

    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The back-to-top button is shown once the list has scrolled past its first row,
                // and hidden again at the top.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    upwardButton.setVisibility(View.VISIBLE);
                }
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    upwardButton.setVisibility(View.GONE);
                }
                // The state is saved on every scroll, whatever its direction, so runAdapter
                // restores the latest position.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // No page is requested while the device is offline, and the gate stays open for a
                // later scroll.
                if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                    // Only downward scrolls (dy > 0) can load a page, so scrolling back up never
                    // sends a request.
                    if (dy > 0) {
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        // load the next page once the end of the list is reached
                        if (loading) {
                            // The end is reached when the first visible position plus the visible
                            // count reaches the total. For example, 8 visible rows starting at
                            // position 12 with 20 items gives 20 >= 20, so page reportIndex is
                            // requested.
                            if ((visibleCount + firstVisible) >= totalCount) {
                                loading = false;
                                progressLayout.setVisibility(View.VISIBLE);
                                get_report_utility(loading);
                            }
                        }
                    }
                }

            }});

    }

    private void runAdapter() {

        // A new adapter is built over the same reportList on every call, so it shows all rows
        // gathered so far.
        bRcvd_adapter rt = new bRcvd_adapter(getContext(), reportList);
        recyclerView.setAdapter(rt);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        progressLayout.setVisibility(View.INVISIBLE);
        // Restoring the saved state after the swap keeps the user's scroll position when a page is
        // appended.
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // The adapter is notified first, then the fall-down animation is scheduled, so the rows
        // animate in on the next layout pass.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
