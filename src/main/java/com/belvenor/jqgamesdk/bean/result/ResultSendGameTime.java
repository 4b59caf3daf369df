/*
 * Gson fills times from the gameTime reply; there is no setter.
 */
package com.belvenor.jqgamesdk.bean.result;

/**
 * Game time result: times is the minutes played today, as text.
 */
public class ResultSendGameTime {
    private String times;

    public String getTimes() {
        return times;
    }
}
