/*
 * Holds the failure text that HttpClient builds, either an HTTP status line or an exception
 * summary.
 */
package com.zensatra.common.net;

/**
 * 请求失败的原因。
 */
public class HttpClientError {

    public String messages;

    public HttpClientError(String messages) {
        this.messages = messages;
    }
}
