/*
 * Receives page-use times and app launches, with flags for the first launch ever and the first
 * launch today.
 */
package com.elsavia.service.session;

public interface TrackerListener {
    void recordPage(long usedTime, long launchTime, String detailInfo);

    void onAppLaunch(long launchTime, boolean isFirstLaunch, boolean isTodayFirstLaunch);
}
