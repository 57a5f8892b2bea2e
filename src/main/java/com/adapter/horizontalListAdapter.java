/*
 * Shows each ProductSampleModel as a row of the layout given at construction, with its image
 * loaded through the Volley ImageLoader and its shade name. The adapter keeps its own selection
 * list. Each tap toggles one sample in that list, updates that view's selected state and passes
 * the whole list to the SelectedProductsInterface.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calmeno.kml.R;
import com.interfaces.SelectedProductsInterface;
import com.model.ProductSampleModel;

import java.util.ArrayList;

/**
 * The colour swatches of a product: its image and shade name each. A tap selects or deselects a
 * swatch and reports the selected ones.
 */
public class horizontalListAdapter extends BaseAdapter {

    private Context mContext;
    private int layoutId;
    private ArrayList<ProductSampleModel> data;
    private ImageLoader imageLoader;
    private SelectedProductsInterface selectedProductsInterface;
    /**
     * The samples chosen so far, in tap order; contains and remove match entries through
     * ProductSampleModel.equals.
     */
    private ArrayList<ProductSampleModel> selected = new ArrayList<ProductSampleModel>();

    public horizontalListAdapter(Context context, int layoutId, ArrayList<ProductSampleModel> data,
                                 ImageLoader imageLoader, SelectedProductsInterface selectedProductsInterface) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.data = data;
        this.imageLoader = imageLoader;
        this.selectedProductsInterface = selectedProductsInterface;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false gives the row the list's layout params without attaching
            // it.
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        final ProductSampleModel sample = data.get(position);
        ((NetworkImageView) convertView.findViewById(R.id.img_hsv_swatch)).setImageUrl(sample.getImgUrl(), imageLoader);
        ((TextView) convertView.findViewById(R.id.txt_hsv_shade)).setText(sample.getShadeName());
        // Restores the selected look from the list, because a recycled view may still show the
        // state of the sample it held before.
        convertView.setSelected(selected.contains(sample));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns true when the sample was selected, and removing it deselects it;
                // otherwise the sample is added. For example, tapping sample A twice gives [A]
                // after the first tap and [] after the second.
                if (!selected.remove(sample)) {
                    selected.add(sample);
                }
                v.setSelected(selected.contains(sample));
                // After every tap, including one that leaves it empty, the adapter's own list is
                // passed itself rather than a new list.
                selectedProductsInterface.selectProducts(selected);
            }
        });
        return convertView;
    }
}
