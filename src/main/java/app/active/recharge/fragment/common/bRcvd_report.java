/*
 * Shows a paged list of received balance transfers for a chosen date range, split into "Recharge"
 * and "Utility" tabs. The search button clears the list, sets pageIndex to 0, shows the loader and
 * requests the first page. The scroll listener requests each later page once the list end comes
 * into view. Each successful response appends rows to reportList, stores and displays the current
 * and utility balances, and rebuilds the adapter through runAdapter, which restores the saved
 * scroll position. The loading flag, the static pageIndex and request_for, and listState are the
 * state that these callbacks share.
 */
package app.active.recharge.fragment.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class bRcvd_report extends Fragment {

    /**
     * Gates scroll-driven paging. It is set false just before a page request starts and set back
     * to true in onResponse or onError, so each scroll reaching the end sends only one request.
     */
    private boolean loading = true;
    View rootView;ImageView scrollToTopButton;

    EditText fromDateInput, toDateInput;
    LinearLayout searchButton,searchBar;
    /**
     * Rows shown by the adapter, one map per transfer with the keys transferAmount, addDate and
     * companyName. The same list object is passed to every new adapter, so clearing it and
     * notifying empties the screen. Pages are added to it rather than replacing it.
     */
    ArrayList<HashMap<String, String>> reportList;
    RecyclerView recyclerView;
    CustomLoader loader;
    SharedPreferences prefs;
    String userId,tokenNumber,authKey;RelativeLayout loadItemsLayout;
    /**
     * Sent as requestFor, and is either "Recharge" or "Utility". Because it is static, its value
     * is shared by every instance of this fragment and outlives the view, so onCreateView sets it
     * back to "Recharge".
     */
    public static String request_for;
    Button defaultTabButton,utilityTabButton;
    /**
     * Scratch values that the scroll listener fills on each downward scroll to decide whether the
     * end of the list is visible.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Page number sent as index. It is read when a request is built and raised by one after each
     * successful page. onCreateView, search and both tab buttons reset it to 0. It is static, so
     * every instance of this fragment shares it.
     */
    static int pageIndex;
    android.support.v7.widget.LinearLayoutManager layoutManager;
    Dashboard dashboard;
    /**
     * Layout manager state saved on every scroll event. runAdapter restores it after swapping in a
     * new adapter, so a newly loaded page keeps the reader where they were instead of jumping to
     * the top.
     */
    Parcelable listState;

    public bRcvd_report() {
        // Required empty public constructor
        reportList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced here rather than in onCreateView because getView returns the inflated
        // root only after onCreateView has returned it.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
    /**
     * Posts one page request and, on success, appends that page to reportList. The body is
     * {"Multi": {...}} and the auth key goes in the Authentication header. Callers set pageIndex
     * first, and show the loader or the footer, which the callbacks hide again.
     */
    private  void get_report_utility(final boolean loading) {

        // The page number is taken at call time, so a reset to 0 just before this call restarts
        // from the first page.
        String offsetString = Integer.toString(pageIndex);

        JSONObject mainnJson = new JSONObject();
        JSONObject multiJson = new JSONObject();
        // URL built from string resources: http, server, folder and the endpoint name, joined with
        // "/".
        String path = getString(R.string.http)+ getString(R.string.server) + "/"+ getString(R.string.folder)+ "/"+getString(R.string.BalanceRecivedList);
        try {

            multiJson.put("userId",userId);
            // Dates are sent exactly as typed in the fields, which the pickers fill as dd-MM-yyyy.
            multiJson.put("fromDate",fromDateInput.getText().toString());
            multiJson.put("toDate",toDateInput.getText().toString());
            multiJson.put("requestFor",request_for);
            multiJson.put("index",offsetString);
            multiJson.put("tokenNumber",tokenNumber);


            mainnJson.put("Multi", multiJson);

        } catch (JSONException e) {
            // If building the body fails, the request is still sent with whatever keys were added
            // before the failure.
            e.printStackTrace();
        }

        AndroidNetworking.post(path)
                .addJSONObjectBody(mainnJson)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray jsonArray = null;
                        try {

                            // A response without "Multi" leaves the list and page as they are;
                            // only the loading flag is reset below.
                            if (response.has("Multi")) {
                                JSONObject responseObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                // A missing "response" key throws JSONException, which the outer
                                // catch absorbs.
                                String statusCode = responseObject.getString("response");

                                if (statusCode.equals("Success")) {

                                    jsonArray = responseObject.getJSONArray("data");
                                    // Both balances are saved to the shared preferences with
                                    // commit, which writes before returning, and then shown on the
                                    // dashboard.
                                    prefs.edit().putString("currentBalance", responseObject.getString("currentBalance").toString()).putString("utilityBalance", responseObject.getString("utilityBalance").toString()).commit();
                                    // The balance text is parsed as a float and shown with two
                                    // decimals, for example "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(responseObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(responseObject.getString("utilityBalance").toString())));

                                    // Each element of data becomes one row. Rows are added after
                                    // the earlier pages, which is how scrolling builds up the
                                    // list.
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject childObject = jsonArray.getJSONObject(k);
                                        HashMap<String, String> stringHashMap = new HashMap<>();
                                        stringHashMap.put("transferAmount", childObject.getString("transferAmount"));
                                        stringHashMap.put("addDate", childObject.getString("addDate"));
                                        stringHashMap.put("companyName", childObject.getString("companyName"));
                                        reportList.add(stringHashMap);
                                    }


                                    // Every successful page redraws the list, an empty one too,
                                    // which hides the loaders.
                                    runAdapter();
                                    // Raised only after a success. For example, a search sends
                                    // index "0", success makes pageIndex 1, and the next scroll to
                                    // the end sends "1". A Fail response leaves it unchanged, so
                                    // the same page is asked for again.
                                    pageIndex++;
                                } else if (statusCode.equals("Fail")) {
                                    // On "Fail" the list is redrawn as it stands, which hides the
                                    // loader and the footer, and then the server's Message text is
                                    // shown.
                                    runAdapter();

                                    String msg = responseObject.getString("Message");
                                    // Any exception from showing the message is caught and
                                    // ignored, so it cannot escape the callback.
                                    try {
                                        ShowSnackbar(msg);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            // a malformed response leaves the current list as it is
                        }
                        // Runs after every parsed response, whether Success, Fail or malformed, so
                        // paging is enabled again in each of these cases.
                        bRcvd_report.this.loading = true;

                    }
                    @Override
                    public void onError(ANError error) {
                        // A network error hides the loader and the footer. The list and pageIndex
                        // stay as they were, and paging is enabled again so a later scroll asks
                        // for the same page.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        bRcvd_report.this.loading = true;
                    }
                });
    }
    /**
     * Shows a long snackbar on the dashboard's cl view. The built-in text is hidden and the
     * snackbar_custom layout is inserted with the message centred in white.
     */
    private void ShowSnackbar(String msg) {



        int colorCodeDark = android.graphics.Color.WHITE;

        // Empty text, because the message is shown by the custom view added below.
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Hide the default text
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(colorCodeDark);

        snackbarLayout.setPadding(10,0,0,0);
        // Index 0 puts the custom view before the snackbar's own children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.btransfer_report, container, false);
        // Replaces the SERIF default typeface for the activity with the bundled Open Sans file.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateInput = (EditText) rootView.findViewById(R.id.from_);
        toDateInput = (EditText) rootView.findViewById(R.id.to_);
        scrollToTopButton = (ImageView) rootView.findViewById(R.id.upward);
        searchButton = (LinearLayout) rootView.findViewById(R.id.search);
        searchBar = (LinearLayout) rootView.findViewById(R.id.searchbar);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // The static page and tab are reset each time the view is created, because their values
        // would otherwise carry over from an earlier view or instance.
        pageIndex =0;
        request_for = "Recharge";
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Report");
        dashboard.heading.setTextSize(16.0f);
        // Highlights the Recharge tab to match request_for being set to "Recharge" above.
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        layoutManager =  new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // Reads userId, tokenNumber and the auth key (stored as "authoKey"). Each is null when it
        // is absent.
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId =prefs.getString("userId",null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        // The fragment instance and its list can outlive the view, so rows from an earlier view
        // are dropped here.
        if (reportList != null)
            reportList.clear();

        // Each calendar starts at the current date and keeps the last picked date, so reopening a
        // picker shows the previous choice.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener from_date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // DatePicker gives a zero-based month, the same base Calendar.MONTH uses, so it is
                // stored directly.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }

        };

        final DatePickerDialog.OnDateSetListener to_date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }

        };

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the date dialog opens over the field.
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), from_date, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), to_date, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before the dates are checked, and the adapter is told at
                // once, so the earlier results leave the screen.
                if (reportList != null)
                    reportList.clear();
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();


                // Only emptiness is checked. The format and the order of the two dates are left to
                // the server.
                if (fromDateInput.getText().toString().length() == 0 || toDateInput.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");

                    } catch (Exception e) {

                    }
                } else {
                    // Without a network only a message is shown; the list has already been cleared
                    // above.
                    if(Utils.isNetworkConnectedAvail(getContext()) == true) {
                        // A new search restarts at page 0. The loader is hidden by runAdapter or
                        // onError.
                        pageIndex =0;
                        loader.show();
                        get_report_utility(loading);
                    }else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs clears the dates and rows, resets paging and redraws an empty
                // list. No request is sent until the next search.
                request_for = "Recharge";
                fromDateInput.setText("");
                toDateInput.setText("");
                if (reportList != null)
                    reportList.clear();
                pageIndex=0;
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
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
                if (reportList != null)
                    reportList.clear();

                runAdapter();
                // The reset after runAdapter has the same effect as before it, because runAdapter
                // does not read pageIndex.
                pageIndex=0;
                request_for = "Utility";
            }
        });


        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerView.smoothScrollToPosition(0);

            }
        });
        recyclerview_scroller();

        return rootView;
    }
    /**
     * Adds the one scroll listener, which toggles the scroll-to-top button, saves the scroll state
     * and triggers paging.
     */
    private void recyclerview_scroller() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button shows once the first row is scrolled off and hides at the top. A
                // position of -1, meaning no rows are visible, changes neither.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    scrollToTopButton.setVisibility(View.GONE);
                }

                listState = recyclerView.getLayoutManager().onSaveInstanceState();

                // load the next page once the end of the list is reached while scrolling down
                if(Utils.isNetworkConnectedAvail(getContext()) && dy>0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // The end is reached when the visible rows reach the last item. For
                        // example, with 10 items, first visible 4 and 6 visible, 4 + 6 >= 10
                        // triggers a load.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request so further scroll events do nothing until
                            // a callback sets it back to true.
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            get_report_utility(loading);
                        }
                    }
                }
            }
        });

    }
    /**
     * Builds a new adapter over the shared list, animates it in, hides both the loader and the
     * page footer, and restores the saved scroll position. It is called after every page and after
     * each reset.
     */
    private void runAdapter()
    {
        bRcvd_adapter adapter = new bRcvd_adapter(getContext(), reportList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }
    /**
     * Loads the fall-down layout animation, notifies the adapter and schedules the animation so
     * the rows animate on the next layout. The RecyclerView must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
    private void updateFromDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits ASCII. The output is day, month and four-digit year, each
        // zero-padded and joined with dashes.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(calendar.getTime()));
    }

    private void updateToDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(calendar.getTime()));
    }
}
