package com.belribex.lolicam.entity;

/**
 * A server answer whose data has the type given by the caller, such as a list of text styles.
 */
public class ApiResult<T> {
    private T data;

    public T getData() {
        return data;
    }
}
