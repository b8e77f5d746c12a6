/*
 * Loads the signed-in user's profile, balances and state and city lists from a server, fills an
 * edit form with them, and posts the edited form back. onCreateView reads session values from
 * shared preferences, binds the views and, when online, shows the loader and calls
 * GetProfileDetails. Its response fills the fields, stores the balances, builds the state spinner
 * and keeps every city in three parallel lists. Picking a state filters those lists into the city
 * spinner, and picking a city records its id. Submit checks the fields in a fixed order, then
 * update_profile sends them and, on success, opens a dashboard chosen by user type.
 */
package app.active.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.CustomLoader;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.active.recharge.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the profile edit screen; it must be hosted by Dashboard, whose balance views,
 * heading and snackbar anchor it writes to directly.
 */
public class update_profile extends Fragment {
    View rootView;
    EditText fisrtNameInput, lastNameInput, mobileInput, emailInput;
    EditText addressInput, pinInput, panInput;
    /**
     * Form values copied from the inputs on submit; the two selected ids are set by the spinner
     * listeners instead, and update_profile sends all of them.
     */
    String  firstName, lastName, mobileNumber, address, emailAddress, selectedStateId, selectedCityId, pincode, panNumber;
    Button submitButton;
    /**
     * Session values read from preferences in onCreateView; each is null when its key was never
     * stored.
     */
    String   userId, tokenNumber, authKey, userType;
    SharedPreferences preferences;
    /**
     * Ids from the loaded profile, used only to preselect the matching state and city.
     */
    String savedCityId, savedStateId;
    String emailPattern;
    CustomLoader loader;
    Dashboard dashboard;
    Spinner stateSpinner, citySpinner;
    ArrayAdapter stateAdapter, cityAdapter;
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    String tempStateId, tempStateName;
    String tempCityId, tempCityName, tempCityStateId;
    /**
     * cityPosition is the 1-based place of the saved city inside the current state's cities, 0
     * when it is not there; both counters go back to 0 after every state selection.
     */
    int cityMatchCount = 0, cityPosition;
    /**
     * cityIds, cityNames and cityStateIds are parallel lists, so one index describes one city;
     * cities holds only the cities of the state picked now.
     */
    List<State> states;
    List<City> cities;
    List<String> cityIds;
    List<String> cityNames;
    List<String> cityStateIds;

    /**
     * Spinner item for a state; toString returns the name, so the ArrayAdapter shows names while
     * the id stays in the item.
     */
    class State {
        String stateId;
        String stateName;

        public State(String stateId, String stateName) {
            this.stateId = stateId;
            this.stateName = stateName;
        }

        @Override
        public String toString() {
            return stateName;
        }
    }

    /**
     * Spinner item for a city, shown by name through toString in the same way as State.
     */
    class City {
        String cityId;
        String cityName;

        public City(String cityId, String cityName) {
            this.cityId = cityId;
            this.cityName = cityName;
        }

        @Override
        public String toString() {
            return cityName;
        }
    }

