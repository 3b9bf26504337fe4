/*
 * Wraps each server answer; Gson fills the public fields. succeed checks only resultCode against
 * 200, not whether data is present.
 */
package com.talvonia.eyehealth.common.entity;

/**
 * The server's answer: resultCode (200 on success), message and data.
 */
public class ResponsePhysique<T> {
    public static final int SUCCESS = 200;
    public int resultCode;
    public String message;
    public T data;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean succeed() {
        return resultCode == SUCCESS;
    }
}
