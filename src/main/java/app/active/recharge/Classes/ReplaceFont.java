package app.active.recharge.Classes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ReplaceFont {

    private static Typeface font;

    // Makes the named default typeface (such as "SERIF") the given asset font.
    public static void ReplaceDefaultFont(Context context, String oldFont, String assetFont) {
        font = Typeface.createFromAsset(context.getAssets(), assetFont);
        try {
            Field field = Typeface.class.getDeclaredField(oldFont);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            // The platform may keep its default typefaces final; the views still get the font below.
        }
    }

    public static void replaceFonts(ViewGroup group) {
        if (group == null || font == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            }
        }
    }
}