    /**
     * Posts {"Multi":{userId, tokenNumber}} with the auth key header to the profile endpoint,
     * whose URL is built from string resources; the caller shows the loader first and both
     * callbacks cancel it.
     */
    private void GetProfileDetails() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)+"/"+getString(R.string.GetProfileDetails))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The first response creates the lists and a later one empties them, so a
                        // reload does not add every state and city a second time.
                        if (states == null && cities == null && cityIds == null && cityNames == null && cityStateIds == null) {
                            states = new ArrayList<>();
                            cities = new ArrayList<>();
                            cityNames = new ArrayList<>();
                            cityStateIds = new ArrayList<>();
                            cityIds = new ArrayList<>();
                        } else {
                            states.clear();
                            cities.clear();
                            cityIds.clear();
                            cityStateIds.clear();
                            cityNames.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject multi = jsonObject.getJSONObject("Multi");
                            String reponse_text = multi.getString("response");
                            String Message = multi.getString("Message");
                            // Only "Success" and "Fail" are handled; any other value just leaves
                            // the loader closed and the form unchanged.
                            if (reponse_text.equals("Success")) {

                                // commit writes the balances synchronously, as the raw strings the
                                // server sent.
                                preferences.edit()
                                        .putString("currentBalance", multi.getString("currentBalance").toString())
                                        .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                        .commit();
                                // Balances are parsed as floats and shown with two decimals, so
                                // "1234.5" appears as "1234.50".
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                // The saved ids are kept in fields because the spinner listeners
                                // run later and compare against them.
                                JSONObject jsondata = multi.getJSONObject("data");
                                savedStateId = jsondata.getString("stateId");
                                savedCityId = jsondata.getString("cityId");
                                // The first-name input shows the profile's "companyName", and
                                // submit sends it back under the same key.
                                fisrtNameInput.setText(jsondata.getString("companyName").toString());
                                lastNameInput.setText(jsondata.getString("lastName").toString());
                                addressInput.setText(jsondata.getString("address").toString());
                                pinInput.setText(jsondata.getString("pincode").toString());
                                emailInput.setText(jsondata.getString("emailId").toString());
                                panInput.setText(jsondata.getString("panNumber").toString());
                                // An alternate number of "0" means none, so the mobile field is
                                // left empty then.
                                if (!jsondata.getString("alternateNumber").toString().contentEquals("0")) {
                                    mobileInput.setText(jsondata.getString("alternateNumber").toString());
                                }
                                JSONArray jsonArrayState = multi.getJSONArray("state");
                                for (int j = 0; j < jsonArrayState.length(); j++) {
                                    JSONObject jsonObjectState = jsonArrayState.getJSONObject(j);
                                    tempStateId = jsonObjectState.getString("stateId");
                                    tempStateName = jsonObjectState.getString("stateName");
                                    states.add(new State(tempStateId, tempStateName));
                                }
                                try {
                                    // The state listener reads the city lists; they are filled
                                    // below in this same pass, before the spinner reports its
                                    // selection.
                                    stateAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stateSpinner.setAdapter(stateAdapter);
                                    // The saved state is picked by its id, wherever it stands
                                    // in the list; with no match the first state stays chosen.
                                    for (int j = 0; j < states.size(); j++) {
                                        // There is no break, so if two states shared an id the
                                        // later one would end up selected.
                                        if (states.get(j).stateId.contentEquals(savedStateId)) {
                                            stateSpinner.setSelection(j);
                                        }
                                    }
                                    // Cities arrive as one flat array with each entry's stateId;
                                    // they go only into the parallel lists, and the state listener
                                    // builds the spinner's list from them.
                                    JSONArray jsonArrayCity = multi.getJSONArray("city");
                                    for (int j = 0; j < jsonArrayCity.length(); j++) {
                                        JSONObject jsonObjectCity = jsonArrayCity.getJSONObject(j);
                                        tempCityId = jsonObjectCity.getString("cityId");
                                        tempCityName = jsonObjectCity.getString("cityName");
                                        tempCityStateId = jsonObjectCity.getString("stateId");
                                        cityIds.add(tempCityId);
                                        cityNames.add(tempCityName);
                                        cityStateIds.add(tempCityStateId);
                                    }
                                } catch (Exception e) {

                                }

                            } else if (reponse_text.equals("Fail")) {
                                try {
                                    // On "Fail" the server's Message is shown as is.
                                    ShowSnackbar(Message);
                                } catch (Exception e) {

                                }

                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }


    /**
     * Shows msg in a long Snackbar anchored on the activity's layout, hiding the default text and
     * putting a custom inflated view with centered white text first in the bar.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);

        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends the values that the submit handler has just copied from the form, plus the ids last
     * chosen in the spinners, so it must only run after that handler has read the inputs.
     */
    private void update_profile() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("companyName", firstName);
            multi.put("lastName", lastName);
            multi.put("emailId", emailAddress);
            multi.put("alternateNumber", mobileNumber);
            multi.put("pincode", pincode);
            multi.put("panNumber", panNumber);
            multi.put("address", address);
            multi.put("stateId", selectedStateId);
            multi.put("cityId", selectedCityId);
            multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)+"/"+getString(R.string.UpdateProfile))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject multi = jsonObject.getJSONObject("Multi");
                            String reponse_text = multi.getString("response");
                            String Message = multi.getString("Message");
                            if (reponse_text.equals("Success")) {
                                // Only the current balance is returned and stored here; the
                                // utility balance stays as it was.
                                preferences.edit()
                                        .putString("currentBalance", multi.getString("currentBalance").toString())
                                        .commit();
                                // Shown here as received with a rupee prefix, unlike the
                                // two-decimal format used when loading.
                                dashboard.balance.setText("₹ "+multi.getString("currentBalance").toString());
                                // The user may have left this screen already; the balance above is
                                // kept, but there is no screen to leave.
                                if (!isAdded()) return;
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception e) {

                                }
                                // "Retailer" opens the retailer dashboard and any other type opens
                                // the other one; the back stack is then cleared, so Back does not
                                // return to this form.
                                if (userType.contentEquals("Retailer")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                            } else if (reponse_text.equals("Fail")) {
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception e) {

                                }

                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Fonts are replaced here because the fragment's view tree exists only once onCreateView has
     * returned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReplaceFont.replaceFonts((ViewGroup) getView());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.edit_profile, container, false);
        // Swaps the app's default SERIF typeface for the bundled asset font.
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        fisrtNameInput = (EditText) rootView.findViewById(R.id.fname);
        lastNameInput = (EditText) rootView.findViewById(R.id.lname);
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        addressInput = (EditText) rootView.findViewById(R.id.address);
        pinInput = (EditText) rootView.findViewById(R.id.pin);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        stateSpinner = (Spinner) rootView.findViewById(R.id.state);
        citySpinner = (Spinner) rootView.findViewById(R.id.city);
        emailInput = (EditText) rootView.findViewById(R.id.mail_id);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        panInput = (EditText) rootView.findViewById(R.id.pan);
        emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        // The cast throws ClassCastException if the host activity is not Dashboard.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);
        // Offline, only a message is shown and the form stays empty, with no retry.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            GetProfileDetails();

        } else {
            ShowSnackbar("No Internet Connection.");
        }
        // Touching the background hides the keyboard; returning true consumes the touch.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });


        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds State objects, so the selected item carries its id as well as
                // its name.
                State state = (State) parent.getItemAtPosition(position);
                selectedStateId = state.stateId;
                if (cities == null) {
                    cities = new ArrayList<>();
                } else {
                    cities.clear();
                }
                // Collect the cities of the selected state and remember the 1-based position of the saved city
                for (int i = 0; i < cityStateIds.size(); i++) {
                    if (cityStateIds.get(i).contentEquals(state.stateId)) {
                        String cityId = cityIds.get(i);
                        String cityName = cityNames.get(i);
                        cities.add(new City(cityId, cityName));
                        // The count goes up before the id comparison, so the first matching city
                        // gets position 1; for a state with cities A, B and C and saved city B,
                        // cityPosition becomes 2 and index 1 is selected.
                        cityMatchCount++;
                        if (cityId.contentEquals(savedCityId)) {
                            cityPosition = cityMatchCount;
                        }
                    }
                }
                // A new adapter is built on every state change, since cities was refilled in
                // place.
                cityAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);

                // Turns the 1-based cityPosition into the spinner's 0-based index.
                citySpinner.setSelection(cityPosition - 1);
                if (cityPosition <= cities.size()) {
                    citySpinner.setSelection(cityPosition - 1);
                }
                // The reset makes the next state selection count from zero; without it, positions
                // would keep growing across selections.
                cityMatchCount = 0;
                cityPosition = 0;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city adapter holds City objects; the id stored here is what update_profile
                // sends as cityId.
                City city = (City) parent.getItemAtPosition(position);
                selectedCityId = city.cityId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Copies every input, then checks them in order; the first failed check shows its message
        // and stops, and the request is sent only when all checks pass and a network is available.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = mobileInput.getText().toString();
                firstName = fisrtNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                address = addressInput.getText().toString();
                pincode = pinInput.getText().toString();
                emailAddress = emailInput.getText().toString();
                panNumber = panInput.getText().toString();
                if (firstName.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (lastName.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else
                    if (mobileNumber.length() != 0 && mobileNumber.length() < 10)
                    {
                        ShowSnackbar("Mobile no. should be of 10 digits.");
                    } else if (panNumber.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                } else if(panNumber.length() != 0 && panNumber.length() < 10){
                    ShowSnackbar("Please enter a valid PAN number");
                } else if (emailAddress.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                } else if (!emailAddress.matches(emailPattern)) {
                    ShowSnackbar("Invalid email address.");
                    loader.cancel();
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    update_profile();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });
        return rootView;
    }
}
