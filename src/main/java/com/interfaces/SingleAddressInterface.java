/*
 * Callback that delivers a single AddressModel to its listener.
 */
package com.interfaces;

import com.model.AddressModel;

public interface SingleAddressInterface {
    public void getAddress(AddressModel addressModel);
}
