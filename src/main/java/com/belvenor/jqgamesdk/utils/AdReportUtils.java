/*
 * Looks the flag up by name on every call, so CommonUtils.init must have run and the bool resource
 * must exist.
 */
package com.belvenor.jqgamesdk.utils;

/**
 * Stand-in for the ad reporting SDK, which is not part of this program: it only tells whether
 * the jq_ad_report_enabled bool turns it on.
 */
public class AdReportUtils {

    public static boolean isEnabled() {
        return CommonUtils.getContext().getResources().getBoolean(CommonUtils.getResId("jq_ad_report_enabled", "bool"));
    }
}
