/*
 * Stores settings and a user record in one private SharedPreferences file named by AppName,
 * reached through a single instance from getInstance. Every method other than the constructor and
 * getInstance opens that same file. Filter values, switch states, profile fields, the login flag,
 * the saved country, the notification count and a saved time therefore share one key space, and a
 * key written by one method is visible to any getter that reads it. Writes go through an Editor
 * and commit, so each one is stored before its method returns. reset empties the whole file, while
 * resetAllFilters and resetSwitchState overwrite only their own fixed key lists.
 */
package com.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class KMLPreferenceManager {

    /**
     * Kept from the first getInstance call and used for every getSharedPreferences lookup
     * afterwards.
     */
    private Context context;
    /**
     * Created once by getInstance and returned unchanged on every later call.
     */
    private static KMLPreferenceManager kmlPreferenceManager;
    private String AppName = "KMLPref";
    /**
     * The login flag is stored as a boolean under this key, while most other keys hold strings.
     */
    private String isLogin = "isLogin";

    private KMLPreferenceManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance. Later calls return it and ignore their context
     * argument, so every caller shares the context that was passed first.
     */
    public static KMLPreferenceManager getInstance(Context context) {

        if (kmlPreferenceManager == null) {
            kmlPreferenceManager = new KMLPreferenceManager(context);
        }
        return kmlPreferenceManager;
    }

    /**
     * Writes into the shared key space. A key equal to one used elsewhere, such as "COUNTRY" from
     * saveUserRecord, overwrites that value.
     */
    public void saveFiltersData(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time this method returns.
        editor.commit();
    }

    public void saveDeviceId(String value) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REG_ID", value);
        editor.commit();
    }

    /**
     * Returns the value saved by saveDeviceId, or an empty string if none was saved or reset has
     * run since.
     */
    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString("REG_ID", "");
    }

    /**
     * A missing key reads as the literal "NULL", the same marker resetAllFilters writes, so a
     * cleared filter and a filter that was never set give the same result. The other string
     * getters here default to an empty string instead.
     */
    public String getFiltersData(String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString(key, "NULL");
    }

    /**
     * Overwrites twelve fixed filter keys with "NULL" in one commit. Keys not listed here keep
     * their values, and the switch keys written by resetSwitchState are left alone.
     */
    public void resetAllFilters() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FABRIC", "NULL");
        editor.putString("COLLECTION", "NULL");
        editor.putString("WEAVE", "NULL");
        editor.putString("WEIGHT", "NULL");
        editor.putString("PRICE", "NULL");
        editor.putString("BLEND", "NULL");
        editor.putString("CHEMICAL FINISH", "NULL");
        editor.putString("MECHANICAL FINISH", "NULL");
        editor.putString("STRETCH LEVEL", "NULL");
        editor.putString("SORT ORDER", "NULL");
        editor.putString("WEAVE_SELVEDGE", "NULL");
        editor.putString("BLEND_SUB_CATEGORY", "NULL");
        editor.commit();
    }

    /**
     * Writes the whole record in one edit, so all fields are stored together on commit. Passing
     * null for a value removes that key, and getUserRecord then returns an empty string for it.
     */
    public void saveUserRecord(String PERSON_ID, String PERSON_TYPE, String PERSON_NO,
                               String PERSON_LEVEL, String DIVISION, String SUB_DIVISION, String FIRST_NAME, String LAST_NAME, String PERSION_ID, String LOGIN_ID,
                               String U_PASSWORD, String JOB_TITLE, String COUNTRY, String COMPANY, String DEPARTMENT, String LENGTH_UOM, String WEIGHT_UOM,
                               String CURRENCY, String CONTACT_NO, String COMPANY_ADDRESS, String USER_SAMPLE_SIZE, String USER_NOTIFICATION,
                               String ALLOW_NOTIFICATION, String PERSON_DETAIL, String STATUS, String REC_STATUS, String ATTRIBUTE1, String ATTRIBUTE2,
                               String ATTRIBUTE3, String ATTRIBUTE4, String ATTRIBUTE5, String CREATED_BY, String CREATION_DATE, String LAST_UPDATED_DATE,
                               String LAST_UPDATED_BY, String ORGANIZATION_CODE, String WHATSAPP_ID, String SKYPE_ID, String ACCESS_TOKEN) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PERSION_ID", PERSON_ID);
        editor.putString("PERSON_TYPE", PERSON_TYPE);
        editor.putString("PERSON_NO", PERSON_NO);
        editor.putString("PERSON_LEVEL", PERSON_LEVEL);
        editor.putString("DIVISION", DIVISION);
        editor.putString("SUB_DIVISION", SUB_DIVISION);
        editor.putString("FIRST_NAME", FIRST_NAME);
        editor.putString("LAST_NAME", LAST_NAME);

        editor.putString("PERSON_ID", PERSION_ID);
        editor.putString("LOGIN_ID", LOGIN_ID);
        editor.putString("U_PASSWORD", U_PASSWORD);
        editor.putString("JOB_TITLE", JOB_TITLE);
        editor.putString("COUNTRY", COUNTRY);
        editor.putString("COMPANY", COMPANY);
        editor.putString("DEPARTMENT", DEPARTMENT);
        editor.putString("LENGTH_UOM", LENGTH_UOM);
        editor.putString("WEIGHT_UOM", WEIGHT_UOM);
        editor.putString("CURRENCY", CURRENCY);
        editor.putString("CONTACT_NO", CONTACT_NO);
        editor.putString("COMPANY_ADDRESS", COMPANY_ADDRESS);
        editor.putString("USER_SAMPLE_SIZE", USER_SAMPLE_SIZE);
        editor.putString("USER_NOTIFICATION", USER_NOTIFICATION);
        editor.putString("ALLOW_NOTIFICATION", ALLOW_NOTIFICATION);
        editor.putString("PERSON_DETAIL", PERSON_DETAIL);
        editor.putString("STATUS", STATUS);
        editor.putString("REC_STATUS", REC_STATUS);
        editor.putString("ATTRIBUTE1", ATTRIBUTE1);
        editor.putString("ATTRIBUTE2", ATTRIBUTE2);
        editor.putString("ATTRIBUTE3", ATTRIBUTE3);
        editor.putString("ATTRIBUTE4", ATTRIBUTE4);
        editor.putString("ATTRIBUTE5", ATTRIBUTE5);
        editor.putString("CREATED_BY", CREATED_BY);
        editor.putString("CREATION_DATE", CREATION_DATE);
        // Several stored keys differ from their parameter names: LAST_UPDATED_DATE goes under
        // "LAST_UPDATE_DATE", ORGANIZATION_CODE under "ORGANIZATION", WHATSAPP_ID under
        // "WHATSAPPID" and SKYPE_ID under "SKYPEID". Readers must ask for the stored names.
        editor.putString("LAST_UPDATE_DATE", LAST_UPDATED_DATE);
        editor.putString("LAST_UPDATED_BY", LAST_UPDATED_BY);
        editor.putString("ORGANIZATION", ORGANIZATION_CODE);
        editor.putString("WHATSAPPID", WHATSAPP_ID);
        editor.putString("SKYPEID", SKYPE_ID);
        editor.putString("ACCESS_TOKEN", ACCESS_TOKEN);
        editor.commit();
    }

    /**
     * A generic string lookup with an empty-string default. For any given key it returns the same
     * value as getSwitchState and getDefaultFilters.
     */
    public String getUserRecord(String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * clear removes every key in the file, not just the user record. Afterwards getIsLogin returns
     * false, getNotifCount returns 1 and getTimeInMilliSeconds returns 0.
     */
    public void reset() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Replaces only the password entry and leaves the rest of the saved record unchanged.
     */
    public void updateUserPassword(String new_password) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("U_PASSWORD", new_password);
        editor.commit();
    }

    /**
     * Updates three fields under the same keys saveUserRecord writes, so later getUserRecord calls
     * see the new values.
     */
    public void updateUserProfile(String user_notification, String lengthUOM, String sampleSize) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_NOTIFICATION", user_notification);
        editor.putString("LENGTH_UOM", lengthUOM);
        editor.putString("USER_SAMPLE_SIZE", sampleSize);
        editor.commit();
    }

    /**
     * This overload covers contact and company details. org, skypeId and whatsappId go to
     * "ORGANIZATION", "SKYPEID" and "WHATSAPPID", the same keys saveUserRecord uses for those
     * fields.
     */
    public void updateUserProfile(String fname, String lname, String jobTitle, String comp_name, String deptt, String phone_number, String address, String org, String skypeId, String whatsappId) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FIRST_NAME", fname);
        editor.putString("LAST_NAME", lname);
        editor.putString("JOB_TITLE", jobTitle);
        editor.putString("COMPANY", comp_name);
        editor.putString("DEPARTMENT", deptt);
        editor.putString("CONTACT_NO", phone_number);
        editor.putString("COMPANY_ADDRESS", address);
        editor.putString("ORGANIZATION", org);
        editor.putString("SKYPEID", skypeId);
        editor.putString("WHATSAPPID", whatsappId);
        editor.commit();
    }

    /**
     * Performs the same write as saveFiltersData. A switch key must therefore differ from filter
     * and profile keys to keep the values apart.
     */
    public void saveSwitchState(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getSwitchState(String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * getCountry reads this back under "geo_country", or returns an empty string when it is
     * absent.
     */
    public void saveCountry(String country_id) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("geo_country", country_id);
        editor.commit();
    }

    public String getCountry() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString("geo_country", "");
    }

    /**
     * Sets ten fixed keys, each ending in _SWITCH, to "OFF" in one commit. The filter values
     * themselves are not changed.
     */
    public void resetSwitchState() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FABRIC_SWITCH", "OFF");
        editor.putString("COLLECTION_SWITCH", "OFF");
        editor.putString("WEAVE_SWITCH", "OFF");
        editor.putString("WEIGHT_SWITCH", "OFF");
        editor.putString("PRICE_SWITCH", "OFF");
        editor.putString("BLEND_SWITCH", "OFF");
        editor.putString("CHEM_SWITCH", "OFF");
        editor.putString("MECH_SWITCH", "OFF");
        editor.putString("STRETCH_LEVEL_SWITCH", "OFF");
        editor.putString("SORT_ORDER_SWITCH", "OFF");
        editor.commit();
    }

    /**
     * A single put of def_value under key, the same write that saveFiltersData and saveSwitchState
     * perform. getDefaultFilters reads it back with an empty-string default.
     */
    public void resetDefaultFilters(String key, String def_value) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, def_value);
        editor.commit();
    }

    public String getDefaultFilters(String key) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * The state is kept as a string, so callers compare text rather than a boolean.
     */
    public void saveShowMoreStatus(String value) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("is_show_more", value);
        editor.commit();
    }

    public String getShowMoreStatus() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getString("is_show_more", "");
    }

    /**
     * Defaults to false. If a string were stored under "isLogin" through one of the string
     * setters, getBoolean would throw ClassCastException.
     */
    public boolean getIsLogin() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getBoolean(isLogin, false);
    }

    /**
     * The stored value is the only record of login state here, and reset clears it.
     */
    public void setIsLogin(boolean isLoginSet) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(isLogin, isLoginSet).commit();
    }

    /**
     * Reads the current count through getNotifCount and stores it plus one. Because the default
     * there is 1, the first call on an empty file stores 2 and the next call stores 3.
     */
    public void setNotifCount() {

        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int count = getNotifCount();
        count++;
        editor.putInt("NotifCount", count);
        editor.commit();

    }

    /**
     * Returns 1 rather than 0 when nothing has been stored.
     */
    public int getNotifCount() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getInt("NotifCount", 1);
    }

    /**
     * getTimeInMilliSeconds returns 0 until this is called, and again after reset.
     */
    public void saveTimeInMilliSeconds(long value) {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time_in_ms", value);
        editor.commit();
    }

    public long getTimeInMilliSeconds() {
        SharedPreferences prefs = context.getSharedPreferences(AppName, Context.MODE_PRIVATE);
        return prefs.getLong("time_in_ms", 0);
    }
}
