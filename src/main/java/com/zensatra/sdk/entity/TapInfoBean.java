/*
 * Read-only holder for a status code and a string data payload.
 */
package com.zensatra.sdk.entity;

/**
 * TapTap 信息接口返回的数据。
 */
public class TapInfoBean {

    private int statusCode;
    private String data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getData() {
        return data;
    }
}
