/*
 * Supplies rows for an AdapterView from a list of operator maps. Each row shows the operatorName
 * text and an image that Picasso loads from imgUrl. Only getCount and getView carry data: getItem
 * returns null and getItemId returns 0 for every position.
 */
package app.active.recharge.adapters.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class operator_adapter extends BaseAdapter {


    LayoutInflater inflater;

    ArrayList<HashMap<String, String>> operators;
    Context context;

    public operator_adapter(Context context, ArrayList<HashMap<String, String>> operators) {
        this.context = context;
        this.operators = operators;

        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return operators.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, final ViewGroup container) {
        // A new row is inflated on every call, with the passed-in view ignored and no parent given
        // to inflate. BaseAdapter builds its drop-down view through getView too, so both use this
        // layout.
        view = inflater.inflate(R.layout.operator_custom_spinner, null);
        ReplaceFont.ReplaceDefaultFont(container.getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        ReplaceFont.replaceFonts((ViewGroup) view);
        final ImageView icon = (ImageView) view.findViewById(R.id.imageView);
        final TextView name = (TextView) view.findViewById(R.id.textView);
        name.setText(operators.get(position).get("operatorName"));

        // A null imgUrl throws on toString. The light drawable shows while the image loads, and
        // both callbacks do nothing.
        Picasso.with(context).load(operators.get(position).get("imgUrl").toString()).placeholder(R.drawable.light).fit()
                .into(icon, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {
                    }
                });


        return view;
    }
}
