/*
 * Renders a review list whose Items are either section headers or entries. Headers show a name, a
 * joined address and the stored length unit, with a divider that the first row hides. Entries show
 * article name, a network image, shade, leg panel and quantity. getView picks the layout by
 * isSection() and inflates a fresh view for every non-null item instead of reusing convertView.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.AppController;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.database.Database;
import com.interfaces.Item;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.EntryItem;
import com.model.SectionItem;

import java.util.ArrayList;

/**
 * Passes 0 as the layout resource to ArrayAdapter because getView inflates its own layouts and
 * never uses the default one.
 */
public class AdapterReview extends ArrayAdapter<Item> {
    private Context context;
    private ArrayList<Item> items;
    private LayoutInflater vi;
    private Database db;
    /**
     * Hold the leg panel and quantity of the entry row most recently bound; they are read only
     * inside that same getView call.
     */
    private int x, y;
    /**
     * Fetched from the AppController singleton when the field initializes, so that singleton must
     * exist before this adapter is constructed.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private KMLPreferenceManager preferenceManager;

    public AdapterReview(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context        = context;
        this.items          = items;
        vi                  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferenceManager   = KMLPreferenceManager.getInstance(context);
    }

    /* This method used to create, inflate and assign the row widgets and set values to them. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v          = convertView;
        db              = new Database(context);
        final Item i    = items.get(position);
        // A null item skips both branches and returns convertView unchanged, which can itself be
        // null.
        if (i != null) {
            if (i.isSection()) {
                final SectionItem si    = (SectionItem) i;
                v                       = vi.inflate(R.layout.review_list_header, null);

                /* Assigning the view parameters are null because we have to disable all click and long click event for our section item. */
                TextView txtMeterYard   = (TextView)v.findViewById(R.id.txtValues);
                TextView bottomView     = (TextView)v.findViewById(R.id.list_bottom_view);
                // Every header shows the same unit, read from the stored user record rather than
                // from the section item.
                txtMeterYard.setText(preferenceManager.getUserRecord("LENGTH_UOM"));
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);
                // Setting parent item data like Name, Address etc.
                TextView name           = (TextView)v.findViewById(R.id.txt_sa_name);
                name.setText(si.getName());
                TextView address1       = (TextView)v.findViewById(R.id.txt_sa_address1);
                // The four address parts are joined with single spaces, so empty parts leave extra
                // spaces. The bottom view below is hidden only for position 0, so a header at the
                // top of the list has no divider above it.
                address1.setText(si.getAddress1() + " " + si.getAddress2() + " " + si.getAddress3() + " " + si.getAddress4());

                // Hide bottom view when list no need to show. like : first item
                if (position == 0)
                    bottomView.setVisibility(View.GONE);
                else
                    bottomView.setVisibility(View.VISIBLE);

            } else {
                // This part is for child items.
                final EntryItem ei      = (EntryItem) i;
                // A new view is inflated on each call because a recycled view could be of either
                // layout.
                v                       = vi.inflate(R.layout.review_list_item, null);
                TextView productName    = (TextView) v.findViewById(R.id.mc_sample_name);
                NetworkImageView productImage = (NetworkImageView)v.findViewById(R.id.mc_sample_pic);
                TextView color          = (TextView) v.findViewById(R.id.mc_color_name);
                TextView legPanel       = (TextView) v.findViewById(R.id.mc_panel);
                TextView meters         = (TextView) v.findViewById(R.id.mc_meter);
                // Setting children items data.
                productName.setText(ei.getARTICLE_NAME());
                // The NetworkImageView loads the URL through the shared ImageLoader, which caches
                // and cancels the request when the view is rebound.
                productImage.setImageUrl(ei.getImgUrl(), imageLoader);
                color.setText(ei.getSHADE_NAME());
                // The ints are turned into text with "" + value, since setText(int) would treat
                // the number as a resource id; e.g. a leg panel of 2 and a quantity of 15 show "2"
                // and "15".
                x                       = ei.getLEG_PANEL();
                y                       = ei.getQTY();
                legPanel.setText(""+x);
                meters.setText("" + y);
            }
        }
        return v;
    }
}
