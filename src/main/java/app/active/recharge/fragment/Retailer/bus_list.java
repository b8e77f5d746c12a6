/*
 * Shows a scrolling list of buses with a filter dialog on top. onCreateView binds the list and the
 * filter icon, reads the stored user id, token and key from shared preferences, attaches a
 * vertical layout manager and then calls runAdapter, which sets a fresh adapter and reapplies any
 * saved scroll state. The filter icon opens a full-screen dialog that closes when its root layout
 * is tapped. ShowSnackbar builds a long snackbar with a custom centred message view, anchored on
 * the host activity's layout.
 */
package app.active.recharge.fragment.Retailer;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.adapters.Retailer.bus_list_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class bus_list extends Fragment {

    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    ArrayList<HashMap<String, String>> busList = new ArrayList<>();

    ImageView filterIcon;

    View rootView;

    private boolean loading = true;

    Parcelable recyclerState;

    Dashboard dashboard;

    private AlertDialog dialog;

    String tokenNumber, authKey;

    CustomLoader loader;

    SharedPreferences preferences;

    String userId;

    /**
     * Replaces the snackbar's own text with a custom view: the default text view is hidden, and
     * the inflated layout is added at index 0 so it comes first inside the snackbar.
     */
    private void ShowSnackbar(String message) {


        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);

        textView.setVisibility(View.INVISIBLE);

        final View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView tv = (TextView) snackView.findViewById(R.id.tv);

        tv.setText(message);

        tv.setGravity(Gravity.CENTER);

        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);

        snackbarLayout.addView(snackView, 0);

        snackbar.show();

    }

    /**
     * Attaches a new adapter and then restores recyclerState into the layout manager, so the
     * layout manager must already be set when this runs.
     */
    private void runAdapter() {
        bus_list_adapter adapter = new bus_list_adapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_list, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        filterIcon = (ImageView) rootView.findViewById(R.id.filter);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Each stored value comes back as null when its key is missing.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        runAdapter();
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        // rl is a static field holding the layout of the most recently built AlertDialog, so this
        // listener lands on this fragment's dialog because it was created just above.
        dialog.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return rootView;
    }

    /**
     * Filter dialog with a translucent full-screen theme; the constructor looks up only rl,
     * storing it in the static field the fragment uses to dismiss the dialog.
     */
    public static class AlertDialog extends Dialog {
        public static RelativeLayout rl;
        public static TextView heading;

        public static EditText otp;

        public static Button ok, cancel;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.filter_dialog);
            rl = (RelativeLayout) findViewById(R.id.rl);
        }
    }
}
