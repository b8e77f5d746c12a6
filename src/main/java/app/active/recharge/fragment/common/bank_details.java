/*
 * Sets up the bank details screen: it inflates the bank_details layout, sets the dashboard
 * heading, replaces fonts, creates a loader and reads the user id, token and auth key from the
 * shared preferences. Nothing in the view setup calls the snackbar or animation helpers. The
 * helpers match those of the received report fragment, showing a custom white-text snackbar on the
 * dashboard and playing the fall-down animation on a RecyclerView.
 */
package app.active.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.HashMap;

public class bank_details extends Fragment {

    /**
     * Created once per instance in the constructor; onCreateView never reads or writes it.
     */
    ArrayList<HashMap<String, String>> detailsList;
    View rootView;
    CustomLoader loader;
    RelativeLayout contentLayout,noDataLayout;
    SharedPreferences prefs;
    String userId,tokenNumber,authKey;
    Dashboard dashboard;
    public bank_details() {

        detailsList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are replaced after onCreateView, once getView returns the inflated root.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_details, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The content layout and the no-data layout are looked up but left in whatever visibility
        // the layout file gives them.
        noDataLayout = (RelativeLayout)rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bank Details");
        dashboard.heading.setTextSize(16.0f);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId =prefs.getString("userId",null);
        tokenNumber = prefs.getString("tokenNumber", null);
        // Each value is null when the key is missing from "Mypreference".
        authKey = prefs.getString("authoKey", null);


        return rootView;
    }
    private void ShowSnackbar(String msg) {



        int colorCodeDark = android.graphics.Color.WHITE;

        // The snackbar starts with empty text, and the default text view is hidden so only the
        // inserted custom layout shows the message.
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
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Requires an adapter on the RecyclerView, because it notifies the adapter before scheduling
     * the animation.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
