/*
 * Sends a typed text message to a typed number through the device's own SMS service. The send
 * button reads both fields and reports an empty one through a custom snackbar. Otherwise it hands
 * the text to SmsManager and confirms through the same snackbar.
 */
package app.active.recharge.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

public class SMS_recharge extends AppCompatActivity {

    EditText phoneInput,messageInput;
    Button sendButton;
    RelativeLayout rootLayout;
String phoneNumber,message;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_recharge);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        phoneInput=(EditText)findViewById(R.id.phn_no_sms);
        messageInput=(EditText)findViewById(R.id.message);
        sendButton=(Button)findViewById(R.id.send);
        rootLayout=(RelativeLayout)findViewById(R.id.rl);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumber=phoneInput.getText().toString();
                message=messageInput.getText().toString();
                // An empty message or phone number is rejected before sendTextMessage, which
                // throws on an empty destination.
                if (message.length()==0){
                    ShowSnackbar("Please enter a message.");
                }
                else if (phoneNumber.length()==0){
                    ShowSnackbar("Please enter a phone number.");
                }
                else{
                    sendSMSMessage();
                }

            }
        });
    }

    /**
     * Builds a long snackbar whose own text view is hidden. A snackbar_custom view showing msg
     * centred in white is inserted as the first child of the snackbar layout.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // The layout is inflated with a null parent, so layout params on the snackbar_custom root
        // are not applied.
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image_toast = snackView.findViewById(R.id.image);
        TextView tv_toast = snackView.findViewById(R.id.tv);
        tv_toast.setText(msg);
        tv_toast.setGravity(Gravity.CENTER);
        tv_toast.setTextColor(Color.WHITE);

        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }

    private void sendSMSMessage() {
        SmsManager smsManager = SmsManager.getDefault();
        // No sent or delivery intents are passed, so the result is never reported back. The
        // Message sent snackbar shows as soon as the text is handed to the system. This call needs
        // the SEND_SMS permission.
        smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        ShowSnackbar("Message sent.");
    }
}
