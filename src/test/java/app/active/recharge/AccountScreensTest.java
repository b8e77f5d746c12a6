/*
 * Robolectric tests of the screens a user reaches from Login without a session: sign-up, forgotten
 * password with its OTP screen, and SMS recharge. Each test starts from a reset backend and drives
 * the real activities by typing into fields and clicking buttons. Results are read from the
 * snackbar text and from the intent each activity starts next. submit compares the snackbar before
 * and after a click, so each of several checks on the same form waits for its own fresh message.
 * The started-activity queue is read with App.nextStarted or checked empty with assertNull.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import app.active.recharge.Activity.SMS_recharge;
import app.active.recharge.Login.Forgot_password;
import app.active.recharge.Login.Login;
import app.active.recharge.Login.Sign_up;
import app.active.recharge.Login.otp;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void backend() throws Exception {
        // Tests add users and change passwords, so the seed data is restored before each one.
        App.freshBackend();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits for the snackbar to show a text other than the one before. */
    private static String submit(Activity activity, int button) {
        // Capturing the text before the click lets the wait tell a fresh answer from a leftover
        // one. Two clicks in a row that give the same message would therefore time out.
        String before = Screens.snackbarText(activity);
        activity.findViewById(button).performClick();
        // Answers can arrive later, so the main looper is run until the text changes, for at most
        // App.waitFor's ten seconds.
        App.waitFor(() -> {
            String now = Screens.snackbarText(activity);
            return now != null && !now.equals(before);
        });
        return Screens.snackbarText(activity);
    }

    /** Opens the activity that the given view of Login starts. */
    private static <T extends Activity> T openFromLogin(int row, Class<T> type) {
        // Each call builds a fresh Login, so the intent checked is the one this click started.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(row).performClick();
        Intent next = App.nextStarted(login);
        // Fails at once if the row opens a different activity than the one the caller asked for.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building the target from Login's own intent carries over any extras Login put into it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Sign_up filledSignUp(String mobile) {
        Sign_up signUp = openFromLogin(R.id.signup, Sign_up.class);
        ((Spinner) signUp.findViewById(R.id.userType)).setSelection(1);
        ((Spinner) signUp.findViewById(R.id.commissionType)).setSelection(2);
        type(signUp, R.id.name, "New Corner Shop");
        type(signUp, R.id.mobile, mobile);
        // The two password fields match, so every test starts from a valid form and can break one
        // check at a time.
        type(signUp, R.id.password, "shop123");
        type(signUp, R.id.password_confirm, "shop123");
        return signUp;
    }

    /**
     * Unlike App.login, this only clicks and returns. The caller waits for the result, which lets
     * a test check a refused login.
     */
    private static Login loginAttempt(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Username, mobile);
        type(login, R.id.pswd, password);
        login.findViewById(R.id.submit_login).performClick();
        return login;
    }

    @Test
    public void signUpKeepsTheNewUserWhoCanThenLogIn() {
        Sign_up signUp = filledSignUp("9000000077");

        // The message repeats the mobile number and the user type chosen at spinner position 1,
        // which is Retailer.
        assertEquals("Registration successful. You can now log in with 9000000077 as Retailer.",
                submit(signUp, R.id.submit));
        // After a successful sign-up the screen hands over to Login.
        assertEquals(Login.class.getName(), App.nextStarted(signUp).getComponent().getClassName());

        // App.login waits for Login to start the Dashboard, so it passes only if the backend
        // stored the new account.
        App.login("9000000077", "shop123");
    }

    @Test
    public void signUpFormChecksAndTheBackendsRefusal() {
        // Each step below fixes the field that failed before and breaks one other field, so every
        // local check shows its own message.
        Sign_up signUp = filledSignUp("12345");
        assertEquals("Mobile no. should be of 10 digits.", submit(signUp, R.id.submit));
        type(signUp, R.id.mobile, "9000000077");
        type(signUp, R.id.password_confirm, "shop124");
        assertEquals("Password do not match.", submit(signUp, R.id.submit));
        type(signUp, R.id.password_confirm, "shop123");
        ((Spinner) signUp.findViewById(R.id.userType)).setSelection(0);
        assertEquals("Select user type.", submit(signUp, R.id.submit));
        ((Spinner) signUp.findViewById(R.id.userType)).setSelection(2);
        ((Spinner) signUp.findViewById(R.id.commissionType)).setSelection(0);
        assertEquals("Select commission type.", submit(signUp, R.id.submit));
        // No local check starts another screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());

        ((Spinner) signUp.findViewById(R.id.commissionType)).setSelection(1);
        type(signUp, R.id.mobile, "9000000002");
        // The form is valid now, but 9000000002 is a seeded user, so the backend refuses the
        // sign-up and Login is not started.
        assertEquals("Mobile number 9000000002 is already registered.", submit(signUp, R.id.submit));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsReplacedByOtp() {
        Forgot_password forgot = openFromLogin(R.id.forgot_pswd, Forgot_password.class);
        type(forgot, R.id.mobile, "9000000002");
        String sent = submit(forgot, R.id.submit);
        // The OTP follows the last ": " in the message. For "...: 4821" the substring starts two
        // characters after that index and gives "4821".
        String code = sent.substring(sent.lastIndexOf(": ") + 2);
        Intent next = App.nextStarted(forgot);
        // The OTP screen learns which account to change from the mobile_number extra.
        assertEquals("9000000002", next.getStringExtra("mobile_number"));

        // Building the screen with Forgot_password's intent is what passes that extra on.
        otp otpScreen = Robolectric.buildActivity(otp.class, next).setup().get();
        type(otpScreen, R.id.otp, code);
        type(otpScreen, R.id.password, "fresh456");
        type(otpScreen, R.id.password_confirm, "fresh456");
        assertEquals("Password changed. Please log in with the new password.", submit(otpScreen, R.id.submit));
        assertEquals(Login.class.getName(), App.nextStarted(otpScreen).getComponent().getClassName());

        // The old password ret123 must now be refused.
        Login old = loginAttempt("9000000002", "ret123");
        App.waitFor(() -> "Wrong password.".equals(Screens.snackbarText(old)));
        App.login("9000000002", "fresh456");
    }

    @Test
    public void otpScreenChecksAndThirdWrongOtpGoesBackToForgotPassword() {
        // Opened directly rather than from Login, because only Forgot_password's own checks are
        // under test here.
        Forgot_password forgot = Robolectric.buildActivity(Forgot_password.class).setup().get();
        type(forgot, R.id.mobile, "90000");
        assertEquals("Mobile no. should be of 10 digits.", submit(forgot, R.id.submit));
        type(forgot, R.id.mobile, "9000000099");
        assertEquals("Mobile number 9000000099 is not registered.", submit(forgot, R.id.submit));
        assertNull(shadowOf(forgot).getNextStartedActivity());
        type(forgot, R.id.mobile, "9000000003");
        // A registered number is needed to reach the OTP screen. Its message is not checked.
        submit(forgot, R.id.submit);

        otp otpScreen = Robolectric.buildActivity(otp.class, App.nextStarted(forgot)).setup().get();
        type(otpScreen, R.id.password, "fresh456");
        type(otpScreen, R.id.password_confirm, "fresh457");
        // With an empty OTP, the password mismatch is reported first, so the OTP check shows only
        // after the passwords agree.
        assertEquals("Password do not matched.", submit(otpScreen, R.id.submit));
        type(otpScreen, R.id.password_confirm, "fresh456");
        assertEquals("Please enter OTP.", submit(otpScreen, R.id.submit));

        type(otpScreen, R.id.otp, "1");
        // Three wrong tries are allowed. The remaining count drops from 2 to 1, so each message
        // differs from the one before, which submit needs in order to see a change.
        assertEquals("Wrong OTP. 2 attempt(s) left.", submit(otpScreen, R.id.submit));
        assertEquals("Wrong OTP. 1 attempt(s) left.", submit(otpScreen, R.id.submit));
        // After two misses the user is still on the OTP screen.
        assertNull(shadowOf(otpScreen).getNextStartedActivity());
        assertEquals("Wrong OTP. No attempts left; please request a new OTP.", submit(otpScreen, R.id.submit));
        // The third miss sends the user back to request a new OTP.
        assertEquals(Forgot_password.class.getName(), App.nextStarted(otpScreen).getComponent().getClassName());
    }

    @Test
    public void smsRechargeSendsTheTypedTextToTheTypedNumber() {
        // Reached from Login's row, so SMS recharge works without logging in.
        SMS_recharge sms = openFromLogin(R.id.Sms_Recharge, SMS_recharge.class);
        // With both fields empty, the missing message is reported before the missing number.
        assertEquals("Please enter a message.", submit(sms, R.id.send));

        type(sms, R.id.phn_no_sms, "9223344556");
        type(sms, R.id.message, "RC AT 9876500001 199");
        assertEquals("Message sent.", submit(sms, R.id.send));
        // ShadowSmsManager records the last text that SmsManager.getDefault() was asked to send.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9223344556", sent.getDestinationAddress());
        assertEquals("RC AT 9876500001 199", sent.getText());
    }

    @Test
    public void smsRechargeAsksForTheNumberBeforeSending() {
        SMS_recharge sms = openFromLogin(R.id.Sms_Recharge, SMS_recharge.class);
        type(sms, R.id.message, "RC AT 9876500001 199");
        assertEquals("Please enter a phone number.", submit(sms, R.id.send));
        // Nothing is sent while the number is missing.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
