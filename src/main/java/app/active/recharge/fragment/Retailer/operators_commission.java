/*
 * A retailer screen that takes a from date and a to date, posts them with stored credentials to
 * the commission endpoint, and lists per-operator recharge and commission amounts in a
 * RecyclerView. onCreateView reads userId, tokenNumber and authKey from the "Mypreference" store
 * and wires up the date pickers and the search click. A search clears commissionList, checks that
 * both date fields are non-empty, shows the loader and calls search_recharge. Its success reply
 * updates the stored and shown balances, fills commissionList and calls runAdapter, which puts a
 * new adapter over that list and plays a layout animation. A "Fail" reply shows its Message in a
 * snackbar on the Dashboard.
 */
package app.active.recharge.fragment.Retailer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.adapters.Retailer.operators_comm_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operators_commission extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    LinearLayout searchLayout;
    EditText fromDate,toDate;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey;
    /**
     * Shared by the search click, which clears it, the response handler, which appends to it, and
     * runAdapter, which hands this same list object to each new adapter.
     */
    ArrayList<HashMap<String,String>> commissionList= new ArrayList<>(  );
    /**
     * Fonts are replaced here rather than in onCreateView, because getView only returns the
     * inflated tree after onCreateView has returned it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup vg = (ViewGroup)getView();
        ReplaceFont.replaceFonts(vg);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate( R.layout.operator_commission,container,false );
        ReplaceFont.ReplaceDefaultFont(getActivity(),"SERIF","fonts/open-sans.regular.ttf");
        recyclerView=(RecyclerView)rootView.findViewById( R.id.rv );
        fromDate=(EditText)rootView.findViewById( R.id.from_ );
        toDate=(EditText)rootView.findViewById( R.id.to_ );
        searchLayout=(LinearLayout)rootView.findViewById( R.id.search );
        loader=new CustomLoader( getContext(), android.R.style.Theme_Translucent_NoTitleBar );
        dashboard=(Dashboard)getActivity();
        // The cast means the host activity must be a Dashboard, or this throws ClassCastException.
        dashboard.heading.setText( "Operators Margin" );
        dashboard.heading.setTextSize( 16 );
        preferences=getContext().getSharedPreferences( "Mypreference",Context.MODE_PRIVATE );
        // Any of these is null if it was never stored; org.json's put with a null value drops the
        // key, so the request then goes out without it.
        userId=preferences.getString( "userId",null );
        tokenNumber=preferences.getString( "tokenNumber",null );
        authKey=preferences.getString( "authoKey",null );
        // The list is created at declaration and never reassigned, so this always clears it; rows
        // from an earlier view of the same fragment instance are dropped.
        if(commissionList!=null)
        {
            commissionList.clear();
        }
        layoutManager=new LinearLayoutManager( getContext() );
        recyclerView.setLayoutManager( layoutManager );
        // Both calendars start at today and keep the last picked date, so reopening a picker
        // starts from that date.
        final Calendar fromCalendar=Calendar.getInstance();
        final Calendar toCalendar=Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromdate=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker gives a 0-based month, which matches Calendar.MONTH, so it is stored
                // unchanged.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }
        };
        final DatePickerDialog.OnDateSetListener todate=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }
        };
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(),fromdate,fromCalendar
                        .get(Calendar.YEAR),fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(),todate,toCalendar
                        .get(Calendar.YEAR),toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        searchLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied before validation, and the adapter told, so a rejected or
                // failed search never keeps stale rows on screen.
                if (commissionList != null) {
                    commissionList.clear();
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
                // Only emptiness is checked; neither the format nor whether from comes before to
                // is validated here.
                if(fromDate.getText().toString().length()!=0 && toDate.getText().toString().length()!=0) {
                    // The loader shown here is closed by either callback in search_recharge.
                    loader.show();
                    search_recharge();
                }
                else{
                     try{
                            ShowSnackbar("Please enter a valid date.");
                        }catch(Exception e)
                        {

                        }

                }
            }
        } );
        return rootView;
    }
    /**
     * With day 5 and month index 2 the field reads "05-03-" followed by the four-digit year;
     * Locale.US keeps the digits ASCII on any device locale.
     */
    private void updateFromDate( Calendar calendar)
    {
        String myFormat="dd-MM-yyyy";
        SimpleDateFormat sdf=new SimpleDateFormat(myFormat, Locale.US);
        fromDate.setText(sdf.format(calendar.getTime()));
    }
    private void updateToDate( Calendar calendar)
    {
        String myFormat="dd-MM-yyyy";
        SimpleDateFormat sdf=new SimpleDateFormat(myFormat, Locale.US);
        toDate.setText(sdf.format(calendar.getTime()));
    }
    /**
     * Sends {"Multi": {userId, fromDate, toDate, tokenNumber}} with authKey in the
     * "Authentication" header; the dates go as the dd-MM-yyyy text in the fields.
     */
    private void search_recharge() {
        JSONObject params = new JSONObject();
        JSONObject details = new JSONObject();
        try {
            details.put("userId", userId);
            details.put("fromDate",fromDate.getText().toString());
            details.put("toDate", toDate.getText().toString());
            details.put("tokenNumber",tokenNumber);
            params.put("Multi", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from resources as http + server + "/" + folder + "/" + endpoint name.
        String ur=getString(R.string.http)+getString(R.string.server)+"/"+getString( R.string.folder)+ "/"+getString(R.string.RechargeCommission);
        AndroidNetworking.post(ur).addJSONObjectBody(params).addHeaders("Authentication", authKey)
                .setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The loader closes before any parsing, so a malformed reply cannot leave it on
                // screen.
                loader.cancel();
                try {
                    // A reply with no "Multi" object is ignored without any message.
                    if (response.has("Multi")) {
                        JSONObject json = new JSONObject(response.toString());
                        json = json.getJSONObject("Multi");
                        final String responseStatus = json.getString("response");
                        if (responseStatus.equals("Success")) {
                            JSONArray dataArray = json.getJSONArray("data");
                            // Both balances are stored as the raw strings and shown rounded to two
                            // decimals, so "1234.5" is displayed as "1234.50".
                            preferences.edit().putString("currentBalance", json.getString("currentBalance").toString()).commit();
                            preferences.edit().putString("utilityBalance", json.getString("utilityBalance").toString()).commit();
                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(json.getString("currentBalance").toString())));
                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(json.getString("utilityBalance").toString())));
                            // Each entry must carry all three keys; a missing key throws
                            // JSONException, which ends the loop, keeps the rows added so far, and
                            // skips runAdapter.
                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject ob = dataArray.getJSONObject(i);
                                HashMap<String, String> recharge = new HashMap<>();
                                recharge.put("operatorName", ob.getString("operatorName"));
                                recharge.put("rechargeAmount", ob.getString("rechargeAmount"));
                                recharge.put("commissionAmount", ob.getString("commissionAmount"));
                                commissionList.add(recharge);
                            }
                            // An empty data array leaves the adapter untouched; the search click
                            // has already cleared the list and notified it.
                            if (commissionList.size() > 0) {
                                runAdapter();
                            }
                        } else {
                            // Any status other than "Success" or "Fail" is ignored.
                            if (responseStatus.equals("Fail")) {
                                String message = json.getString("Message");
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }catch (JSONException e)
                {

                }

            }
            @Override
            public void onError(ANError anError) {
                // A network error only closes the loader; the user gets no message.
                loader.cancel();
            }
        });
    }
    /**
     * Builds a LENGTH_LONG snackbar on the Dashboard's cl view, hides its own text and inserts the
     * custom layout at index 0 with the message centred in white; callers wrap it in try because
     * it needs a live context.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * A new adapter is built on every successful search rather than reused.
     */
    private void runAdapter()
    {
        operators_comm_ adapter = new operators_comm_( getContext(), commissionList);
        recyclerView.setAdapter( adapter );
        runLayoutAnimation( recyclerView );
    }
    private void runLayoutAnimation( final RecyclerView recyclerView )
    {
        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation( recyclerView.getContext(), R.anim.layout_animation_fall_down );
        recyclerView.setLayoutAnimation( controller );
        // The adapter is notified before the animation is scheduled, so the fall-down animation
        // runs on the new rows.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

}
