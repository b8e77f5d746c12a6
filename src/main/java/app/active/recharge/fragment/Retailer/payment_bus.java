/*
 * Shows the payment screen by inflating its layout, with no inputs read, listeners set or requests
 * made.
 */
package app.active.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.active.recharge.R;

public class payment_bus extends Fragment{
    View rootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the container to the
        // fragment manager.
        rootView = inflater.inflate(R.layout.payment,container,false);
        return rootView;
    }
}
