/*
 * Callback that passes an integer product id to its listener.
 */
package com.interfaces;

public interface DeleteProductInterface {
   void getProductId(int productId);
}
