/*
 * Callback that reports a position, as an int, to its listener.
 */
package com.interfaces;

public interface OrderHistoryInterface {
    void position(int pos);
}
