/*
 * Shows a short toast with the given text, using the context from CommonUtils.
 */
package com.belvenor.jqgamesdk.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(CommonUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
