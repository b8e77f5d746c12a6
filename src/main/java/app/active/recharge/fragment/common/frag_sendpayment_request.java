/*
 * Shows a paged list of the user's payment requests, split into a Recharge tab and a Utility tab
 * and fetched as JSON from a server endpoint. onCreateView reads the stored credentials, picks the
 * tab from the static request_for, shows the loader and asks for the first page. After that, the
 * scroll listener asks for the next page whenever the last row comes into view while the loading
 * flag is set. Each successful reply appends rows to the shared items list, rebuilds the adapter
 * over the whole list, stores and shows both balances, and advances the static pageIndex. A tab
 * tap clears the list, resets the page to zero and sets request_for before sending.
 */
package app.active.recharge.fragment.common;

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
import app.active.recharge.adapters.common.Sendpayment_request_;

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
 * Must be hosted by Dashboard: onCreateView casts getActivity() to it and then uses its heading,
 * balance views, cl and load_fragment.
 */
public class frag_sendpayment_request extends Fragment
{

    View rootView;
    ImageView addRequestButton, scrollUpButton;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey, parentId;
    /**
     * Layout manager state, saved on every scroll event and restored after each adapter rebuild so
     * that appending a page does not jump the list back to the top.
     */
    Parcelable scrollState;
    CustomLoader loader;
    Button defaultTabButton, utilityTabButton;
    RelativeLayout loadingLayout;
    /**
     * Read only on a downward scroll, to decide whether the last row is on screen.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Rows of the tab being shown, one map per request keyed by the JSON field names; it grows
     * page by page and is cleared on view creation and on each tab switch.
     */
    ArrayList<HashMap<String, String>>items = new ArrayList<>();
    /**
     * True when a new page may be requested; the scroll listener sets it false when it sends a
     * page request, and both reply callbacks set it true again.
     */
    private boolean loading = true;
    /**
     * Static, so it is shared by all instances; it is set to 0 in onCreateView and on tab taps,
     * and incremented after each successful page.
     */
    static int pageIndex;
    /**
     * Static, holding "Recharge" or "Utility" across fragment recreations so the last chosen tab
     * reopens; it is null only before the first view is created.
     */
    public static String request_for;

    /**
     * Builds a long Snackbar on dashboard.cl, hides its stock text and inserts the custom layout
     * showing the message centred in white; dashboard must already be assigned.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView txvSHMSG = (TextView) layout.findViewById(R.id.snackbar_text);
        txvSHMSG.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the hidden stock children.
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts one page request for the current request_for and pageIndex and handles the reply
     * asynchronously. The body nests the fields under "Multi", e.g.
     * {"Multi":{"userId":…,"requestFor":"Recharge","index":"0","tokenNumber":…}}.
     */
    private void get_request_default(boolean loading2)
    {
        // The index is sent as text, e.g. pageIndex 2 becomes "2".
        String pageString = Integer.toString(pageIndex);
        // The tab this page is asked for; a reply that comes back after a switch to the other tab
        // is dropped.
        final String requestedFor = request_for;
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try
        {
            jsonObject1.put("userId", userId);
            jsonObject1.put("requestFor", request_for);
            jsonObject1.put("index", pageString);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        }
        catch (JSONException e)
        {
            // A JSONException here is only printed, and the request is still sent.
            e.printStackTrace();
        }

        // The URL is joined from four string resources, and the stored authoKey value is sent in
        // the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PaymentRequestList))
                .addJSONObjectBody(jsonObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
        {
            @Override
            public void onError(ANError anError)
            {
                // Hides both the full-screen loader and the bottom loading row; items and
                // pageIndex are untouched, so a retry asks for the same page.
                loader.cancel();
                loadingLayout.setVisibility(View.INVISIBLE);
                // Re-enables the scroll trigger, so the failed page can be asked for again.
                loading = true;
            }

            @Override
            public void onResponse(JSONObject response)
            {
                // The other tab's list has replaced this one: its rows and page index are left
                // alone.
                if (!requestedFor.equals(request_for))
                    return;
                try
                {
                    // A reply without "Multi" changes nothing apart from re-enabling loading
                    // below.
                    if (response.has("Multi"))
                    {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        jsonObject = jsonObject.getJSONObject("Multi");
                        String responseResult = jsonObject.getString("response");
                        if (responseResult.equals("Success"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Both balances are committed synchronously to preferences and shown
                            // on the dashboard with two decimals, e.g. "1234.5" is shown as
                            // "1234.50".
                            preferences.edit()
                                    .putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                    .putString("utilityBalance", jsonObject.getString("utilityBalance").toString())
                                    .commit();
                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                            // A row missing any of the eight keys throws JSONException, which
                            // skips the rest of this reply, so runAdapter and pageIndex++ do not
                            // run.
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("requestId", jsonObject1.getString("requestId"));
                                map.put("paymentId", jsonObject1.getString("paymentId"));
                                map.put("addDate", jsonObject1.getString("addDate"));
                                map.put("requestAmount", jsonObject1.getString("requestAmount"));
                                map.put("userRemark", jsonObject1.getString("userRemark"));
                                map.put("adminRemark", jsonObject1.getString("adminRemark"));
                                map.put("status", jsonObject1.getString("status"));
                                map.put("bankName", jsonObject1.getString("bankName"));
                                items.add(map);
                            }
                            // An empty data array on an empty list leaves the adapter as it was;
                            // when earlier rows exist, the whole list is rebuilt.
                            if (items.size() > 0)
                            {
                                runAdapter();
                            }
                            // Advances even when the page was empty, so the next scroll asks for
                            // the following index.
                            pageIndex++;
                        }
                        else if (responseResult.equals("Fail"))
                        {
                            // On "Fail" the adapter is rebuilt over the current rows, which also
                            // dismisses the loaders, and the server's Message is then shown.
                            runAdapter();
                            String failMessage = jsonObject.getString("Message");
                            // Any exception raised while building the snackbar is ignored.
                            try
                            {
                                ShowSnackbar(failMessage);
                            }
                            catch (Exception e)
                            {
                            }
                        }

                    }
                }
                catch (JSONException e)
                {
                }

                // Re-enables the scroll trigger once a reply for the current tab has been
                // handled, whatever its content.
                loading = true;
            }
        });

    }

