/*
 * Outcome callback: onSuccess receives a typed value, onFail only a message.
 */
package com.belvenor.jqgamesdk.result;

public interface IResult<T> {
    void onSuccess(T data);

    void onFail(String errorMsg);
}
