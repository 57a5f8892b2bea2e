/*
 * Gathers app-wide settings in static fields: the API base URL, screen labels, filter type codes,
 * a browser user agent and a few mutable values that other code reads and overwrites at run time.
 */
package com.utils;

public class Constants {

    /**
     * Read once when the class loads, so the kml.baseUrl system property must be set before any
     * code touches Constants for it to take effect.
     */
    public final static String baseUrl = System.getProperty("kml.baseUrl", "https://mapps.example/api/v1/");


    /**
     * A plain number with no unit fixed here; its meaning comes from the code that uses it.
     */
    public final static int DEFAULT_TIMEOUT = 30000;

    public final static boolean isDebugging = false;

    /**
     * Human-readable labels for screens; each is text only, and no code shown here compares or
     * parses them.
     */
    public final static String SPLASH = "Splash activity";
    public final static String MAIN_ACTIVITY = "Main activity";
    public final static String HOME_FRAGMENT = "Home fragment";
    public final static String FULL_SIZE_IMAGE_ACTIVITY = "Full size image activity";

    public final static String SCAN_BARCODE_FRAGMENT = "Scan barcode fragment";
    public final static String DIRECT_SCAN_FRAGMENT = "Direct scan fragment";
    public final static String SAMPLE_SCAN_FRAGMENT = "Sample scan fragment";
    public final static String FABRIC_PRODUCT_DETAILS_FRAGMENT = "Fabric product details fragment";
    public final static String SINGLE_PRODUCT_FRAGMENT = "Single product fragment";

    public final static String WEAVE_CATEGORY_FRAGMENT = "Weave category fragment";
    public final static String BLEND_CATEGORY_FRAGMENT = "Blend category fragment";

    public final static String SELECT_FABRIC_FRAGMENT = "Select fabric fragment";
    public final static String CHECK_OUT_FRAGMENT = "Check out fragment";
    public final static String SINGLE_ADDRESS_FRAGMENT = "Single address fragment";
    public final static String MULTI_ADDRESS_FRAGMENT = "Multi address fragment";
    public final static String NEW_ADDRESS_FRAGMENT = "New address fragment";
    public final static String CHECK_OUT_WITH_ADDRESS_FRAGMENT = "Check out with address fragment";

    public final static String SETTING_FRAGMENT = "Setting fragment";
    public final static String SETTING_DETAILS_FRAGMENT = "Setting details fragment";
    public final static String HELP_FRAGMENT = "Help fragment";
    public final static String PROFILE_FRAGMENT = "Profile fragment";
    public final static String MY_CART_FRAGMENT = "My cart fragment";
    public final static String ORDER_HISTORY_FRAGMENT = "Order history fragment";
    public final static String NOTIFICATION_FRAGMENT = "Notification fragment";
    public final static String NOTIFICATION_DETAIL_FRAGMENT = "Notification detial fragment";
    public final static String ORDER_DETAIL_FRAGMENT = "Order detail fragment";
    public final static String RATING_FRAGMENT = "Rating fragment";
    public final static String REVIEW_FRAGMENT = "Review fragment";
    public final static String TRACKING_WEB_VIEW_FRAGMENT = "Shipping order tracking fragment";
    public final static String FILTER_FRAGMENT = "Filter fragment";
    public final static String FILTER_DETAILS_FRAGMENT = "Filter details fragment";

    public final static String LOGIN_ACTIVITY = "Login activity";
    public final static String SIGN_UP_ACTIVITY = "Sign up activity";
    public final static String FORGOT_PASSWORD_ACTIVITY = "Forgot password activity";
    public final static String SIGN_UP_FRAGMENT = "Sign up fragment";

    public final static String PENDING_USER_FRAGMENT = "Pending user fragment";
    /**
     * This label and the next share the same text, so a lookup by value cannot tell the two apart.
     */
    public static final String CAMERA_PREVIEW = "Scanning preview";
    public static final String ZXING_CAMERA_PORTRAIT = "Scanning preview";

    /**
     * Filter type codes run from 1 to 10 with no gaps or repeats; the fabric code, 1, is declared
     * last.
     */
    public final static int COLLECTIONFilterType = 2;
    public final static int WEAVEFilterType = 3;
    public final static int WEIGHTFilterType = 4;
    public final static int PRICEFilterType = 5;
    public final static int BLENDFilterType = 6;
    public final static int CHEMICALFINISHFilterType = 7;
    public final static int MECHANICALFINISHFilterType = 8;
    public final static int STRETCHLEVELFilterType = 9;
    public final static int SORTORDERFilterType = 10;
    public final static int FABRICFilterType = 1;

    /**
     * Identifies requests as a desktop browser; being final, it cannot be changed at run time.
     */
    public final static String USER_AGENT_STRING = "Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.63 Safari/537.31";

    /**
     * Unlike the finals above, this and the fields below are plain statics shared by the whole
     * process, so a write anywhere is seen everywhere.
     */
    public static boolean isNormalScan = false;

    /**
     * These start empty and stay empty until other code assigns them.
     */
    public static String defaultSampleSize = "", defaultUnit = "", pushNotification = "";

    /**
     * Message strings that, not being final, can be reassigned by other code.
     */
    public static String SESSION_MESSAGE = "Session Expired", SESSION_EXPIRED = "Invalid API Key.";
    public static String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
    /**
     * Empty until other code records a user id.
     */
    public static String lastLoggedInUserId = "";

}
