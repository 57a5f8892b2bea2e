/*
 * Reads a last known position once, in the constructor, trying GPS first and then the network, and
 * keeps it; the getters only report that stored fix and never ask again. canGetLocation is fixed
 * at construction and tells whether a fix was found, while the latitude and longitude getters
 * return 0 when none was. The settings dialog stands apart from this: it offers to open the system
 * location-source settings and needs a context that can show a dialog.
 */
package com.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Gives the device's last known position, from GPS or the network.
 */
public class GPSTracker {

    private final Context mContext;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        this.mContext = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The null check makes the network provider a fallback: it is asked only when GPS
                // is disabled or had no last fix.
                if (location == null && manager.isProviderEnabled(provider)) {
                    location = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // A missing location permission is handled like having no fix, so canGetLocation
            // becomes false instead of the constructor throwing.
            location = null;
        }
        canGetLocation = location != null;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
}
