/*
 * Adapter that shows InfographicsItem entries as rows with a title and an icon resource. Rows come
 * from layout_category_group, inflated in getView.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class IGArrayAdapter extends ArrayAdapter<InfographicsItem> {
    Context context = null;

    public IGArrayAdapter(Context context, ArrayList<InfographicsItem> values) {
        super(context, R.layout.item_nearest_org, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on each call but is only used when there is no view to reuse.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = convertView;
        // A recycled row is reused as is, so every view the list hands back must contain the text
        // and icon ids.
        if (v == null)
            v = inflater.inflate(R.layout.layout_category_group, parent, false);
        InfographicsItem item = getItem(position);
        TextView tv = (TextView)v.findViewById(R.id.text);
        tv.setText(item.title);
        ImageView iv = (ImageView)v.findViewById(R.id.icon);
        iv.setImageResource(item.icon.getResource());
        return v;
    }
}
