package com.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Service types for the new-address spinner. getItem gives the type text itself, which is what the
 * form compares with its "Service type" placeholder and sends.
 */
public class AdapterServiceTypeSpinner extends ArrayAdapter<String> {

    public AdapterServiceTypeSpinner(Context context, ArrayList<String> serviceTypes) {
        super(context, android.R.layout.simple_spinner_item, serviceTypes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
