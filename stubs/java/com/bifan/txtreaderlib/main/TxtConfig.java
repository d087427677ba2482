// Stand-in for HwTxtReader's TxtConfig (txtreaderlib, not served): the reader's settings, kept in the
// app's SharedPreferences as the library keeps them (the stand-in reader has one mode: a scrolled page).
package com.bifan.txtreaderlib.main;

import android.content.Context;

public class TxtConfig {
    private static final String PREFS = "TxtConfig";
    private static final String C_IS_ON_VERTICAL_PAGE_MODE = "IS_ON_VERTICAL_PAGE_MODE";

    public static void saveIsOnVerticalPageMode(Context context, Boolean isOnVerticalPageMode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(C_IS_ON_VERTICAL_PAGE_MODE, isOnVerticalPageMode).apply();
    }
}
