/*
 * Same success and failure contract as IResult, under a second type name.
 */
package com.belvenor.jqgamesdk.result;

public interface ICallBack<T> extends IResult<T> {
}
