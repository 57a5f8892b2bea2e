/*
 * Callback that receives a total item count as an int.
 */
package com.interfaces;

public interface CheckoutWithAddressInterface {
    public void getItemsList(int totalItems);
}
