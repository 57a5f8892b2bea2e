/*
 * Shows each string of the given list as one default_sample_size_item row. When a row is tapped,
 * that row's string goes to the DefaultSampleSizeInterface given at construction.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeno.kml.R;
import com.interfaces.DefaultSampleSizeInterface;

import java.util.ArrayList;

/**
 * The sample sizes to choose from; tapping a row hands its size to the interface.
 */
public class AdapterDefaultSampleSize extends BaseAdapter {

    /**
     * Static, so all instances share it, and each constructor call replaces it with the inflater
     * of the latest context.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<String> data;
    private DefaultSampleSizeInterface sampleSizeInterface;

    public AdapterDefaultSampleSize(Context context, ArrayList<String> data, DefaultSampleSizeInterface sampleSizeInterface) {
        this.data = data;
        this.sampleSizeInterface = sampleSizeInterface;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string; getView and onClick read the size text from
        // data directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its text and click listener are set again below,
        // so it never keeps an earlier row's value.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.default_sample_size_item, null);
        }
        ((TextView) convertView.findViewById(R.id.txt_sample_size)).setText(data.get(position));
        // The listener is replaced on every bind and captures the final position, so a tap reports
        // the string at the position this view was last bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sampleSizeInterface.defaultSampleSize(data.get(position));
            }
        });
        return convertView;
    }
}
