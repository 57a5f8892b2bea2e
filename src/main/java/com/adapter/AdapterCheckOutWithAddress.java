/*
 * Builds the rows of a checkout list in which section items become address headers and entry items
 * become product rows with up and down arrows for LEG_PANEL and QTY. Each arrow reads the current
 * value from the EntryItem held in the list, moves it one step within a fixed range and shows the
 * new value. The edits therefore live in the same model objects the caller passed in. A long press
 * on a product row reports its position through CheckoutWithAddressInterface.getItemsList. Every
 * row with an item is inflated fresh on each getView call rather than reused.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.toolbox.ImageLoader;
import com.database.Database;
import com.interfaces.CheckoutWithAddressInterface;
import com.interfaces.Item;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.EntryItem;
import com.model.OrderModel;
import com.model.SectionItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Extends ArrayAdapter over the same items list it keeps in items, so the count the base class
 * reports and the lookup in getView use one list.
 */
public class AdapterCheckOutWithAddress extends ArrayAdapter<Item> {
    private Context context;
    private ArrayList<Item> items;
    private LayoutInflater vi;
    private Database db;
    private KMLPreferenceManager preferenceManager;
    ArrayList<OrderModel> orderObj = new ArrayList<>();
    private CheckoutWithAddressInterface addressInterface;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();


    /**
     * Keeps references to items and orderModels rather than copies, and creates one Database and
     * fetches the KMLPreferenceManager once per adapter.
     */
    public AdapterCheckOutWithAddress(Context context, ArrayList<Item> items, ArrayList<OrderModel> orderModels, CheckoutWithAddressInterface addressInterface) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.orderObj = orderModels;
        vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        db = new Database(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        this.addressInterface = addressInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null item skips both branches, and convertView is returned as it was passed in.
        final Item i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                SectionItem si = (SectionItem) i;
                // Section rows ignore convertView and are inflated again each time, so no state
                // from a recycled row needs to be cleared.
                v = vi.inflate(R.layout.checkout_list_with_address_header, null);
                TextView txtMeterYard = (TextView) v.findViewById(R.id.valuesTextView);
                // The header's unit label comes from the LENGTH_UOM user record in lower case, so
                // a record of METER shows as meter.
                txtMeterYard.setText(preferenceManager.getUserRecord("LENGTH_UOM").toLowerCase());
                // Clearing both listeners and long-clickability keeps headers from reacting to
                // taps or long presses.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                TextView sectionView = (TextView) v.findViewById(R.id.txt_ma_address);
                sectionView.setText(si.getAddress1());
            } else {
                final EntryItem ei = (EntryItem) i;
                v = vi.inflate(R.layout.checkout_with_address_list_item, null);
                TextView productName = (TextView) v.findViewById(R.id.mc_sample_name);
                ImageView productImage = (ImageView) v.findViewById(R.id.mc_sample_pic);
                final TextView legPanel = (TextView) v.findViewById(R.id.textView1);
                final TextView meters = (TextView) v.findViewById(R.id.txt_meter);
                final ImageView imgPanelTop = (ImageView) v.findViewById(R.id.imageView1);
                ImageView imgPanelBottom = (ImageView) v.findViewById(R.id.imageView2);
                ImageView imgMeterTop = (ImageView) v.findViewById(R.id.img_meter_top);
                ImageView imgMeterBottom = (ImageView) v.findViewById(R.id.img_meter_bottom);

                productName.setText(ei.getARTICLE_NAME());
                // Picasso loads the image URL asynchronously and shows cart_placeholder_h while
                // loading and when the load fails.
                Picasso.with(context).load(ei.getImgUrl()).placeholder(R.drawable.cart_placeholder_h).error(R.drawable.cart_placeholder_h).into(productImage);

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning false leaves the long press marked as not handled after the
                        // position has been reported.
                        addressInterface.getItemsList(position);
                        return false;
                    }
                });
                // Prefixing with the empty string turns the int into text, because setText with an
                // int would treat it as a resource id.
                legPanel.setText("" + ((EntryItem) i).getLEG_PANEL());
                meters.setText("" + ((EntryItem) i).getQTY());

                imgPanelTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The value is incremented before the test, so LEG_PANEL can rise to at
                        // most 3: from 2 it becomes 3, and from 3 the step gives 4, fails the test
                        // and nothing changes.
                        int xCount = ((EntryItem) i).getLEG_PANEL();
                        if (++xCount <= 3) {
                            ((EntryItem) i).setLEG_PANEL(xCount);
                            legPanel.setText("" + ((EntryItem) i).getLEG_PANEL());
                        }

                    }
                });
                imgPanelBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // This mirrors the up arrow: from 1 LEG_PANEL becomes 0, and from 0 the
                        // step gives -1, fails the test and the value stays 0.
                        int xCount = ((EntryItem) i).getLEG_PANEL();
                        if (--xCount >= 0) {
                            ((EntryItem) i).setLEG_PANEL(xCount);
                            legPanel.setText("" + ((EntryItem) i).getLEG_PANEL());
                        }
                    }
                });
                imgMeterTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // QTY rises one step at a time to at most 10; from 10 the step gives 11
                        // and is dropped.
                        int yCount = ((EntryItem) i).getQTY();
                        if (++yCount <= 10) {
                            ((EntryItem) i).setQTY(yCount);
                            meters.setText("" + ((EntryItem) i).getQTY());
                        }

                    }
                });


                imgMeterBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // QTY falls to at least 0, and the inner test only stores a result of 10
                        // or less, so 4 becomes 3 while 0 stays 0.
                        int yCount = ((EntryItem) i).getQTY();
                        if (--yCount >= 0) {
                            if (yCount <= 10) {
                                ((EntryItem) i).setQTY(yCount);
                                meters.setText("" + ((EntryItem) i).getQTY());
                            }
                        }

                    }
                });


            }
        }
        return v;
    }

    /**
     * Shows msg as a short toast in the adapter's context.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
