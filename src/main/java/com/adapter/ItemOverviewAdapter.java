/*
 * Gives the pager one FabricProductDetailsFragment per element of the products array. The fragment
 * receives only its index as "position", so it must look up its product itself.
 */
package com.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fragment.FabricProductDetailsFragment;

import org.json.JSONArray;

/**
 * One product detail page per entry of the multi-product result; each page finds its entry by
 * the "position" argument.
 */
public class ItemOverviewAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only for the page count; the fragments are not handed this array.
     */
    private JSONArray products;

    public ItemOverviewAdapter(FragmentManager fm, Activity activity, JSONArray products) {
        super(fm);
        this.products = products;
    }

    @Override
    public Fragment getItem(int position) {
        FabricProductDetailsFragment fragment = new FabricProductDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages instead of a NullPointerException.
        return products == null ? 0 : products.length();
    }
}
