/*
 * Generic envelope for every server reply, filled by Gson. head carries the status code and
 * message, and body carries the typed payload. Callers read body only after responseCode equals
 * "00000".
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultContent<T> {
    private Head head;
    private T body;

    public Head getHead() {
        return head;
    }

    public T getBody() {
        return body;
    }

    public static class Head {
        private String responseCode;
        private String responseMsg;

        public String getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }
    }
}
