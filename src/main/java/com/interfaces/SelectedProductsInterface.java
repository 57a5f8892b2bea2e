/*
 * Callback that delivers a list of selected ProductSampleModel objects at once.
 */
package com.interfaces;

import com.model.ProductSampleModel;

import java.util.ArrayList;

public interface SelectedProductsInterface {
    public void selectProducts(ArrayList<ProductSampleModel> productSampleModels);
}
