/*
 * On Android P and later only, the window's content is laid into short-edge cutouts.
 */
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Stand-in for the notch screen library, which no registry here serves: it lets the activity's
 * content reach into the display cutout on Android P and later.
 */
public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
