package com.adapter;

import android.content.Context;

import com.interfaces.FilterChoiceInterface;
import com.interfaces.WeaveCategoryInterface;

import java.util.ArrayList;

/**
 * The sub-categories of the chosen weave or blend, one row each; a tap on a row reports its value.
 */
public class CustomAdapterWeaveCategory extends AdapterFilterDetails {

    public CustomAdapterWeaveCategory(Context context, ArrayList<String> data, final WeaveCategoryInterface listener) {
        super(context, data, new FilterChoiceInterface() {
            @Override
            public void filterData(String choice) {
                listener.weaveCategoryData(choice);
            }
        });
    }
}
