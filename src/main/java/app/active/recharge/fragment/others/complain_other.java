/*
 * Shows a form where the signed-in user types a complaint and sends it to the server. The user id,
 * token and auth key are read from the "Mypreference" shared preferences in onCreateView, so they
 * must be loaded before the submit handler calls comlain. The submit handler rejects empty text
 * and offline state, then shows the loader and posts the complaint. On a Success reply the server
 * message is shown, the returned balances are stored and shown on the Dashboard, and the screen is
 * swapped for complaint_list_other. On a Fail reply only the message is shown.
 */
package app.active.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import app.active.recharge.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class complain_other extends Fragment {

    View rootView;

    EditText  complainInput;
    Button submitButton;
    String complainText;

    CustomLoader loader;
    SharedPreferences prefs;

    RelativeLayout parentLayout;
    Dashboard dashboard;

    String userId;
    String tokenNumber;
    String authKey;

    /**
     * Builds a long snackbar on parentLayout with empty text and hides its built-in text view. It
     * then puts the inflated snackbar_custom layout at child index 0, carrying the message in
     * centred white text.
     */
    private void ShowSnackbar( String message){
        Snackbar snackbar = Snackbar.make(parentLayout,"", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarView   = (Snackbar.SnackbarLayout)snackbar.getView();

        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View customView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) customView.findViewById(R.id.image);
        TextView tv = (TextView) customView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarView.setPadding(10, 0, 0, 0);
        snackbarView.addView(customView, 0);
        snackbar.show();
    }

    /**
     * Uses the userId, tokenNumber and authKey fields set in onCreateView and the complainText
     * field set by the click handler. The caller has already shown the loader, and both callbacks
     * close it.
     */
    private void comlain() {

        JSONObject nested = new JSONObject();
        JSONObject obj = new JSONObject();

        try {
            obj.put("userId", userId);
            obj.put("rechargeId", "");
            obj.put("complain", complainText);
            obj.put("tokenNumber", tokenNumber);
            // The body is one key wrapping the fields, as {"Multi":{...}}, which is the same
            // wrapper the response handler reads back.
            nested.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http and server resources with no separator and puts "/" before folder
        // and before AddComplains.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddComplains))
                .addJSONObjectBody(nested)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before any parsing, so it is dismissed even when
                        // the reply is missing keys and the JSONException catch below ends the
                        // handler.
                        loader.cancel();
                        try {
                            // A reply without Multi is dropped with no message to the user.
                            if ( response.has("Multi")) {

                                JSONObject jsonRootObject = new JSONObject(response.toString());
                                JSONObject data = jsonRootObject.getJSONObject("Multi");

                                String responseData = data.getString("response");

                                // Only the exact strings "Success" and "Fail" are acted on, and
                                // any other value leaves the screen unchanged.
                                if(responseData.equals("Success")){

                                    String message = data.getString("Message");

                                    // Any exception from showing the message is swallowed, so the
                                    // balance update and the screen change below still run.
                                    try {
                                        ShowSnackbar(  message  );
                                    } catch ( Exception exception){

                                    }

                                    // commit writes both balances as strings before returning. If
                                    // either key is missing, getString throws and the outer catch
                                    // skips the display update and the screen change.
                                    prefs.edit().putString("currentBalance", data.getString("currentBalance").toString())
                                            .putString("utilityBalance", data.getString("utilityBalance").toString()).commit();
                                    // The balance is shown with two decimals, so a reply of
                                    // "125.5" becomes "125.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data.getString("currentBalance").toString()  )));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data.getString("utilityBalance").toString()  )));

                                    // A screen already left goes to no other screen.
                                    if (isAdded()) {
                                        ((Dashboard)getContext()).load_fragment(new complaint_list_other());
                                    }

                                } else if (responseData.equals("Fail")) {
                                    String message = data.getString("Message");
                                    try {
                                        ShowSnackbar( message  );
                                    } catch ( Exception exception){

                                    }

                                }

                            }
                        }
                         catch (JSONException e) {
                            }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // After a network or HTTP error only the loader is closed, with no
                        // message, and the typed text stays in the box for another try.
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fonts are swapped across the whole inflated tree, which exists by this point because
        // onCreateView has already returned it.
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complain, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        complainInput = (EditText) rootView.findViewById(R.id.complain);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        // The host activity is cast to Dashboard, so hosting this fragment anywhere else throws
        // ClassCastException.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16.0f);

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        // The key is read as "authoKey". Each of the three values is null if it was never stored.
        authKey = prefs.getString("authoKey", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is copied into a field at click time so comlain sends what is in the
                // box now.
                complainText = complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // Only a zero-length string is rejected, so text made only of spaces is still
                // sent.
                if ( complainText.length() == 0 ){

                    ShowSnackbar("Please enter complain." );

                } else {

                    // Connectivity is checked before the loader is shown, so the loader never
                    // opens when no request will follow to close it.
                    if (Utils.isNetworkConnectedAvail(getContext()) ){
                        loader.show();
                        comlain();
                    } else {
                        ShowSnackbar("No Internet Connection" );
                    }
                }


            }
        });


          return rootView;
    }
}
