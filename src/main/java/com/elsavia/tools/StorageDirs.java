/*
 * Gives the absolute path of the root of the device's shared external storage.
 */
package com.elsavia.tools;

import android.os.Environment;

public class StorageDirs {

    public static String getRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
