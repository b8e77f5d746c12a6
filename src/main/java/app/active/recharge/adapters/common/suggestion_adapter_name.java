/*
 * Feeds a suggestion list whose rows pair a name from suggestionList in tv1 with the entry at the
 * same index of frag_user_list.list in tv2. getView inflates a new row from the given layout on
 * every call and applies the open-sans font through ReplaceFont before filling the two TextViews.
 * The count comes from suggestionList alone.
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
import app.active.recharge.fragment.others.frag_user_list;

import java.util.List;

public class suggestion_adapter_name extends ArrayAdapter {
    int layoutResId;
    public static List<String> suggestionList ;

    Context context;

    public suggestion_adapter_name(Context context, int layoutResourceId,List<String> suggestionList) {
        super(context, layoutResourceId, suggestionList);

        this.context = context;
        this.suggestionList = suggestionList;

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

        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ReplaceFont.ReplaceDefaultFont(parent.getContext(),
                "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup)convertView);


        TextView st1 = (TextView) convertView.findViewById(R.id.tv1);
        TextView st2 = (TextView) convertView.findViewById(R.id.tv2);
        st1.setText((CharSequence) getItem(position));
        // This text comes from another class's static list. That list must line up with
        // suggestionList by index and be at least as long, or this throws
        // IndexOutOfBoundsException.
        st2.setText(frag_user_list.list.get(position));




    return convertView;
    }
}
