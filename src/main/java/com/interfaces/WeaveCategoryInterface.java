/*
 * Callback handed to the weave list adapter; it receives the chosen weave category.
 */
package com.interfaces;

public interface WeaveCategoryInterface {
    void weaveCategoryData(String weaveCategory);
}
