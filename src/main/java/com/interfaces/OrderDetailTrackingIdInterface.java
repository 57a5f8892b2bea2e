/*
 * Callback carrying a tracking id, a courier name and a link as strings.
 */
package com.interfaces;

public interface OrderDetailTrackingIdInterface {
     void trackingId(String trackingId, String courier, String link);
}
