/*
 * Event with no data; only its type tells subscribers what it means.
 */
package com.event;

public class LaunchOrderHistoryFragment extends Event {

    public LaunchOrderHistoryFragment() {
    }
}
