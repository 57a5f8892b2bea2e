/*
 * Shows an order's contents as a mixed list: section items become address headers with a tracking
 * number, and entry items become product rows with spec-sheet and track buttons. Every tap goes to
 * OrderDetailTrackingIdInterface.trackingId. The second argument is "tid" for tracking taps and
 * "ss" for spec-sheet taps, and the first or third argument carries the matching value. Every row
 * with an item is inflated anew on each getView call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppController;
import com.android.volley.toolbox.ImageLoader;
import com.interfaces.Item;
import com.interfaces.OrderDetailTrackingIdInterface;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.EntryItem;
import com.model.SectionItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterOrderDetail extends ArrayAdapter<Item> {
    private Context context;
    private ArrayList<Item> items;
    private LayoutInflater vi;
    private KMLPreferenceManager preferenceManager;
    private OrderDetailTrackingIdInterface trackingIdInterface;
    private ArrayList<String> sampleNumberArrayList;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public AdapterOrderDetail(Context context, ArrayList<Item> items, ArrayList<String> sampleNumberArrayList, OrderDetailTrackingIdInterface trackingIdInterface) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.sampleNumberArrayList=sampleNumberArrayList;
        this.trackingIdInterface = trackingIdInterface;
        vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        preferenceManager = KMLPreferenceManager.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null item leaves convertView untouched and returns it.
        final Item i = items.get(position);

        if (i != null) {
            if (i.isSection()) {
                final SectionItem si = (SectionItem) i;
                v = vi.inflate(R.layout.order_history_address_header, null);
                // Headers drop click and long-press handling, which leaves only the tracking id
                // text tappable.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                TextView name = (TextView) v.findViewById(R.id.txt_sa_name);
                name.setText(si.getName());

                TextView address1 = (TextView) v.findViewById(R.id.txt_sa_address1);
                // The four address lines are joined with single spaces into one label.
                address1.setText(si.getAddress1() + " " + si.getAddress2() + " " + si.getAddress3() + " " + si.getAddress4());

                TextView trackingId = (TextView) v.findViewById(R.id.mc_tracking_id);
                final String tId = si.getTrackServiceNo();
                // A tracking number stored as the text NULL, in any letter case, is shown blank,
                // but a tap still passes the raw value to trackingId.
                if (tId.equalsIgnoreCase("NULL")) {
                    trackingId.setText("");
                } else {
                    trackingId.setText(tId);
                }
                trackingId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackingIdInterface.trackingId(tId, "tid","");
                    }
                });
            } else {
                EntryItem ei = (EntryItem) i;
                v = vi.inflate(R.layout.order_history_detail_list_item, null);
                ImageView productImage = (ImageView) v.findViewById(R.id.mc_sample_pic);

                TextView articleName = (TextView) v.findViewById(R.id.article_name);
                TextView sampleType = (TextView) v.findViewById(R.id.sample_type);
                TextView shadeName = (TextView) v.findViewById(R.id.shade_name);
                TextView sampleNumber = (TextView) v.findViewById(R.id.sample_number);
                TextView btnSpecSheet = (TextView) v.findViewById(R.id.btn_spec_sheet);
                TextView btnTrack = (TextView) v.findViewById(R.id.btn_track);

                // Each button carries its EntryItem as a tag, and its click handler reads the item
                // back from the tag instead of capturing ei.
                btnSpecSheet.setTag(ei);
                btnTrack.setTag(ei);

                articleName.setText(ei.getArticleName());
                // The views named sampleType, shadeName and sampleNumber show the shade name, the
                // panel count and the quantity, in that order.
                sampleType.setText(ei.getShadeName());
                shadeName.setText("Panel: " + ei.getLegPanel());
                sampleNumber.setText("Qty: " + ei.getQty());

                // Appending the empty string turns the tracking id into text, whatever its type.
                btnTrack.setText(ei.getTrackingId()+"");

                Picasso.with(context).load(ei.getMediumImage()).placeholder(R.drawable.cart_placeholder_h).error(R.drawable.cart_placeholder_h).into(productImage);
                btnSpecSheet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EntryItem ei = (EntryItem) view.getTag();
                        // Spec-sheet taps send an empty tracking id, the mode ss and the sample
                        // number as text.
                        trackingIdInterface.trackingId("","ss",ei.getSampleNumber()+"");
                    }
                });
                btnTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EntryItem ei = (EntryItem) view.getTag();
                        // Track taps send the tracking id as text, the mode tid and an empty
                        // sample number.
                        trackingIdInterface.trackingId(ei.getTrackingId()+"","tid","");
                    }
                });
            }
        }
        return v;
    }
}
