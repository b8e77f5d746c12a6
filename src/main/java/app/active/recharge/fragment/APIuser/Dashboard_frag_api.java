/*
 * Builds the API user's home screen. It sets the host Dashboard's heading to the app name and
 * turns the JSON list of notices stored in shared preferences under "holiday_array" into slides of
 * a ViewFlipper. Each entry becomes a white TextView holding its formatted date, enlarged, then a
 * blank line and its message, and the slides are added in array order. onCreateView builds the
 * slides, and onActivityCreated, which runs after it, applies ReplaceFont to the whole finished
 * view tree, slides included.
 */
package app.active.recharge.fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_api extends Fragment {

    View rootView;
    ViewFlipper viewFlipper;

    Dashboard dashboard;

    SharedPreferences preferences;
    JSONArray holidayArray;

    // Formats a Unix timestamp given in seconds
    public String getDate(CharSequence seconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // The argument must be a String at runtime, or the cast throws, and it must hold whole
        // seconds that parseLong accepts. Seconds are scaled to milliseconds, so 1500000000
        // becomes 1500000000000.
        calendar.setTimeInMillis(Long.parseLong((String) seconds)*1000);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) this.getView());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_other_api, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);

        // The host must be the Dashboard activity, or this cast throws. Its heading view is also
        // renamed by other screens such as operator_code, so it is set again here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(15);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        try {
            // A parse failure on any entry jumps to the catch below. Slides added before that
            // entry stay in the flipper. Before any list is saved it reads as an empty array.
            holidayArray = new JSONArray(preferences.getString("holiday_array","[]"));
            for(int i=0; i< holidayArray.length(); i++)
            {
                // Each entry needs "dateTime" and "message" keys that can be read as strings, and
                // a missing key throws JSONException.
                String Message = getDate(holidayArray.getJSONObject(i).getString("dateTime").toString()) + "\n\n"
                        + holidayArray.getJSONObject(i).getString("message").toString();
                SpannableString spannableString = new SpannableString(Message);
                // Enlarges the first 11 characters, which is the month-day-year part when the
                // month abbreviation has three letters: 3 + 1 + 2 + 1 + 4 = 11. The weekday after
                // it keeps the normal size.
                spannableString.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0);
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.WHITE);
                textView.setText(spannableString);
                textView.setTextSize(17);
                textView.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(textView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

}
