package com.talvonia.eyehealth.common.entity;

/**
 * A plan's status on the server; 2 means the plan is closed.
 */
public class EasyBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
