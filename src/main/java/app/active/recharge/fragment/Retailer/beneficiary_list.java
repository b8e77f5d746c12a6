/*
 * Shows the beneficiaries held in the static remitter_number.Beneficiary_list in a RecyclerView
 * with a fall-down layout animation, and opens add_beneficiary from its add button.
 * add_beneficiary.getbeneficiarylist() fills that list before navigating here, and this fragment
 * reads it only when its view is created.
 */
package app.active.recharge.fragment.Retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.adapters.Retailer.beneficiary_list_adapter;

public class beneficiary_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ImageView addButton;
    /**
     * Static fields, so they hold the Dashboard and root layout of the most recently created view
     * and are reassigned on each onCreateView.
     */
    public static Dashboard dashboard;
    public static RelativeLayout rl;
    CustomLoader loader;
    public beneficiary_list() {}

    /**
     * Builds a new adapter over the shared list on every call, then animates its rows in.
     */
    private void runAdapter() {
        beneficiary_list_adapter adapter = new beneficiary_list_adapter(getContext(), remitter_number.Beneficiary_list);
        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // setLayoutAnimation, notifyDataSetChanged and scheduleLayoutAnimation together replay the
        // fall-down animation. getAdapter() must already be set, which holds because this is only
        // reached from runAdapter after setAdapter.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) getView();
        ReplaceFont.replaceFonts(viewGroup);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.beneficiary_list, container, false);
        rl = rootView.findViewById(R.id.rl);
        recyclerView = rootView.findViewById(R.id.rv);
        addButton = rootView.findViewById(R.id.add_request);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Beneficiary List");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // With an empty list no adapter is attached and the RecyclerView stays blank.
        if (remitter_number.Beneficiary_list.size()>0)
            runAdapter();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment= new add_beneficiary();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });
        return rootView;
    }
}
