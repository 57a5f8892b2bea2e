/*
 * Single-method callback that receives an Event to act on.
 */
package com.event;

public interface EventRunnable {

    void run(Event event);

}
