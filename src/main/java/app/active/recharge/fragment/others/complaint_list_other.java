/*
 * Lists the user's complaints page by page and links to the complaint form. onCreateView resets
 * the static page counter and the row list, reads the stored credentials, and requests the first
 * page behind a full-screen loader. Each successful reply appends its rows to complaints, rebuilds
 * the adapter over the whole list, restores the saved scroll position and advances pageIndex. A
 * scroll listener asks for the next page when a downward scroll reaches the last row while the
 * loading gate is open. The gate is closed just before each scroll-triggered request and reopened
 * whichever way the request ends.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.others.complain_other_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_other extends Fragment {

    View rootView;

    ImageView addRequestButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RelativeLayout loadingLayout;

    /**
     * Each row is a map of eight string fields copied from one server entry. Pages are appended in
     * arrival order, and the list is cleared in onCreateView.
     */
    ArrayList<HashMap<String, String>> complaints = new ArrayList<>();

    CustomLoader loader;
    SharedPreferences prefs;

    /**
     * These are set only inside the scroll listener and feed the end-of-list test.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Paging gate. While true, a scroll to the end may request the next page. It is cleared just
     * before that request and set back at the end of onResponse or in onError.
     */
    private boolean loading = true;
    /**
     * Because the field is static, every instance of the fragment shares one counter. It is sent
     * as "index", starts at 0 and grows by one only after a Success page, so it is 2 after two
     * pages.
     */
    static int  pageIndex = 0;

    RelativeLayout parentLayout;
    Dashboard dashboard;

    String userId;
    String tokenNumber;
    String authKey;

    /**
     * The scroll position is saved on each scroll event and restored after the adapter is
     * replaced, so the list does not jump back to the top when a page is added.
     */
    Parcelable listState;

    /**
     * Works like the form's snackbar, but it is anchored to the Dashboard's cl view and any
     * exception while building or showing it is swallowed.
     */
    private void ShowSnackbar( String message){
        try {
            Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);

            LayoutInflater mInflater = LayoutInflater.from(getContext());
            View customView = mInflater.inflate(R.layout.snackbar_custom, null);

            ImageView imageView = (ImageView) customView.findViewById(R.id.image);
            TextView tv = (TextView) customView.findViewById(R.id.tv);
            tv.setText(message);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);

            snackbarView.setPadding(10, 0, 0, 0);
            snackbarView.addView(customView, 0);
            snackbar.show();
        } catch ( Exception ex ){

        }

    }
    /**
     * Asks for the page pageIndex holds when the call is made. Rows are appended only after a
     * Success reply.
     */
    private void get_complain(final boolean loadingFlag) {

        // The page number is sent as a string, "0" for the first page.
        String pageIn = Integer.toString(pageIndex);

        JSONObject nested = new JSONObject();
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", userId);
            obj.put("index", pageIn);
            obj.put("tokenNumber", tokenNumber);
            nested.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Complains))
                .addJSONObjectBody(nested)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both indicators are hidden here. The loader covers the first page and
                        // loadingLayout covers scroll pages, so this works whichever one is
                        // showing.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if ( response.has("Multi")) {

                                JSONObject jsonRootObject = new JSONObject(response.toString());
                                JSONObject data = jsonRootObject.getJSONObject("Multi");

                                String responseData = data.getString("response");

                                if(responseData.equals("Success")){

                                    prefs.edit().putString("currentBalance", data.getString("currentBalance").toString())
                                            .putString("utilityBalance", data.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance").toString()  )));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString()  )));

                                    // Every entry in data becomes one map. If any entry lacks one
                                    // of the eight keys, getString throws and the catch skips the
                                    // remaining rows, the adapter refresh and the pageIndex
                                    // increment.
                                    JSONArray m_jArry = data.getJSONArray("data");
                                    for (int i = 0; i < m_jArry.length(); i++) {

                                        JSONObject jo_inside = m_jArry.getJSONObject(i);

                                        HashMap<String, String> m_li;
                                        m_li = new HashMap<String, String>();
                                        m_li.put("complainId", jo_inside.getString("complainId"));
                                        m_li.put("rechargeId", jo_inside.getString("rechargeId"));
                                        m_li.put("solveBy", jo_inside.getString("solveBy"));
                                        m_li.put("complain", jo_inside.getString("complain"));
                                        m_li.put("status", jo_inside.getString("status"));
                                        m_li.put("adminRemark", jo_inside.getString("adminRemark"));
                                        m_li.put("addDate", jo_inside.getString("addDate"));
                                        m_li.put("solveDate", jo_inside.getString("solveDate"));
                                        complaints.add(m_li);

                                    }

                                    // The adapter is replaced with one over the full list after
                                    // each page. An empty first page sets no adapter, yet
                                    // pageIndex still advances below.
                                    if (complaints.size() > 0) {
                                        runAdapter();
                                    }
                                    // For example, after page 0 succeeds, the next scroll request
                                    // sends "1".
                                    pageIndex++;

                                } else if (responseData.equals("Fail")) {
                                    // On Fail the rows and pageIndex are left unchanged, so the
                                    // next scroll to the end asks for the same page again.
                                    String message = data.getString("Message");
                                    try {
                                        ShowSnackbar( message  );
                                    } catch ( Exception exception){

                                    }
                                    ShowSnackbar( message );

                                }

                            }
                        }
                         catch (JSONException e) {
                            }
                        // This sits outside the try, so the gate reopens after Success, Fail, a
                        // reply without Multi, or a parsing error.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // The failed page may be asked for again.
                        loading = true;
                    }
                });
    }

    /**
     * Called once from onCreateView to attach the listener to the RecyclerView.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The state is saved on every scroll, upward ones included, and before the network
                // check.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only downward scrolls made while online can trigger a page request.
                    if (dy > 0) { //check for scroll down
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // For example, with 10 rows loaded and 6 visible from position 4, 6 +
                            // 4 = 10 meets totalItemCount and the next page is requested.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // The gate is closed before the request, so more scroll events
                                // before the reply send no duplicate request.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Builds a new adapter over the same complaints list, runs the entry animation, then applies
     * the last saved scroll state.
     */
    private void runAdapter(){
        complain_other_adapter complain_other_adapter = new complain_other_adapter(getContext(), complaints);
        recyclerView.setAdapter(complain_other_adapter);
        runLayoutAnimation(recyclerView);
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }

    /**
     * The layout animation is set, the data change is announced and the animation is scheduled, in
     * that order, so the rows play the fall-down animation.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complaint_list_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        // The static counter outlives any one instance, so it is reset here. Otherwise a freshly
        // built list would start from a later page.
        pageIndex = 0;
        addRequestButton = (ImageView) rootView.findViewById(R.id.add_request);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        dashboard = (Dashboard) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        // The list is cleared when the view is rebuilt, so old rows are not repeated after
        // pageIndex has gone back to 0.
        if ( complaints != null ){
            complaints.clear();
        }

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16.0f);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The first page uses the full-screen loader rather than the inline loadingLayout.
        if (Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_complain(loading);
          } else {
              ShowSnackbar("No Internet Connection" );
          }

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button swaps in the complaint form through the Dashboard.
                dashboard.load_fragment(new complain_other());
            }
        });
        // The scroll listener is attached after the first request has been sent.
        recyclerview_scroller();
        return rootView;
    }
}
