/*
 * Shows a paged list of received payment requests of one of two kinds, Recharge or Utility,
 * fetched from the server and shown in a RecyclerView. onCreateView reads the user's id, token and
 * auth key from preferences, resets the page counter and the list, and sends the first request for
 * the current kind; the tab buttons clear the list and start over for the other kind. get_request
 * posts the kind and page index, appends each returned row to paymentList, refreshes the dashboard
 * balances and advances pageIndex, and runAdapter then rebinds the list and hides the loaders. The
 * scroll listener asks for the next page when the end of the list is reached, gated by the loading
 * flag.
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
import app.active.recharge.adapters.others.Receivedpayment_request_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_receivedpayment_request_other extends Fragment {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    View rootView;
    Dashboard dashboard;
    Button rechargeTabButton, utilityTabButton;
    String userId, tokenNumber, authKey;
    SharedPreferences preferences;
    /**
     * Gates scroll paging. The scroll listener sets it to false before a request, and onResponse
     * or onError sets it back to true. This holds whether the reply succeeds, fails or fails to
     * parse, or the request itself errs, so at most one page request is started from scrolling at
     * a time.
     */
    private boolean loading = true;
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    /**
     * Zero-based page number sent as "index". It is static, so every instance of this fragment
     * shares it. onCreateView and both tab handlers reset it to 0, and each Success reply adds
     * one, so the first request sends "0" and the next scroll sends "1".
     */
    static int pageIndex;
    /**
     * Rows of the current tab, each a map holding the eleven string keys read from a reply item.
     * runAdapter hands this same list object to each new adapter, so clearing it also empties what
     * the adapter shows.
     */
    ArrayList<HashMap<String, String>> paymentList = new ArrayList<>();
    /**
     * Selected tab, "Recharge" or "Utility". It is static, so it survives the fragment being
     * recreated and onCreateView reopens the last tab chosen; null there means Recharge.
     */
    public static String request_for;
    CustomLoader loader;
    RelativeLayout rootLayout, loadItemsLayout;
    ImageView addRequestButton, scrollToTopButton;

    /**
     * Scroll position captured on every scroll and restored by runAdapter after a new adapter is
     * attached, so appending a page keeps the list where it was.
     */
    Parcelable listState;


    /**
     * Shows Message in a long snackbar anchored on the dashboard's cl view. The stock text is
     * hidden and the custom snackbar_custom view, with white centered text, is inserted as the
     * first child of the snackbar's layout.
     */
    private void ShowSnackbar(String Message) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);


        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(Message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);


        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts one page request for the current tab and page, then merges the reply into paymentList.
     * The body is {"Multi": {userId, requestFor, index, tokenNumber}}, with index as the string
     * form of pageIndex, and authKey goes in the Authentication header.
     */
    private void get_request(final boolean loadingFlag) {


        String pageIndexString;


        pageIndexString = Integer.toString(pageIndex);


        final JSONObject get_Payment = new JSONObject();
        final JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("requestFor", request_for);
            multi.put("index", pageIndexString);
            multi.put("tokenNumber", tokenNumber);
            get_Payment.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // ReceivedPaymentList.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"
                + getString(R.string.folder) + "/" + getString(R.string.ReceivedPaymentList))
                .addJSONObjectBody(get_Payment)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A reply without a Multi object changes nothing here apart from the
                            // loading reset below.
                            if (response.has("Multi")) {
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject Multi = res.getJSONObject("Multi");

                                // The response value picks the branch: Success appends rows, Fail
                                // shows the server's Message, and any other value is ignored.
                                String result = Multi.getString("response");

                                if (result.equals("Success")) {
                                    // The balances are stored under currentBalance and
                                    // utilityBalance, and commit writes them synchronously. They
                                    // are also shown in the dashboard with two decimals, so
                                    // "125.5" becomes "125.50".
                                    preferences.edit().putString("currentBalance", Multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", Multi.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", (Float.parseFloat(Multi.getString("currentBalance").toString()))));
                                    dashboard.ubalance.setText(String.format("%.2f", (Float.parseFloat(Multi.getString("utilityBalance").toString()))));
                                    JSONArray array = Multi.getJSONArray("data");

                                    // Each item must carry all eleven keys. getString throws
                                    // JSONException on a missing one, which ends the handler in
                                    // the outer catch: rows read so far stay in paymentList, the
                                    // adapter is not rebuilt and pageIndex is not advanced.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("requestId", object.getString("requestId"));
                                        map.put("paymentId", object.getString("paymentId"));
                                        map.put("addDate", object.getString("addDate"));
                                        map.put("requestAmount", object.getString("requestAmount"));
                                        map.put("userRemark", object.getString("userRemark"));
                                        map.put("adminRemark", object.getString("adminRemark"));
                                        map.put("status", object.getString("status"));
                                        map.put("bankName", object.getString("bankName"));
                                        map.put("senderName", object.getString("senderName"));
                                        map.put("userId", object.getString("userId"));
                                        map.put("mobileNumber", object.getString("mobileNumber"));


                                        paymentList.add(map);
                                    }


                                    // Pages are appended, so after two pages of 10 rows the
                                    // rebuilt adapter shows 20.
                                    if (paymentList.size() > 0) {
                                        try {
                                            runAdapter();
                                        } catch (Exception e) {

                                        }
                                    } else if (isAdded()) {
                                        // An empty list, e.g. a tab with no requests, is shown
                                        // empty, and the loader and footer are hidden.
                                        runAdapter();
                                    }
                                    // Advanced on every Success, even one with an empty data
                                    // array, so the next scroll asks for the following index.
                                    pageIndex++;

                                } else if (result.equals("Fail")) {



                                        // Rebuilding with the current list, which may be empty
                                        // right after a tab switch, shows that state and hides the
                                        // loader and footer before the message. A screen already
                                        // left is not rebuilt.
                                        if (isAdded()) {
                                            runAdapter();
                                        }
                                        // A Fail reply must carry Message; without it the
                                        // JSONException skips the snackbar.
                                        String msg = Multi.getString("Message");
                                        try {
                                          ShowSnackbar(msg);
                                        } catch (Exception e) {

                                        }

                                }


                            }
                        } catch (JSONException e) {

                        }
                        // Reached after every reply handled here, including the empty catch, so
                        // scrolling can ask for a page again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader and footer are hidden, the list keeps its
                        // current rows, and scrolling may ask for the page again.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });

    }


    /**
     * Attaches the listener that toggles the scroll-to-top button, saves the scroll position and
     * starts paging. It is called once, from onCreateView, after the layout manager is set,
     * because the listener reads layoutManager on every scroll.
     */
    private void recyclerview_scroller() {


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // findFirstVisibleItemPosition returns -1 on an empty list, which matches neither
                // branch and leaves the button as it is.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    scrollToTopButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    scrollToTopButton.setVisibility(View.GONE);
                }

                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Load the next page once the end of the list is reached while scrolling down
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True once the last visible row reaches the end. For example, 5 visible
                        // rows starting at position 15 in a list of 20 gives 20 >= 20 and sends a
                        // request, while starting at position 14 it waits.
                        if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                            loading = false;
                            // The footer shows that more rows are coming; runAdapter or onError
                            // hides it again.
                            loadItemsLayout.setVisibility(View.VISIBLE);

                            get_request(loading);
                        }
                    }
                }
            }
        });
    }


    /**
     * Binds a new adapter over the whole paymentList and replays the fall-down animation. It then
     * closes the loader dialog and the footer, and puts back the scroll position saved by the
     * scroll listener.
     */
    private void runAdapter() {

        Receivedpayment_request_other adapter = new Receivedpayment_request_other(getContext(), paymentList);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        // Restored after the new adapter is attached, so the saved position applies to the rebuilt
        // list.
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    /**
     * Sets the layout_animation_fall_down animation on the list, then notifies the adapter and
     * schedules the animation so the rows animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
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
        // Applies the app's font to every view in this fragment's tree, which exists by now
        // because onCreateView has returned it.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.receivedpayment_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // Runs each time the view is created: it resets the page and the list, reads the
        // credentials and sends the first request for the remembered tab.
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        addRequestButton = (ImageView) rootView.findViewById(R.id.add_request);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        rechargeTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        scrollToTopButton = (ImageView) rootView.findViewById(R.id.upward);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Recharge is styled as selected by default. With a connection, the branch below restyles
        // both tabs for the actual request_for; offline, this default stays.
        rechargeTabButton.setBackgroundResource(R.color.button_color);
        rechargeTabButton.setTextColor(getResources().getColor(R.color.white));
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // A missing preference yields null, and JSONObject.put with a null value leaves that field
        // out of the request body.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Request");
        dashboard.heading.setTextSize(16f);
        // The list field lives as long as the fragment instance, which can outlast its view, so
        // old rows are dropped before the first page is fetched again.
        if (paymentList != null) {
            paymentList.clear();
        }
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            // Default tab; the request itself is sent by the matching branch below
            if (request_for == null) {
                request_for = "Recharge";
            }

            // Any other value of request_for matches neither branch, so no request is sent and the
            // loader is not shown.
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                get_request(loading);
                rechargeTabButton.setBackgroundResource(R.color.button_color);
                rechargeTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                get_request(loading);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                rechargeTabButton.setBackgroundResource(R.color.white);
                rechargeTabButton.setTextColor(getResources().getColor(R.color.validity));
            }

        } else {
            // Offline, the list stays empty and nothing is fetched until a tab is tapped while
            // connected.
            ShowSnackbar("No Internet Connection");
        }






        // Restyles the buttons first, even offline. With a connection it then clears the list and
        // notifies the current adapter so the old rows disappear at once, and restarts from page 0
        // for Recharge.
        rechargeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rechargeTabButton.setBackgroundResource(R.color.button_color);
                rechargeTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (paymentList != null) {
                        paymentList.clear();
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    get_request(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });


        // Same steps as the Recharge handler, with the styling swapped and request_for set to
        // Utility.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                rechargeTabButton.setBackgroundResource(R.color.white);
                rechargeTabButton.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (paymentList != null) {
                        paymentList.clear();
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    pageIndex = 0;
                    request_for = "Utility";
                    loader.show();
                    get_request(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });


        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once row 0 is visible again, the scroll listener hides this button.
                recyclerView.smoothScrollToPosition(0);
            }
        });


        recyclerview_scroller();

        return rootView;
    }
}
