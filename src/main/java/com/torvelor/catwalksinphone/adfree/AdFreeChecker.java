package com.torvelor.catwalksinphone.adfree;

import android.content.Context;

/**
 * The ad-free purchase check: true once the ad-free purchase is stored in its preferences.
 */
public class AdFreeChecker {

    public static final String PREFS_NAME = "catwalksinphone.adfree";
    public static final String PREF_PURCHASED = "catwalksinphone.adfree.purchased";

    public static boolean isAdFree(Context context) {
        // Mode 0 is private. With nothing stored the result is false, so ads show until the
        // purchase is saved.
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(PREF_PURCHASED, false);
    }
}
