/*
 * Lists past orders through a recycled view holder and shows the order number, date and status of
 * each OrderHistoryModel. The row background and the status text colour depend on the status. The
 * values pending, completed and cancelled, compared without regard to case, each get their own
 * pair of colours. A tap on a row passes its position to OrderHistoryInterface.position.
 */
package com.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.interfaces.OrderHistoryInterface;
import com.calmeno.kml.R;
import com.model.OrderHistoryModel;

import java.util.ArrayList;

public class AdapterOrderHistory extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private OrderHistoryInterface historyInterface;
    private ArrayList<OrderHistoryModel> data;
    private Context mContext;
    /**
     * Because holder is a field, each getView call overwrites it with the Holder of the row being
     * bound.
     */
    Holder holder = null;

    public AdapterOrderHistory(Context context, ArrayList<OrderHistoryModel> data, OrderHistoryInterface historyInterface) {
        this.historyInterface = historyInterface;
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
        // Returns the position rather than the OrderHistoryModel; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_histroy_list_item, null);
            holder = new Holder();
            holder.txtOrderDate = (TextView) convertView.findViewById(R.id.txt_order_date);
            holder.txtOrderId = (TextView) convertView.findViewById(R.id.txt_order_number);
            holder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txt_order_status);
            holder.imgOrder = (ImageView) convertView.findViewById(R.id.img_order_status);
            holder.orderLayout=(RelativeLayout)convertView.findViewById(R.id.rl_order);
            // The status view's colours from the layout are saved once for each inflated row, so
            // that later binds can restore them.
            holder.statusColors = holder.txtOrderStatus.getTextColors();
            // Set tag
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // Order ids are shown after the prefix Order#, so an id of 1042 shows as Order# 1042.
        holder.txtOrderId.setText("Order# " + data.get(position).getOrderId());
        holder.txtOrderDate.setText(data.get(position).getOrderDate());
        // Row colours depend on the order status; any other status shows with the layout's own
        // colours, not those of the order this row showed before.
        holder.orderLayout.setBackgroundColor(Color.TRANSPARENT);
        holder.txtOrderStatus.setText(data.get(position).getOrderStatus());
        holder.txtOrderStatus.setTextColor(holder.statusColors);
        // Each branch sets a background colour and a status colour from hex strings parsed by
        // Color.parseColor. The tests ignore case, so Completed and COMPLETED reach the same
        // branch.
        if (data.get(position).getOrderStatus().equalsIgnoreCase("pending")) {

            holder.orderLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
            holder.txtOrderStatus.setText(data.get(position).getOrderStatus());
            holder.txtOrderStatus.setTextColor(Color.parseColor("#898989"));
        }
        // The three tests are separate ifs, but a status can equal at most one of the three words,
        // so at most one branch runs.
        if (data.get(position).getOrderStatus().equalsIgnoreCase("completed")) {
            holder.orderLayout.setBackgroundColor(Color.parseColor("#ECF5F2"));
            holder.txtOrderStatus.setText(data.get(position).getOrderStatus());
            holder.txtOrderStatus.setTextColor(Color.parseColor("#177B57"));

        }
        if (data.get(position).getOrderStatus().equalsIgnoreCase("cancelled")) {
            holder.orderLayout.setBackgroundColor(Color.parseColor("#F5ECED"));
            holder.txtOrderStatus.setText(data.get(position).getOrderStatus());
            holder.txtOrderStatus.setTextColor(Color.parseColor("#A72A28"));
        }
        // The listener is set on every bind so that a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historyInterface.position(position);
            }
        });

        return convertView;
    }


    /**
     * Caches a row's child views together with the saved status colours.
     */
    public class Holder {
        TextView txtOrderId;
        TextView txtOrderStatus;
        TextView txtOrderDate;
        ImageView imgOrder;
        RelativeLayout orderLayout;
        ColorStateList statusColors;
    }

}
