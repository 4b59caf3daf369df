/*
 * Builds Events of two kinds, page and launch, each starting from a fixed type, id, name and set
 * of param names. The builder first puts every expected name in its map with a null value, so
 * Event.isValid fails until each of those params has been set.
 */
package com.elsavia.model;

import com.elsavia.model.event.Event;

import java.util.HashMap;
import java.util.Map;

public class EventFactory {

    public static Builder newPageEvent() {
        return new Builder("page", "1001", "page_use", "usedTime", "detailInfo");
    }

    public static Builder newLaunchEvent() {
        return new Builder("launch", "1002", "app_launch", "launchType");
    }

    /**
     * Holds the params that its event needs, each without a value until it is set.
     */
    public static class Builder {
        private String type;
        private String eventId;
        private String eventName;
        private Map<String, String> params = new HashMap<>();

        Builder(String type, String eventId, String eventName, String... paramNames) {
            this.type = type;
            this.eventId = eventId;
            this.eventName = eventName;
            // A param named here but never set stays null, which makes the event invalid. A setter
            // for a name not listed here, such as setLaunchType on a page event, adds an extra key
            // that must then hold a value too.
            for (String name : paramNames) {
                params.put(name, null);
            }
        }

        public Builder setUsedTime(long usedTime) {
            params.put("usedTime", String.valueOf(usedTime));
            return this;
        }

        public Builder setDetailInfo(String detailInfo) {
            params.put("detailInfo", detailInfo);
            return this;
        }

        public Builder setLaunchType(String launchType) {
            params.put("launchType", launchType);
            return this;
        }

        public Event build() {
            return new Event(type, eventId, eventName, params);
        }
    }
}
