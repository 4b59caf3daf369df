/*
 * Stores the time of the latest first-of-day launch both in SharedPreferences and in a file under
 * a storage root. checkLaunch reads the preferences and falls back to the file. It writes a new
 * time to both only for a first-of-day launch, then reports through LaunchCallback whether this
 * launch is the first ever and whether it is the first today.
 */
package com.elsavia.service.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elsavia.tools.Codec;
import com.elsavia.tools.DateHelper;
import com.elsavia.tools.FileStore;
import com.elsavia.tools.StorageDirs;

import java.io.File;

public final class SessionStore {

    private SharedPreferences prefs;
    private String filePath;

    public SessionStore(Context context) {
        prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);

        String fileName = Codec.encode(context.getPackageName() + "", "");
        filePath = StorageDirs.getRoot() + File.separator + "" + File.separator + fileName;
    }

    /**
     * A missing, empty or unparsable file yields 0, which checkLaunch treats as never launched.
     */
    private long readFromFile() {
        String temp = FileStore.read(filePath, "");
        if (TextUtils.isEmpty(temp)) {
            return 0;
        } else {
            try {
                return Long.parseLong(temp);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private void saveTime(long time) {
        prefs.edit().putLong("", time).apply();
        FileStore.write(filePath, String.valueOf(time));
    }

    public final void checkLaunch(long launchTime, LaunchCallback callback) {
        // A non-positive launch time is ignored, and the callback is not invoked at all.
        if (launchTime <= 0) {
            return;
        }

        long lastTime = prefs.getLong("", 0L);
        if (lastTime == 0) {
            // The file is read only when the preference holds 0.
            lastTime = readFromFile();
        }

        boolean isFirstLaunch = (lastTime == 0);
        boolean isTodayFirstLaunch = isFirstLaunch || !DateHelper.isToday(lastTime);
        if (isTodayFirstLaunch) {
            // remember today's first launch
            saveTime(launchTime);
        }
        callback.onLaunch(launchTime, isFirstLaunch, isTodayFirstLaunch);
    }

    public interface LaunchCallback {
        void onLaunch(long launchTime, boolean isFirstLaunch, boolean isTodayFirstLaunch);
    }
}
