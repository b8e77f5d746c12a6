/*
 * Robolectric tests of the Login screen with no App.freshBackend setup. The launcher intent must
 * resolve to Login, and an empty mobile field is refused before any request is made. The
 * remember-me checkbox stores only the number in the Mypreference preferences. The second test
 * then builds a fresh Login to check that the number comes back on screen and the password does
 * not.
 */
package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.active.recharge.Login.Login;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherOpensLoginAndEmptyMobileIsRefused() {
        // setPackage limits resolution to this app, so the lookup cannot pick another app's
        // launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.active.recharge");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // This fails if the manifest's launcher entry names any activity other than Login.
        assertEquals(Login.class.getName(), info.activityInfo.name);

        // The same launcher intent is passed in, so Login starts as it would from the home screen.
        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        login.findViewById(R.id.submit_login).performClick();

        // The message is read straight after the click with no wait, so local validation has to
        // show it synchronously.
        assertEquals("Please enter Mobile number.", Screens.snackbarText(login));
    }

    @Test
    public void rememberMeKeepsTheNumberButNeverThePassword() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.Username)).setText("9000000002");
        ((EditText) login.findViewById(R.id.pswd)).setText("ret123");
        // Ticking the box is what writes the preferences checked below. The fields are filled
        // first so that there is a number to keep.
        login.findViewById(R.id.remember_me).performClick();

        // The name has to match the preferences file the app writes; any other name reads an empty
        // file and the checks fail.
        SharedPreferences preferences = login.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        assertEquals("9000000002", preferences.getString("phone", null));
        // contains, not getString, so the password key must be absent altogether, not just empty.
        assertFalse(preferences.contains("pass"));

        // A second Login in the same test application shares those preferences, so its setup shows
        // what a relaunch restores.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.remember_me)).isChecked());
        assertEquals("9000000002", ((EditText) again.findViewById(R.id.Username)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.pswd)).getText().toString());
    }
}
