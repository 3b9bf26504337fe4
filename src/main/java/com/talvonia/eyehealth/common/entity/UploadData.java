package com.talvonia.eyehealth.common.entity;

/**
 * A plan's results for the server: the rows as JSON, gzip then Base64.
 */
public class UploadData {
    private String data;
    private String planCode;

    public UploadData(String data, String planCode) {
        this.data = data;
        this.planCode = planCode;
    }
}
