/*
 * Reads its flag fresh on every call, so CommonUtils.init must have run first and the bool
 * resource must exist.
 */
package com.belvenor.jqgamesdk.utils;

/**
 * Stand-in for the channel reporting SDK, which is not part of this program: it only tells whether
 * the jq_channel_report_enabled bool turns it on.
 */
public class ChannelReportUtils {

    public static boolean isEnabled() {
        return CommonUtils.getContext().getResources().getBoolean(CommonUtils.getResId("jq_channel_report_enabled", "bool"));
    }
}
