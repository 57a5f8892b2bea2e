package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip that shows every item of an adapter in one scrolling row.
 */
public class CustomHorizontalScrollview extends HorizontalScrollView {

    public CustomHorizontalScrollview(Context context) {
        super(context);
    }

    public CustomHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the row's items with the adapter's views.
     */
    public void setAdapter(Context context, Adapter adapter) {
        removeAllViews();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
        addView(row);
    }
}
