package com.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The divisions of the sign-up spinner; each item is the division's name.
 */
public class AdapterDivisions extends ArrayAdapter<String> {

    public AdapterDivisions(Context context, ArrayList<String> divisions) {
        super(context, android.R.layout.simple_spinner_item, divisions);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
