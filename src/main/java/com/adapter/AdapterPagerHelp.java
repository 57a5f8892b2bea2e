/*
 * Builds one ImageView per URL, fitted to the centre, when the ViewPager asks for a page. Picasso
 * loads the image into it, and the view is removed when the pager drops the page.
 */
package com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmeno.kml.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per help image, loaded from its URL.
 */
public class AdapterPagerHelp extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> imageUrls;

    public AdapterPagerHelp(Context context, ArrayList<String> imageUrls) {
        this.mContext = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches its key by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder shows until Picasso has loaded the image from the URL at this position.
        Picasso.with(mContext).load(imageUrls.get(position)).placeholder(R.drawable.main_placeholder_h).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with addView in instantiateItem; pages the pager discards are taken out of the
        // container here.
        container.removeView((View) object);
    }
}
