/*
 * Loads three typefaces from the app's fonts asset folder on first request and caches each in a
 * static field for later calls. One instance is kept, tied to the Context passed on the first
 * getInstance call.
 */
package com.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFonts {

    private static CustomFonts customFonts;
    private Context mContext;

    private static Typeface robotoRegular;
    private static Typeface robotoLight;
    private static Typeface helveticaLight;

    private CustomFonts(Context context) {
        this.mContext = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static CustomFonts getInstance(Context context) {

        if (customFonts == null) {
            customFonts = new CustomFonts(context);
        }

        return customFonts;
    }

    /**
     * If loading throws, the stack trace and a message are printed and null is returned; the next
     * call tries again because the field is still null.
     */
    public Typeface getFontRobotoRegular() {
        if (robotoRegular == null) {
            try {
                robotoRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/roboto_Regular.ttf");
                System.out.println("Successfully loaded roboto font.");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to load roboto font.");
            }
        }
        return robotoRegular;
    }

    /**
     * Follows the same lazy pattern with roboto_light.ttf and shares the stored Context with the
     * other getters.
     */
    public Typeface getFontRobotoLight() {
        if (robotoLight == null) {
            try {
                robotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/roboto_light.ttf");
                System.out.println("Successfully loaded robotoLight font.");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to load robotoLight font.");
            }
        }
        return robotoLight;
    }

    public Typeface getFontHelveticaLight() {
        if (helveticaLight == null) {
            try {
                helveticaLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_light.ttf");
                System.out.println("Successfully loaded Helvetica Light font.");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Failed to load Helvetica Light font.");
            }
        }
        return helveticaLight;
    }
}
