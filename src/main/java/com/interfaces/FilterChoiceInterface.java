/*
 * Callback that hands a single filter choice string to its listener.
 */
package com.interfaces;

public interface FilterChoiceInterface {
    void filterData(String filterChoice);
}
