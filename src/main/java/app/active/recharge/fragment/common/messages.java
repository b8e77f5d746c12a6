/*
 * Shows the user's message history as a list that loads more pages as the user scrolls to its end.
 * onCreateView resets pageIndex and the list, reads the session values from shared preferences and
 * requests page 0 through get_messages. Each "Success" reply appends its rows, updates the stored
 * and displayed balances, rebuilds the adapter through runAdapter and advances pageIndex. The
 * scroll listener asks for the next page when the last row comes into view, and the loading flag
 * limits this to one request at a time. runAdapter restores the scroll position saved by that
 * listener.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.common.message_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class messages extends Fragment {
    View rootView;
    Dashboard dashboard;
    CustomLoader loader;
    public static  String request_for;
    /**
     * Holds the index of the next page to request. It is static, so every instance of this
     * fragment shares it, and onCreateView sets it back to 0 whenever a view is created.
     */
    static int pageIndex;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    RelativeLayout mainLayout;
    RecyclerView recyclerView;
    /**
     * Stores the layout manager state captured on each scroll event, which is applied again after
     * each new adapter is attached.
     */
    Parcelable listState;
    RelativeLayout loadingLayout;
    int firstVisibleItem, childCount, totalItems;
    LinearLayoutManager layoutManager;
    /**
     * While true, scrolling to the end may request another page. The scroll listener sets it to
     * false before requesting, and onResponse or onError sets it back, so scrolling keeps only one
     * page request in flight.
     */
    private boolean loading = true;
    /**
     * Holds every row loaded so far across pages, one map per message, with notificationId,
     * notification and addDate kept as strings.
     */
    ArrayList<HashMap<String, String>> notifications = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.messages, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/open-sans.regular.ttf");

        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The list lives as long as the fragment instance, so it is emptied here; otherwise page 0
        // would be appended after rows loaded by an earlier view.
        if (notifications != null)
        {
            notifications.clear();
        }

        dashboard.heading.setText("Messages");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // With no connection only a snackbar appears, and the scroll listener also checks the
        // network before it requests anything.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_messages(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }
        recyclerview_scroller();

        return rootView;
    }

    ///Show Snackbar
    private void ShowSnackbar(String txt) {
        // Anchors a long snackbar on the dashboard's view and inserts an inflated custom layout,
        // with txt in centred white text, as its first child.
        Snackbar snack = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snack.getView();

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(txt);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackLayout.setPadding(10, 0, 0, 0);
        snackLayout.addView(snackView, 0);
        snack.show();
    }

    private void get_messages(Boolean isVisible) {
        // The page number is sent as a string, so the third page goes out as "2" under the key
        // "index".
        String sIndexPage = Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("index", sIndexPage);
            multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multi);
            Log.d("kok---", "**" + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL=  getString(R.string.http) + getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PushNotificationHistory);
        Log.d("kok---", "**" + URL);
        AndroidNetworking.post(URL)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---", "**" + response);
                        try {
                            // A reply without a "Multi" object, or with a response that is neither
                            // "Success" nor "Fail", skips both branches and only resets loading
                            // below.
                            if (response.has("Multi")) {

                                JSONObject mainObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String  response1=mainObject.getString("response");
                                if (response1.equals("Success")) {
                                    JSONArray jsonArray = mainObject.getJSONArray("data");


                                    // The balances are committed and then shown with two decimals,
                                    // so "80" is displayed as 80.00.
                                    preferences.edit()
                                            .putString("currentBalance", mainObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", mainObject.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(mainObject.getString("utilityBalance").toString())));
                                    // Rows are appended, not replaced, so two pages of 10 rows
                                    // each leave 20 maps in the order the server sent them.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject explrObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("notificationId", explrObject.getString("notificationId"));
                                        map.put("notification", explrObject.getString("notification"));
                                        map.put("addDate", explrObject.getString("addDate"));

                                        notifications.add(map);
                                    }
                                    // The adapter is rebuilt over every page loaded so far, an
                                    // empty list too, which hides the loaders.
                                    runAdapter();
                                    // The index advances only on "Success", so after a "Fail"
                                    // reply or an error the next scroll to the end asks for the
                                    // same index again.
                                    pageIndex++;
                                }else if (response1.equals("Fail")) {
                                    // runAdapter runs before the message, so the loader and the
                                    // bottom loading row are hidden even if showing the snackbar
                                    // fails.
                                    runAdapter();
                                    String s = mainObject.getString("Message");
                                    // Any exception thrown while showing the message is discarded,
                                    // so control still reaches the reset of loading below.
                                    try {
                                        ShowSnackbar(s);
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }
                        // This runs after both branches and after a swallowed JSONException, so
                        // the next scroll to the end can request another page.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("kok---","**"+anError);
                        loader.cancel();
                        // A network error hides both the loader and the bottom loading row, and
                        // lets the next scroll to the end ask for the same page again.
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, int dy) {
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // On each scroll event nothing is requested while offline, and only downward
                // scrolling (dy > 0) can trigger a load.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) //check for scroll down
                    {
                        childCount = layoutManager.getChildCount();
                        totalItems = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // The end counts as reached when the visible rows cover the last
                            // position. For example, 7 rows on screen starting at position 13 with
                            // 20 items gives 7 + 13 = 20 ≥ 20, so the next page is requested.
                            if (childCount + firstVisibleItem >= totalItems) {
                                // The flag is cleared before the call, so the scroll events that
                                // keep arriving cannot start a second request before this one is
                                // answered.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_messages(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A new adapter is built over the whole notifications list each time, and then the loader and
     * the bottom loading row are hidden.
     */
    private void runAdapter() {
        message_adapter msg = new message_adapter(getContext(), notifications);
        recyclerView.setAdapter(msg);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Restoring the state saved by the scroll listener puts the list back at the position it
        // had at the last scroll, instead of leaving it wherever the new adapter places it.
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }
}
