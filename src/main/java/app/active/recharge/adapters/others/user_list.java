/*
 * Lists members with their balances and lets the user change a member's status or open balance
 * screens for them. onBindViewHolder fills each row from a map of string fields, styles the action
 * button from the row's status and wires three click handlers. The action button sends a status
 * change through UpdateMemberStatus. The revert and transfer buttons hand the member's mobile
 * number to a fragment loaded by the Dashboard activity. The click handler writes memberId and
 * status into adapter fields; UpdateMemberStatus reads them to build the request, and its response
 * callback reads status again to relabel the button. userId, tokenNumber and authToken come from
 * the constructor and go into every request.
 */
package app.active.recharge.adapters.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;
import app.active.recharge.Utils.Utils;
import app.active.recharge.fragment.others.revert_balance;
import app.active.recharge.fragment.others.send_balance;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class user_list extends RecyclerView.Adapter<user_list.MyViewHolder> {

    /**
     * Rows keyed by field name; the static field is shared by all instances and replaced by each
     * constructor call.
     */
    public static ArrayList<HashMap<String, String>> member;
    Context context;
    /**
     * memberId and status hold the values for the last clicked row; the other three are fixed at
     * construction and sent with each status update.
     */
    String tokenNumber, memberId, status, userId, authToken;

    public user_list(Context context, ArrayList<HashMap<String, String>> member, String userId, String tokenNumber, String authToken) {
        super();
        this.context = context;
        this.member = member;
        this.userId = userId;
        this.tokenNumber = tokenNumber;
        this.authToken = authToken;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_custom, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) view);


        return new MyViewHolder(view);
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(member.get(position).get("companyName"));
        holder.phone.setText(member.get(position).get("mobileNumber"));
        holder.date.setText(getDate(member.get(position).get("addDate")));
        holder.currentBalance.setText("₹ " + member.get(position).get("currentBalance"));
        holder.utilityBalance.setText("₹ " + member.get(position).get("utilityBalance"));

        // An Active or Cancel status shows the button labelled with that status, and Delete hides
        // it so the member cannot be toggled. The click handler reads the label back as state, so
        // labels must stay exactly "Active" or "Cancel".
        if (member.get(position).get("status").contentEquals("Active")) {
            holder.actionButton.setText("Active");
            holder.actionButton.setBackgroundResource(R.drawable.rounded_button_active);
            holder.actionButton.setVisibility(View.VISIBLE);
        } else if (member.get(position).get("status").contentEquals("Cancel")) {
            holder.actionButton.setText("Cancel");
            holder.actionButton.setBackgroundResource(R.drawable.rounded_button_cancel);
            holder.actionButton.setVisibility(View.VISIBLE);
        } else if (member.get(position).get("status").contentEquals("Delete")) {
            holder.actionButton.setVisibility(View.GONE);
        }


        // The listener captures position at bind time and reads that row from the shared list when
        // clicked.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays hidden and the loader shown until the request's onResponse or
                // onError restores them, or at once when there is no network.
                holder.actionButton.setVisibility(View.GONE);
                holder.loader.setVisibility(View.VISIBLE);
                memberId = member.get(position).get("memberId");

                // The requested status is the opposite of the one shown on the button
                if (holder.actionButton.getText().toString().contentEquals("Active")) {
                    status = "Cancel";
                } else if (holder.actionButton.getText().toString().contentEquals("Cancel")) {
                    status = "Active";
                }
                // The request is only sent when a network connection is available; otherwise the
                // button comes back unchanged and the user sees a snackbar.
                if (Utils.isNetworkConnectedAvail(context)) {
                    UpdateMemberStatus(holder.loader, holder.actionButton, holder.status, holder.layout);
                } else {
                    holder.loader.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    ShowSnackbar("No Internet Connection.", holder.layout);
                }
            }
        });

        // Both balance buttons pass the row's mobile number under the key "mob_no". The context
        // must be a Dashboard activity, or the cast throws ClassCastException.
        holder.revertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobNo = member.get(position).get("mobileNumber");
                Bundle bundle1 = new Bundle();
                bundle1.putString("mob_no", mobNo);
                revert_balance revert = new revert_balance();
                revert.setArguments(bundle1);
                ((Dashboard) context).load_fragment(revert);

            }

        });

        // Same flow as revert, but it opens the send_balance fragment.
        holder.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobNo = member.get(position).get("mobileNumber");
                Bundle bundle2 = new Bundle();
                bundle2.putString("mob_no", mobNo);
                send_balance transfer = new send_balance();
                transfer.setArguments(bundle2);
                ((Dashboard) context).load_fragment(transfer);
            }
        });

    }

    @Override
    public int getItemCount() {
        return member.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, status, phone, date, currentBalance, utilityBalance;
        Button actionButton, revertButton, transferButton;
        RelativeLayout layout;
        GifImageView loader;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            status = (TextView) view.findViewById(R.id.status);
            phone = (TextView) view.findViewById(R.id.phone);
            date = (TextView) view.findViewById(R.id.date);
            currentBalance = (TextView) view.findViewById(R.id.blnc);
            actionButton = (Button) view.findViewById(R.id.bttn);
            loader = (GifImageView) view.findViewById(R.id.loaderSmall);
            layout = (RelativeLayout) view.findViewById(R.id.rl);
            revertButton = (Button) view.findViewById(R.id.revert);
            transferButton = (Button) view.findViewById(R.id.transfer);
            utilityBalance = (TextView) view.findViewById(R.id.ublnc);
        }


    }


    /**
     * addDate is seconds since the epoch, scaled by 1000 to milliseconds and formatted in the
     * default time zone; the result keeps the trailing space of the pattern.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    /**
     * Builds a snackbar with an empty message and hides its own text view. A custom inflated view
     * carrying the message is inserted at index 0 of the snackbar layout, so it sits before the
     * default children. INVISIBLE rather than GONE keeps the space of the hidden text view.
     */
    private void ShowSnackbar(String message, RelativeLayout parent) {
        Snackbar snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSb = (TextView) layout.findViewById(R.id.snackbar_text);
        textViewSb.setVisibility(View.INVISIBLE);
        LayoutInflater inflaters = LayoutInflater.from(context);
        View snackView = inflaters.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        // Only the left padding is set, 10 raw pixels, not dp.
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void UpdateMemberStatus(final GifImageView loader, final Button actionButton, final TextView statusView, final RelativeLayout layout) {

        // The body nests the fields under "Multi", e.g.
        // {"Multi":{"userId":…,"memberId":…,"status":"Cancel","tokenNumber":…}}. A JSONException
        // here is only logged, and the request is still sent with whatever was added.
        JSONObject loginobject = new JSONObject();
        JSONObject loginobject1 = new JSONObject();
        try {
            loginobject1.put("userId", userId);
            loginobject1.put("memberId", memberId);
            loginobject1.put("status", status);
            loginobject1.put("tokenNumber", tokenNumber);
            loginobject.put("Multi", loginobject1);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // The URL joins string resources as http + server + "/" + folder + "/" + endpoint, and the
        // auth token travels in an Authentication header.
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" +
                context.getString(R.string.folder) + "/" + context.getString(R.string.UpdateMemberStatus))
                .addJSONObjectBody(loginobject)
                .addHeaders("Authentication", authToken)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Visibility is restored first, so the button comes back even if the
                        // parsing below fails.
                        loader.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        try {
                            JSONObject obj1 = new JSONObject(response.toString());
                            // The reply is expected to nest response and Message under "Multi". A
                            // missing key raises JSONException, which is caught silently and
                            // leaves the label unchanged.
                            JSONObject obj = obj1.getJSONObject("Multi");
                            String vResponse = obj.getString("response");
                            String vMessage = obj.getString("Message");
                            if (vResponse.equals("Success")) {
                                try {
                                    ShowSnackbar(vMessage, layout);
                                } catch (Exception e) {
                                }
                                // On Success the button takes the requested status as its label: a
                                // click on Active sent Cancel, so the button now reads Cancel. On
                                // Fail only the message is shown and the old label stays.
                                if (status.contentEquals("Cancel")) {
                                    actionButton.setText("Cancel");
                                    actionButton.setBackgroundResource(R.drawable.rounded_button_cancel);
                                } else if (status.contentEquals("Active")) {
                                    actionButton.setText("Active");
                                    actionButton.setBackgroundResource(R.drawable.rounded_button_active);

                                }


                            } else if (vResponse.equals("Fail")) {
                                try {
                                    ShowSnackbar(vMessage, layout);
                                } catch (Exception e) {
                                }


                            }


                        } catch (JSONException e) {
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or server error restores the button without any message,
                        // keeping its old label.
                        loader.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);

                    }


                });

    }

}
