/*
 * Lists the retailer's complaints in a RecyclerView that loads more pages as the user scrolls.
 * onCreateView resets the static pageIndex and the complaints list, reads the credentials from
 * "Mypreference" and requests the first page through get_complain. The scroll listener asks for
 * the next page when a downward scroll reaches the last loaded row. Each successful reply appends
 * its rows to complaints, rebuilds the adapter through runAdapter, updates the Dashboard balances
 * and advances pageIndex. The loading flag is cleared before a scroll-triggered request and set
 * again in both callbacks, which keeps at most one page request pending from the listener.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.complain_retailer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_retailer extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. onCreateView resets it to 0. It
     * advances by one only after a "Success" reply, so a page that fails is requested again with
     * the same index.
     */
    static int pageIndex = 0;
    View rootView;
    Dashboard dashboard;
    RecyclerView recyclerView;
    RelativeLayout loadItemsLayout;
    CustomLoader loader;
    ImageView scrollUpButton;
    SharedPreferences preferences;
    /**
     * Holds the rows of every page loaded so far, in order. Each map carries one complaint's eight
     * string fields under the server's key names.
     */
    ArrayList<HashMap<String, String>> complaints = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Saved on every scroll and restored after the adapter is replaced, so appending a page does
     * not jump the list back to the top.
     */
    Parcelable layoutState;
    /**
     * totalItemCount, firstVisibleItem and visibleItemCount are written and read only inside the
     * scroll listener's end-of-list test.
     */
    int totalItemCount;
    int firstVisibleItem;
    String userId, tokenNumber, authKey;

    /**
     * Gate for paging: the scroll listener sets it false before a request and onResponse or
     * onError sets it back to true whatever the status, so only one page is requested at a time.
     */
    private boolean loading = true;
    int visibleItemCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complaint_list_retailer, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The reset is needed because the static index would otherwise carry over from an earlier
        // visit to this screen.
        pageIndex = 0;
        recyclerView = rootView.findViewById(R.id.rv);
        scrollUpButton = rootView.findViewById(R.id.upward);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        preferences = getContext().getSharedPreferences("Mypreference",
                getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Clearing here keeps rows from an earlier view of this fragment instance from appearing
        // twice once page 0 is appended again.
        if (complaints != null) {
            complaints.clear();
        }

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16f);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Only the first page shows the full-screen loader. Later pages show loadItemsLayout
        // instead.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_complain(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        recyclerview_scroller();
        return rootView;
    }

    private void ShowSnackbar(String string) {
        // Anchored on the Dashboard's cl view rather than on a view of this fragment.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvSnack = layout.findViewById(R.id.snackbar_text);
        tvSnack.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View sbView = inflater.inflate(R.layout.snackbar_custom,
                null);
        ImageView img = sbView.findViewById(R.id.image);
        TextView tv = sbView.findViewById(R.id.tv);
        tv.setText(string);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(sbView, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi": {userId, index, tokenNumber}} to the Complains endpoint. index is pageIndex
     * as a decimal string, e.g. "2" for the third page.
     */
    private void get_complain(boolean loadingState) {
        String pageIndexString = Integer.toString(pageIndex);
        final JSONObject jsonobject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("index", pageIndexString);
            json.put("tokenNumber", tokenNumber);
            jsonobject.put("Multi", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder)+ "/" + getString(R.string.Complains))
                .addJSONObjectBody(jsonobject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // Both progress indicators are hidden, whichever of them the request
                        // started with.
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                String data = response.toString();
                                JSONObject jsonObject = new JSONObject(data);
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String responseStatus = multi.getString("response");
                                if (responseStatus.equals("Success")) {
                                    // If "data" is missing, getJSONArray throws, which skips the
                                    // balance update, the append and pageIndex++.
                                    JSONArray jsonArray1 = multi.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString()).commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // A missing key in any row makes getString throw and end the
                                    // loop. Rows already added stay in complaints, but runAdapter
                                    // and pageIndex++ are skipped for that page.
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject details = jsonArray1.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("complainId", details.getString("complainId"));
                                        map.put("rechargeId", details.getString("rechargeId"));
                                        map.put("solveBy", details.getString("solveBy"));
                                        map.put("complain", details.getString("complain"));
                                        map.put("status", details.getString("status"));
                                        map.put("adminRemark", details.getString("adminRemark"));
                                        map.put("addDate", details.getString("addDate"));
                                        map.put("solveDate", details.getString("solveDate"));


                                        complaints.add(map);
                                    }
                                    // An empty page leaves the adapter as it was, but pageIndex
                                    // still advances past it.
                                    if (complaints.size() > 0) {
                                        runAdapter();
                                    }
                                    // After pages 0 and 1 succeed, pageIndex is 2, and the next
                                    // scroll-triggered request sends "2".
                                    pageIndex++;
                                } else if (responseStatus.equals("Fail")) {
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar( msg);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Set after the try, so the gate reopens whether the page succeeded,
                        // failed or threw.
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

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The up button appears once the first row has scrolled off the top and hides
                // again when row 0 is first visible.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    scrollUpButton.setVisibility(View.VISIBLE);
                } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    scrollUpButton.setVisibility(View.GONE);
                }

                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

                // While offline no page is requested, and loading keeps its value.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls (dy > 0) can start a page request.
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // With 5 rows visible, first visible position 15 and 20 rows loaded, 5
                            // + 15 >= 20 holds, so the next page is requested.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the call, so scroll events that arrive during the
                                // request do not start another one.
                                loading = false;
                                loadItemsLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A new adapter is built over the whole complaints list for every page, so all rows are
     * rebound. Restoring layoutState afterwards puts the scroll back where the user was.
     */
    private void runAdapter() {
        complain_retailer_adapter recyclerViewAdapter = new complain_retailer_adapter(getContext(), complaints);
        recyclerView.setAdapter(recyclerViewAdapter);
        runLayoutAnimation(recyclerView);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * Loads the fall-down layout animation, notifies the adapter and schedules the animation, so
     * the rows animate on the next layout pass.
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
        // Runs after onCreateView, when getView() returns the inflated tree whose fonts are
        // replaced.
        ReplaceFont.replaceFonts((ViewGroup) (getView()));
    }
}
