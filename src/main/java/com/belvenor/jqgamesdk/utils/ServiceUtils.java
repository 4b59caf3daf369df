/*
 * Finds the services of this app's own package that ActivityManager reports as running, and can
 * stop them. isRunning and stop both start from the same filtered list, which is built fresh on
 * each call from CommonUtils.getContext().
 */
package com.belvenor.jqgamesdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The running services of this app, as ActivityManager reports them.
 */
public class ServiceUtils {

    private static List<ComponentName> runningServices() {
        Context context = CommonUtils.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ComponentName> services = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services of other packages are dropped, so an empty list means none of this app's
            // services are running.
            if (context.getPackageName().equals(info.service.getPackageName())) {
                services.add(info.service);
            }
        }
        return services;
    }

    public static boolean isRunning() {
        return !runningServices().isEmpty();
    }

    public static void stop() {
        for (ComponentName service : runningServices()) {
            // Each service is stopped through an explicit Intent that names its component.
            CommonUtils.getContext().stopService(new Intent().setComponent(service));
        }
    }
}
