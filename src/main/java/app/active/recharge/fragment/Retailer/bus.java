/*
 * First bus-ticket page: it shows the current day formatted as day of month, short month name, a
 * comma and short weekday name. The user can pick another day from today onward in a
 * DatePickerDialog, and the next icon opens bus_list. The chosen date lives only in selectedDate
 * and the label text; nothing is handed to bus_list.
 */
package app.active.recharge.fragment.Retailer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class bus extends Fragment {
    View rootView;
    TextView dateText;
    LinearLayout calendarLayout;
    ImageView nextIcon;
    Dashboard dashboard;
    /**
     * Holds only the formatted label text; it is set when the view is created and again after each
     * pick.
     */
    String selectedDate;

    public bus() {}

    /**
     * Locale.US makes month and weekday names English whatever the device locale; the initial
     * label at creation uses the default locale, so its wording can differ until a date is picked.
     */
    private void updateFromDate(Calendar calendar) {
        String myFormat = "d MMM,EEE";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        selectedDate = sdf.format(calendar.getTime());
        dateText.setText(selectedDate);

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
        rootView = inflater.inflate(R.layout.bus_first_page, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        dateText = rootView.findViewById(R.id.calendar);
        calendarLayout = rootView.findViewById(R.id.calIcon);
        nextIcon = rootView.findViewById(R.id.next);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM,EEE");
        selectedDate = sdf.format(date.getTime());
        dateText.setText(selectedDate);

        // One Calendar is shared by the listener and the click handler, so the dialog reopens on
        // the last picked day; before any pick it holds the current time.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker reports month zero-based, the same as Calendar.MONTH, so it is stored
                // unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateFromDate(calendar);
            }
        };

        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), listener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Days before today cannot be picked; the picker opens on the chosen day.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bus_list is created with no arguments, so the picked date does not reach it from
                // here.
                Fragment fragment= new bus_list();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        return rootView;
    }
}
