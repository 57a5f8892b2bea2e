/*
 * Callback that delivers a list of selected AddressModel objects at once.
 */
package com.interfaces;

import com.model.AddressModel;

import java.util.ArrayList;

public interface MultiAddressInterface {
    public void getSelectedAddresses(ArrayList<AddressModel> addressModels);
}
