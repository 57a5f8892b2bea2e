/*
 * Shows spec-sheet lines as name and value pairs, one SpecSheetModel per row, and reuses rows
 * through a view holder stored in each row's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeno.kml.R;
import com.model.SpecSheetModel;

import java.util.ArrayList;

public class AdapterOrderSpecSheet extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private ArrayList<SpecSheetModel> data;
    private Context mContext;
    Holder holder = null;

    public AdapterOrderSpecSheet(Context context, ArrayList<SpecSheetModel> data) {
        this.data = data;
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the SpecSheetModel; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up only when a row is first inflated; recycled rows bring their
        // Holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_spec_sheet_item, null);
            holder = new Holder();
            holder.tvSpecItem = (TextView) convertView.findViewById(R.id.tv_spec_item);
            holder.tvSpecDetail = (TextView) convertView.findViewById(R.id.tv_spec_detail);
            // Set tag
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        // The left view shows getNames and the right view shows getVal for the model at this
        // position.
        holder.tvSpecItem.setText(data.get(position).getNames());
        holder.tvSpecDetail.setText(data.get(position).getVal());
        return convertView;
    }


    public class Holder {
        TextView tvSpecItem;
        TextView tvSpecDetail;
    }

}
