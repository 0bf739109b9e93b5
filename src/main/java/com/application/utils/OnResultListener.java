/*
 * Callback that hands back an AsyncResult wrapping a value of type T.
 */
package com.application.utils;

public interface OnResultListener<T> {

    void onResult(AsyncResult<T> result);
}
