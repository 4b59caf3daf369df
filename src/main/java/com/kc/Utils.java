/*
 * Keeps the application context in a static field and looks up app resources by name, so code can
 * use layouts, ids, strings and integers without generated R constants. init must be called first.
 * getContext throws a NullPointerException with a message, and getIdentifier fails on the null
 * context.
 */
package com.kc;

import android.content.Context;

public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so no activity is held in a
        // static field.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext != null) {
            return sContext;
        } else {
            throw new NullPointerException("please invoke the init method first");
        }
    }

    public static int getIdentifier(String key, String type) {
        return sContext.getResources().getIdentifier(key, type, sContext.getPackageName());
    }

    public static String getString(String key) {
        return getContext().getString(getIdentifier(key, "string"));
    }

    public static int getInt(String key) {
        return Utils.getContext().getResources().getInteger(getIdentifier(key, "integer"));
    }
}
