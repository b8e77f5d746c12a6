/*
 * A Dialog subclass whose three constructors pass straight to Dialog; only the one that takes a
 * theme resource also sets the custom_dialog layout as its content.
 */
package app.active.recharge.Classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.active.recharge.R;

public class CustomLoader extends Dialog {

    public CustomLoader(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomLoader(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // If setting the layout throws, the exception is caught and dropped, and the dialog keeps
        // no content.
        try {
            setContentView(R.layout.custom_dialog);
        }catch (Exception ex){

        }
    }

    public CustomLoader(@NonNull Context context) {
        super(context);
    }



}
