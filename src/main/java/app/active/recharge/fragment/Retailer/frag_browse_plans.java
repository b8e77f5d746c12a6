/*
 * Shows one category of recharge plans as a list. The "type" and "rtype" arguments pick the
 * category and kind. The host Browse_Plans activity's shared Plans list is filtered to entries
 * whose recharge_short_description equals type, and the matches go to browse_plans_adapter tagged
 * "prepaid" or "dth". The host's toolbar and scrolling strip are also made visible.
 */
package app.active.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.active.recharge.Activity.Browse_Plans;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.adapters.Retailer.browse_plans_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class frag_browse_plans extends Fragment {

    View rootView;

    RecyclerView recyclerView;
    String type, rechargeType;
    RelativeLayout noDataLayout;

    Browse_Plans browsePlans;
    /**
     * Kept as a field across onCreateView calls, so each run clears it before filtering.
     */
    ArrayList<HashMap<String, String>> plans = new ArrayList<>();
    LinearLayoutManager layoutManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_browse_plans, container, false);
        // The host must be a Browse_Plans activity; its Plans list is the only data source.
        browsePlans=(Browse_Plans)getActivity();
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.Nodata);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        browsePlans.toolbar.setVisibility(View.VISIBLE);
        browsePlans. linear_scroll.setVisibility(View.VISIBLE);
        // Both arguments are required: without an arguments bundle this line throws, and a missing
        // "rtype" makes the comparison below throw.
        type = getArguments().getString("type");
        rechargeType = getArguments().getString("rtype");

        // Any rtype other than "prepaid" takes the DTH path.
        if (rechargeType.contentEquals("prepaid")) {
            runAdapter_prepaid(type);

        } else {
            runAdapter_dth(type);
        }


        return rootView;
    }

    private void runAdapter_dth(String x) {

        // Clearing first keeps plans from a previous view out of the list when the view is
        // rebuilt.
        if (plans != null) {
            plans.clear();
        }
        for (int i = 0; i < browsePlans.Plans.size(); i++) {
            if (browsePlans.Plans.get(i).get("recharge_short_description").contentEquals(x)) {
                plans.add(browsePlans.Plans.get(i));
            }
        }
        // The empty-state layout appears only when the host has plans but none match. For example,
        // 10 host plans with none tagged type show it, while an empty host list leaves the layout
        // as it is.
        if (plans.size() == 0 && browsePlans.Plans.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        browse_plans_adapter adapter = new browse_plans_adapter(getContext(), plans, "dth");
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same filtering as the DTH path; only the adapter's "prepaid" tag differs.
     */
    private void runAdapter_prepaid(String x) {

        if (plans != null) {
            plans.clear();
        }
        for (int i = 0; i < browsePlans.Plans.size(); i++) {
            if (browsePlans.Plans.get(i).get("recharge_short_description").contentEquals(x)) {
                plans.add(browsePlans.Plans.get(i));
            }
        }
        if (plans.size() == 0 && browsePlans.Plans.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        browse_plans_adapter adapter = new browse_plans_adapter(getContext(), plans, "prepaid");
        recyclerView.setAdapter(adapter);
    }
}
