/*
 * Lists the given strings as simple_list_item_1 rows and reports the tapped row's string to the
 * FilterChoiceInterface. CustomAdapterWeaveCategory reuses this class by wrapping its own listener
 * in one.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.interfaces.FilterChoiceInterface;

import java.util.ArrayList;

/**
 * The values of one filter type, one row each; a tap on a row reports its value as the choice.
 */
public class AdapterFilterDetails extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> data;
    private FilterChoiceInterface listener;

    public AdapterFilterDetails(Context context, ArrayList<String> data, FilterChoiceInterface listener) {
        this.mContext = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is why the row view itself is
            // cast to TextView below. Passing parent with false gives the row the list's layout
            // params without attaching it.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(data.get(position));
        // Set on every bind, so a recycled row reports the value at its new position rather than
        // the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.filterData(data.get(position));
            }
        });
        return convertView;
    }
}