    /**
     * Toggles the scroll-up button, saves the scroll position and, on a downward scroll with a
     * network connection, loads the next page once the last row is visible. Example: 10 items,
     * first visible position 4 and 6 children give 4 + 6 >= 10, so a request is sent.
     */
    private void recyclerview_scroller()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // The button appears once the first row has scrolled off; a position of -1 (no
                // rows laid out) leaves it as it is.
                if (layoutManager.findFirstVisibleItemPosition() > 0)
                    scrollUpButton.setVisibility(View.VISIBLE);
                else if (layoutManager.findFirstVisibleItemPosition() == 0)
                    scrollUpButton.setVisibility(View.GONE);

                // Saved on every scroll event, so runAdapter restores the latest position.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Only downward movement (dy > 0) can trigger a load.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();

                    totalItemCount = layoutManager.getItemCount();

                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        if (visibleItemCount + firstVisibleItem >= totalItemCount)
                        {
                            // Cleared before sending, so further scroll events cannot queue
                            // duplicate requests while this one is pending.
                            loading = false;
                            loadingLayout.setVisibility(View.VISIBLE);
                            get_request_default(loading);
                        }
                    }

                }

            }
        });
    }

    /**
     * Creates a new adapter over the whole items list on each call, animates it, hides both
     * loaders and then restores the saved position, which would otherwise reset to the top with
     * the new adapter.
     */
    private void runAdapter()
    {
        Sendpayment_request_ adapter = new Sendpayment_request_(getContext(), items);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    /**
     * Must run after setAdapter, because getAdapter() is dereferenced to refresh the rows before
     * the fall-down animation is scheduled.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView)
    {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here, since onCreateView has already returned rootView.
        ReplaceFont.replaceFonts((ViewGroup)this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.payment_request_, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // Every new view starts from the first page.
        pageIndex = 0;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        addRequestButton = (ImageView) rootView.findViewById(R.id.add_request);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        scrollUpButton = (ImageView) rootView.findViewById(R.id.upward);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Credentials are read from "Mypreference"; any missing key yields null.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        parentId = preferences.getString("parentId", null);
        defaultTabButton.setBackgroundResource(R.color.button_color);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        // Clears rows left over from an earlier view of the same instance, so they are not shown
        // twice.
        if (items != null)
            items.clear();

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A parentId of "1" opens new_paymentrequest; any other value opens Add_request.
                if (parentId.contentEquals("1"))
                {
                    dashboard.load_fragment(new new_paymentrequest());
                }
                else
                {
                    dashboard.load_fragment(new Add_request());
                }
            }
        });

        // Without a connection the first load is skipped and only a snackbar appears; the list
        // stays empty until a tab is tapped.
        if (Utils.isNetworkConnectedAvail(getContext()))
        {
            // default to the recharge tab; the request itself is sent below
            if (request_for == null)
            {
                request_for = "Recharge";
            }
            // request_for keeps the last chosen tab, so the view reopens on it with matching
            // button colours.
            if (request_for.contentEquals("Recharge"))
            {
                request_for = "Recharge";
                loader.show();
                get_request_default(loading);
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
            else if (request_for.contentEquals("Utility"))
            {
                request_for = "Utility";
                loader.show();
                get_request_default(loading);
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        }
        else
        {
            ShowSnackbar("No Internet Connection");
        }

        // The listener is attached whether or not the first load was sent.
        recyclerview_scroller();

        // The highlight always moves to Recharge, but the rows are cleared and reloaded only with
        // a connection; offline, the previous tab's rows stay visible.
        defaultTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                defaultTabButton.setBackgroundResource(R.color.button_color);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext()))
                {
                    if (items != null)
                        items.clear();
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    // A reply still pending for the other tab is dropped, because its captured tab
                    // no longer matches request_for.
                    get_request_default(loading);
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });


        // Mirrors the Recharge tab for "Utility": the highlight always moves, while the list is
        // cleared, reset to the first page and refetched only with a connection.
        utilityTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                utilityTabButton.setBackgroundResource(R.color.button_color);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext()))
                {
                    if (items != null)
                        items.clear();
                    pageIndex = 0;
                    request_for = "Utility";
                    get_request_default(loading);
                    loader.show();
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        scrollUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Once the list reaches the first row, the scroll listener hides this button
                // again.
                recyclerView.smoothScrollToPosition(0);

            }
        });
        return rootView;
    }
}
