/*
 * Shows the retailer's home screen, a set of fifteen service tiles, and turns each tile click into
 * a fresh fragment loaded through the host Dashboard's load_fragment. The prepaid, postpaid, data
 * card, dth, gas, electricity, water, gst and money transfer tiles open their own screens, while
 * add money, aps, flight, hotel, bus and landline all open comingsoon. onCreateView also sets the
 * Dashboard heading to the app name and sets the static frag_sendpayment_request.request_for to
 * "Recharge", where it stays until another assignment changes it. onActivityCreated then applies
 * ReplaceFont to the inflated view tree.
 */
package app.active.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.fragment.common.frag_sendpayment_request;

public class Dashboard_frag_retailer extends Fragment {

    View rootView;
    /**
     * Tile views are found by id in onCreateView, and each gets one click listener there. The
     * layout must contain every id, or the later setOnClickListener call throws.
     */
    RelativeLayout prepaidLayout, postpaidLayout, dthLayout, dataCardLayout, addMoneyLayout, electricityLayout, gasLayout;
    RelativeLayout flightLayout, hotelLayout, busLayout, apsLayout, waterLayout, landlineLayout, gstLayout, moneyTransferLayout;

    /**
     * The host activity is cast in onCreateView, so the host must be Dashboard or the cast throws.
     */
    Dashboard dashboard;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so getView() returns the inflated tile layout and the font
        // change reaches every tile.
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_frag_retailer, container, false);
        // Passes the SERIF family name and a font asset path to ReplaceFont, the same call the
        // other fragments here make.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        prepaidLayout = (RelativeLayout) rootView.findViewById(R.id.prepaid);
        postpaidLayout = (RelativeLayout) rootView.findViewById(R.id.postpaid);
        dataCardLayout = (RelativeLayout) rootView.findViewById(R.id.data_card);
        dthLayout = (RelativeLayout) rootView.findViewById(R.id.dth_);
        gasLayout = (RelativeLayout) rootView.findViewById(R.id.gas);
        electricityLayout = (RelativeLayout) rootView.findViewById(R.id.electricity);
        apsLayout = (RelativeLayout) rootView.findViewById(R.id.aps);
        flightLayout = (RelativeLayout) rootView.findViewById(R.id.flight);
        addMoneyLayout = (RelativeLayout) rootView.findViewById(R.id.addmoney);
        hotelLayout = (RelativeLayout) rootView.findViewById(R.id.hotel);
        busLayout = (RelativeLayout) rootView.findViewById(R.id.bus);
        gstLayout = (RelativeLayout) rootView.findViewById(R.id.gst);
        landlineLayout = (RelativeLayout) rootView.findViewById(R.id.landline);
        waterLayout = (RelativeLayout) rootView.findViewById(R.id.water);
        moneyTransferLayout = (RelativeLayout) rootView.findViewById(R.id.moneytransfer);

        dashboard = (Dashboard) getActivity();
        dashboard = (Dashboard) getActivity();
        // Resets the heading back to the app name after other screens rename it, as operator_code
        // does with "Operator Code".
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(15);

        // request_for is a static field, so the value outlives this fragment and is seen by any
        // code that reads it after this screen is built.
        frag_sendpayment_request.request_for = "Recharge";

        prepaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is read again at click time and cast to Dashboard. load_fragment
                // receives a new prepaid instance on every click, so no state carries over between
                // visits.
                prepaid fragment = new prepaid();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Six tiles build a separate comingsoon instance on click: this one plus aps,
                // flight, hotel, bus and landline.
                comingsoon fragment = new comingsoon();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });


        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postpaid fragment = new postpaid();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        dataCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datacard fragment = new datacard();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });
        dthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dth fragment = new dth();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });
        gasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gasbill fragment = new gasbill();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });
        electricityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                electricity fragment = new electricity();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });
        apsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon fragment = new comingsoon();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        flightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon fragment = new comingsoon();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        hotelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon fragment = new comingsoon();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        busLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon fragment = new comingsoon();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        landlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon fragment = new comingsoon();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the comingsoon tiles, water, gst and the money transfer tile open their
                // own fragments.
                water fragment = new water();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        gstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gst fragment = new gst();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The money transfer tile opens remitter_number rather than a screen named after
                // the tile.
                remitter_number fragment = new remitter_number();
                ((Dashboard)getActivity()).load_fragment(fragment);
            }
        });

        return rootView;
    }

}
