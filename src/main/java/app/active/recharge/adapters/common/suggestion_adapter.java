/*
 * Feeds a suggestion list from two parallel string lists. suggestionList supplies the count, the
 * items and the tv2 text, while suggestionList2 supplies the tv1 text at the same position.
 * getView inflates a fresh row from the given layout each time, applies the open-sans font through
 * ReplaceFont and fills both TextViews.
 */
package app.active.recharge.adapters.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.util.List;

public class suggestion_adapter extends ArrayAdapter {
    int layoutResId;
    public static List<String> suggestionList ;
    /**
     * Read by index alongside suggestionList, so it must hold at least as many entries, or getView
     * throws IndexOutOfBoundsException.
     */
    public static List<String> suggestionList2 ;

    Context context;

    public suggestion_adapter(Context context, int layoutResourceId,List<String> suggestionList,List<String> suggestionList2) {
        super(context, layoutResourceId, suggestionList);

        this.context = context;
        this.suggestionList = suggestionList;
        this.suggestionList2 = suggestionList2;
        this.layoutResId=layoutResourceId;
    }

    @Override
    public int getCount() {
        return suggestionList.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The passed convertView is not reused; a new row is inflated on every call.
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup)convertView);


        TextView st1 = (TextView) convertView.findViewById(R.id.tv1);
        TextView st2 = (TextView) convertView.findViewById(R.id.tv2);
        st1.setText(suggestionList2.get(position));
        st2.setText((CharSequence) getItem(position));




    return convertView;
    }
}
