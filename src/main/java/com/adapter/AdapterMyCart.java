/*
 * Lists cart entries through a recycled view holder and keeps each row's leg panel and meter
 * counts in the Database, keyed by the entry's cart item id. Binding reads both counts from the
 * database and shows them, or shows the defaults 0 and 1 when either one is missing. The four
 * arrow buttons read the stored count, step it within a range, write it back with updateLegPanel
 * or updateMeters and refresh the label. A long press hands the cart item id to
 * DeleteProductInterface.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.AppController;
import com.android.volley.toolbox.ImageLoader;
import com.database.Database;
import com.interfaces.DeleteProductInterface;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.MyCartModel;
import com.squareup.picasso.Picasso;
import com.widget.MyProgressDialog;

import java.util.ArrayList;

public class AdapterMyCart extends BaseAdapter {
    /**
     * The field is static, so every AdapterMyCart shares one inflater, and each constructor
     * replaces it with one from its own context.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<MyCartModel> arrayList = new ArrayList<>();
    private DeleteProductInterface deleteProductInterface;
    private Database db;
    private Context mContext;
    private MyProgressDialog mDialog;
    private KMLPreferenceManager preferenceManager;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();


    /**
     * The caller's list is kept by reference, so getCount follows later changes to it.
     */
    public AdapterMyCart(Context context, ArrayList<MyCartModel> arrayList, DeleteProductInterface deleteProductInterface) {
        this.deleteProductInterface = deleteProductInterface;
        this.arrayList = arrayList;
        mContext = context;
        mDialog = new MyProgressDialog(mContext);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = new Database(mContext);
        preferenceManager = KMLPreferenceManager.getInstance(mContext);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the MyCartModel at that position; getItemId
        // returns the position as well.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row brings its
        // Holder back through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.my_cart_list_item, null);
            holder = new Holder();
            holder.img = (ImageView) view.findViewById(R.id.mc_sample_pic);
            holder.productName = (TextView) view.findViewById(R.id.mc_sample_name);
            holder.twillSize = (TextView) view.findViewById(R.id.my_cart_sample_twill_size);
            holder.txtPanel = (TextView) view.findViewById(R.id.txtPanel);
            holder.txtMeter = (TextView) view.findViewById(R.id.txtMeter);
            holder.imgPanelTop = (ImageView) view.findViewById(R.id.imgPanelTop);
            holder.imgPanelBottom = (ImageView) view.findViewById(R.id.imgPanelBottom);
            holder.imgMeterTop = (ImageView) view.findViewById(R.id.imgMeterTop);
            holder.imgMeterBottom = (ImageView) view.findViewById(R.id.imgMeterBottom);

            // Set tag
            view.setTag(holder);
        } else
            holder = (Holder) view.getTag();
        holder.productName.setText(arrayList.get(position).getSampleName());
        // The twillSize view shows the entry's sample id.
        holder.twillSize.setText(arrayList.get(position).getSampleId());
        Picasso.with(mContext).load(arrayList.get(position).getImgUrl()).placeholder(R.drawable.cart_placeholder_h).error(R.drawable.cart_placeholder_h).into(holder.img);


        //for leg panel
        if ((db.getLegPanel(arrayList.get(position).getCartItemId()) != null) && (db.getMeters(arrayList.get(position).getCartItemId()) != null)) {
            // Both stored counts must be present to be shown; if only one is stored, the row shows
            // the defaults for both.
            holder.txtPanel.setText("" + db.getLegPanel(arrayList.get(position).getCartItemId()));
            holder.txtMeter.setText("" + db.getMeters(arrayList.get(position).getCartItemId()));
        } else {
            // The defaults shown when nothing is stored are 0 panels and 1 meter, and they are not
            // written to the database here.
            holder.txtPanel.setText("0");
            holder.txtMeter.setText("1");

        }

        // Listeners are set on every bind, because a recycled row must act on its current position
        // rather than the one it was created for.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteProductInterface.getProductId(arrayList.get(position).getCartItemId());
                // Returning true consumes the long press once the id has been passed on.
                return true;
            }
        });
        holder.imgPanelTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no stored leg panel value, the click stores "1" and shows it.
                if (db.getLegPanel(arrayList.get(position).getCartItemId()) != null) {
                    // Stored values are strings, and Integer.parseInt throws NumberFormatException
                    // if one is not a plain integer. From 2 the step stores and shows 3; from 3 it
                    // would give 4 and nothing changes.
                    int xCount = Integer.parseInt(db.getLegPanel(arrayList.get(position).getCartItemId()));
                    if (++xCount <= 3) {
                        db.updateLegPanel(arrayList.get(position).getCartItemId(), Integer.toString(xCount));

                        // After the update the label is read back from the database instead of
                        // being set from xCount.
                        holder.txtPanel.setText("" + db.getLegPanel(arrayList.get(position).getCartItemId()));
                    }
                } else {
                    db.updateLegPanel(arrayList.get(position).getCartItemId(), "1");
                    holder.txtPanel.setText("1");
                }
            }
        });
        holder.imgPanelBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (db.getLegPanel(arrayList.get(position).getCartItemId()) != null) {
                    int xCount = Integer.parseInt(db.getLegPanel(arrayList.get(position).getCartItemId()));
                    // Panel counts fall no lower than 0: from 1 the step stores 0, and from 0
                    // nothing changes.
                    if (--xCount >= 0) {
                        db.updateLegPanel(arrayList.get(position).getCartItemId(), Integer.toString(xCount));
                        holder.txtPanel.setText("" + db.getLegPanel(arrayList.get(position).getCartItemId()));
                    }
                } else {
                    // With no stored value only the label is reset to 0; nothing is written to the
                    // database.
                    holder.txtPanel.setText("0");
                }
            }
        });
        holder.imgMeterTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (db.getMeters(arrayList.get(position).getCartItemId()) != null) {
                    int yCount = Integer.parseInt(db.getMeters(arrayList.get(position).getCartItemId()));
                    // Meters rise to at most 10, and the label is set from yCount directly instead
                    // of being read back.
                    if (++yCount <= 10) {
                        db.updateMeters(arrayList.get(position).getCartItemId(), Integer.toString(yCount));
                        holder.txtMeter.setText("" + yCount);
                    }
                } else {
                    // With no stored meters value the label shows 1 and the database is left as it
                    // is.
                    holder.txtMeter.setText("1");
                }
            }
        });
        holder.imgMeterBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (db.getMeters(arrayList.get(position).getCartItemId()) != null) {
                    int yCount = Integer.parseInt(db.getMeters(arrayList.get(position).getCartItemId()));
                    // Meters fall to at least 0, and the inner test only lets a result of 10 or
                    // less be stored, so 5 becomes 4.
                    if (--yCount >= 0) {
                        if (yCount <= 10) {
                            db.updateMeters(arrayList.get(position).getCartItemId(), Integer.toString(yCount));
                            holder.txtMeter.setText("" + yCount);
                        }
                    }
                } else {
                    // Here too a missing value only shows 1 and stores nothing.
                    holder.txtMeter.setText("1");
                }
            }
        });

        return view;
    }


    /**
     * Holds a row's child views so getView looks them up only once for each inflated row.
     */
    public class Holder {
        ImageView img;
        TextView productName;
        TextView twillSize;
        TextView txtPanel;
        TextView txtMeter;
        ImageView imgPanelTop, imgPanelBottom, imgMeterTop, imgMeterBottom;

    }


}
