/*
 * Shows the fragment_datacard layout and sets the Dashboard heading to "Datacard Recharge" at size
 * 16, with no input handling of its own. It sets the default serif font when the view is inflated
 * and replaces fonts across its views once the activity is created.
 */
package app.active.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

public class datacard extends Fragment {
    View rootView;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_datacard, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Datacard Recharge");
        dashboard.heading.setTextSize(16f);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        ReplaceFont.replaceFonts((ViewGroup) (getView()));
    }


}
