/*
 * Lists zones inside the Browse_Plans activity and hides that activity's toolbar and
 * linear_scroll. It builds one row for each entry of the Zone_name string array, paired with its
 * matching Zone_code. The rows are shown in a RecyclerView through the state_code adapter with a
 * fall-down entry animation. onCreateView does all the work, and onActivityCreated then applies
 * ReplaceFont to the finished view.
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

import app.active.recharge.Activity.Browse_Plans;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.adapters.Retailer.state_code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class State_code_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * These are fixed-size lists over the string-array resources, as returned by Arrays.asList.
     */
    List<String> zoneNames;
    List<String> zoneCodes;

    Browse_Plans browsePlans;

    /**
     * Rows with keys zone_name and zone_code, handed by reference to the adapter.
     */
    ArrayList<HashMap<String, String>> zoneList = new ArrayList<>();

    private void runLayoutAnimation(RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller;

        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // The adapter must already be set, since it is read back here. Notifying it and then
        // scheduling the animation makes the rows fall in on the next layout.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.state_code, container, false);

        // The host must be Browse_Plans or the cast throws. The hidden toolbar and linear_scroll
        // are not shown again in this fragment.
        browsePlans = (Browse_Plans) getActivity();
        browsePlans.toolbar.setVisibility(View.GONE);
        browsePlans.linear_scroll.setVisibility(View.GONE);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        zoneNames = Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zoneCodes = Arrays.asList(getResources().getStringArray(R.array.Zone_code));

        // Zone_name and Zone_code are paired by index. Zone_code must be at least as long as
        // Zone_name, or get(i) throws. Extra codes are ignored. zoneList is a field, so a view
        // created again for this fragment starts it afresh.
        zoneList.clear();
        for (int i = 0; i < zoneNames.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("zone_name", zoneNames.get(i));
            map.put("zone_code", zoneCodes.get(i));
            zoneList.add(map);
        }

        // The adapter is built after zoneList is filled, so it sees every row from the start.
        state_code adapter  = new state_code(getContext(), zoneList);

        recyclerView.setAdapter(adapter);
        runLayoutAnimation(recyclerView);

        return rootView;
    }
}
