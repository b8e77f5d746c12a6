package app.active.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: reads what a screen shows. */
public class Screens {

    /** The text of the app's custom snackbar view (R.id.tv of snackbar_custom) last added to the window. */
    public static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView found = find(activity.getWindow().getDecorView());
        return found == null ? null : found.getText().toString();
    }

    private static TextView find(View view) {
        TextView result = null;
        if (view.getId() == R.id.tv && view instanceof TextView) {
            result = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView inner = find(group.getChildAt(i));
                if (inner != null) {
                    result = inner;
                }
            }
        }
        return result;
    }
}
