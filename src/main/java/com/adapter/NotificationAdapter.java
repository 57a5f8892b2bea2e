/*
 * Binds each NotificationModel to a notification_list_item row, showing its title, short
 * description and time difference. Rows are recycled through a Holder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeno.kml.R;
import com.model.NotificationModel;

import java.util.ArrayList;

/**
 * Notification list: title, short description and how long ago it was received, one row per
 * NotificationModel.
 */
public class NotificationAdapter extends BaseAdapter {

    /**
     * Static, so all instances share it, and each constructor call replaces it with the inflater
     * of the latest context.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<NotificationModel> data;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> data) {
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the model; getView reads the model from data itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row gets a Holder whose three text views are looked up once and stored as the tag.
        // A recycled row reads that Holder back, which works because every row this adapter
        // inflates carries one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_list_item, null);
            holder = new Holder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.txt_notification_title);
            holder.tvShortDesc = (TextView) convertView.findViewById(R.id.txt_notification_short_desc);
            holder.tvTime = (TextView) convertView.findViewById(R.id.txt_notification_time);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();
        // All three texts are set on every bind, so a recycled row never keeps the previous
        // notification's values.
        holder.tvTitle.setText(data.get(position).getTitle());
        holder.tvShortDesc.setText(data.get(position).getShortDesc());
        holder.tvTime.setText(data.get(position).getTimeDifference());
        return convertView;
    }

    /**
     * Caches one row's three TextViews so binding needs no lookups.
     */
    public class Holder {
        TextView tvTitle, tvShortDesc, tvTime;
    }
}
