package com.utils;

import android.content.Context;
import android.util.Log;

/**
 * Screen tracking. The analytics service is not part of this build: screen names go to the log.
 */
public class KMLAnalytics {

    public static void screenTracking(Context context, String screenName) {
        Log.i("KMLAnalytics", screenName);
    }
}
