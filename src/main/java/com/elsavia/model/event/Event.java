/*
 * An analytics event: a type, id and name, plus a map of string params, with a check that every
 * param holds a value. The map is kept by reference, so later changes to it by its owner show
 * through getParams and isValid.
 */
package com.elsavia.model.event;

import android.text.TextUtils;

import java.util.Map;

public class Event {
    private String type;
    private String eventId;
    private String eventName;
    private Map<String, String> params;

    public Event(String type, String eventId, String eventName, Map<String, String> params) {
        this.type = type;
        this.eventId = eventId;
        this.eventName = eventName;
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * An event is valid when every one of its params has a value.
     */
    public boolean isValid() {
        for (String value : params.values()) {
            // TextUtils.isEmpty treats null and "" alike, so a param set to "" also fails; a map
            // with no params is valid.
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
