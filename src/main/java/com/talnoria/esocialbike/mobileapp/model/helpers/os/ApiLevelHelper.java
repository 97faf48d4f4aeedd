package com.talnoria.esocialbike.mobileapp.model.helpers.os;

import android.os.Build;

/**
 * Compares the API level of the running device with a given one.
 */
public class ApiLevelHelper {

    private ApiLevelHelper() {
    }

    public static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isLowerThan(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }
}
