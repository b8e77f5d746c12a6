package app.active.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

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
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.active.recharge");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(Login.class.getName(), info.activityInfo.name);

        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        login.findViewById(R.id.submit_login).performClick();

        assertEquals("Please enter Mobile number.", Screens.snackbarText(login));
    }
}
