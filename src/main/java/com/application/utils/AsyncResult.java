package com.application.utils;

/**
 * The result handed to an {@link OnResultListener}.
 */
public class AsyncResult<T> {

    private final T result;

    public AsyncResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
