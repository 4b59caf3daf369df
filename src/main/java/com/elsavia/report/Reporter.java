/*
 * Sends report maps once init has supplied the app's identifiers and key.
 */
package com.elsavia.report;

import java.util.Map;

public interface Reporter {
    void init(String appId, String appKey, String channel, String version);

    void report(Map<String, String> data);
}
