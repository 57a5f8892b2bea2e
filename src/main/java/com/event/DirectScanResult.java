/*
 * Bus event that carries the server's reply to a scan, unchanged.
 */
package com.event;

import org.json.JSONObject;

public class DirectScanResult extends Event {

    public JSONObject response = null;

    public DirectScanResult(JSONObject response) {
        this.response = response;
    }
}
