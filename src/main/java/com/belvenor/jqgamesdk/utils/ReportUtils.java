/*
 * Every event goes through report, which checks both the flag and the handler each time and drops
 * the event silently when either is missing.
 */
package com.belvenor.jqgamesdk.utils;

import com.belvenor.jqgamesdk.common.JqGameController;

/**
 * Stand-in for the ad-attribution reporting SDK, which is not part of this program. It is on when
 * the jq_report_enabled bool is true; each report is then posted as a log line to
 * JqGameController.workHandler.
 */
public class ReportUtils {

    public static boolean isEnabled() {
        return CommonUtils.getContext().getResources().getBoolean(CommonUtils.getResId("jq_report_enabled", "bool"));
    }

    public static void onResume() {
        report("onResume");
    }

    public static void onPause() {
        report("onPause");
    }

    public static void onLogin(String uid) {
        // The uid is appended as given, so a null uid logs as "null".
        report("onLogin: " + uid);
    }

    public static void onLogout() {
        report("onLogout");
    }

    public static void setRoleLevel(int level) {
        // The level appears as decimal text, e.g. "setRoleLevel: 12".
        report("setRoleLevel: " + level);
    }

    private static void report(final String event) {
        // A null workHandler drops the event rather than queuing it.
        if (isEnabled() && JqGameController.workHandler != null) {
            JqGameController.workHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("ReportUtils", event);
                }
            });
        }
    }
}
