/*
 * Holds the application context set by init and wraps lookups of resources by name. Every method
 * except init and isPhoneNumber needs init to have run first.
 */
package com.belvenor.jqgamesdk.utils;

import android.content.Context;

public class CommonUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Returns 0 when no resource has that name and type.
     */
    public static int getResId(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static int getInteger(int resId) {
        return sContext.getResources().getInteger(resId);
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches tests the whole string, e.g. 13812345678 passes, while 12812345678 or a number
        // with a trailing space fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
