package com.welvelin.android.bean;

/**
 * A reply that wraps its payload in data, with the status code and message beside it.
 */
public class BaseModel<T> {

    public int code;
    public String message;
    public T data;
}
